package unnamed;

public class Logger {
	private Object value;
	private int count;
	public final Object getValue() {
		return value;
	}
	public final int getCount() {
		return count;
	}
	public Logger(Object value, int count, Object bubbles) {
		this.value = value;
		this.count = count;
	}
	public static void logError(String msg) {
		System.out.println("ERR: " + msg);
	}
	public Logger() {
	}
	public final int getType() {
		return count;
	}
	public final Object getSource() {
		return value;
	}
	public final Object getData() {
		return value;
	}
}
