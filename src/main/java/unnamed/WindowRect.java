package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Represents a window screen rectangle.
 */
public final class WindowRect {

    /**
     * Screen name; a null passed to the constructor is stored as an empty string.
     */
    public String name;
    /**
     * Holds the Rectangle passed in, not a copy, so moveTo and the setters change the caller's
     * object and equals compares this reference.
     */
    public Rectangle bounds;
	public String tag;
	public boolean docked;
    
	/**
     * Constructs new window rectangle from a Java rectangle.
     * @param name the device/window name
     * @param tag the device/window tag
     * @param rect the device/window screen bounds
     * @param docked whether the device/window is docked
     */
	public WindowRect(String name, String tag, Rectangle rect, boolean docked) {
		this.name = name;
		this.tag = tag;
		bounds = rect;
		this.docked = docked;
		// Null tag and name become empty strings, so callers never need null checks on them.
		if (this.tag == null) this.tag = "";
		if (this.name == null) this.name = "";
	}
    
    public final void moveTo(Point p) {
        bounds.setLocation(p);
    }
    
    /**
     * Determines whether this rectangle and another rectangle overlap on the y axis.
     * @param other The other rectangle
     * @param touching Also return true if this rectangle and the other rectangle touch
     * @return true if intersecting or touching, false otherwise
     */
    public boolean overlapsVertically(WindowRect other, boolean touching) {
        // In strict mode, edges that only meet do not count: other bottom 100 against this top 100
        // is false, and true only when touching is set.
        if (!touching)
            return other.getBottom() > bounds.y && other.bounds.y < getBottom();
        else
            return other.getBottom() >= bounds.y && other.bounds.y <= getBottom();
    }
    
    /**
     * Determines whether this rectangle and another rectangle overlap on the x axis.
     * @param other The other rectangle
     * @param touching Also return true if this rectangle and the other rectangle touch
     * @return true if intersecting or touching, false otherwise
     */
    public boolean overlapsHorizontally(WindowRect other, boolean touching) {
        if (!touching)
            return other.getRight() > bounds.x && other.bounds.x < getRight();
        else
            return other.getRight() >= bounds.x && other.bounds.x <= getRight();
    }
    
	/**
     * Sets the rectangle's left property.
     * @param left The new left property
     */
    public void setLeft(int left) {
        bounds.x = left;
    }

    /**
     * Computes and returns the rectangle's right property.
     * @return The right property
     */
    public int getRight() {
        // This edge lies just outside the rectangle: x 10 with width 30 gives 40.
        return bounds.x + bounds.width;
    }

    /**
     * Sets the new right property.
     * @param right The new right property
     */
    public void setRight(int right) {
        // Keeps the width and moves the rectangle: right 100 with width 30 puts x at 70.
        bounds.x = right - bounds.width;
    }

    /**
     * Sets the rectangle's top property.
     * @param top The new top property
     */
    public void setTop(int top) {
        bounds.y = top;
    }
    
    /**
     * Computes and returns the rectangle's bottom property.
     * @return The bottom property
     */
    public int getBottom() {
        return bounds.y + bounds.height;
    }

    /**
     * Sets the new bottom property.
     * @param bottom The new bottom property
     */
    public void setBottom(int bottom) {
        // Keeps the height and moves the rectangle: bottom 200 with height 50 puts y at 150.
        bounds.y = bottom - bounds.height;
    }

    /**
     * Determines whether a point is within this rectangle. Only returns
     * true if the point is within the inside borders, not on the border.
     * @param point The point to check
     * @return true if the point is contained, false otherwise.
     */
    public boolean containsPoint(Point point) {
        // Strict comparisons leave out the border itself, unlike Rectangle.contains.
        return point.x > bounds.x && point.x < getRight() &&
                point.y > bounds.y && point.y < getBottom();
    }

    /**
     * Determines whether another rectangle is contained by this rectangle.
     * @return true if contained or equal, false otherwise.
     */
    public boolean containsRect(WindowRect other) {
        // Also true when both bounds are equal.
        return bounds.contains(other.bounds);
    }

    /**
     * Determines whether this rectangle shares an edge with another rectangle.
     */
    public boolean isAdjacent(WindowRect other) {
        // Edges must coincide and the other axis must overlap or touch, so contact at a single
        // corner still counts as adjacent.
        return (bounds.y == other.getBottom() && overlapsHorizontally(other, true)) ||
                (getRight() == other.bounds.x && overlapsVertically(other, true)) ||
                (getBottom() == other.bounds.y && overlapsHorizontally(other, true)) ||
                (bounds.x == other.getRight() && overlapsVertically(other, true));
    }

    /**
     * Gets the side of this rectangle that lies on an edge of another rectangle.
     * @param other another window rect
     * @return 1 for top, 2 for right, 4 for bottom, 8 for left, 0 if none
     */
    public int getAdjacentSide(WindowRect other) {
        // Only edge coordinates are compared, not overlap along the other axis. The first match
        // wins in the order top, right, bottom, left, so exactly one flag is returned.
        if (bounds.y == other.getBottom())
            return 1;
        if (getRight() == other.bounds.x)
            return 2;
        if (getBottom() == other.bounds.y)
            return 4;
        if (bounds.x == other.getRight())
            return 8;

        return 0;
    }

    /**
     * Computes the distance between the points (x1, y1) and (x2, y2).
     * @return The distance between the two points
     */
    static int distance(int x1, int y1, int x2, int y2) {
        // The squared sum is computed in int before the root, and the result is truncated: offsets
        // 3,4 give 5, and offsets 1,1 give 1.
        return (int)Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * Determines whether this rectangle is left and below another rectangle.
     * @param other The other rectangle
     * @return true if this rectangle is left and below other rectangle, false otherwise
     */
    public boolean isLeftBelow(WindowRect other) {
        // Screen y grows downward, so "below" means this top is at or past the other's bottom.
        // Touching edges count.
        return getRight() <= other.bounds.x && bounds.y >= other.getBottom();
    }

    /**
     * Determines whether this rectangle is left and above another rectangle.
     * @param other The other rectangle
     * @return true if this rectangle is left and above other rectangle, false otherwise
     */
    public boolean isLeftAbove(WindowRect other) {
        // Touching edges count, as in the other corner checks.
        return getRight() <= other.bounds.x && getBottom() <= other.bounds.y;
    }

    /**
     * Determines whether this rectangle is right and above another rectangle.
     * @param other The other rectangle
     * @return true if this rectangle is right and above other rectangle, false otherwise
     */
    public boolean isRightAbove(WindowRect other) {
        return bounds.x >= other.getRight() && getBottom() <= other.bounds.y;
    }

    /**
     * Determines whether a WindowRect is equal to this WindowRect.
     * @param obj The other WindowRect
     * @return true if both WindowRects share the same bounds object, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Requires the same bounds object: two WindowRects built from separate but equal
        // Rectangles are unequal.
        if (obj.getClass() == getClass() && bounds == ((WindowRect)obj).bounds)
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares the bounds object itself.
        return System.identityHashCode(bounds);
    }
}
