/*
 * Walks the form pages in one sequence as a user would: a login without a user name, registration,
 * login, filling the Notes list, uninstall, then Profile sign-in and save. After each step it
 * checks the dialog text and the records in RMS. The steps depend on one another: the login uses
 * the account just registered, and uninstall clears the Notes_Username that login wrote.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 17: register, login, profile and the login button post their fields; uninstall and multi-load. */
public class PostFormTest {
	@Test
	public void formsPostTheirFieldsAndActOnTheReply() throws Exception {
		MainController app = Emulator.start();
		Forms.tap("Notes");
		Forms.waitForPage("NotesLogin");
		// Only the password is typed, so login must refuse and store no user name.
		Forms.type("{password}", "pw");
		Forms.tap("login");
		assertEquals("Sorry, could not login: no user name given.", Forms.info());
		assertEquals("", RecordStoreUtil.readRecord("Notes_Username"));
		// The right soft key dismisses the dialog and returns to NotesLogin.
		Emulator.press(MainController.softKeyRight);

		Forms.waitForPage("NotesLogin");
		Forms.type("{phonenumber}", "0711");
		Forms.type("{password}", "pw");
		Forms.tap("register");
		assertTrue(Forms.info().startsWith("Registration successful"));
		// Registration stores the user under Profile; Notes_Username is written only by the later
		// login.
		assertEquals("0711", RecordStoreUtil.readRecord("Profile_Username"));
		Emulator.press(MainController.softKeyRight);

		Forms.waitForPage("Home");
		Forms.tap("Notes");
		Forms.waitForPage("NotesLogin");
		Forms.type("{phonenumber}", "0711");
		Forms.type("{password}", "pw");
		Forms.tap("login");
		Forms.waitForPage("Notes");
		assertEquals("0711", RecordStoreUtil.readRecord("Notes_Username"));

		// "Notes" here matches the list widget by its text or id, not the page.
		final ScrollableList list = (ScrollableList) Forms.widget("Notes");
		Forms.tap("All news");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return list.getItemCount() == 4;
			}
		});
		// Uninstall clears the stored user and drops the page, so getPage returns null.
		Forms.tap("uninstall");
		Forms.waitForPage("Home");
		assertEquals("", RecordStoreUtil.readRecord("Notes_Username"));
		assertNull(app.getPage("Notes"));

		Forms.tap("Profile");
		Forms.waitForPage("Profile");
		Forms.tap("Sign in");
		Forms.waitForPage("ProfileLogin");
		// The ProfileLogin fields are matched by their text, not by a {field} id.
		Forms.type("Username", "0711");
		Forms.type("Password", "pw");
		Forms.tap("login");
		Forms.waitForPage("Profile");
		assertEquals("pw", RecordStoreUtil.readRecord("Profile_Password"));
		Forms.type("{title}", "0711");
		Forms.type("{location}", "Nairobi");
		Forms.tap("Save");
		assertEquals("Profile saved successfully.", Forms.info());
		assertEquals("Nairobi", RecordStoreUtil.readRecord("location"));
		// Saving the profile also writes Credits_Username, so one save reaches another page's
		// records.
		assertEquals("0711", RecordStoreUtil.readRecord("Credits_Username"));
	}
}
