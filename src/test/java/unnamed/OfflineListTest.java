/*
 * Checks that the Feeds page's Stories list is saved in NoteStore and shown again from it before
 * the feed replies. The first visit lets the live feed fill the store with four items; the page is
 * then dropped and the feed is replaced by a handler that waits three seconds and returns one
 * item. So the new page first shows the four stored rows, then the single fresh one. It ends by
 * checking that saving a note with a null title raises RecordStoreException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Job 11: a list's items are kept in NoteStore <page>_<list> and shown again before the network answers. */
public class OfflineListTest {
	@Test
	public void storedItemsShowBeforeTheNetworkAnswers() throws Exception {
		final TemplateScreen feeds = Emulator.open("Feeds", true);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				try {
					// Loading can throw while the store has not been written yet; that counts as
					// not yet ready.
					return new NoteStore().loadNotes("Feeds_Stories").size() == 4;
				} catch (Exception e) {
					return false;
				}
			}
		});
		Emulator.close(feeds);
		// the next visit builds a new page, as after a restart; the feed answers late, then with one item
		MainScreen.getApp().removePage("Feeds");
		Emulator.server.createContext("/m/onestop/feeds/news.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// The delay leaves time to see the stored rows before the live reply replaces
					// them.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				byte[] feed = "<rss><channel><item><title>Fresh</title><guid>9</guid></item></channel></rss>".getBytes();
				ex.sendResponseHeaders(200, feed.length);
				ex.getResponseBody().write(feed);
				ex.close();
			}
		});
		final TemplateScreen again = Emulator.open("Feeds", false);
		// A new instance is needed, or the four rows could just be the old page's widgets.
		assertNotSame(feeds, again);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !again.items.isEmpty();
			}
		});
		final ListBox stories = (ListBox) Emulator.find(again, "Stories");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return stories.size() == 4;
			}
		});
		// The first stored row's first column holds the title of the first feed item.
		assertEquals("Rains expected in Nairobi", ((ColumnItem) stories.getItems().elementAt(0)).getItem(0));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Once the delayed reply lands, its one item replaces the four stored rows.
				return stories.size() == 1;
			}
		});
		ContentItem untitled = new ContentItem();
		untitled.setTitle(null);
		try {
			// fail runs only if saveNote returns normally.
			new NoteStore().saveNote("Feeds_Stories", untitled);
			fail("a note that was not written is reported saved");
		} catch (javax.microedition.rms.RecordStoreException e) {
		}
	}
}
