/*
 * A message of type 1: an int id, then the name as an int byte count and UTF-8 bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class IdMessage extends Message {
	public int id;
	public String name;

	public IdMessage(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(id);
		writeString(out, name);
	}
}
