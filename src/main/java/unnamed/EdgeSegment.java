package unnamed;

import java.awt.Rectangle;

/**
 * The part of a display's edge that touches a device's screen.
 */
public final class EdgeSegment {
	public DisplayScreen display;
	/**
	 * The 1-px strip inside the display along that edge.
	 */
	public Rectangle area;
	/**
	 * The step out of the display: 1 up, 2 right, 4 down, 8 left.
	 */
	public int side;

	public EdgeSegment(DisplayScreen display, Rectangle area, int side) {
		this.display = display;
		this.area = area;
		this.side = side;
	}
}
