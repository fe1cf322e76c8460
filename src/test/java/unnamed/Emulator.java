package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.obrora.app.MainController;
import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;

/**
 * Test helper: the app started as its users start it, in MicroEmulator's Headless mode, with HTTP
 * going through the content-server stand-in (stubs/) as the proxy. One app for the whole test run.
 */
public final class Emulator {
	/**
	 * Set by start. Tests add and remove their own handlers on this server.
	 */
	public static HttpServer server;
	private static MainController app;

	private Emulator() {
	}

	public static synchronized MainController start() throws Exception {
		// There is one app for the whole run: later calls return it, so tests share the phone's
		// state.
		if (app != null) {
			return app;
		}
		// Port 0 takes a free port, and the port chosen then becomes the proxy port.
		server = ContentServer.start(0, new File("stubs/data"));
		// All of the app's HTTP goes through this server as a proxy, so the files under stubs/data
		// answer its requests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		File jad = File.createTempFile("obrora", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		// A minimal descriptor: MIDlet-1 gives the icon and the entry class, AppContext.
		w.write("MIDlet-Name: Obrora\nMIDlet-Vendor: Obrora\nMIDlet-Version: 1.0.0\n"
				+ "MIDlet-1: Obrora,/res/logo.png,com.obrora.app.AppContext\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
		w.close();
		// The memory RMS starts every run with empty record stores. The system class loader lets
		// the tests' MainScreen.getApp() see the running app.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
				jad.getAbsolutePath(), "com.obrora.app.AppContext" });
		waitFor(new Condition() {
			public boolean holds() {
				// start returns only once Home is showing.
				return MainScreen.getApp() != null && screen() instanceof HomeScreen;
			}
		});
		app = MainScreen.getApp();
		return app;
	}

	private static Vector requests;

	/** What MicroEmulator reports of each platformRequest the app makes (a link opened on the phone). */
	public static synchronized Vector requests() {
		// Registers one listener on the first call. Every later call returns the same growing
		// Vector.
		if (requests == null) {
			requests = new Vector();
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable t) {
					requests.addElement(text);
				}
			});
		}
		return requests;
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

	/** Waits for the background link threads of text panes (TextParseThread), which set the fields that paint reads. */
	public static void waitForTextParse() throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				// The wait ends when no TextParseThread is alive among all threads.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof TextParseThread) {
						return false;
					}
				}
				return true;
			}
		});
	}

	public static Screen screen() {
		return MainScreen.getApp().getCanvas().getScreen();
	}

	public static MainCanvas canvas() {
		return MainScreen.getApp().getCanvas();
	}

	/**
	 * A key pressed and released on the phone, given as a key code: queued to the phone's event thread, which
	 * also paints, as its keypad does, and waited for.
	 */
	public static void press(int keyCode) {
		// The release follows the press so that no key stays held.
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		handled();
	}

	/** The phone's keypad and screen, whose events go to its event thread. */
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the phone's event thread has handled the events queued so far, or the app has quit. */
	static void handled() {
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch counting down means they
		// have been handled.
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			// Polls in 100 ms steps and gives up after about 20 s. It stops early if the current
			// MIDlet changes, as it does when the app quits.
			for (int i = 0; !done.await(100, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
				if (i == 200) {
					throw new AssertionError("the phone's event thread never got to the events");
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static void fire() {
		press(canvas().getKeyCode(Canvas.FIRE));
	}

	/** A tap: the pointer pressed and released at x, y. */
	public static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		handled();
	}

	// pages opened from Home, as the template-page tests use them
	public static TemplateScreen open(final String name, final boolean filled) throws Exception {
		start();
		while (!(screen() instanceof HomeScreen)) {
			// Presses with no cap until Home shows, pausing 300 ms so each page change finishes.
			press(-7);
			Thread.sleep(300);
		}
		tap(find(screen(), name));
		waitFor(new Condition() {
			public boolean holds() {
				// With filled set, this also waits for the page's loaded items, for tests that
				// need its data.
				return screen().getTitle().equals(name)
						&& (!filled || !((TemplateScreen) screen()).loadedItems.isEmpty());
			}
		});
		return (TemplateScreen) screen();
	}

	/** Left soft key, along the options panel to the option, FIRE; again when the page's data, arriving, took the focus off the panel. */
	public static void option(TemplateScreen page, String name) throws Exception {
		// Up to four tries, because data arriving can take the focus away while the panel opens.
		for (int tries = 0; tries < 4; tries++) {
			press(-6);
			Thread.sleep(600); // the panel slides; it takes no keys while it slides
			// At most three moves along the panel. Close is sought in the other direction.
			for (int i = 0; i < 3 && !page.optionsPanel.getSelectedItem().getText().equals(name); i++) {
				press(name.equals("Close") ? -4 : -3);
			}
			// Fires only while the panel still has the focus and the option is selected; otherwise
			// it tries again.
			if (page.focused == page.optionsPanel && page.optionsPanel.getSelectedItem().getText().equals(name)) {
				fire();
				return;
			}
		}
		throw new AssertionError("no option " + name);
	}

	/** The options panel's Close. */
	public static void close(final TemplateScreen page) throws Exception {
		option(page, "Close");
		waitFor(new Condition() {
			public boolean holds() {
				return screen() instanceof HomeScreen;
			}
		});
	}

	/** A tap just inside the widget's top left corner; a child's position counts from its group's. */
	public static void tap(Widget w) {
		// Example: a widget at (10, 20) in a group at (0, 40) is tapped at (13, 63).
		int x = w.getPosX() + 3, y = w.getPosY() + 3;
		for (Widget p = w.getParent(); p != null; p = p.getParent()) {
			x += p.getPosX();
			y += p.getPosY();
		}
		tap(x, y);
	}

	/** The page's widget whose text, id or data source is given, or null. */
	public static Widget find(Screen page, String name) {
		for (int i = 0; i < ((MainScreen) page).items.size(); i++) {
			Widget w = (Widget) ((MainScreen) page).items.elementAt(i);
			// Matches text, tag or hint, and the first match in item order wins.
			if (w.getText().equals(name) || w.getTag().equals(name) || w.getHint().equals(name)) {
				return w;
			}
		}
		return null;
	}

	/** Down key until the page's container has moved its focus onto the widget. */
	public static void focusOn(TemplateScreen page, Widget w) {
		// At most eight presses, then it fails, naming the widget.
		for (int i = 0; i < 8 && page.getMenu().getFocused() != w; i++) {
			press(-2);
		}
		if (page.getMenu().getFocused() != w) {
			throw new AssertionError("no focus on " + w.getText());
		}
	}
}
