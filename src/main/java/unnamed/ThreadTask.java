package unnamed;

/**
 * Daemon thread that runs execute() once and can be cancelled.
 */
public abstract class ThreadTask extends Thread {
	private volatile boolean cancelled = false;

	public ThreadTask() {
		setDaemon(true);
	}

	public abstract void execute();

	@Override
	public void run() {
		execute();
	}

	public void cancel() {
		cancelled = true;
		interrupt();
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
