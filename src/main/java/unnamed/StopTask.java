/*
 * Timer task that repaints a busy carousel and, once it is idle, cancels and clears its timer,
 * then repaints.
 */
package unnamed;

import java.util.TimerTask;

final class StopTask extends TimerTask {
	private final Carousel owner;

	StopTask(Carousel owner) {this.owner = owner;}

	public final void run() {
		if (this.owner.busy) {
			this.owner.invalidate();
		} else {
			owner.timer.cancel(); 
			owner.timer = null;
			owner.invalidate();
		}
	}
}
