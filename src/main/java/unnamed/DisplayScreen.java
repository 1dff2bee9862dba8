/*
 * Display screen backed by an AWT graphics device, with its name and equality taken from that
 * device. Its bounds come from the configuration chosen by getConfiguration, which is cached after
 * the first call.
 */
package unnamed;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;

@SuppressWarnings({ "serial"})
public final class DisplayScreen extends Screen {
	public GraphicsDevice device;
	
	private GraphicsConfiguration configuration;
	
	public DisplayScreen(GraphicsDevice gd) {
		super(gd.getIDstring(), gd.getDefaultConfiguration().getBounds());
		this.device = gd;
		// Replaces the bounds passed to super, which came from the default configuration, with the
		// bounds of the chosen configuration.
		this.bounds = getConfiguration().getBounds();
	}
	
	public GraphicsConfiguration getConfiguration() {
		if (configuration == null) {
			// Prefer a translucency capable configuration, the default one first
			if (device.getDefaultConfiguration().isTranslucencyCapable()) {
				configuration = device.getDefaultConfiguration();
			}
			if (configuration != null) return configuration;
			// The loop does not stop at the first match, so the last translucency-capable
			// configuration in the list is kept. If none is capable, the default configuration is
			// used.
			for (GraphicsConfiguration config : device.getConfigurations()) {
				if (config.isTranslucencyCapable()) {
					configuration = config;
				}
			}
			if (configuration != null) return configuration;
			if (configuration == null) {
				configuration = device.getDefaultConfiguration();
			}
		}
		return configuration;
	}

	@Override
	public String getName() {
		return device.getIDstring();
	}

	@Override
	public boolean isInternal() {
		return true;
	}
	
	@Override
	
	public boolean equals(Object o) {
		// Two screens are equal only when both have exactly this class and their devices are
		// equal.
		if (o.getClass() == this.getClass() && this.device.equals(((DisplayScreen)o).device)) {
			return true;
		}
		return false;
	}
}
