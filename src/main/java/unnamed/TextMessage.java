/*
 * Carries three strings and a status as message type 4. writeFields writes primary, secondary and
 * tertiary in that order through writeString, then the status as a 4-byte int. The three-argument
 * constructor sets the status to 0.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class TextMessage extends Message {
	public static final int STATUS_ERROR = 1;

	public String primary;
	public String secondary;
	public String tertiary;
	// 0 for a request, or STATUS_ERROR.
	public int status;

	public TextMessage(String primary, String secondary, String tertiary) {
		this(primary, secondary, tertiary, 0);
	}

	public TextMessage(String primary, String secondary, String tertiary, int status) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.status = status;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		writeString(out, primary);
		writeString(out, secondary);
		writeString(out, tertiary);
		out.writeInt(status);
	}
}
