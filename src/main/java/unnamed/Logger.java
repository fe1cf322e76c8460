/*
 * Carries an event source and a type code behind several getter names, and prints error messages
 * to standard output with an ERR prefix.
 */
package unnamed;

public class Logger {
	private Object source;
	private int type;
	public final Object getValue() {
		return source;
	}
	public final int getCount() {
		return type;
	}
	public Logger(Object source, int type, Object bubbles) {
		this.source = source;
		this.type = type;
	}
	public static void logError(String msg) {
		System.out.println("ERR: " + msg);
	}
	public Logger() {
	}
	public final int getType() {
		return type;
	}
	public final Object getSource() {
		return source;
	}
	public final Object getData() {
		return source;
	}
}
