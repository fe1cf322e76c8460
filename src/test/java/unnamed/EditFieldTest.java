/*
 * Edits Settings fields in native screens. The numeric fetch size opens a NUMERIC TextBox holding
 * 20, Ok stores 7, FIRE reopens it, and Cancel keeps 7 even after the box was emptied. The cache
 * choice opens a List whose Ok leaves "True". The login page's password field opens a TextBox with
 * the PASSWORD flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 15: FIRE or a tap on a text field opens the native TextBox; a choice opens the native List. */
public class EditFieldTest {
	@Test
	public void fieldsAndChoicesAreEditedInNativeScreens() throws Exception {
		Emulator.start();
		Forms.tap("Settings");
		Forms.waitForPage("Settings");

		Forms.tap("{fetchsize}");
		TextBox box = (TextBox) Forms.shown(TextBox.class);
		assertEquals("20", box.getString());
		// CONSTRAINT_MASK drops modifier flags, so only the input type is compared.
		assertEquals(TextField.NUMERIC, box.getConstraints() & TextField.CONSTRAINT_MASK);
		box.setString("7");
		Forms.command("Ok");
		Forms.shown(MainCanvas.class);
		assertEquals("7", Forms.widget("{fetchsize}").getText());

		// FIRE reopens the same field, as the box showing 7 confirms.
		Emulator.fire();
		box = (TextBox) Forms.shown(TextBox.class);
		assertEquals("7", box.getString());
		box.setString("");
		Forms.command("Cancel");
		assertEquals("7", Forms.widget("{fetchsize}").getText());

		Forms.tap("{cache}");
		List list = (List) Forms.shown(List.class);
		assertEquals("True", list.getString(0));
		list.setSelectedIndex(0, true);
		Forms.command("Ok");
		assertEquals("True", Forms.widget("{cache}").getText());

		Emulator.press(MainController.softKeyRight);
		Forms.waitForPage("Home");
		Forms.tap("Profile");
		Forms.waitForPage("Profile");
		Forms.tap("Sign in");
		Forms.waitForPage("ProfileLogin");
		Forms.tap("Password");
		box = (TextBox) Forms.shown(TextBox.class);
		// PASSWORD is a modifier bit, so it is tested by masking that bit alone.
		assertEquals(TextField.PASSWORD, box.getConstraints() & TextField.PASSWORD);
	}
}
