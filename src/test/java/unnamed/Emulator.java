package unnamed;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import com.obrora.app.MainController;
import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;

/**
 * Test helper: the app started as its users start it, in MicroEmulator's Headless mode, with HTTP
 * going through the content-server stand-in (stubs/) as the proxy. One app for the whole test run.
 */
public final class Emulator {
	public static HttpServer server;
	private static MainController app;

	private Emulator() {
	}

	public static synchronized MainController start() throws Exception {
		if (app != null) {
			return app;
		}
		server = ContentServer.start(0, new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		File jad = File.createTempFile("obrora", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Name: Obrora\nMIDlet-Vendor: Obrora\nMIDlet-Version: 1.0.0\n"
				+ "MIDlet-1: Obrora,/res/logo.png,com.obrora.app.AppContext\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
		w.close();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
				jad.getAbsolutePath(), "com.obrora.app.AppContext" });
		waitFor(new Condition() {
			public boolean holds() {
				return MainScreen.getApp() != null && screen() instanceof HomeScreen;
			}
		});
		app = MainScreen.getApp();
		return app;
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits up to 20 s for the condition; fails the test if it never holds. */
	public static void waitFor(Condition c) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (c.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("condition never held");
	}

	public static Screen screen() {
		return MainScreen.getApp().getCanvas().getScreen();
	}

	public static MainCanvas canvas() {
		return MainScreen.getApp().getCanvas();
	}

	/** A key pressed and released on the phone, given as a game action (Canvas.FIRE...) or a key code. */
	public static void press(int keyCode) {
		canvas().keyPressed(keyCode);
		canvas().keyReleased(keyCode);
	}

	public static void fire() {
		press(canvas().getKeyCode(Canvas.FIRE));
	}

	/** A tap: the pointer pressed and released at x, y. */
	public static void tap(int x, int y) {
		canvas().pointerPressed(x, y);
		canvas().pointerReleased(x, y);
	}
}
