package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 2: Home's options grid slides in and out; choosing an item opens its page from /res/templates. */
public class HomeGridTest {
	/** The grid slides as the phone's display paints the screen; true if it ends shown. */
	private static boolean slideGrid(HomeScreen home) throws InterruptedException {
		// Eight paints 100 ms apart give the slide about 800 ms to run, so a slide that takes
		// longer is judged partway through.
		for (int i = 0; i < 8; i++) {
			home.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
			Thread.sleep(100);
		}
		return home.contentPanel.getPosY() <= home.getCanvasHeight() / 2; // as onTitleHint judges it
	}

	@Test
	public void leftSoftKeyAndGridIconSlideTheGridAndHelpOpens() throws Exception {
		Emulator.start();
		HomeScreen home = (HomeScreen) Emulator.screen();
		Emulator.press(MainController.softKeyLeft);
		assertTrue(slideGrid(home));
		Emulator.press(MainController.softKeyLeft);
		// The second press slides the grid back, so it must end below half the canvas height.
		assertTrue(!slideGrid(home));
		Emulator.tap(10, 210); // the grid icon
		assertTrue(slideGrid(home));
		// FIRE chooses the focused item of the grid just shown, and the wait below expects that
		// item to be Help.
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("Help") // built from Help.xml
						&& ((TemplateScreen) Emulator.screen()).menu.getChildren().size() > 0;
			}
		});
		// its text pane shows its text, wrapped to its width
		final PageView help = (PageView) ((TemplateScreen) Emulator.screen()).menu.getChildren().firstElement();
		// The text wraps after the page shows, so the total is polled until it passes 1 rather
		// than read once.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return help.getTotal() > 1;
			}
		});
	}
}
