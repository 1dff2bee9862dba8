package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/**
 * Keeps the system clipboard's text in step with the devices.
 */
public final class TextSync {
	public interface Listener {
		void broadcastMessage(String text);
	}

	/**
	 * The text last seen on or put on the clipboard.
	 */
	private static String lastText;

	/**
	 * Polls the clipboard every 500 ms and broadcasts new text.
	 */
	public static void start(final Listener listener) {
		DesktopUtil.startTask(new ThreadTask() {
			@Override
			public void execute() {
				while (!isCancelled()) {
					String text = null;
					try {
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
							text = (String) clipboard.getData(DataFlavor.stringFlavor);
						}
					} catch (Exception e) {
						// The clipboard may be busy; the next poll tries again.
					}
					boolean changed;
					synchronized (TextSync.class) {
						changed = text != null && !text.equals(lastText);
						if (changed) lastText = text;
					}
					if (changed) listener.broadcastMessage(text);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
	}

	/**
	 * Puts text on the clipboard; it is not sent back.
	 */
	public static void apply(String text) {
		synchronized (TextSync.class) {
			lastText = text;
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}
}
