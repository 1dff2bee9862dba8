/*
 * A focus change, type 8, written as a single boolean byte.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class FocusValue extends Value {
	public boolean focused;

	public FocusValue(boolean focused) {
		this.focused = focused;
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeBoolean(focused);
	}
}
