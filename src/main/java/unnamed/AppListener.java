/*
 * Declares one callback, handleEvent, which takes a Logger and returns a boolean.
 */
package unnamed;

public interface AppListener {
	public boolean handleEvent(Logger event);
}
