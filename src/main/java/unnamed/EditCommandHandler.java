package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Handles the native TextBox opened to edit an InputField: "Ok" writes the text
 * back into the field, "Cancel" leaves it; both show the canvas again.
 */
class EditCommandHandler implements CommandListener {
	private final MainScreen screen;
	private final InputField field;

	EditCommandHandler(MainScreen screen, InputField field) {
		this.screen = screen;
		this.field = field;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (!command.getLabel().equals("Cancel")) {
			field.setText(((TextBox) displayable).getString());
		}
		MainScreen.app.getDisplay().setCurrent(MainScreen.app.getCanvas());
		screen.repaint();
	}
}
