/*
 * Checks that Apply on the Wallpaper page's slide becomes Home's background and is stored under
 * "wallpaper". Home's private background image is read by reflection. The stub feed serves the
 * file unchanged on its first request and with smaller image sizes afterwards, so the assertions
 * on 220 and 176 show that the slide's own large item was used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Job 21: Wallpapers' Apply sets the slide's image as Home's background and stores it as "wallpaper". */
public class WallpaperTest {
	/**
	 * Reads Screen's private backgroundImage field; any reflection failure becomes an
	 * AssertionError.
	 */
	static javax.microedition.lcdui.Image background(Screen page) {
		try {
			java.lang.reflect.Field f = Screen.class.getDeclaredField("backgroundImage");
			f.setAccessible(true);
			return (javax.microedition.lcdui.Image) f.get(page);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void applyMakesTheSlideHomesStoredBackground() throws Exception {
		Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
		// the page's second list, Images, gets its rows with the small sizes only: Apply takes the slide's own item
		final byte[] feed = java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/apps.example/m/onestop/feeds/wallpapers.xml").toPath());
		final int[] asked = new int[1];
		Emulator.server.createContext("/m/onestop/feeds/wallpapers.xml", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
				// ISO-8859-1 maps each byte to one char and back, so only the replaced size text
				// changes in the bytes sent.
				byte[] text = asked[0]++ == 0 ? feed : new String(feed, "ISO-8859-1").replaceAll("_176x220", "_128x160").getBytes("ISO-8859-1");
				ex.sendResponseHeaders(200, text.length);
				ex.getResponseBody().write(text);
				ex.close();
			}
		});
		Emulator.tap(Emulator.find(home, "Wallpaper"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof TemplateScreen && ((TemplateScreen) Emulator.screen()).getSlideView() != null
						&& ((TemplateScreen) Emulator.screen()).getSlideView().getCount() == 2;
			}
		});
		// The tap goes to the widget found by the text "wallpaper" on the page now shown.
		Emulator.tap(Emulator.find(Emulator.screen(), "wallpaper"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == home && background(home) != null;
			}
		});
		assertEquals(220, background(home).getHeight());
		// Exactly one record, at key 0, must hold the applied item.
		Hashtable stored = new RecordStorage().loadAllRecords("wallpaper");
		assertEquals(1, stored.size());
		assertEquals(176, ((ActionCallback) stored.get(new Integer(0))).getImage().getWidth());
		// Home's background must be the same object as the app's stored wallpaper image, not a
		// copy.
		assertSame(com.obrora.app.MainController.wallpaperImage, background(home));
		Emulator.server.removeContext("/m/onestop/feeds/wallpapers.xml");
	}
}
