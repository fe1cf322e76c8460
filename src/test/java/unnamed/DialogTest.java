/*
 * Shows an Info dialog and reads its first wrapped line through reflection on DialogPage's private
 * view field, then checks that Back returns to Home. Then builds a PageView holding a link, moves
 * to the link, activates it, and waits for MicroEmulator to report the platform request.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 5: the Info dialog closes with Back; a link in a text pane opens through platformRequest. */
public class DialogTest {
	@Test
	public void infoDialogShowsItsTextClosesWithBackAndALinkOpens() throws Exception {
		MainController app = Emulator.start();
		final Vector opened = Emulator.requests();
		app.showInfo("Sorry. Could not find connection.");
		assertTrue(Emulator.screen() instanceof DialogPage);
		assertTrue(Emulator.screen().getTitle().equals("Info"));
		java.lang.reflect.Field view = DialogPage.class.getDeclaredField("view");
		view.setAccessible(true);
		PageView message = (PageView) view.get(Emulator.screen());
		assertTrue(PageView.getLines(message)[0].startsWith("Sorry."));
		Emulator.press(MainController.softKeyRight);
		assertTrue(Emulator.screen() instanceof HomeScreen);
		PageView pane = new PageView();
		pane.setText("See http://apps.example/m/widgets/info.txt");
		pane.resize(160, 100);
		// Link positions come from TextParseThread, so navigating waits until no such thread is
		// running.
		Emulator.waitForTextParse();
		pane.addListener((HomeScreen) Emulator.screen());
		pane.navigateLinks(Canvas.DOWN, 0);
		pane.activateLink(Canvas.FIRE, 0);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The request is expected as a conversion URL that carries the link as its u
				// parameter.
				return opened.toString().indexOf("URL: http://www.google.com/gwt/x?u=http://apps.example/m/widgets/info.txt") >= 0;
			}
		});
	}
}
