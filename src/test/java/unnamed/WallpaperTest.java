package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Job 21: Wallpapers' Apply sets the slide's image as Home's background and stores it as "wallpaper". */
public class WallpaperTest {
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
		Emulator.tap(Emulator.find(home, "Wallpaper"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof TemplateScreen && ((TemplateScreen) Emulator.screen()).getSlideView() != null
						&& ((TemplateScreen) Emulator.screen()).getSlideView().getCount() == 2;
			}
		});
		Emulator.tap(Emulator.find(Emulator.screen(), "wallpaper"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == home && background(home) != null;
			}
		});
		assertEquals(220, background(home).getHeight());
		Hashtable stored = new RecordStorage().loadAllRecords("wallpaper");
		assertEquals(1, stored.size());
		assertEquals(176, ((ActionCallback) stored.get(new Integer(0))).getImage().getWidth());
		assertSame(com.obrora.app.MainController.logoImage, background(home));
	}
}
