package unnamed;

/**
 * Handles the TextBox opened by an edit event (type 5) on an InputField.
 */
final class InputCommandHandler extends EditCommandHandler {
	InputCommandHandler(MainScreen screen, InputField field) {
		super(screen, field);
	}
}
