package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 19: the Credits page asks the billing server and acts on its answer; unpaid unless a test sets it. */
public class CreditsTest {
	private static void billing(String status) {
		// Sets the billing answer for user 0722, the user that saveProfile stores.
		stubs.ContentServer.setBilling("0722", status);
	}

	/** From Home: saves a profile for user 0722 on the Profile page, then back to Home. */
	static void saveProfile() throws Exception {
		Forms.tap("Profile");
		Forms.waitForPage("Profile");
		Forms.type("{title}", "0722");
		Forms.tap("Save");
		assertEquals("Profile saved successfully.", Forms.info());
		Emulator.press(MainController.softKeyRight);
		Forms.waitForPage("Home");
	}

	/** From Profile, a tap on the paid page in the Premium list opens Credits for it. */
	static MainScreen openCredits() throws Exception {
		Forms.waitForPage("Profile");
		final ScrollableList premium = (ScrollableList) Forms.widget("Premium");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The Premium list fills in the background, so this waits for its single paid page
				// before tapping.
				return premium.getItemCount() == 1;
			}
		});
		Forms.tap(premium);
		// A fixed pause instead of a title wait, because the tap may lead to Credits or, for a
		// subscriber, to Add.
		Thread.sleep(1500);
		return Forms.page();
	}

	private static boolean showsPlans(MainScreen credits) throws InterruptedException {
		return credits.getMenu().getChildren().contains(Forms.widget("Plans"));
	}

	@Test
	public void creditsActOnTheSubscriptionAnswer() throws Exception {
		Emulator.start();
		saveProfile();
		// Reopens Profile after the save so that openCredits starts on the Profile page.
		Forms.tap("Profile");

		MainScreen credits = openCredits();
		assertEquals("Credits", credits.getTitle());
		// No billing answer has been set yet, so Credits shows without Plans.
		assertFalse(showsPlans(credits));

		billing("Expired");
		Emulator.press(MainController.softKeyRight);
		credits = openCredits();
		assertEquals("Credits", credits.getTitle());
		assertTrue(showsPlans(credits));
		final ListBox plans = (ListBox) Forms.widget("Plans");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return plans.size() == 2;
			}
		});
		Widget plan = (Widget) plans.getItems().elementAt(1);
		// For the two plans to sit side by side, each may be at most half the list's width, and
		// taller than one line so a wrapped name fits.
		assertTrue("both plans' names show", 2 * plan.getWidth() <= plans.getWidth() && plan.getHeight() > plan.getFont().getHeight());

		billing("Subscribed");
		Emulator.press(MainController.softKeyRight);
		openCredits();
		// A subscribed user skips Credits and lands on Add.
		Forms.waitForPage("Add");
	}
}
