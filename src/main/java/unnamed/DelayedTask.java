package unnamed;

/**
 * Runs an action after the given delay, unless interrupted first.
 */
public final class DelayedTask extends ThreadTask {
	private Runnable action;
	private int milliseconds;
	
	public DelayedTask(int milliseconds, Runnable action) {
		this.milliseconds = milliseconds;
		this.action = action;
	}
	
	@Override
	public void execute() {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			// An interrupt during the wait cancels the action.
			return;
		}
		action.run();
	}
}
