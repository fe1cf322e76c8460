package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 18: the Settings page shows the stored settings; "savesettings" stores them (~S5) for the next start. */
public class SettingsTest {
	@Test
	public void savedSettingsAreStoredAndInForce() throws Exception {
		Emulator.start();
		Forms.tap("Settings");
		Forms.waitForPage("Settings");
		// These are the values shown before any save.
		assertEquals("5", Forms.widget("{synctime}").getText());
		assertEquals("20", Forms.widget("{fetchsize}").getText());
		assertEquals("False", Forms.widget("{cache}").getText());
		assertEquals("1000", Forms.widget("{cachesize}").getText());
		assertEquals("False", Forms.widget("{loginrem}").getText());
		assertEquals("True", Forms.widget("{loadimages}").getText());

		// Sync minutes left empty: the message shows and the phone goes on working
		Forms.type("{synctime}", "");
		Forms.tap("Save");
		assertTrue(Forms.info().startsWith("Sorry. Settings not saved. Cause: "));
		Emulator.press(MainController.softKeyRight);
		Forms.waitForPage("Settings");
		Forms.type("{synctime}", "5");

		Forms.tap("{fetchsize}");
		((TextBox) Forms.shown(TextBox.class)).setString("2");
		Forms.command("Ok");
		Forms.widget("{loadimages}").setText("False", false);
		Forms.tap("Save");
		assertEquals("Settings Saved!", Forms.info());

		// what the next start reads (MainController.run: settings = loadSettings())
		java.lang.reflect.Field held = MainController.class.getDeclaredField("settings");
		held.setAccessible(true);
		// Clearing the held settings makes loadSettings read what was stored, as a fresh start
		// would.
		held.set(null, null);
		AppSettings next = MainController.loadSettings();
		assertEquals(2, next.fetchSize);
		assertEquals(5, next.syncTime);
		assertFalse(next.loadImages);
		// The save leaves exactly one record under ~S5.
		assertTrue(new ChannelStore().loadChannels("~S5").size() == 1);

		// in force: a list shows at most "fetchsize" items
		Emulator.press(MainController.softKeyRight);
		// The first press dismisses the message and the second leaves Settings.
		Emulator.press(MainController.softKeyRight);
		Forms.waitForPage("Home");
		Forms.tap("Search");
		Forms.waitForPage("Search");
		final ScrollableList results = (ScrollableList) Forms.widget("Results");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return results.getItemCount() > 0;
			}
		});
		// The extra half second lets a list that is still filling past two items show it.
		Thread.sleep(500);
		assertEquals(2, results.getItemCount());
	}
}
