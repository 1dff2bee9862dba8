/*
 * Carries one string as value type 1. It is written with Message.writeString and read back by
 * Value.read as UTF-8.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class SharedTextValue extends Value {
	public String text;

	public SharedTextValue(String text) {
		this.text = text;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		Message.writeString(out, text);
	}
}
