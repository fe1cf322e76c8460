/*
 * Plays a set of timed frames inside an item group. Each AnimationFrame is stored by id in a table
 * and has a start and an end tick. advanceFrame moves a shared tick counter and advances every
 * frame whose window holds it, while paint draws those frames' images, or places their widgets,
 * along with their labels. The counter loops back once it reaches the delay unless looping is off,
 * and onUpdate restarts it at 0 and recomputes the offsets read by getOffsetX and getOffsetY.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator extends ItemGroup {

	/**
	 * currentFrame is the shared tick counter, -1 before the first advance; delay is the tick at
	 * which the counter loops or stops.
	 */
	private int currentFrame, frameCount, offsetX, offsetY, frameWidth, frameHeight, speedX, speedY, delay;
	private boolean looping;
	private Hashtable frames;
	private Screen screen;

	public SpriteAnimator(Screen owner, String id) {
		super(id);
		screen = owner;

		currentFrame = -1;
		looping = true;
		frames = new Hashtable();
		frameCount = 0;

		new Thread(new AnimationRunnable(this, this)).start();
	}

	/**
	 * Adds one frame entry keyed by id; a repeated id replaces the earlier entry, yet frameCount
	 * still rises. A null sequence, or any failure while building the frame, is rethrown
	 * unchecked.
	 */
	public final void addFrame(int id, String label, Image frameStrip, Widget widget, String action,
		int[][] sequence, int frameRate, int yOffset, int startFrame, int endFrame, boolean cyclic) {
		try {
			if (sequence == null) {
				throw new Exception("Null steps array(s).");
			}

			AnimationFrame currentFrame = new AnimationFrame(this, this, id, label, frameStrip, widget, action, frameRate, yOffset, sequence, startFrame, endFrame, cyclic);
			frames.put(new Integer(id), currentFrame);
			if (widget != null) {
				addChild(widget);
			}
			frameCount++;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final void paint(Graphics g) {
		super.paint(g);

		AnimationFrame currentFrame;

		g.setColor(normalColor);
		for (Enumeration enumeration = frames.elements(); enumeration.hasMoreElements();) {
			currentFrame = (AnimationFrame) enumeration.nextElement();
			// A frame is drawn while the tick is after startFrame and up to endFrame inclusive.
			// advanceFrame uses an exclusive end, so a frame still shows on its end tick without
			// advancing.
			if (currentFrame.startFrame < this.currentFrame && currentFrame.endFrame >= this.currentFrame) {
				if (currentFrame.image != null) {
					g.drawImage(currentFrame.image,
						(currentFrame.x - (getWidth() / 4)), currentFrame.y, Graphics.TOP | Graphics.HCENTER);
				} else if (currentFrame.widget != null) {
					currentFrame.widget.place(currentFrame.x, currentFrame.y);
				}
				g.setColor(pressed && activeTextColor != -1 ? activeTextColor : baseColor);
				g.setFont(font);
				// Since extraLabel is always empty, the label takes the second branch below:
				// left-anchored, half the image width plus 3 to the right of the image's centre.
				if (extraLabel().length() > 0) {
					currentFrame.label = (String) screen.getExtra(0);
				}

				if (currentFrame.label != null) {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
					if (extraLabel().length() > 0) {
						g.drawString(currentFrame.label, (currentFrame.x - (getWidth() / 4)) - 1, (currentFrame.y + (getHeight() / 4)), Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawString(currentFrame.label, (currentFrame.x - (getWidth() / 4)) + (currentFrame.image == null ? 0 : currentFrame.image.getWidth()) / 2 + 3, currentFrame.y + 3, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	public final boolean advanceFrame() {
		if (frames.size() == 0) {
			return false;
		}
		// With delay 10 and looping on, at tick 10 the counter resets to -1, every frame resets,
		// and the increment below makes it 0. With looping off, the animator stays at tick 10 and
		// returns false.
		if (currentFrame >= delay) {
			if (!looping) {
				return false;
			}
			// start over
			currentFrame = -1;

			// reset all frames
			for (Enumeration enumeration = frames.elements(); enumeration.hasMoreElements();) {
				((AnimationFrame) enumeration.nextElement()).reset();
			}
		}
		currentFrame++;
		boolean animationChanged = false;
		// update all frames
		for (Enumeration enumeration = frames.elements(); enumeration.hasMoreElements();) {
			AnimationFrame currentFrame = (AnimationFrame) enumeration.nextElement();
			// A frame with startFrame 2 and endFrame 5 advances on ticks 3 and 4 only; the return
			// value tells whether any frame moved.
			if (currentFrame.startFrame < this.currentFrame && currentFrame.endFrame > this.currentFrame) {
				currentFrame.advance();
				animationChanged = true;
			}
		}
		return animationChanged;
	}

	public final void onUpdate() {
		currentFrame = 0;
		// Speeds are percentages of position plus size, and values outside 1-100 keep the old
		// offset. For example, speedX 50 with posX 20 and width 100 gives offsetX 60.
		offsetX = speedX <= 100 && speedX > 0 ? (speedX * (posX + getWidth())) / 100 : offsetX;
		offsetY = speedY <= 100 && speedY > 0 ? (speedY * (posY + getHeight())) / 100 : offsetY;
		for (Enumeration enumeration = frames.elements(); enumeration.hasMoreElements();) {
			((AnimationFrame) enumeration.nextElement()).reset();
		}
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
	}

	public final int getDelay() {
		return delay;
	}

	public final void setDelay(int delay) {
		this.delay = delay;
	}

	public final void setSpeedX(int speedX) {
		this.speedX = speedX;
	}

	public final void setSpeedY(int speedY) {
		this.speedY = speedY;
	}

	public final void setFrameSize(int frameWidth, int frameHeight) {
		this.frameWidth = 32;
		this.frameHeight = 8;
	}

	static int getOffsetX(SpriteAnimator animator) {
		return animator.offsetX;
	}

	static int getOffsetY(SpriteAnimator animator) {
		return animator.offsetY;
	}

	// Text shown in place of the frames' own labels. No screen supplies one: getExtra(0) is
	// the page's load action on template pages and null elsewhere, so paint must not call it.
	private String extraLabel() {
		return "";
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
