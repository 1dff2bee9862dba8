/*
 * Accepts drag-and-drop onto the cage window and hands the dropped text or file list to the
 * window's listener, except on Linux, where both canImport and importData refuse. The first
 * canImport of a drag sets the owner's dropPending flag and schedules a synthetic left-button
 * release and re-press through Robot. Later canImport calls return true at once until importData
 * clears the flag.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.TransferHandler;

final class CageTransferHandler extends TransferHandler {
	final MouseCageWindow owner;

	CageTransferHandler(MouseCageWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public boolean canImport(final TransferHandler.TransferSupport ts) {
		if (!OsUtils.isLinux()) {
			if (owner.dropPending) return true;
			// Release and press the left button again shortly after the drag enters
			owner.dropPending = true;
			// The release is scheduled with 50 and the press with 100, so the press follows the
			// release. Each task builds its own Robot on the owner's screen device, and an
			// AWTException only prints a stack trace.
			DesktopUtil.scheduleTask(50, new Runnable() {
				
				@Override
				public void run() {
					try {
						Robot r = new Robot(owner.screen.device);
						r.mouseRelease(InputEvent.BUTTON1_MASK);
					} catch (AWTException e) {
						e.printStackTrace();
					}
				}
			});
			DesktopUtil.scheduleTask(100, new Runnable() {
				
				@Override
				public void run() {
					try {
						Robot r = new Robot(owner.screen.device);
						r.mousePress(InputEvent.BUTTON1_MASK);
					} catch (AWTException e) {
						e.printStackTrace();
					}
				}
			});

			return true; 
		} else {
			return false;
		}
	}
	
	@Override
	public boolean importData(final TransferHandler.TransferSupport ts) {
		if (!OsUtils.isLinux()) {
			owner.dropPending = false;
			try {
				// String data wins when a transfer offers both flavors. A transfer with neither
				// flavor still counts as imported, and so does one whose read fails, since the
				// exception is only printed before true is returned.
				if (ts.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					String text = (String)ts.getTransferable().getTransferData(DataFlavor.stringFlavor);
					owner.listener.pasteText(text);
				}
				else if (ts.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					List files = (List)ts.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					owner.listener.dropFiles(files);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}
}
