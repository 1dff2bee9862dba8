/*
 * Wraps a dock-side code and renders it as a localized label: 1 top, 2 right, 4 bottom, 8 left,
 * and any other value shows Unknown.
 */
package unnamed;

public final class DockSide {
	public int side;
	
	public DockSide(int side) {
		this.side = side;
	}

	@Override
	public String toString() {
		switch (side) {
		case 1: return Strings.getString("SETTINGS_DIALOG_TOP");
		case 2: return Strings.getString("SETTINGS_DIALOG_RIGHT");
		case 4: return Strings.getString("SETTINGS_DIALOG_BOTTOM");
		case 8: return Strings.getString("SETTINGS_DIALOG_LEFT");
		default: return "Unknown";
		}
	}
}
