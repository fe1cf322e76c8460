package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Turns the progress indicator (/res/bigrotation2.png, indicator 1) in the middle
 * of the screen a quarter turn at a time while the screen is loading.
 */
final class FadeOutThread extends Thread {
	private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
	private final MainScreen screen;

	FadeOutThread(MainScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		int turn = 0;
		while (MainScreen.progressVisible) {
			if (screen.rotatingImage != null) {
				MainScreen.setIndicatorImage(screen, 1, screen.rotatingImage, TURNS[turn]);
			}
			turn = (turn + 1) % TURNS.length;
			screen.repaint();
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
		}
		screen.repaint();
	}
}
