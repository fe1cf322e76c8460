package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Test helper for the form jobs (15-19): finds widgets on the shown page and works them as a user. */
final class Forms {
	private Forms() {
	}

	static MainScreen page() {
		return (MainScreen) Emulator.screen();
	}

	/** The widget of the shown page whose text or id is the given one. */
	static Widget widget(final String textOrId) throws InterruptedException {
		final Widget[] found = new Widget[1];
		// Waits up to 20 s. Matches text or tag but not hint, unlike Emulator.find.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				Vector items = page().items;
				for (int i = 0; i < items.size(); i++) {
					Widget w = (Widget) items.elementAt(i);
					if (w.getText().equals(textOrId) || w.getTag().equals(textOrId)) {
						found[0] = w;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The button of the shown page with this text. */
	static Widget button(String text) throws InterruptedException {
		Vector items = page().items;
		for (int i = 0; i < items.size(); i++) {
			Widget w = (Widget) items.elementAt(i);
			// Only MenuButtons count. There is no wait, so the page must already be laid out.
			if (w instanceof MenuButton && w.getText().equals(text)) {
				return w;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** A tap on the widget: children are placed relative to their container. */
	static void tap(Widget w) {
		// Uses the same offsets as Emulator.tap(Widget): 3 px inside, plus every ancestor's
		// position.
		int x = w.getPosX() + 3, y = w.getPosY() + 3;
		for (Widget p = w.getParent(); p != null; p = p.getParent()) {
			x += p.getPosX();
			y += p.getPosY();
		}
		Emulator.tap(x, y);
	}

	static void tap(String textOrId) throws InterruptedException {
		tap(widget(textOrId));
	}

	/** Types into a field as a user does: a tap opens the TextBox, Ok writes the text back. */
	static void type(String id, String text) throws Exception {
		// setString replaces whatever the field held before.
		tap(id);
		((javax.microedition.lcdui.TextBox) shown(javax.microedition.lcdui.TextBox.class)).setString(text);
		command("Ok");
	}

	/** Waits until the page with this title is shown. */
	static MainScreen waitForPage(final String title) throws InterruptedException {
		try {
			waitForPage0(title);
			// the page lays its widgets out once its template is read
			Thread.sleep(700);
		} catch (AssertionError e) {
			// On a timeout, reports the shown title and item count instead of the bare waitFor
			// message.
			throw new AssertionError("page " + title + " not shown: " + Emulator.screen().getTitle() + " " + page().items.size());
		}
		return page();
	}

	private static MainScreen waitForPage0(final String title) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The title alone is not enough; the page must also have widgets.
				return Emulator.screen().getTitle().equals(title) && !page().items.isEmpty();
			}
		});
		return page();
	}

	static Displayable shown() {
		return MainScreen.getApp().getDisplay().getCurrent();
	}

	/** Waits until a native screen of this kind (TextBox, List, or the canvas) is shown. */
	static Displayable shown(final Class kind) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return kind.isInstance(shown());
			}
		});
		return shown();
	}

	/** Chooses the command with this label on the shown native screen (TextBox, List). */
	static void command(String label) throws Exception {
		Displayable d = shown();
		// getCommands and getCommandListener are not public, so reflection is used to reach them.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector all = (Vector) commands.invoke(d);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			// Calls the listener directly, as the phone does when a command is chosen, and then
			// waits for the app canvas to return.
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				shown(MainCanvas.class);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** The info dialog's text once one is shown. */
	static String info() throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() instanceof DialogPage;
			}
		});
		java.lang.reflect.Field view = DialogPage.class.getDeclaredField("view");
		view.setAccessible(true);
		// The dialog's private view holds the message text.
		return ((Widget) view.get(Emulator.screen())).getText();
	}
}
