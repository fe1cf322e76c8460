/*
 * Runs a loop that shows the screen's rotating image in four rotations, one turn every 150 ms,
 * while the flag chosen by indicator stays true. It repaints after each turn and once more when
 * the loop ends.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Turns the busy indicator (/res/bigrotation2.png, indicator 0) a quarter turn
 * at a time while the screen is busy.
 */
class FadeInThread extends Thread {
	private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
	private final MainScreen screen;
	private final int indicator;

	FadeInThread(MainScreen screen) {
		this(screen, 0);
	}

	FadeInThread(MainScreen screen, int indicator) {
		this.screen = screen;
		this.indicator = indicator;
	}

	public final void run() {
		int turn = 0;
		// Indicator 0 polls busyIndicatorVisible and any other value polls progressVisible;
		// clearing the flag ends the thread after its current sleep.
		while (indicator == 0 ? MainScreen.busyIndicatorVisible : MainScreen.progressVisible) {
			if (screen.rotatingImage != null) {
				MainScreen.setIndicatorImage(screen, indicator, screen.rotatingImage, TURNS[turn]);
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
