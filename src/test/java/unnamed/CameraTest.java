package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.obrora.app.MainController;

/**
 * Job 22: Profile's "picture" shows the camera, one FIRE puts a snapshot on {ProfileImage}; saved with the profile, it
 * is what the next start reads; "clearpicture" deletes it.
 */
public class CameraTest {
	private static void waitForScreen(final String title) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// On a template page the title alone is not enough: also wait until {ProfileImage}
				// can be found, or later finds on that page would return null.
				return Emulator.screen().getTitle().equals(title) && (!(Emulator.screen() instanceof TemplateScreen)
						|| Emulator.find(Emulator.screen(), "{ProfileImage}") != null);
			}
		});
	}

	@Test
	public void pictureTakesASnapshotKeptAfterSaveAndClearPictureDeletesIt() throws Exception {
		Emulator.start();
		Emulator.tap(Emulator.find(Emulator.screen(), "Profile"));
		waitForScreen("Profile");
		final TemplateScreen profile = (TemplateScreen) Emulator.screen();
		final Widget picture = Emulator.find(profile, "{ProfileImage}");
		assertNull("no picture yet", picture.getImage());
		Thread.sleep(1000); // the page is laid out again after its template loads

		Emulator.tap(Emulator.find(profile, "Picture"));
		waitForScreen("Camera");
		assertNotNull("camera started", TemplateScreen.videoControlOf(profile));
		// The video control's text must report it as visible, not just created.
		assertTrue(TemplateScreen.videoControlOf(profile).toString(), TemplateScreen.videoControlOf(profile).toString().indexOf("visible=true") > 0);
		// one FIRE, held as a finger holds it
		int fire = Emulator.canvas().getKeyCode(Canvas.FIRE);
		Emulator.display().keyPressed(fire);
		Thread.sleep(700);
		Emulator.display().keyReleased(fire);
		// Leave time for the snapshot and the return to Profile before checking.
		Thread.sleep(1000);
		assertSame("one FIRE: back on Profile, the camera not opened again", profile, Emulator.screen());
		assertNotNull(picture.getImage());
		assertNotNull(TemplateScreen.imageBytesOf(profile));
		assertNull("camera closed", TemplateScreen.cameraPlayerOf(profile));

		Forms.type("{title}", "0722");
		Forms.tap("Save");
		assertEquals("Profile saved successfully.", Forms.info());
		// what the next start reads for {ProfileImage} (TemplateScreen: the store's first record)
		Hashtable stored = new RecordStorage().loadAllRecords("ProfileImage");
		assertEquals("the saved picture reads back", 1, stored.size());
		// The record under key 0 must match the picture shown; their widths are compared.
		assertEquals(picture.getImage().getWidth(), ((ContentItem) stored.get(new Integer(0))).getImage().getWidth());

		Emulator.press(MainController.softKeyRight);
		Emulator.tap(Emulator.find(Emulator.screen(), "Profile"));
		waitForScreen("Profile");
		Emulator.tap(Emulator.find(profile, "Clear"));
		// Clear must empty the store at once, with no Save after it.
		assertEquals(0, new RecordStorage().loadAllRecords("ProfileImage").size());
	}
}
