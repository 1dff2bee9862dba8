/*
 * Base of the typed payloads that ValueMessage writes and Value.read rebuilds. Each subclass
 * returns a type code and writes its own fields, and read dispatches on a leading int to the
 * matching constructor.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The payload of a ValueMessage: a 4-byte type, then the fields.
 */
public abstract class Value {

	public abstract int getType();

	abstract void writeFields(DataOutputStream out) throws IOException;

	// Reads the value type then the fields; null for an unknown type.
	static Value read(PacketReader r) {
		// Java evaluates constructor arguments left to right, so each case reads its fields in the
		// order the matching writeFields wrote them.
		switch (r.readInt()) {
		case 1:
			return new SharedTextValue(r.readString(StandardCharsets.UTF_8));
		case 2:
			return new MoveValue(r.readInt(), r.readInt());
		case 3:
			return new ButtonValue(r.readInt(), r.readBoolean(), r.readInt(), r.readInt());
		case 4:
			return new WheelValue(r.readInt(), r.readInt(), r.readInt(), r.readInt());
		case 5:
			// Type 5 reads three fields in stream order: an int for the constructor, then
			// character, then down.
			KeyValue key = new KeyValue(r.readInt(), false);
			key.character = r.readInt();
			key.down = r.readBoolean();
			return key;
		case 6:
			ChildList list = new ChildList();
			// A count of zero or less gives an empty list, because the loop body never runs.
			int count = r.readInt();
			for (int i = 0; i < count; i++) {
				list.children.add(new ChildItem(r.readString(StandardCharsets.UTF_8)));
			}
			return new ChildListValue(list);
		case 7:
			return new TextInputValue(r.readString(StandardCharsets.UTF_8), r.readBoolean());
		case 8:
			return new FocusValue(r.readBoolean());
		default:
			return null;
		}
	}
}
