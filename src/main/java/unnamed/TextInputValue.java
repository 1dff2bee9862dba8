/*
 * Carries a string and a composing flag as value type 7. writeFields writes the string and then
 * one boolean, the order Value.read uses to decode type 7.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class TextInputValue extends Value {
	public String text;
	public boolean composing;

	public TextInputValue(String text, boolean composing) {
		this.text = text;
		this.composing = composing;
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		Message.writeString(out, text);
		out.writeBoolean(composing);
	}
}
