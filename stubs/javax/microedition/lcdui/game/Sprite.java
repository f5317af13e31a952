/*
 * Stand-in for the host's Sprite (MIDP 2.0 javax.microedition.lcdui.game.Sprite), written from
 * the API's documented behaviour. MicroEmulator 2.0.4's own Sprite finds a frame's place in its
 * sheet from the row count instead of the column count, so a pixel-level collision with any but
 * the first frame of a one-row sheet reads outside the image and throws. This class stands ahead
 * of the emulator's jar on the run's and the tests' classpaths; it is not meant for a phone.
 * It holds only what the game calls. A new transform or frame size keeps the sprite's upper-left
 * corner in place; the game positions its sprites after changing either.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_MIRROR_ROT90 = 7;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR_ROT270 = 4;

	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int columns;
	private int frameCount;
	private int frame;
	private int transform = TRANS_NONE;

	public Sprite(Image image) {
		this(image, image.getWidth(), image.getHeight());
	}

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
	}

	/**
	 * Frames are cut left to right, then top to bottom. With fewer frames than before, the
	 * current frame goes back to 0; otherwise it is kept.
	 */
	public synchronized void setImage(Image image, int frameWidth, int frameHeight) {
		// MIDP's Sprite throws IllegalArgumentException for a frame size under 1 or not dividing
		// the image evenly. This version has no such check: a size of 0 throws
		// ArithmeticException, and a remainder is dropped.
		int count = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
		if (count < frameCount) {
			frame = 0;
		}
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = image.getWidth() / frameWidth;
		this.frameCount = count;
		setTransform(transform);
	}

	public final int getFrame() {
		return frame;
	}

	public int getFrameSequenceLength() {
		return frameCount;
	}

	public synchronized void setFrame(int index) {
		if (index < 0 || index >= frameCount) {
			throw new IndexOutOfBoundsException();
		}
		frame = index;
	}

	public synchronized void nextFrame() {
		frame = (frame + 1) % frameCount;
	}

	/**
	 * The rotating transforms (bit 4) swap the width and height.
	 */
	public synchronized void setTransform(int transform) {
		this.transform = transform;
		if ((transform & 4) != 0) {
			setSize(frameHeight, frameWidth);
		} else {
			setSize(frameWidth, frameHeight);
		}
	}

	/**
	 * Both sprites must be visible and their rectangles overlap; at pixel level, an opaque pixel
	 * of each current frame, as transformed, must meet in the overlap. Each sprite is read once,
	 * as keys move and turn the jelly on another thread while the game loop checks collisions.
	 */
	public final boolean collidesWith(Sprite s, boolean pixelLevel) {
		if (!isVisible() || !s.isVisible()) {
			return false;
		}
		Snapshot a = snapshot(pixelLevel);
		Snapshot b = s.snapshot(pixelLevel);
		int left = Math.max(a.x, b.x);
		int top = Math.max(a.y, b.y);
		int right = Math.min(a.x + a.width, b.x + b.width);
		int bottom = Math.min(a.y + a.height, b.y + b.height);
		if (left >= right || top >= bottom) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (a.isOpaque(x - a.x, y - a.y) && b.isOpaque(x - b.x, y - b.y)) {
					return true;
				}
			}
		}
		return false;
	}

	public final synchronized void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight,
					frameWidth, frameHeight, transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	private synchronized Snapshot snapshot(boolean pixels) {
		Snapshot s = new Snapshot();
		s.x = getX();
		s.y = getY();
		s.transform = transform;
		s.frameWidth = frameWidth;
		s.frameHeight = frameHeight;
		s.width = (transform & 4) != 0 ? frameHeight : frameWidth;
		s.height = (transform & 4) != 0 ? frameWidth : frameHeight;
		if (pixels) {
			s.argb = new int[frameWidth * frameHeight];
			image.getRGB(s.argb, 0, frameWidth, (frame % columns) * frameWidth,
					(frame / columns) * frameHeight, frameWidth, frameHeight);
		}
		return s;
	}

	/** A sprite's place, size, transform and frame pixels, read together. */
	private static final class Snapshot {
		int x, y, width, height, transform, frameWidth, frameHeight;
		int[] argb;

		/**
		 * Maps a point of the transformed frame back to the untransformed frame: bit 4 swaps
		 * the axes, bit 2 flips x and bit 1 flips y.
		 */
		boolean isOpaque(int u, int v) {
			int a = (transform & 4) != 0 ? v : u;
			int b = (transform & 4) != 0 ? u : v;
			int px = (transform & 2) != 0 ? frameWidth - 1 - a : a;
			int py = (transform & 1) != 0 ? frameHeight - 1 - b : b;
			return (argb[py * frameWidth + px] >>> 24) != 0;
		}
	}
}
