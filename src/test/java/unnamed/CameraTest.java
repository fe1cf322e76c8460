package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 22: Profile's "picture" shows the camera, FIRE puts a snapshot on {ProfileImage}; "clearpicture" deletes it. */
public class CameraTest {
	private static void waitForScreen(final String title) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals(title) && (!(Emulator.screen() instanceof TemplateScreen)
						|| Emulator.find(Emulator.screen(), "{ProfileImage}") != null);
			}
		});
	}

	@Test
	public void pictureTakesASnapshotAndClearPictureDeletesTheStoredOne() throws Exception {
		Emulator.start();
		// a picture stored by an earlier profile post
		RecordStorage.saveImageRecord("ProfileImage", new ActionCallback(), Image.createImage(8, 8));
		Emulator.tap(Emulator.find(Emulator.screen(), "Profile"));
		waitForScreen("Profile");
		final TemplateScreen profile = (TemplateScreen) Emulator.screen();
		final Widget picture = Emulator.find(profile, "{ProfileImage}");
		assertEquals(8, picture.getImage().getWidth());
		Thread.sleep(1000); // the page is laid out again after its template loads

		Emulator.tap(Emulator.find(profile, "Picture"));
		waitForScreen("Camera");
		assertNotNull("camera started", TemplateScreen.videoControlOf(profile));
		assertTrue(TemplateScreen.videoControlOf(profile).toString(), TemplateScreen.videoControlOf(profile).toString().indexOf("visible=true") > 0);
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == profile && picture.getImage() != null && picture.getImage().getWidth() > 8;
			}
		});
		assertNotNull(TemplateScreen.imageBytesOf(profile));
		assertNull("camera closed", TemplateScreen.cameraPlayerOf(profile));

		Emulator.tap(Emulator.find(profile, "Clear"));
		assertEquals(0, new RecordStorage().loadAllRecords("ProfileImage").size());
	}
}
