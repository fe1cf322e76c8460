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
	private static Widget child(Screen page, String tagOrText) {
		Vector items = ((MainScreen) page).items;
		for (int i = 0; i < items.size(); i++) {
			Widget w = (Widget) items.elementAt(i);
			if (w.getTag().equals(tagOrText) || w.getText().equals(tagOrText)) {
				return w;
			}
		}
		throw new AssertionError("no widget " + tagOrText);
	}

	/** A tap on the widget; children are placed relative to their container. */
	private static void tapOn(Widget w) {
		int x = w.getPosX() + 3, y = w.getPosY() + 3;
		for (Widget p = w.getParent(); p != null; p = p.getParent()) {
			x += p.getPosX();
			y += p.getPosY();
		}
		Emulator.tap(x, y);
	}

	@Test
	public void shareSendsTheItemToTheNumberTyped() throws Exception {
		File outbox = File.createTempFile("sms", ".txt");
		outbox.deleteOnExit();
		System.setProperty("obrora.sms.log", outbox.getPath());
		Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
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
				return Emulator.screen().getTitle().equals("Share") && ((MainScreen) Emulator.screen()).items.size() > 0;
			}
		});
		Screen share = Emulator.screen();

		tapOn(child(share, "receipient"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return MainScreen.getApp().getDisplay().getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) MainScreen.getApp().getDisplay().getCurrent();
		box.setString("0712345678");
		command(box, "Ok");
		tapOn(child(share, "Share"));

		List lines = Files.readAllLines(outbox.toPath());
		assertEquals(1, lines.size());
		String[] sent = ((String) lines.get(0)).split("\t");
		assertEquals("0712345678", sent[1]);
		assertTrue(sent[2], sent[2].startsWith("Rains expected in Nairobi\\n\\nForecasters expect heavy rain this week."));
		assertEquals("", child(share, "receipient").getText());
	}

	private static void command(Displayable d, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector all = (Vector) commands.invoke(d);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
