import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
	Класс BarcodeCanvas
	Здесь происходит отображение основного интерфейса.

 * Итак:
	
	int state - поле, которое хранит текущее состояние
		-2 поиск и проверка
		-1 ожидание ввода
		 0 код неверный
		 1 код правильный
	
	String country - поле содержащий название страны
		"-" ошибка поиска кода страны
		"" не инициализирован
		
		 
	BarcodeCanvas(SC midlet) - конструктор
	
	final void paint() функция отрисовки
	
	final void keyPressed(int keyCode) переопределенная функция
		
	final void flush() для вывода

*/

public final class BarcodeCanvas extends GameCanvas {
	
	public static String statusText = "";
	public static String country = "";
	private SC midlet = null;
	private static int lineHeight = 0;
	private static int largeLineHeight = 0;
	
	public static int state = -1;
	
	public BarcodeCanvas(SC midlet) {
		// Passing false keeps key events going to keyPressed, which forwards them to the midlet.
		super(false);
		lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		largeLineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		this.midlet = midlet;
	}
	
	public final void paint() {
		Graphics g = getGraphics();
		g.setColor(0x000000);
		// The whole clip area is filled black to erase the previous frame before redrawing.
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		
		g.setColor(0xffffff);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.drawString("Штрих-код:", 5, 5, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		// Green means a valid code and red means an invalid one. Every other state stays white.
		if (state == 1) g.setColor(0x00ff00);
		if (state == 0) g.setColor(0xff0000);
		// Yellow overrides green when the code is valid but its country was not found. This must
		// run before "-" is replaced below.
		if (country == "-" && state == 1) g.setColor(0xffff00);
		
		if (country == "-") {
			// The "-" marker is swapped for readable text only after the colour choice has used
			// it.
			country = "Неизвестно!";
		}
		// The vertical offsets stack lines using the measured font heights, so the layout adapts
		// to each device's fonts.
		g.drawString(statusText, 5, 15+lineHeight, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		switch(state) {
			case -2:
				g.drawString("Подождите...", 5, 25+lineHeight+largeLineHeight, 0);
			break;
			case -1:
				g.drawString("Введите штрих-код", 5, 25+lineHeight+largeLineHeight, 0);
			break;
			case 0:
				g.drawString("Неверный!", 5, 25+lineHeight+largeLineHeight, 0);
			break;
			case 1:
				g.drawString("Правильный", 5, 25+lineHeight+largeLineHeight, 0);
			break;
			
		}
		
		if (country != "") {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.drawString("Страна:", 5, 35+2*lineHeight+largeLineHeight, 0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.drawString(country, 5, 40+3*lineHeight+largeLineHeight, 0);
		}
	}
	
	public final void keyPressed(int key) {
		midlet.handleKey(key);
	}
	public final void keyRepeated(int key) {
		// Only the delete keys act on repeat, so holding one erases several digits while digits
		// are never repeated.
		if (key == -8 || key == KEY_STAR) {
			midlet.handleKey(key);
		}
	}
	public final void flush() {
		flushGraphics();
	}
}
