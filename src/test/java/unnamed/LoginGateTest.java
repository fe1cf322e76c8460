package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.obrora.app.MainController;

/** Job 3: a page opened by name from Home's grid that needs a login opens <Name>Login while no user is stored. */
public class LoginGateTest {
	@Test
	public void pageNeedingLoginOpensItsLoginPageFirst() throws Exception {
		final MainController app = Emulator.start();
		HomeScreen home = (HomeScreen) Emulator.screen();
		((Widget) home.contentPanel.getChildren().elementAt(1)).setText("Chat"); // the grid holds Chat
		Emulator.press(MainController.softKeyLeft);
		Emulator.press(Emulator.canvas().getKeyCode(Canvas.RIGHT));
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("ChatLogin");
			}
		});
		assertTrue(app.getPage("Chat") == null);
		assertTrue(app.getHistory().lastElement() == Emulator.screen());
	}
}
