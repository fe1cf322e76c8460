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
/** Job 10: select and open an item on a template page. */
public class SelectItemTest {
	/** Job 10: moving the selection fills {Title}; FIRE opens the page named by the list, the map, the detail. */
	@Test
	public void job10SelectedItemFillsTitleAndOpens() throws Exception {
		final TemplateScreen feeds = open("Feeds", true);
		final Widget title = find(feeds, "{Title}");
		final Carousel slides = (Carousel) find(feeds, "Slides");
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return slides.getCount() == 4;
			}
		});
		focusOn(feeds, slides);
		Emulator.press(-4);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return title.getText().equals("Stocks close higher");
			}
		});
		focusOn(feeds, find(feeds, "Stories"));
		Emulator.fire();
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("Today") && !((TemplateScreen) Emulator.screen()).loadedItems.isEmpty();
			}
		});
		final TemplateScreen today = (TemplateScreen) Emulator.screen();
		assertEquals("Rains expected in Nairobi", today.getCurrentItem().getTitle());
		final ScrollableList list = (ScrollableList) find(today, "Stories");
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return list.getItemCount() == 4 && !today.getMenu().containsTitle("splash");
			}
		});
		focusOn(today, list);
		Emulator.press(-2);
		Emulator.press(-2);
		Emulator.fire();
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof MapView;
			}
		});
		Emulator.press(-7);
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == today;
			}
		});
		Emulator.press(-1);
		Emulator.fire();
		waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen;
			}
		});
		assertNotNull(Emulator.screen());
		assertFalse(Emulator.screen() == today);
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
