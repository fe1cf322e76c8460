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
		final TemplateScreen feeds = open("Feeds", true);
		assertTrue(find(feeds, "Slides") instanceof Carousel);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				try {
					return new ComponentStore().loadComponents(feeds, "FeedsWidgets").size() == feeds.items.size();
				} catch (Exception e) {
					return false;
				}
			}
		});
		Vector stored = new ComponentStore().loadComponents(feeds, "FeedsWidgets");
		for (int i = 0; i < stored.size(); i++) {
			assertEquals(feeds.items.elementAt(i).getClass(), stored.elementAt(i).getClass());
			assertEquals(((Widget) feeds.items.elementAt(i)).getHint(), ((Widget) stored.elementAt(i)).getHint());
		}
		close(feeds);
	}

	/** Job 8: feeds, text, HTML, an image and now() fill the widgets of Feeds and Today. */
	@Test
	public void job8WidgetsFillFromTheirDataSources() throws Exception {
		final TemplateScreen today = open("Today", true);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				Widget[] w = { find(today, "Stories"), find(today, "now()"),
						find(today, "http://apps.example/m/onestop/pages/stocks.txt"),
						find(today, "http://apps.example/m/onestop/pages/rain.html"),
						find(today, "http://apps.example/m/onestop/img/sun_64x48.png") };
				return ((ScrollableList) w[0]).getItemCount() == 4 && w[1].getText().indexOf(':') > 0
						&& w[2].getText().startsWith("The index gained") && w[3].getImage() != null
						&& w[4].getImage() != null;
			}
		});
		close(today);
		final TemplateScreen feeds = open("Feeds", true);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return ((Carousel) find(feeds, "Slides")).getCount() == 4 && ((ItemCarousel) find(feeds, "Plans")).getSize() == 2
						&& ((ListBox) find(feeds, "Stories")).size() == 4;
			}
		});
		close(feeds);
	}

	/** Job 9: left soft key shows Refresh and Close; Refresh fetches again, Close leaves the page. */
	@Test
	public void job9OptionsPanelRefreshesAndCloses() throws Exception {
		final TemplateScreen feeds = open("Feeds", true);
		final int loaded = feeds.loadedItems.size();
		Emulator.press(-6);
		assertTrue(feeds.hasComponent(feeds.optionsPanel));
		assertEquals("Refresh", ((ContentItem) feeds.optionItems.elementAt(0)).getTitle());
		for (int i = 0; i < 3 && !feeds.optionsPanel.getSelectedItem().getText().equals("Refresh"); i++) {
			Emulator.press(-3);
		}
		Emulator.fire();
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return feeds.loadedItems.size() > loaded;
			}
		});
		close(feeds);
		assertTrue(Emulator.screen() instanceof HomeScreen);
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

	/** Down key until the page's container has moved its focus onto the widget. */
	private static void focusOn(TemplateScreen page, Widget w) {
		for (int i = 0; i < 8 && page.getMenu().getFocused() != w; i++) {
			Emulator.press(-2);
		}
		assertTrue(page.getMenu().getFocused() == w);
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
