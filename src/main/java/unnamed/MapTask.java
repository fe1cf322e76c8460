package unnamed;

/**
 * A request queued by MapCursor when the pointer is dragged in its hit region.
 */
final class MapTask implements Runnable {
	private final MapCursor cursor;

	MapTask(MapCursor cursor) {
		this.cursor = cursor;
	}

	public final void run() {
		cursor.invalidate();
	}
}
