package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out the devices' screens beside the local displays and follows the pointer across them.
 */
public final class ScreenTracker {
	public DeviceHub hub;
	/**
	 * The connected devices.
	 */
	public List<ScreenSpec> windows = new ArrayList<ScreenSpec>();
	/**
	 * The local displays first, then a screen per device.
	 */
	public List<Screen> screens = new ArrayList<Screen>();
	/**
	 * The device screen holding the pointer; null while the PC has it.
	 */
	public Screen currentScreen;
	/**
	 * When false, the pointer stays on the current screen.
	 */
	public boolean allowOutside = true;

	public ScreenTracker(DeviceHub hub) {
		this.hub = hub;
	}

	public void refresh() {
		List<Screen> displays = DesktopUtil.getScreens();
		List<Screen> layout = new ArrayList<Screen>(displays);
		Profile profile = ProfileStore.getInstance().findMatching(displays, windows);
		if (profile != null) {
			Logger2.info(this, "Using profile for displays " + profile.describeRectangles() + " and devices " + profile.describeDevices());
		}
		// The outermost edge reached so far on each side, so that the next device goes beyond it
		Map<Integer, Integer> outer = new HashMap<Integer, Integer>();
		for (ScreenSpec spec : windows) {
			Constraint constraint = profile == null ? null : profile.layouts.get(new ViewKey(spec.getName(), spec.getDisplayName()));
			int side = constraint != null ? constraint.side : Settings.getInstance().getInt("PREF_KEY_DEFAULT_ATTACH");
			int align = constraint != null ? constraint.align : Settings.getInstance().getInt("PREF_KEY_DEFAULT_ALIGN");
			ProfileScreen screen = new ProfileScreen(spec, new Point());
			place(new WindowRect(spec.getName(), spec.getDisplayName(), screen.bounds, true), side, align, displays, outer);
			layout.add(screen);
		}
		screens = layout;
		Screen current = null;
		if (getCurrentWindow() != null) {
			for (Screen screen : layout) {
				if (screen.equals(currentScreen)) current = screen;
			}
		}
		currentScreen = current;
	}

	private static void place(WindowRect rect, int side, int align, List<Screen> displays, Map<Integer, Integer> outer) {
		// Beside the display whose edge on that side lies furthest out
		WindowRect anchor = null;
		for (Screen display : displays) {
			WindowRect candidate = new WindowRect(display.getName(), null, display.bounds, true);
			if (anchor == null || (side == 1 && candidate.bounds.y < anchor.bounds.y)
					|| (side == 4 && candidate.getBottom() > anchor.getBottom())
					|| (side == 8 && candidate.bounds.x < anchor.bounds.x)
					|| (side != 1 && side != 4 && side != 8 && candidate.getRight() > anchor.getRight())) {
				anchor = candidate;
			}
		}
		if (side == 1 || side == 4) {
			if (align == 8) {
				rect.setLeft(anchor.bounds.x);
			} else if (align == 2) {
				rect.setRight(anchor.getRight());
			} else {
				rect.setLeft(anchor.bounds.x + (anchor.bounds.width - rect.bounds.width) / 2);
			}
			if (side == 1) {
				rect.setBottom(outer.getOrDefault(side, anchor.bounds.y));
				outer.put(side, rect.bounds.y);
			} else {
				rect.setTop(outer.getOrDefault(side, anchor.getBottom()));
				outer.put(side, rect.getBottom());
			}
		} else {
			if (align == 1) {
				rect.setTop(anchor.bounds.y);
			} else if (align == 4) {
				rect.setBottom(anchor.getBottom());
			} else {
				rect.setTop(anchor.bounds.y + (anchor.bounds.height - rect.bounds.height) / 2);
			}
			if (side == 8) {
				rect.setRight(outer.getOrDefault(side, anchor.bounds.x));
				outer.put(side, rect.bounds.x);
			} else {
				side = 2;
				rect.setLeft(outer.getOrDefault(side, anchor.getRight()));
				outer.put(side, rect.getRight());
			}
		}
	}

	/**
	 * @return for each display edge that touches a device's screen, the touching part
	 */
	public EdgeSegment[] getEdges() {
		List<EdgeSegment> edges = new ArrayList<EdgeSegment>();
		for (Screen display : screens) {
			if (!display.isInternal()) continue;
			WindowRect d = new WindowRect(display.getName(), null, display.bounds, true);
			for (Screen device : screens) {
				if (device.isInternal()) continue;
				WindowRect s = new WindowRect(device.getName(), null, device.bounds, true);
				int side = d.isAdjacent(s) ? d.getAdjacentSide(s) : 0;
				Rectangle area = null;
				if ((side == 2 || side == 8) && d.overlapsVertically(s, false)) {
					int top = Math.max(d.bounds.y, s.bounds.y);
					area = new Rectangle(side == 2 ? d.getRight() - 1 : d.bounds.x, top, 1, Math.min(d.getBottom(), s.getBottom()) - top);
				} else if ((side == 1 || side == 4) && d.overlapsHorizontally(s, false)) {
					int left = Math.max(d.bounds.x, s.bounds.x);
					area = new Rectangle(left, side == 4 ? d.getBottom() - 1 : d.bounds.y, Math.min(d.getRight(), s.getRight()) - left, 1);
				}
				if (area != null) edges.add(new EdgeSegment((DisplayScreen) display, area, side));
			}
		}
		return edges.toArray(new EdgeSegment[0]);
	}

	public ScreenSpec findWindow(ServerSession session) {
		for (ScreenSpec spec : windows) {
			if (spec.device == session) return spec;
		}
		return null;
	}

	public ProfileScreen getCurrentWindow() {
		return currentScreen instanceof ProfileScreen ? (ProfileScreen) currentScreen : null;
	}

	private Screen screenAt(int x, int y) {
		for (Screen screen : screens) {
			if (screen.bounds.contains(x, y)) return screen;
		}
		return null;
	}

	/**
	 * Moves the pointer from (x, y) by (dx, dy).
	 * @return where the pointer ends, null when no screen holds (x, y)
	 */
	public Point move(int x, int y, int dx, int dy) {
		Screen source = screenAt(x, y);
		if (source == null) return null;
		Point target = new Point(x + dx, y + dy);
		// Without a current screen the pointer is the PC's, even on a device's screen (hotkey)
		Screen current = currentScreen != null ? currentScreen : (source.isInternal() ? source : null);
		Screen destination = screenAt(target.x, target.y);
		if (destination != null && current != null && destination.equals(current)) return target;
		if (destination != null && allowOutside) {
			hub.handleSelection(currentScreen, destination);
			if (destination.isInternal()) {
				currentScreen = null;
				hub.inputHandler.release();
			} else {
				currentScreen = destination;
			}
			return target;
		}
		Rectangle bounds = source.bounds;
		return new Point(Math.max(bounds.x, Math.min(target.x, bounds.x + bounds.width - 1)),
				Math.max(bounds.y, Math.min(target.y, bounds.y + bounds.height - 1)));
	}
}
