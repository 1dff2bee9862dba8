/*
 * Remembers one arrangement of screens and devices: the bounds of the internal screens and a
 * ViewKey for each device, plus a public layouts map keyed by ViewKey. matches compares a current
 * arrangement against it without regard to order, and the describe methods build short text
 * summaries.
 */
package unnamed;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Profile implements Serializable {
	private List<Rectangle> rectangles = new ArrayList<Rectangle>();
	private List<ViewKey> deviceKeys = new ArrayList<ViewKey>();
	public Map<ViewKey, Constraint> layouts = new HashMap<ViewKey, Constraint>();
	
	public Profile(List<Screen> screens, List<ScreenSpec> devices) {
		for (Screen screen : screens) {
			if (screen.isInternal()) {
				rectangles.add(screen.bounds);
			}
		}
		for (ScreenSpec spec : devices) {
			deviceKeys.add(new ViewKey(spec.getName(), spec.getDisplayName()));
		}
	}
	
	/**
	 * A match needs every internal screen's bounds among the stored rectangles and the same
	 * internal count. It also needs the same number of devices, each found among the stored keys.
	 * External screens are ignored, and null lists never match.
	 */
	public boolean matches(List<Screen> displays, List<ScreenSpec> devices) {
		if (displays == null || devices == null) return false;
		// Only internal screens count, as in the constructor.
		int internal = 0;
		for (Screen screen : displays) {
			if (screen.isInternal() && !rectangles.contains(screen.bounds)) {
				return false;
			}
			if (screen.isInternal()) internal++;
		}
		if (internal != rectangles.size()) return false;
		if (devices.size() != deviceKeys.size()) return false;
		for (ScreenSpec spec : devices) {
			if (!deviceKeys.contains(new ViewKey(spec.getName(), spec.getDisplayName()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return A description formed from the (Java display) rectangles of the profile
	 */
	public String describeRectangles() {
		String str = "";
		for (Rectangle r : rectangles) {
			if (str.length() > 0) str += ", ";
			// Each rectangle renders as width x height @ x,y, for example (1920x1080@0,0), joined
			// by a comma and a space. A profile without rectangles gives an empty string.
			str += "(" + r.width + "x" + r.height + "@" + r.x + "," + r.y + ")";
		}
		return str;
	}

	/**
	 * @return A description formed from the devices of the profile
	 */
	public String describeDevices() {
		String str = "";
		for (ViewKey s : deviceKeys) {
			if (str.length() > 0) str += ", ";
			str += s.tag;
		}
		return str;
	}
}
