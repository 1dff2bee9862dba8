/*
 * Non-internal screen for a connected device. Its size is scaled from the device's pixels and dpi
 * to the host's screen resolution, and its name and equality come from its ScreenSpec.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

@SuppressWarnings({ "serial"})
public final class ProfileScreen extends Screen {
	public ScreenSpec source;
	
	public ProfileScreen(ScreenSpec spec, Point point) {
		// The float cast prevents integer division. For example, a 1080x1920 spec at dpi 480 on a
		// 96 dpi host gives a factor of 0.2 and a size of 216x384.
		super(spec.getName(), point, new Dimension((int)(spec.size.width * (Toolkit.getDefaultToolkit().getScreenResolution() / (float)spec.dpi)), (int)(spec.size.height * (Toolkit.getDefaultToolkit().getScreenResolution() / (float)spec.dpi))));
		this.source = spec;
	}
	
	@Override
	public String getName () {
		return source.device.getDevice().serial;
	}
	
	@Override
	public boolean isInternal() {
		return false;
	}
	
	@Override
	
	public boolean equals(Object o) {
		if (o.getClass() == this.getClass() && this.source.equals(((ProfileScreen)o).source)) {
			return true;
		}
		return false;
	}
}
