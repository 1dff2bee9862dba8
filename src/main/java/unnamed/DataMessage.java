/*
 * A type 5 message that carries a chunk of data: the sender, receiver and path strings, first and
 * last flags, then the payload.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class DataMessage extends Message {
	public String sender;
	public String receiver;
	public String path;
	public boolean first;
	public boolean last;
	// Written without a length: it runs to the end of the body.
	public byte[] payload;

	public DataMessage(String sender, String receiver, String path, boolean first, boolean last, byte[] payload) {
		this.sender = sender;
		this.receiver = receiver;
		this.path = path;
		this.first = first;
		this.last = last;
		this.payload = payload;
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		writeString(out, sender);
		writeString(out, receiver);
		writeString(out, path);
		out.writeBoolean(first);
		out.writeBoolean(last);
		// Must stay the final write, since the decoder takes every byte after the flags as
		// payload.
		out.write(payload);
	}
}
