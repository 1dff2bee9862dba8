/*
 * A value of type 6 carrying a list of items, each name written as an int byte count followed by
 * UTF-8 bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class ChildListValue extends Value {
	public ChildList children;

	public ChildListValue(ChildList children) {
		this.children = children;
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		// A count, then each item's name.
		out.writeInt(children.children.size());
		for (ChildItem item : children.children) {
			Message.writeString(out, item.name);
		}
	}
}
