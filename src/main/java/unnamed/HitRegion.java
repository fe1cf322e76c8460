package unnamed;

/**
 * A rectangle of the map that reacts to the pointer (MapCursor).
 */
final class HitRegion {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	HitRegion(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	final boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
