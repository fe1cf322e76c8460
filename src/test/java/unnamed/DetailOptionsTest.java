/*
 * Opens the first News row from Home and checks that its options grid focuses Share. Share must
 * open a Share page for the same item with the recipient field focused, and Back must return to
 * the same detail page. Close must then return to Home, leaving the history as long as it was
 * before the row opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 14: the Options soft key on TextPage opens the action grid; Share opens the Share card, Close goes back. */
public class DetailOptionsTest {
	@Test
	public void optionsShareThenClose() throws Exception {
		Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
		// Waits until Home's second menu child, a ScrollableList, has rows, so that UP can reach
		// the first of them.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return home.menu.getChildren().size() > 1
						&& ((ScrollableList) home.menu.getChildren().elementAt(1)).getAuxItems().size() > 0;
			}
		});
		key(Canvas.UP);
		// The history size is read before the detail page opens, and the last assert requires
		// Close to leave it at that size.
		int history = MainScreen.getApp().getHistory().size();
		Emulator.fire(); // the first News row
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen;
			}
		});
		final DetailScreen page = (DetailScreen) Emulator.screen();
		Thread.sleep(1000); // WidgetLoadThread builds the options grid
		Emulator.press(MainController.softKeyLeft);
		assertEquals("Share", ((ItemGroup) page.focused).getFocusedLeaf().getText());
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("Share") && Emulator.screen().focused instanceof ItemGroup;
			}
		});
		TemplateScreen share = (TemplateScreen) Emulator.screen();
		assertEquals("Rains expected in Nairobi", share.getCurrentItem().getTitle());
		assertEquals("receipient", ((ItemGroup) share.focused).getFocusedLeaf().getTag());

		Emulator.press(MainController.softKeyRight); // back to the item
		assertSame(page, Emulator.screen());
		Emulator.press(MainController.softKeyLeft);
		// One RIGHT from Share reaches Close in the grid.
		key(Canvas.RIGHT);
		assertEquals("Close", ((ItemGroup) page.focused).getFocusedLeaf().getText());
		Emulator.fire();
		assertSame(home, Emulator.screen());
		assertEquals(history, MainScreen.getApp().getHistory().size());
	}

	private static void key(int action) {
		Emulator.press(Emulator.canvas().getKeyCode(action));
	}
}
