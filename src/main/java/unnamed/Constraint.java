package unnamed;

import java.io.Serializable;

/**
 * Where a device's screen is docked: the side of the displays and the alignment along it, as the
 * DockSide flags 1 top, 2 right, 4 bottom, 8 left.
 */
public final class Constraint implements Serializable {
	public int side;
	public int align;
}
