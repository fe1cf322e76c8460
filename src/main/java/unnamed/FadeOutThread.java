package unnamed;

/**
 * Turns the progress indicator (/res/bigrotation2.png, indicator 1) in the middle
 * of the screen a quarter turn at a time while the screen is loading.
 */
final class FadeOutThread extends FadeInThread {
	FadeOutThread(MainScreen screen) {
		super(screen, 1);
	}
}
