package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.obrora.app.AppContext;
import com.obrora.app.MainController;

/** Job 4: Back (right soft key) returns through the history; the exit icon on Home (Quit) ends the MIDlet. */
public class BackAndQuitTest {
	@Test
	public void backReturnsThroughTheHistoryAndQuitEndsTheMidlet() throws Exception {
		MainController app = Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
		Emulator.press(MainController.softKeyLeft);
		for (int i = 0; i < 8; i++) { // the grid slides in as the phone's display paints Home
			home.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
			Thread.sleep(100);
		}
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("Help");
			}
		});
		// The info screen goes on top of Help, so the first Back only closes it and the second
		// returns Home.
		app.showInfo("Sorry. Could not find connection.");
		Emulator.press(MainController.softKeyRight);
		assertTrue(Emulator.screen().getTitle().equals("Help"));
		Emulator.press(MainController.softKeyRight);
		// Back must hand back the same Home object, not a new one.
		assertTrue(Emulator.screen() == home);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof AppContext);
		// Six pixels in from the bottom-right corner of the 176 by 220 display.
		Emulator.tap(170, 214); // the exit icon
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof AppContext);
			}
		});
	}
}
