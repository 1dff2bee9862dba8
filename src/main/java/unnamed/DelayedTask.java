package unnamed;

/**
 * Runs an action after a one-second delay, unless interrupted first.
 */
public final class DelayedTask extends ThreadTask {
	private Runnable action;
	
	public DelayedTask(int milliseconds, Runnable action) {
		this.action = action;
	}
	
	@Override
	public void execute() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// An interrupt during the wait cancels the action.
			return;
		}
		action.run();
	}
}
