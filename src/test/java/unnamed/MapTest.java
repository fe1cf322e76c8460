/*
 * Opens the map page from a News row on Home, works its zoom buttons and leaves with the right
 * soft key. The zoom level is read back from the map's url, which each button press rebuilds;
 * waitForZoom polls for "zoom=N&" in it. Traced from the start at 13: middle gives 14, right twice
 * gives 12, left gives 13 again.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: an item whose link carries "|lat,lon" opens the map page; zoom in, out, reset; the cursor. */
public class MapTest {
	/**
	 * Taps the widget's centre using only its own position, with no parent offsets as Forms.tap
	 * adds, so it fits widgets placed directly on the screen.
	 */
	private static void tapOn(Widget w) {
		Emulator.tap(w.getPosX() + w.getWidth() / 2, w.getPosY() + w.getHeight() / 2);
	}

	private static void waitForZoom(final MapView map, final int zoom) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The trailing "&" keeps "zoom=1" from matching "zoom=13"; the null check covers
				// the time before the map has built its first url.
				return map.getUrl() != null && map.getUrl().indexOf("zoom=" + zoom + "&") > 0;
			}
		});
	}

	/**
	 * Counts the rows of the first ScrollableList in Home's menu, or 0 while none has been added.
	 */
	private static int newsRows() {
		java.util.Vector children = ((HomeScreen) Emulator.screen()).menu.getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof ScrollableList) {
				return ((ScrollableList) children.elementAt(i)).getItems().size();
			}
		}
		return 0;
	}

	@Test
	public void parkItemOpensItsMapWhichZooms() throws Exception {
		Emulator.start();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return newsRows() >= 3;
			}
		});
		Emulator.tap(100, 110); // the third News row, "City park reopens" (georss point -1.29 36.82)
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Waits for the cursor as well, so the map page is fully laid out before its url
				// is read.
				return Emulator.screen() instanceof MapView && ((MapView) Emulator.screen()).hasComponent(((MapView) Emulator.screen()).getCursor());
			}
		});
		final MapView map = (MapView) Emulator.screen();
		assertTrue(map.getUrl(), map.getUrl().startsWith("http://maps.google.com/staticmap?center=-1.29,36.82&"));
		waitForZoom(map, 13);
		assertTrue(map.hasComponent(map.getMap()));
		tapOn(map.navMiddle);
		waitForZoom(map, 14);
		tapOn(map.navRight);
		tapOn(map.navRight);
		waitForZoom(map, 12);
		tapOn(map.navLeft);
		waitForZoom(map, 13);
		// The right soft key leaves the map and returns to Home.
		Emulator.press(com.obrora.app.MainController.softKeyRight);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof HomeScreen;
			}
		});
	}
}
