/*
 * Starts the SC MIDlet once in a headless MicroEmulator, then drives it by feeding key codes to
 * its display and reading BarcodeCanvas static fields after each batch. All tests share one
 * running MIDlet, so input state carries over between them. Most tests begin with '#' to clear the
 * input, and the name-ordered run keeps the exit test last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Запускает настоящий MIDlet SC в MicroEmulator без окна и нажимает клавиши так, как это делает
 * эмулятор. Тесты идут по порядку имён: выход (test6) последний.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SCTest {
	private static MIDlet midlet;
	private static DisplayAccess display;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "SC"});
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		waitForEvents();
	}

	/**
	 * callSerially runs its callback only after events already queued, so once the latch opens,
	 * earlier key presses have been handled; the 10-second limit turns a hang into a failure.
	 */
	private static void waitForEvents() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static void press(int key) throws InterruptedException {
		display.keyPressed(key);
		waitForEvents();
	}

	private static void type(String keys) throws InterruptedException {
		for (char key : keys.toCharArray()) {
			press(key);
		}
	}

	@Test
	public void test1Start() {
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof BarcodeCanvas);
		assertEquals(-1, BarcodeCanvas.state);
		assertEquals("", BarcodeCanvas.statusText);
	}

	@Test
	public void test2Typing() throws Exception {
		// The second batch brings the input to 14 digits, but the expected text keeps 13, so a
		// digit beyond the 13th is ignored.
		type("#123");
		assertEquals("123", BarcodeCanvas.statusText);
		assertEquals(-1, BarcodeCanvas.state);
		type("45678901289");
		assertEquals("1234567890128", BarcodeCanvas.statusText);
	}

	@Test
	public void test3Check() throws Exception {
		// Weights 1 and 3 over the first twelve digits give 4+6*3=22, so the check digit is 10-2=8
		// and state 1 is expected; ending in 7 gives state 0.
		type("#4600000000008");
		assertEquals(1, BarcodeCanvas.state);
		type("#4600000000007");
		assertEquals(0, BarcodeCanvas.state);
		// 1 + 3*3 = 10: контрольная цифра 0, а не 10
		type("#1300000000000");
		assertEquals(1, BarcodeCanvas.state);
	}

	@Test
	public void test4Country() throws Exception {
		type("#4600000000008");
		assertEquals("Россия", BarcodeCanvas.country);
		type("#2000000000008");
		assertEquals(1, BarcodeCanvas.state);
		assertEquals("Неизвестно!", BarcodeCanvas.country);
		type("#3870000000006");
		assertEquals("Босния и Герцеговина", BarcodeCanvas.country);
		type("#9580000000008");
		assertEquals("Макао", BarcodeCanvas.country);
	}

	@Test
	public void test5DeleteAndClear() throws Exception {
		type("#4600000000008*");
		assertEquals("460000000000", BarcodeCanvas.statusText);
		assertEquals(-1, BarcodeCanvas.state);
		assertEquals("", BarcodeCanvas.country);
		press(-8);
		assertEquals("46000000000", BarcodeCanvas.statusText);
		// Repeated events are not followed by a wait each, so one waitForEvents covers both; the
		// text loses one digit, so the repeated '5' adds nothing.
		display.keyRepeated('*');
		display.keyRepeated('5');
		waitForEvents();
		assertEquals("4600000000", BarcodeCanvas.statusText);
		type("#");
		assertEquals("", BarcodeCanvas.statusText);
	}

	@Test
	public void test6Exit() throws Exception {
		// Exit may finish asynchronously, so the loop polls for up to 10 seconds until a different
		// MIDlet is current.
		display.keyPressed(-11);
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
