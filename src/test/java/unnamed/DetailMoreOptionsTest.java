/*
 * Drives the running app through detail pages opened from Home's More page and checks what each
 * option does. Add puts a page on Home through the "~F5" store once and refuses it a second time.
 * Retweet posts and reports success. Add to Portfolio or Fantasy writes a NoteStore record that
 * Remove deletes, and Map opens a MapView. Shared helpers walk back to Home, open a page's list,
 * focus a widget by trying keys in a fixed order, and wait on conditions, because the app loads
 * pages on other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.obrora.app.MainController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Job 14: the detail options a page's kind offers, reached from Home's "More" page: Add (to Home) on Twitter,
 * Retweet/Reply/Favourite there, Add to Portfolio / Fantasy and Remove on pages whose root id is 3 / 7, Map on the Property page.
 */
public class DetailMoreOptionsTest {
	/**
	 * Adds one row to Home. Then the test expects the new Home button to open the page itself, and
	 * a second Add to be refused with the store still holding one record.
	 */
	@Test
	public void addToHomeFromTwitter() throws Exception {
		Widget timeline = openList("TwitterFeed", "Timeline");
		focusLeaf(timeline.getText());
		for (int i = 0; i < 5; i++) {
			key(Canvas.DOWN); // the "WidgetsB" row, whose url ends with the vendor page's name
		}
		openRow(timeline);
		assertEquals("Add", leaf().getText());
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof HomeScreen && ((HomeScreen) Emulator.screen()).widgetPanel.getChildren().size() > 0;
			}
		});
		// get returns a Hashtable keyed by Integer, and the added page is expected under key 0.
		Hashtable home = new RecordStorage().get("~F5");
		assertEquals(1, home.size());
		assertEquals("WidgetsB", ((ActionCallback) home.get(new Integer(0))).getTitle());
		// it shows on Home, and is one of the app's pages: a tap opens that page, not the detail page of the same title
		Widget button = ((ItemGroup) ((HomeScreen) Emulator.screen()).widgetPanel.getChild(0)).getChild(0);
		assertEquals("WidgetsB", button.getText());
		Emulator.tap(button);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("WidgetsB") && Emulator.screen() instanceof TemplateScreen
						&& ((TemplateScreen) Emulator.screen()).menu.getChildren().size() > 0;
			}
		});
		// a second Add finds it
		openRow(openList("TwitterFeed", "Timeline"));
		// FIRE with the focus the grid starts with, which the first pass showed to be Add.
		Emulator.fire();
		assertEquals("WidgetsB has already been subscribed to.", Forms.info());
		assertEquals(1, new RecordStorage().get("~F5").size());
	}

	/**
	 * The page's login is written to its two records before the row opens. With the grid order Add
	 * Share Retweet Reply Favourite, two RIGHT presses from Add reach Retweet.
	 */
	@Test
	public void retweetSendsWithThePagesLogin() throws Exception {
		Widget timeline = openList("TwitterFeed", "Timeline");
		RecordStoreUtil.writeRecord("TwitterFeed_Username", "0722");
		RecordStoreUtil.writeRecord("TwitterFeed_Password", "secret");
		DetailScreen page = openRow(timeline);
		// Each option's text is followed by a space, hence the trailing space in the expected
		// string.
		String grid = "";
		for (int i = 0; i < page.contentPanel.getChildren().size(); i++) {
			grid += ((Widget) page.contentPanel.getChildren().elementAt(i)).getText() + " ";
		}
		assertEquals("Add Share Retweet Reply Favourite ", grid);
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		assertEquals("Retweet", leaf().getText());
		Emulator.fire();
		assertEquals("Posted successfully.", Forms.info());
	}

	/**
	 * Each call starts again from Home through openList, so the second page does not depend on
	 * where the first left the phone.
	 */
	@Test
	public void portfolioAndFantasyAddThenRemove() throws Exception {
		addThenRemove("Stocks", "Quotes", "Portfolio");
		addThenRemove("League", "Players", "Fantasy");
	}

	/**
	 * The same first row is added twice. Removals then go one at a time, and the NoteStore count
	 * must fall 2, 1, 0, so one Remove never takes both copies.
	 */
	@Test
	public void removeTakesOneOfTwoAlike() throws Exception {
		openList("Stocks", "Quotes");
		for (int i = 1; i <= 2; i++) {
			openRow(find((TemplateScreen) Emulator.screen(), "Quotes"));
			Emulator.fire(); // Add to Portfolio, twice the same row
			waitForTitle("Stocks");
		}
		Vector notes = new NoteStore().loadNotes("Stocks_QuotesPortfolio");
		assertEquals(((ContentItem) notes.elementAt(0)).getTitle(), ((ContentItem) notes.elementAt(1)).getTitle());
		// left is the count expected after this Remove, so shown is one more: on the first pass
		// two rows must show and one record stays; on the second pass one row shows and none
		// stays.
		for (int left = 1; left >= 0; left--) {
			final ScrollableList mine = (ScrollableList) find((TemplateScreen) Emulator.screen(), "QuotesPortfolio");
			final int shown = left + 1;
			Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return mine.getAuxItems().size() == shown;
				}
			});
			openRow(mine);
			assertEquals("Remove", leaf().getText());
			Emulator.fire();
			waitForTitle("Stocks");
			assertEquals(left, new NoteStore().loadNotes("Stocks_QuotesPortfolio").size());
		}
	}

	@Test
	public void mapOnProperty() throws Exception {
		ListBox houses = (ListBox) openList("Property", "Houses");
		key(Canvas.DOWN); // the second house is the one drawn, in place of the first
		// Painting onto an off-screen 176×220 image lays out the list before its positions are
		// compared.
		Emulator.screen().paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
		assertEquals(houses.getPosX(), houses.getFocused().getPosX());
		// The first FIRE opens the focused house's detail page, whose options grid must focus Map.
		// The second FIRE opens a MapView whose focused widget holds the house's text.
		Emulator.fire();
		assertEquals("Map", optionOnTextPage());
		Emulator.fire();
		assertTrue(Emulator.screen() instanceof MapView);
		assertEquals("Two rooms.", Emulator.screen().focused.getText());
	}

	/** Adds the page's first row to its list's Portfolio/Fantasy list, then removes it from there (NoteStore). */
	private static void addThenRemove(final String page, String list, String kind) throws Exception {
		// The first row's ActionCallback is taken before the row opens, so its title and
		// description can be checked against the saved copy.
		ActionCallback item = (ActionCallback) ((ScrollableList) openList(page, list)).getAuxItems().elementAt(0);
		String first = item.getTitle();
		openRow(find((TemplateScreen) Emulator.screen(), list));
		assertEquals("Add to " + kind, leaf().getText());
		Emulator.fire();
		waitForTitle(page);
		// The saved list's text is the list's text plus kind: "Quotes" and "Portfolio" give
		// "QuotesPortfolio". Its NoteStore name adds the page in front, giving
		// "Stocks_QuotesPortfolio".
		final ScrollableList mine = (ScrollableList) find((TemplateScreen) Emulator.screen(), list + kind);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return mine.getAuxItems().size() == 1;
			}
		});
		assertEquals(first, ((ContentItem) mine.getAuxItems().elementAt(0)).getTitle());
		assertEquals(1, new NoteStore().loadNotes(page + "_" + list + kind).size());

		DetailScreen saved = openRow(mine);
		assertEquals(item.getDescription(), DetailScreen.getStatusText(saved).getText()); // its text was kept
		assertEquals("Remove", leaf().getText());
		Emulator.fire();
		waitForTitle(page);
		assertEquals(0, new NoteStore().loadNotes(page + "_" + list + kind).size());
	}

	/** From wherever the last test left the phone: Back to Home, "More", then the page's button; waits for the list's rows. */
	static Widget openList(String page, final String list) throws Exception {
		// home() also starts the app when this is the first test of the run.
		home();
		focusLeaf("More");
		Emulator.fire();
		waitForTitle("More");
		focusLeaf(page);
		Emulator.fire();
		waitForTitle(page);
		final TemplateScreen screen = (TemplateScreen) Emulator.screen();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The list is found again on each check, and either kind counts: a ScrollableList
				// needs aux items, a ListBox needs a non-zero size. A null result or any other
				// widget keeps the wait going.
				Widget w = find(screen, list);
				return w instanceof ScrollableList ? ((ScrollableList) w).getAuxItems().size() > 0 : w instanceof ListBox && ((ListBox) w).size() > 0;
			}
		});
		return find(screen, list);
	}

	/** From wherever the last test left the phone: Back until Home. */
	static HomeScreen home() throws Exception {
		Emulator.start();
		// At most ten Back presses. If Home is still not showing after them, the cast below
		// throws.
		for (int i = 0; i < 10 && !(Emulator.screen() instanceof HomeScreen); i++) {
			Emulator.press(MainController.softKeyRight);
		}
		return (HomeScreen) Emulator.screen();
	}

	/** Waits for TextPage and its options grid, opens the grid and names the option in focus. */
	static String optionOnTextPage() throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen;
			}
		});
		Thread.sleep(1000); // WidgetLoadThread builds the options grid
		// The left soft key opens the options grid, and the returned name is the leaf that the
		// grid focuses.
		Emulator.press(MainController.softKeyLeft);
		return leaf().getText();
	}

	/**
	 * Matches on text only, unlike Emulator.find, which also tries tag and hint. Returns the first
	 * match in item order, or null.
	 */
	private static Widget find(TemplateScreen screen, String text) {
		for (int i = 0; i < screen.items.size(); i++) {
			if (((Widget) screen.items.elementAt(i)).getText().equals(text)) {
				return (Widget) screen.items.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Focuses the list, opens its focused row, and waits until the DetailScreen is showing with a
	 * Carousel in focus, so keys are sent only once the page is built.
	 */
	static DetailScreen openRow(Widget list) throws Exception {
		focusLeaf(list.getText());
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen && Emulator.screen().focused instanceof Carousel;
			}
		});
		return (DetailScreen) Emulator.screen();
	}

	static void focusLeaf(String text) {
		// Makes at most twelve presses: i from 0 to 4 presses DOWN, 5 to 7 presses RIGHT, 8 to 11
		// presses UP. The loop stops as soon as the focused leaf shows the text, and the assert
		// fails if it never does.
		for (int i = 0; i < 12 && !text.equals(leaf().getText()); i++) {
			key(i < 5 ? Canvas.DOWN : i < 8 ? Canvas.RIGHT : Canvas.UP); // down, right, then up, until the widget is focused
		}
		assertEquals(text, leaf().getText());
	}

	static Widget leaf() {
		// The cast requires the screen's focused widget to be an ItemGroup.
		return ((ItemGroup) Emulator.screen().focused).getFocusedLeaf();
	}

	private static void waitForTitle(final String title) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Also waits for an ItemGroup in focus, since leaf() casts the focused widget to
				// one.
				return Emulator.screen().getTitle().equals(title) && Emulator.screen().focused instanceof ItemGroup;
			}
		});
	}

	private static void key(int action) {
		// Maps a Canvas game action to this canvas's key code before pressing it.
		Emulator.press(Emulator.canvas().getKeyCode(action));
	}

	/**
	 * Serves the stored feed with one title changed to begin with "#", and collects every title
	 * parameter that reaches the post handler. The title must then arrive decoded and whole, in
	 * exactly one post.
	 */
	@Test
	public void retweetSendsTheTitleWhole() throws Exception {
		final Vector titles = new Vector();
		Emulator.start();
		// Read as ISO-8859-1, so each byte maps to one char and reply writes the same bytes back.
		final String feed = new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/apps.example/m/onestop/feeds/tweets.xml").toPath()), "ISO-8859-1");
		// These handlers serve their paths on the shared server during this test, and the finally
		// block removes both whatever the outcome.
		Emulator.server.createContext("/m/onestop/feeds/tweets.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, feed.replace("Hello from Nairobi", "#Nairobi rain"));
			}
		});
		Emulator.server.createContext("/m/onestop/api/post", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// getRawQuery keeps the percent escapes, so characters inside the title cannot
				// split the pairs. substring(6) skips "title=" before decoding.
				for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
					if (pair.startsWith("title=")) {
						titles.addElement(java.net.URLDecoder.decode(pair.substring(6), "ISO-8859-1"));
					}
				}
				reply(ex, "Posted successfully.");
			}
		});
		try {
			final ScrollableList timeline = (ScrollableList) openList("TwitterFeed", "Timeline");
			// Refresh makes the timeline load again, now from the handler above, and the wait
			// holds once the first row's title starts with "#".
			Emulator.option((TemplateScreen) Emulator.screen(), "Refresh");
			Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return ((ActionCallback) timeline.getAuxItems().elementAt(0)).getTitle().startsWith("#");
				}
			});
			// Selects the first row, the one with the changed title, before opening it.
			timeline.resetSelection(0);
			openRow(timeline);
			key(Canvas.RIGHT);
			key(Canvas.RIGHT);
			assertEquals("Retweet", leaf().getText());
			Emulator.fire();
			assertEquals("Posted successfully.", Forms.info());
			assertEquals("[#Nairobi rain]", titles.toString());
		} finally {
			Emulator.server.removeContext("/m/onestop/feeds/tweets.xml");
			Emulator.server.removeContext("/m/onestop/api/post");
		}
	}

	/**
	 * Sends status 200 with the exact body length, then closes the exchange.
	 */
	private static void reply(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes("ISO-8859-1");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
