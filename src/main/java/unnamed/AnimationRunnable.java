package unnamed;

/**
 * SpriteAnimator's thread: advances the animation about every 75 ms and repaints when
 * something moved.
 */
final class AnimationRunnable implements Runnable {
	private final SpriteAnimator animator;

	/**
	 * The first argument is not kept; only animator drives the loop.
	 */
	AnimationRunnable(SpriteAnimator outer, SpriteAnimator animator) {
		this.animator = animator;
	}

	public final void run() {
		while (true) {
			if (animator.advanceFrame()) {
				animator.invalidate();
			}
			try {
				Thread.sleep(75);
			} catch (InterruptedException e) {
				// Interruption is the only way the loop ends normally.
				return;
			}
		}
	}
}
