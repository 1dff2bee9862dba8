/*
 * A pointer button change at (x, y): type 3, then the button, the down flag as one byte, and x and
 * y, each int as 4 bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class ButtonValue extends Value {
	public int button;
	public boolean down;
	public int x;
	public int y;

	public ButtonValue(int button, boolean down, int x, int y) {
		this.button = button;
		this.down = down;
		this.x = x;
		this.y = y;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(button);
		out.writeBoolean(down);
		out.writeInt(x);
		out.writeInt(y);
	}
}
