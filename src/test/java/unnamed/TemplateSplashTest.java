package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Jobs 7-10 and 12: the Feeds and Today pages, opened from Home as a user opens them. */
/** Job 12: a page with a splash, opened from Home. */
public class TemplateSplashTest {
	/** Job 12: Today's splash hides the toolbar until its data arrive. */
	@Test
	public void job12SplashHidesTheToolbarUntilTheDataArrive() throws Exception {
		Emulator.start();
		// the first data source answers late, as on a slow network
		Emulator.server.createContext("/m/onestop/pages/stocks.txt", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				byte[] text = "The index gained two points in a calm session.".getBytes();
				ex.sendResponseHeaders(200, text.length);
				ex.getResponseBody().write(text);
				ex.close();
			}
		});
		final TemplateScreen today = open("Today", false);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return today.getMenu().containsTitle("splash") && !today.hasComponent(today.toolbar);
			}
		});
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !today.getMenu().containsTitle("splash") && today.hasComponent(today.toolbar)
						&& today.hasComponent(today.navLeft);
			}
		});
		Emulator.server.removeContext("/m/onestop/pages/stocks.txt");
		close(today);
	}

private static TemplateScreen open(final String name, final boolean filled) throws Exception {
		Emulator.start();
		while (!(Emulator.screen() instanceof HomeScreen)) {
			Emulator.press(-7);
			Thread.sleep(300);
		}
		tap(find((MainScreen) Emulator.screen(), name));
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals(name)
						&& (!filled || !((TemplateScreen) Emulator.screen()).loadedItems.isEmpty());
			}
		});
		return (TemplateScreen) Emulator.screen();
	}

	/** Left soft key, right to Close, FIRE. */
	private static void close(final TemplateScreen page) throws Exception {
		Emulator.press(-6);
		for (int i = 0; i < 3 && !page.optionsPanel.getSelectedItem().getText().equals("Close"); i++) {
			Emulator.press(-4);
		}
		Emulator.fire();
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof HomeScreen;
			}
		});
	}

	/** A tap on the widget's centre; a child's position counts from its group's. */
	private static void tap(Widget w) {
		int x = w.getPosX() + w.getWidth2() / 2, y = w.getPosY() + w.getHeight2() / 2;
		for (Widget p = w.getParent(); p != null; p = p.getParent()) {
			x += p.getPosX();
			y += p.getPosY();
		}
		Emulator.tap(x, y);
	}

	/** The page's widget whose text, id or data source is given. */
	private static Widget find(MainScreen page, String name) {
		for (int i = 0; i < page.items.size(); i++) {
			Widget w = (Widget) page.items.elementAt(i);
			if (w.getText().equals(name) || w.getTag().equals(name) || w.getHint().equals(name)) {
				return w;
			}
		}
		throw new AssertionError("no widget " + name);
	}

	private static void waitFor(Emulator.Condition c) throws InterruptedException {
		Emulator.waitFor(c);
	}
}
