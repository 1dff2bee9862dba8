/*
 * Describes one device's screen: its session, pixel size, dpi and margin. The name and display
 * name are read from the session's device.
 */
package unnamed;

import java.awt.Dimension;

public final class ScreenSpec {
	public int margin;
	public ServerSession device;
	public Dimension size;
	public int dpi;
	
	public ScreenSpec(ServerSession device2, Dimension dim, int dpi, int margin) {
		device = device2;
		size = dim;
		this.dpi = dpi;
		this.margin = margin;
	}

	public String getName() {
		return device.getDevice().serial;
	}

	public String getDisplayName() {
		return device.getDevice().displayName;
	}
}
