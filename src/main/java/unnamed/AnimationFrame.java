package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One animated item of a SpriteAnimator: a widget (or image) with its label that moves by
 * steps[0][k] / steps[1][k] (x / y) in each frame between startFrame and endFrame.
 * It starts at the animator's offset, yOffset pixels down (the parser passes a negative
 * offset, so a notification slides in from above).
 */
final class AnimationFrame {
	final int id;
	String label;
	final Image image;
	final Widget widget;
	final String action;
	final int rate;
	final int startFrame;
	final int endFrame;
	final boolean cyclic;
	int x;
	int y;

	private final SpriteAnimator animator;
	private final int yOffset;
	private final int[][] steps;
	private int step;

	AnimationFrame(SpriteAnimator outer, SpriteAnimator animator, int id, String label, Image image, Widget widget,
		String action, int rate, int yOffset, int[][] steps, int startFrame, int endFrame, boolean cyclic) {
		this.animator = animator;
		this.id = id;
		this.label = label;
		this.image = image;
		this.widget = widget;
		this.action = action;
		this.rate = rate;
		this.yOffset = yOffset;
		this.steps = steps;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.cyclic = cyclic;
		reset();
	}

	// back to the start position
	final void reset() {
		step = 0;
		x = SpriteAnimator.getOffsetX(animator);
		y = SpriteAnimator.getOffsetY(animator) + yOffset;
	}

	// one frame further along the step tables
	final void advance() {
		if (step < steps[0].length) {
			x += steps[0][step];
		}
		if (steps.length > 1 && step < steps[1].length) {
			y += steps[1][step];
		}
		step++;
	}
}
