package unnamed;

/**
 * Handles the TextBox opened from the home screen for an InputField.
 */
final class TextInputListener extends EditCommandHandler {
	TextInputListener(MainScreen screen, InputField field) {
		super(screen, field);
	}
}
