/*
 * Walks the Feeds page and the Today page it opens. Moving the Slides carousel fills the {Title}
 * widget, and FIRE on Stories opens Today with the selected story. On Today's list, FIRE then
 * opens a map, a detail page and finally an http url with {Title} filled from the item. Each
 * navigation waits on the new screen before the next key, and returning checks that the same Today
 * instance is shown again.
 */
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

/** Job 10: select and open an item on a template page. */
public class SelectItemTest {
	/** Job 10: moving the selection fills {Title}; FIRE opens the page named by the list, the map, the detail, a url. */
	@Test
	public void job10SelectedItemFillsTitleAndOpens() throws Exception {
		final TemplateScreen feeds = Emulator.open("Feeds", true);
		final Widget title = Emulator.find(feeds, "{Title}");
		final Carousel slides = (Carousel) Emulator.find(feeds, "Slides");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return slides.getCount() == 4;
			}
		});
		Emulator.focusOn(feeds, slides);
		// The key moves the carousel until {Title} shows another item's title.
		Emulator.press(-4);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return title.getText().equals("Stocks close higher");
			}
		});
		Thread.sleep(600); // the slide ends; a SlideMenu takes no keys while it slides
		Emulator.focusOn(feeds, Emulator.find(feeds, "Stories"));
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Waiting for loadedItems too ensures getCurrentItem already holds the item that
				// was passed.
				return Emulator.screen().getTitle().equals("Today") && !((TemplateScreen) Emulator.screen()).loadedItems.isEmpty();
			}
		});
		final TemplateScreen today = (TemplateScreen) Emulator.screen();
		// The item passed is the Stories list's selected row, not the slide shown in {Title}.
		assertEquals("Rains expected in Nairobi", today.getCurrentItem().getTitle());
		final ScrollableList list = (ScrollableList) Emulator.find(today, "Stories");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The splash tag's removal means loading has ended and the list takes keys.
				return list.getItemCount() == 4 && !today.getMenu().containsTag("splash");
			}
		});
		Emulator.focusOn(today, list);
		// Two presses move the selection onto the row that opens a map.
		Emulator.press(-2);
		Emulator.press(-2);
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof MapView;
			}
		});
		Emulator.press(-7);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == today;
			}
		});
		Emulator.press(-1);
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen;
			}
		});
		assertNotNull(Emulator.screen());
		assertFalse(Emulator.screen() == today);
		// a list whose url is http opens that url, filled with the item, through the phone
		final Vector opened = Emulator.requests();
		Emulator.press(-7);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == today;
			}
		});
		// The list's url is replaced by an http template; its {Title} is filled from the selected
		// item, and the raw spaces in the match show that no encoding is applied.
		list.setSubtext("http://apps.example/m/onestop/pages/read?title={Title}");
		Emulator.focusOn(today, list);
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Requiring an index above 0 means the filled url must appear after some prefix in
				// the recorded request.
				return opened.toString().indexOf("read?title=Rains expected in Nairobi") > 0;
			}
		});
	}
}
