/*
 * Runnable that clicks the cage window's center, but skips the click while a drop is pending.
 */
package unnamed;

public final class ClickCenterTask implements Runnable {
	private MouseCageWindow window;

	public ClickCenterTask(MouseCageWindow window) {
		this.window = window;
	}

	public void run() {
		if (!window.dropPending) {
			window.clickCenter();
		}
	}
}
