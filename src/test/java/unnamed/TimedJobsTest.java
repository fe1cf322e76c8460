/*
 * Tests the app's timed work and its time formats. A counting stub HTTP handler shows that running
 * UpdateTask one step past the sync interval fetches Home's news again. The clock label is checked
 * on the emulator's real display image. A served version text is expected to bring the Info page
 * and then a request to the updates site. Two TimeFormat tests change the default time zone and
 * restore it in a finally block, so later tests see the zone they started with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 6: the clock label, the update check at start and the periodic refresh. */
public class TimedJobsTest {
	@Test
	public void aPageIsReloadedAtItsSyncInterval() throws Exception {
		final MainController app = Emulator.start();
		// A one-element array lets the handler lambda increment a count that the test reads.
		final int[] fetched = new int[1];
		Emulator.server.createContext("/m/onestop/feeds/news.xml", ex -> {
			byte[] feed = java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/apps.example/m/onestop/feeds/news.xml").toPath());
			fetched[0]++;
			ex.sendResponseHeaders(200, feed.length);
			ex.getResponseBody().write(feed);
			ex.close();
		});
		UpdateTask minute = new UpdateTask(null, app, 5); // what AppMidlet(5) runs each minute
		// These syncTime runs bring the task to its interval without a reload, so the single run
		// after them is the one expected to fetch again.
		for (int i = 0; i < MainController.getSettings().syncTime; i++) {
			minute.run();
		}
		Thread.sleep(2000); // Home's first load has ended; no reload yet
		// The count is taken after the first load has ended, so only fetches caused by the extra
		// run raise it.
		final int before = fetched[0];
		minute.run();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return fetched[0] > before; // Home's news list asked again
			}
		});
	}

	@Test
	public void clockTicksAndADifferentServedVersionAsksToUpgrade() throws Exception {
		MainController app = Emulator.start();
		final Vector opened = Emulator.requests();
		assertTrue(Emulator.screen().hasComponent(MainController.clockLabel));
		// The loop repeats while the blanked clock still shows ink, because the clock task may set
		// the time again between setText and the repaint; only a blank frame proves the later text
		// was drawn by the task's own repaint.
		do { // the clock drawn empty, then its task sets the time, which must show by itself
			MainController.clockLabel.setText("");
			Emulator.canvas().repaint();
			Emulator.canvas().serviceRepaints();
		} while (clockDrawn());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return MainController.clockLabel.getText().equals(TimeFormat.formatClock()) && clockDrawn();
			}
		});
		// The declared length of 5 matches the five bytes written.
		Emulator.server.createContext("/m/lyrics/version.txt", ex -> {
			ex.sendResponseHeaders(200, 5);
			ex.getResponseBody().write("1.0.1".getBytes());
			ex.close();
		});
		new AppMidlet(app, Emulator.screen(), 2).start(); // as MainController starts it
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("Info");
			}
		});
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return opened.toString().indexOf("URL: http://updates.example/m/lyrics/") >= 0;
			}
		});
	}

	@Test
	public void noonReadsPM() {
		java.util.TimeZone utc = java.util.TimeZone.getDefault();
		int hour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
		// Finds the offset of the zone where it is now noon. For hour 15: (12 - 15 + 36) % 24 - 12
		// = 9 - 12 = -3, giving GMT-3. The +36 keeps the sum positive for any hour up to 23, and
		// the result lies from -12 to 11.
		int offset = (12 - hour + 36) % 24 - 12; // the zone where it is now 12:xx
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
		try {
			assertTrue(TimeFormat.formatClock(), TimeFormat.formatClock().matches("12:\\d\\d PM"));
		} finally {
			java.util.TimeZone.setDefault(utc);
		}
	}

	/** Whether the shown screen has the clock's text drawn (more than one colour where the clock stands). */
	private static boolean clockDrawn() {
		// The emulator's display keeps its context in a private field, read by reflection to reach
		// the image shown on screen. The clock's position is used as screen coordinates, and any
		// pixel that differs from the first counts as drawn text. Failures become AssertionErrors
		// so the test fails rather than reading a blank clock.
		try {
			Object display = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
			java.lang.reflect.Field context = display.getClass().getDeclaredField("context");
			context.setAccessible(true);
			javax.microedition.lcdui.Image shown = ((org.microemu.EmulatorContext) context.get(display)).getDisplayComponent().getDisplayImage();
			IconLabel clock = MainController.clockLabel;
			int[] pixels = new int[clock.getWidth() * clock.getHeight()];
			shown.getRGB(pixels, 0, clock.getWidth(), clock.getPosX(), clock.getPosY(), clock.getWidth(), clock.getHeight());
			for (int i = 1; i < pixels.length; i++) {
				if (pixels[i] != pixels[0]) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void relativeTimeReadsInThePhonesZone() {
		java.util.TimeZone utc = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+3"));
		try {
			// In GMT+3 the 10:00 GMT of the existing comment is 13:00, which is expected as 1:00p
			// one minute later.
			java.util.Date posted = new java.util.Date(1230804000000L); // 10:00 GMT, 1 Jan 2009
			assertEquals("1:00p", TimeFormat.formatRelative(posted, new java.util.Date(posted.getTime() + 60000)));
		} finally {
			java.util.TimeZone.setDefault(utc);
		}
	}
}
