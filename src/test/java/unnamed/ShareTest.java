/*
 * Drives the emulated app from Home's first news row to its Share card and sends the item by SMS,
 * once with the number empty and once with a number typed. A system property names a temporary
 * file where each sent message is logged as one tab-separated line, so the test counts and splits
 * those lines to see what was sent. The test waits on screen conditions between steps because
 * pages fill in on their own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 23: an item's Share card; "Share" sends the item by SMS to the number typed in the receipient field. */
public class ShareTest {
	@Test
	public void shareSendsTheItemToTheNumberTyped() throws Exception {
		// The property is set before Emulator.start, so the log file is named before the app runs;
		// the file starts empty, so its line count is the number of messages sent.
		File outbox = File.createTempFile("sms", ".txt");
		outbox.deleteOnExit();
		System.setProperty("obrora.sms.log", outbox.getPath());
		Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
		// UP and fire need loaded rows: the menu's second child must be a ScrollableList holding
		// at least one auxiliary item.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return home.menu.getChildren().size() > 1
						&& ((ScrollableList) home.menu.getChildren().elementAt(1)).getAuxItems().size() > 0;
			}
		});
		Emulator.press(Emulator.canvas().getKeyCode(Canvas.UP));
		Emulator.fire(); // the first News row
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DetailScreen;
			}
		});
		Thread.sleep(1000); // WidgetLoadThread builds the options grid
		Emulator.press(MainController.softKeyLeft);
		Emulator.fire(); // Share
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The title alone can change before the page is built; a non-empty items list
				// means find can reach the page's widgets.
				return Emulator.screen().getTitle().equals("Share") && ((MainScreen) Emulator.screen()).items.size() > 0;
			}
		});
		Screen share = Emulator.screen();
		Thread.sleep(700); // the page lays its widgets out once its template is read

		Emulator.tap(Emulator.find(share, "Share")); // the number left empty: the phone refuses it, nothing is sent
		// No line in the log means the refused send wrote nothing.
		assertEquals(0, Files.readAllLines(outbox.toPath()).size());
		assertTrue(Forms.info().startsWith("Sorry could not send message"));
		Emulator.press(MainController.softKeyRight);

		// The tap hands the field to a native TextBox, which becomes the display's current
		// displayable only after the event is handled, hence the wait.
		Emulator.tap(Emulator.find(share, "receipient"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return MainScreen.getApp().getDisplay().getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) MainScreen.getApp().getDisplay().getCurrent();
		box.setString("0712345678");
		// The Ok command writes the box's string back into the field before Share is tapped again.
		Forms.command("Ok");
		Emulator.tap(Emulator.find(share, "Share"));

		List lines = Files.readAllLines(outbox.toPath());
		assertEquals(1, lines.size());
		// Field 1 of the logged line is the number and field 2 the text; the text's line breaks
		// appear as a backslash and an n, which keeps each message on one log line.
		String[] sent = ((String) lines.get(0)).split("\t");
		assertEquals("0712345678", sent[1]);
		assertTrue(sent[2], sent[2].startsWith("Rains expected in Nairobi\\n\\nForecasters expect heavy rain this week."));
		// After a successful send the recipient field is emptied.
		assertEquals("", Emulator.find(share, "receipient").getText());
	}
}
