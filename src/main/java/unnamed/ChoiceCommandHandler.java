package unnamed;

/**
 * Handles the List opened by an edit event (type 5) on a CheckListItem.
 */
final class ChoiceCommandHandler extends ListCommandHandler {
	ChoiceCommandHandler(MainScreen screen, CheckListItem item) {
		super(screen, item);
	}
}
