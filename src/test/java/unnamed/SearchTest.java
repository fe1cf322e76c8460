package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Job 16: the search field, the search button and search-all fill the page's list with what matches. */
public class SearchTest {
	/**
	 * Static so that the anonymous conditions can read it. It is set afresh for each test.
	 */
	private static ScrollableList results;

	private static void expect(final int count, final String first) throws InterruptedException {
		Emulator.Condition shows = new Emulator.Condition() {
			public boolean holds() {
				// String.valueOf turns a null first cell into "null" instead of throwing.
				return results.getItemCount() == count
						&& String.valueOf(((ListRow) results.getItems().elementAt(0)).getFirstItem(0)).equals(first);
			}
		};
		// After the match, one more second must pass with it still true, so a later refill that
		// replaces it fails the test.
		Emulator.waitFor(shows);
		Thread.sleep(1000);
		assertTrue("still " + first, shows.holds());
	}

	/** FIRE on a field: the field searches; the TextBox FIRE's release opens is cancelled. */
	private static void search(String field, String term) throws Exception {
		Forms.type(field, term);
		// FIRE searches, and its release opens a TextBox. Cancelling that box keeps the typed
		// term.
		Emulator.fire();
		Forms.shown(javax.microedition.lcdui.TextBox.class);
		Forms.command("Cancel");
	}

	@Test
	public void searchesFillTheListWithMatches() throws Exception {
		Emulator.start();
		Forms.tap("Search");
		Forms.waitForPage("Search");
		results = (ScrollableList) Forms.widget("Results");
		expect(4, "Rains expected in Nairobi");

		Forms.type("search", "park");
		// "search" and "Search" are two different buttons, and each is checked.
		Forms.tap(Forms.button("search"));
		expect(1, "City park reopens");

		Forms.type("search", "stocks");
		Forms.tap(Forms.button("Search"));
		expect(1, "Stocks close higher");

		final Vector asked = new Vector(); // search-all asks the feed for the whole term, "&" and all, and ends its loading
		// This handler serves only this step and is removed below, so later searches get the usual
		// feed.
		Emulator.server.createContext("/m/onestop/feeds/news.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				asked.addElement(ex.getRequestURI().getQuery());
				byte[] feed = "<rss><channel></channel></rss>".getBytes();
				ex.sendResponseHeaders(200, feed.length);
				ex.getResponseBody().write(feed);
				ex.close();
			}
		});
		Forms.type("search", "AT&T");
		Forms.tap(Forms.button("search"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Search-all must end its loading even when the feed has no items.
				return !MainScreen.progressVisible;
			}
		});
		Emulator.server.removeContext("/m/onestop/feeds/news.xml");
		// Exactly one request is made, and the term reaches the feed as typed, "&" included.
		assertEquals("[q=AT&T]", asked.toString());

		search("search", "rain");
		expect(1, "Rains expected in Nairobi");
		// An empty term shows all four items again.
		search("search", "");
		expect(4, "Rains expected in Nairobi");
		search("add", "Stocks"); // matched whatever its case
		expect(1, "Stocks close higher");
		search("add", "rain");
		expect(1, "Rains expected in Nairobi");
		// Up to four presses, stopping as soon as the results have focus.
		for (int i = 0; i < 4 && ((TemplateScreen) Forms.page()).getMenu().getFocused() != results; i++) {
			Emulator.press(-1); // up to the results; FIRE on one opens it on TextPage
		}
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen
						&& DetailScreen.getLoadingLabel((DetailScreen) Emulator.screen()).getText().equals("Rains expected in Nairobi");
			}
		});
	}
}
