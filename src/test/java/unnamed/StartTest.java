package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: MicroEmulator starts the MIDlet; the splash, then Home built from /res/templates/Home.xml. */
public class StartTest {
	@Test
	public void startShowsHomeBuiltFromItsTemplate() throws Exception {
		Emulator.start();
		HomeScreen home = (HomeScreen) Emulator.screen();
		assertEquals("Home", home.getTitle());
		assertEquals("Ct", home.menu.getText());
		Widget news = null;
		for (int i = 0; i < home.menu.getChildren().size(); i++) {
			if (((Widget) home.menu.getChildren().elementAt(i)).getText().equals("News")) {
				news = (Widget) home.menu.getChildren().elementAt(i);
			}
		}
		assertTrue(news instanceof ScrollableList);
		assertTrue(MainScreen.getApp().getPage(" Loading") instanceof SplashScreen);
	}
}
