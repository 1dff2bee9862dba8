/*
 * A type 4 message naming a sender, receiver and path, with a status int written after them. The
 * three-argument constructor gives status 0, and CacheManager.handleError matches a status reply
 * to its transfer by path.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class TextMessage extends Message {
	public static final int STATUS_ERROR = 1;

	public String sender;
	public String receiver;
	public String path;
	// 0 for a request, or STATUS_ERROR.
	public int status;

	public TextMessage(String sender, String receiver, String path) {
		this(sender, receiver, path, 0);
	}

	public TextMessage(String sender, String receiver, String path, int status) {
		this.sender = sender;
		this.receiver = receiver;
		this.path = path;
		this.status = status;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		writeString(out, sender);
		writeString(out, receiver);
		writeString(out, path);
		out.writeInt(status);
	}
}
