package unnamed;

/**
 * A task that runs on its own thread.
 */
public abstract class BaseTask implements Runnable {

	public final void execute() {
		new Thread(this).start();
	}

	public abstract void run();
}
