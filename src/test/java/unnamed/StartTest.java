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
		// The menu's text must match its template exactly.
		assertEquals("Ct", home.menu.getText());
		Widget news = null, more = null;
		for (int i = 0; i < home.menu.getChildren().size(); i++) {
			Widget w = (Widget) home.menu.getChildren().elementAt(i); // placed relative to its container, and inside it
			// Each child must lie within the menu and its text must fit its width.
			assertTrue(w.getText(), w.getPosX() >= 0 && w.getPosY() >= 0 && w.getPosX() + w.getWidth() <= home.menu.getWidth()
					&& w.getPosY() + w.getHeight() <= home.menu.getHeight() && w.getFont().stringWidth(w.getText()) < w.getWidth());
			news = w.getText().equals("News") ? w : news;
			more = w.getText().equals("More") ? w : more;
		}
		assertTrue(news instanceof ScrollableList);
		// The splash page is kept under the name " Loading", leading space included.
		assertTrue(MainScreen.getApp().getPage(" Loading") instanceof SplashScreen);
		final ScrollableList list = (ScrollableList) news; // three rows of news, all in view
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// More than three rows are loaded, so the visible count of 3 comes from space, not
				// from a shortage of rows.
				return list.getAuxItems().size() > 3;
			}
		});
		assertEquals(3, list.getVisibleCount());
		// a tap on the bottom right pixel of the bottom right button opens its page
		Emulator.tap(home.menu.getPosX() + more.getPosX() + more.getWidth() - 1, home.menu.getPosY() + more.getPosY() + more.getHeight() - 1);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("More");
			}
		});
	}

	/** Pages repaint from their loading threads (Home's template is built in startApp): no repaint may throw there. */
	@Test
	public void repaintsFromAnotherThreadWhilePaintingNeverThrow() throws Exception {
		Emulator.start();
		final Screen home = Emulator.screen();
		// A shared array lets the threads report a throwable. Only the last one is kept.
		final Throwable[] thrown = new Throwable[1];
		Thread[] loaders = new Thread[2];
		for (int t = 0; t < loaders.length; t++) {
			loaders[t] = new Thread() {
				public void run() {
					// Each thread repaints in a tight loop for three seconds while the display
					// paints.
					long end = System.currentTimeMillis() + 3000;
					try {
						while (System.currentTimeMillis() < end) {
							home.repaint();
						}
					} catch (Throwable e) {
						thrown[0] = e;
					}
				}
			};
			loaders[t].start();
		}
		for (int t = 0; t < loaders.length; t++) {
			// Joining both threads first means thrown[0] holds its final value.
			loaders[t].join();
		}
		assertEquals(null, thrown[0]);
	}
}
