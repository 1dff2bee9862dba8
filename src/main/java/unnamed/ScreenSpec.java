/*
 * Describes a connected device's screen by size, dpi and margin. Its name and display name are the
 * device's serial and display name, read through the session on each call.
 */
package unnamed;

import java.awt.Dimension;

public final class ScreenSpec {
	public int margin;
	public ServerSession device;
	public Dimension size;
	public int dpi;
	
	public ScreenSpec(ServerSession device, Dimension size, int dpi, int margin) {
		this.device = device;
		this.size = size;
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
