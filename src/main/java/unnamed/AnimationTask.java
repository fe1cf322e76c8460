package unnamed;

import java.util.TimerTask;

/**
 * ItemCarousel's ticker (every 100 ms): moves the carousel one step in its direction, brings
 * the focus offset back as asked, repaints; stops itself when nothing moves.
 */
final class AnimationTask extends TimerTask {
	private final ItemCarousel owner;

	AnimationTask(ItemCarousel owner) {
		this.owner = owner;
	}

	public final void run() {
		ItemCarousel c = this.owner;
		if (c.direction == -1) {
			// LEFT: the step runs down to 0
			if (c.step > 0) {
				c.step--;
			}
			if (c.step <= 0) {
				c.step = 0;
				c.direction = 0;
			}
		} else if (c.direction == 1) {
			// RIGHT: the step runs up to a whole item, then the position moves on
			c.step++;
			if (c.step >= c.steps) {
				c.position--;
				c.step = 0;
				c.direction = 0;
			}
		}

		if (c.pending < 0) {
			if (c.focusOffset > 0) {
				c.focusOffset--;
			} else {
				c.pending = 0;
			}
		} else if (c.pending > 0) {
			if (c.focusOffset < c.fadeSteps) {
				c.focusOffset++;
			} else {
				c.pending = 0;
			}
		}

		c.invalidate();

		if (c.direction == 0 && c.pending == 0) {
			c.timer.cancel();
			c.timer = null;
		}
	}
}
