/*
 * A pointer position, type 2, written as x then y, each a 4-byte int.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class MoveValue extends Value {
	public int x;
	public int y;

	public MoveValue(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(x);
		out.writeInt(y);
	}
}
