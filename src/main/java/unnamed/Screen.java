package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An area of the layout: a local display or a device's screen, in desktop coordinates.
 */
public abstract class Screen {
	public Rectangle bounds;
	private String name;

	public Screen(String name, Rectangle bounds) {
		this.name = name;
		this.bounds = bounds;
	}

	public Screen(String name, Point location, Dimension size) {
		this(name, new Rectangle(location, size));
	}

	public String getName() {
		return name;
	}

	public abstract boolean isInternal();
}
