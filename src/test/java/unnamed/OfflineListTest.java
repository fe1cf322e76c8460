package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.IOException;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Job 11: a list's items are kept in NoteStore <page>_<list> and shown again before the network answers. */
public class OfflineListTest {
	@Test
	public void storedItemsShowBeforeTheNetworkAnswers() throws Exception {
		final TemplateScreen feeds = open("Feeds", true);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				try {
					return new NoteStore().loadNotes("Feeds_Stories").size() == 4;
				} catch (Exception e) {
					return false;
				}
			}
		});
		close(feeds);
		// the next visit builds a new page, as after a restart; the feed answers late, then with one item
		MainScreen.getApp().removePage("Feeds");
		Emulator.server.createContext("/m/onestop/feeds/news.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				byte[] feed = "<rss><channel><item><title>Fresh</title><guid>9</guid></item></channel></rss>".getBytes();
				ex.sendResponseHeaders(200, feed.length);
				ex.getResponseBody().write(feed);
				ex.close();
			}
		});
		final TemplateScreen again = open("Feeds", false);
		assertNotSame(feeds, again);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !again.items.isEmpty();
			}
		});
		final ListBox stories = (ListBox) find(again, "Stories");
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return stories.size() == 4;
			}
		});
		assertEquals("Rains expected in Nairobi", ((ColumnItem) stories.getItems().elementAt(0)).getItem(0));
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return stories.size() == 1;
			}
		});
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
