/*
 * Drives the emulated phone from the TwitterFeed list's Timeline leaf to its Chat row, adds that
 * row to Home, then taps it there and checks that the ChatLogin page opens and is the last page on
 * the app's history. Each key press or tap is followed by a polled wait, because the screen
 * changes after the press returns, not during it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 3: an item added to Home that needs a login opens <Name>Login when chosen there while no user is stored. */
public class LoginGateTest {
	@Test
	public void addedPageNeedingLoginOpensItsLoginPageFirst() throws Exception {
		final MainController app = Emulator.start();
		DetailMoreOptionsTest.openList("TwitterFeed", "Timeline");
		DetailMoreOptionsTest.focusLeaf("Timeline");
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.canvas().getKeyCode(Canvas.DOWN)); // the "Chat" row, whose url ends with "Chat"
		}
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The focused Carousel marks the detail screen as ready for keys, so the next FIRE
				// lands on its "Add" leaf.
				return Emulator.screen() instanceof DetailScreen && Emulator.screen().focused instanceof Carousel;
			}
		});
		assertEquals("Add", DetailMoreOptionsTest.leaf().getText());
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// A non-empty widget panel shows that Add went through and Home is shown again.
				return Emulator.screen() instanceof HomeScreen && ((HomeScreen) Emulator.screen()).widgetPanel.getChildren().size() > 0;
			}
		});
		// The added item is the first child of the first group in Home's widget panel.
		Widget chat = (Widget) ((ItemGroup) ((HomeScreen) Emulator.screen()).widgetPanel.getChild(0)).getChild(0);
		assertEquals("Chat", chat.getText());
		Emulator.tap(chat);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("ChatLogin");
			}
		});
		// An identity check: this exact page must be the last entry on the history.
		assertTrue(app.getHistory().lastElement() == Emulator.screen());
	}
}
