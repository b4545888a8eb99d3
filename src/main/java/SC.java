/*
 * Turns keypad presses into a barcode of up to 13 digits and, once all 13 are entered, looks the
 * first three digits up in /data.txt and checks the EAN-13 check digit. Results go into the
 * canvas's static fields, and the canvas is repainted after every key. startApp must run first: it
 * creates the canvas, sets instance and loads the 64-character table that translate needs. The
 * canvas forwards each key to handleKey.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Проверка штрих-кода EAN-13 и определение страны по его первым трём цифрам.
 * 
 * Для работы нужны ресурсы /charset (кодовая страница) и /data.txt (коды стран).
 */
public class SC extends MIDlet {
        private static BarcodeCanvas canvas = null;
        private static String input = "";
		/**
		 * Matched by position to the 64 characters of charset: translate turns charset.charAt(i)
		 * into alphabet.charAt(i).
		 */
		private static String alphabet = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдежзийклмнопрстуфхцчшщъыьэюя";
		private static String charset = "";
		
		private static SC instance = null;

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public final void pauseApp() {
    }

    public final void startApp() {
        canvas = new BarcodeCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);

		instance = this;
		try {
			InputStream fs = getClass().getResourceAsStream("/charset");
			byte[] content = new byte[65];
			fs.read(content, 0, 64);
			charset = new String(content);
			fs.close();
		} catch (Exception e) {}
		
        canvas.paint();
        canvas.flush();
    }
	
	// Перекодирует символы из кодовой страницы /charset в кириллицу
	private String translate(String source) {
		for (int i = 0; i < 64; i++ ) {
			source = source.replace(charset.charAt(i), alphabet.charAt(i));
		}
		return source;
	}

	public final void handleKey(int key) {
		switch(key) {
			// удаление последней цифры
			case -8: case Canvas.KEY_STAR:
				// Clearing country removes the country line on the next paint, because paint skips
				// it when country is "".
				canvas.country = "";
				if (input.length() > 0) {
					input = input.substring(0, input.length() - 1);
					canvas.state = -1;
				}
			break;
			// очистка ввода
			case Canvas.KEY_POUND:
				input = "";
				canvas.country = "";
				canvas.state = -1;
			break;
			// выход
			case -11:
				instance.destroyApp(true);
			break;
			default:
				if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
					if (input.length() < 13) {
						input += String.valueOf(key-Canvas.KEY_NUM0);
						canvas.country = "";
					}
					// This check sits outside the length guard, so a further digit pressed at full
					// length repeats the lookup and the check.
					if (input.length() == 13) {
						// The wait message is painted and flushed before the file search, so it
						// stays on screen while the search runs.
						canvas.state = -2;
						canvas.statusText = input;
						canvas.paint();
						canvas.flush();
					
						// For example, input 4006381333931 searches for code 400.
						canvas.country = findCountry(Integer.parseInt(input.substring(0, 3)));
						canvas.state = isValidEan13();
					}
				}
		}
		canvas.statusText = input;
		canvas.paint();
		canvas.flush();
	}

    public static final int isValidEan13() {
		int[] bar = new int[12];

		int i;
		int CheckSum;
		int TotalLastDigit;
		int CheckingTotal;
		String TotalString;
		int LastDigit;

		// Заполняет массив первыми двенадцатью цифрами штрих-кода
		for (i = 0; i <= 11; i++) {
			bar[i] = Integer.parseInt(input.substring(i, i+1));
		}
		
		// получить последнее значение (контрольную цифру)
		LastDigit = Integer.parseInt(input.substring(12, 13));

		// цифры на нечётных позициях берутся с весом 1, на чётных - с весом 3
		CheckingTotal = bar[0] + bar[2] + bar[4] + bar[6] + bar[8] + bar[10]
				+ (bar[1] + bar[3] + bar[5] + bar[7] + bar[9] + bar[11]) * 3;

		TotalString = Integer.toString(CheckingTotal);
		TotalLastDigit = Integer.parseInt(TotalString.substring(TotalString.length()-1,TotalString.length()));
		// For 4006381333931, the even indices sum to 20 and the odd indices to 23×3=69, giving a
		// total of 89. The last digit is 9, so (10-9)%10=1, which matches the final digit. The %10
		// makes a total ending in 0 expect a check digit of 0.
		CheckSum = (10 - TotalLastDigit) % 10;
		if (CheckSum == LastDigit) {
			return 1;
		}
		return 0;
	}
	
	private String findCountry(int n) {
		InputStream fis = null;
		InputStreamReader in = null;

		// открытие файла
		try {
			fis = getClass().getResourceAsStream("/data.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (fis != null) {
			try {
				in = new InputStreamReader(fis);
				int checkN = -1;
				String s = "";
				// Scanning ends at the first empty result from readLine, which it returns at the
				// end of the stream or on an error.
				while((s = readLine(in)) != "") {
					// первые три символа строки - код страны
					checkN = Integer.parseInt(s.substring(0, 3));
					if (checkN == n) {
						in.close();
						String countryName = translate(s.substring(3));
						// Spaces in the stored name become line breaks and underscores become
						// spaces.
						return countryName.replace(' ', '\n').replace('_', ' ');
					}
				}

				// код не найден
				in.close();
				// "-" makes paint show the unknown-country text and draw a valid code in yellow.
				return "-";
			}
			catch(Exception ex){
				ex.printStackTrace();
				return "-";
			}
		}
		return "-";
	}

	private static String readLine(InputStreamReader in) {
		try {
			int ch;
			String result = "";
			// читает до CR или конца файла, пропуская LF
			while ((ch = in.read()) > 0 && ch != 13) {
				if (ch != 10) {
				result += (char)ch;
				}
			}
			
			return result;
		} catch (Exception e) {
			return "";
		}
	}
}
