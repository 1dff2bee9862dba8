/*
 * A key change, type 5: the key code and the character as 4-byte ints, then the down flag. A char
 * widens to its code unit, so 'a' is written as 97; the two-argument constructor writes 0.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class KeyValue extends Value {
	public int keyCode;
	// 0 when the key types no character.
	public int character;
	public boolean down;

	public KeyValue(int keyCode, char character, boolean down) {
		this.keyCode = keyCode;
		this.character = character;
		this.down = down;
	}

	public KeyValue(int keyCode, boolean down) {
		this(keyCode, (char) 0, down);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(keyCode);
		out.writeInt(character);
		out.writeBoolean(down);
	}
}
