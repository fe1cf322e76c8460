package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Handles the native List opened for a CheckListItem: "Ok" or choosing an entry
 * selects that entry in the item, "Cancel" leaves it; both show the canvas again.
 * "Cancel" is created with Command.OK, so the label decides.
 */
class ListCommandHandler implements CommandListener {
	private final MainScreen screen;
	private final CheckListItem item;

	ListCommandHandler(MainScreen screen, CheckListItem item) {
		this.screen = screen;
		this.item = item;
	}

	public void commandAction(Command command, Displayable displayable) {
		List list = (List) displayable;
		if (!command.getLabel().equals("Cancel") && list.getSelectedIndex() >= 0) {
			item.setSelected(list.getString(list.getSelectedIndex()));
		}
		MainScreen.app.getDisplay().setCurrent(MainScreen.app.getCanvas());
		screen.repaint();
	}
}
