package unnamed;

import java.awt.AWTException;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;

import javax.swing.JDialog;

/**
 * Undecorated dialog without owner on a given screen configuration, which can click its own centre.
 */
@SuppressWarnings("serial")
public class ClickGuardDialog extends JDialog {

	public ClickGuardDialog(GraphicsConfiguration configuration) {
		super((Window) null, null, ModalityType.MODELESS, configuration);
		setUndecorated(true);
	}

	/**
	 * @return the centre in screen coordinates
	 */
	public Point center() {
		Rectangle bounds = getBounds();
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public void clickCenter() {
		try {
			DesktopUtil.warpPointer(center());
			Robot robot = new Robot();
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		} catch (AWTException e) {
			Logger2.info(this, "Could not click: " + e);
		}
	}
}
