/*
 * Carries four ints as value type 4, written as x, y, horizontal, vertical. Value.read rebuilds a
 * WheelValue from four ints read in that same order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class WheelValue extends Value {
	public int x;
	public int y;
	public int horizontal;
	public int vertical;

	public WheelValue(int x, int y, int horizontal, int vertical) {
		this.x = x;
		this.y = y;
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(horizontal);
		out.writeInt(vertical);
	}
}
