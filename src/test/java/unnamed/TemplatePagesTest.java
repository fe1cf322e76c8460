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

/** Jobs 7-9: the Feeds and Today pages, opened from Home as a user opens them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TemplatePagesTest {

	/** Job 7: the page is stored in <Title>Widgets and, opened again, built from that store. */
	@Test
	public void job7PageIsStoredAndBuiltFromTheStoreNextTime() throws Exception {
		final TemplateScreen feeds = Emulator.open("Feeds", true);
		assertTrue(Emulator.find(feeds, "Slides") instanceof Carousel);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				try {
					// The store is written in the background. Until every item has a record, the
					// count differs or loading throws; both mean not yet.
					return new ComponentStore().loadComponents(feeds, "FeedsWidgets").size() == feeds.items.size();
				} catch (Exception e) {
					return false;
				}
			}
		});
		Vector stored = new ComponentStore().loadComponents(feeds, "FeedsWidgets");
		for (int i = 0; i < stored.size(); i++) {
			// Records load in the items' order, each as the same widget class with the same hint.
			assertEquals(feeds.items.elementAt(i).getClass(), stored.elementAt(i).getClass());
			assertEquals(((Widget) feeds.items.elementAt(i)).getHint(), ((Widget) stored.elementAt(i)).getHint());
		}
		// a widget built from the store is updated in its own record
		Widget last = (Widget) stored.lastElement();
		String hint = last.getHint();
		last.setHint(hint + "#");
		// Only the last widget is saved again. It updates its own record, so the reloaded list's
		// last hint shows the change.
		stored.setSize(0);
		stored.addElement(last);
		new ComponentStore().saveComponents(feeds, stored, "FeedsWidgets", true);
		assertEquals(hint + "#", ((Widget) new ComponentStore().loadComponents(feeds, "FeedsWidgets").lastElement()).getHint());
		// The hint is put back, so the store ends as it began.
		last.setHint(hint);
		new ComponentStore().saveComponents(feeds, stored, "FeedsWidgets", true);
		Emulator.close(feeds);
	}

	/** Job 8: feeds, text, HTML, an image and now() fill the widgets of Feeds and Today. */
	@Test
	public void job8WidgetsFillFromTheirDataSources() throws Exception {
		final TemplateScreen today = Emulator.open("Today", true);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				Widget[] w = { Emulator.find(today, "Stories"), Emulator.find(today, "now()"),
						Emulator.find(today, "http://apps.example/m/onestop/pages/stocks.txt"),
						Emulator.find(today, "http://apps.example/m/onestop/pages/rain.html"),
						Emulator.find(today, "http://apps.example/m/onestop/img/sun_64x48.png") };
				// Each source fills its own widget: four rows from the feed, a clock text with
				// ":", the text file's opening words, and two images.
				return ((ScrollableList) w[0]).getItemCount() == 4 && w[1].getText().indexOf(':') > 0
						&& w[2].getText().startsWith("The index gained") && w[3].getImage() != null
						&& w[4].getImage() != null;
			}
		});
		Emulator.close(today);
		final TemplateScreen feeds = Emulator.open("Feeds", true);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return ((Carousel) Emulator.find(feeds, "Slides")).getCount() == 4 && ((ItemCarousel) Emulator.find(feeds, "Plans")).getSize() == 2
						&& ((ListBox) Emulator.find(feeds, "Stories")).size() == 4;
			}
		});
		Emulator.close(feeds);
	}

	/** Job 9: left soft key shows Refresh and Close; Refresh fetches again, Close leaves the page. */
	@Test
	public void job9OptionsPanelRefreshesAndCloses() throws Exception {
		final TemplateScreen feeds = Emulator.open("Feeds", true);
		// Counted before Refresh, so a new fetch shows as growth.
		final int loaded = feeds.loadedItems.size();
		Emulator.option(feeds, "Refresh");
		// Refresh is the options panel's first entry.
		assertEquals("Refresh", ((ContentItem) feeds.optionItems.elementAt(0)).getTitle());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return feeds.loadedItems.size() > loaded;
			}
		});
		Emulator.close(feeds);
		// Close leaves the page for Home.
		assertTrue(Emulator.screen() instanceof HomeScreen);
	}

	/** Job 8: a feed item without attribute tags keeps none of the item's before it. */
	@Test
	public void job8FeedItemsKeepTheirOwnAttributes() throws Exception {
		Emulator.start();
		FeedParser parser = new FeedParser("item", true);
		parser.parse(new ByteStreamReader(new java.io.ByteArrayInputStream(("<rss><channel><item><title>A</title><attribute1>Sale</attribute1>"
				+ "<attribute2>Nairobi</attribute2></item><item><title>B</title></item></channel></rss>").getBytes())));
		ActionCallback b = (ActionCallback) parser.getItems().elementAt(1);
		assertEquals("B", b.getTitle());
		// Subtitle and note joined must be empty: neither keeps a value from the first item's
		// attribute tags.
		assertEquals("", b.getSubtitle() + b.getNote());
	}
}
