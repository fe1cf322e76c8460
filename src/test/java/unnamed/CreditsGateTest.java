package unnamed;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 3: a page opened by name from Home's grid whose item carries a count goes to Profile (no profile yet). */
public class CreditsGateTest {
	/**
	 * Polls until the shown screen has this title, failing after Emulator.waitFor's 20 s.
	 */
	private static void waitForScreen(final String title) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals(title);
			}
		});
	}

	/** The grid slides as the phone's display paints Home. */
	private static void slideGrid(HomeScreen home) throws InterruptedException {
		// Eight paints 100 ms apart, about 0.8 s, let the sliding grid settle before FIRE picks an
		// item.
		for (int i = 0; i < 8; i++) {
			home.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
			Thread.sleep(100);
		}
	}

	@Test
	public void pageWhoseItemCarriesACountGoesToProfile() throws Exception {
		MainController app = Emulator.start();
		HomeScreen home = (HomeScreen) Emulator.screen();
		Emulator.press(MainController.softKeyLeft);
		slideGrid(home);
		Emulator.fire();
		waitForScreen("Help");
		Emulator.press(MainController.softKeyRight);
		waitForScreen("Home");
		slideGrid(home);
		ActionCallback item = new ActionCallback();
		// The count in this price is what sends the next open of Help to Profile, since no profile
		// is saved yet.
		item.setPrice("Posts 3");
		((TemplateScreen) app.getPage("Help")).setCurrentItem(item);
		Emulator.press(MainController.softKeyLeft);
		slideGrid(home);
		Emulator.fire();
		waitForScreen("Profile");
	}
}
