/*
 * Wraps a Value as message type 2, writing the value's own type as a 4-byte int before the value's
 * fields.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class ValueMessage extends Message {
	public Value value;

	public ValueMessage(Value value) {
		this.value = value;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(value.getType());
		value.writeFields(out);
	}
}
