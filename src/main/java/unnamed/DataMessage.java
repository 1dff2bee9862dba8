/*
 * One chunk of a data transfer, type 5: sender, command and argument as length-prefixed strings,
 * the first and last flags as one byte each, then the raw payload. Message.decode takes every byte
 * after the flags as payload, so the payload must stay the final field.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class DataMessage extends Message {
	public String sender;
	public String command;
	public String argument;
	public boolean first;
	public boolean last;
	// Written without a length: it runs to the end of the body.
	public byte[] payload;

	public DataMessage(String sender, String command, String argument, boolean first, boolean last, byte[] payload) {
		this.sender = sender;
		this.command = command;
		this.argument = argument;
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
		writeString(out, command);
		writeString(out, argument);
		out.writeBoolean(first);
		out.writeBoolean(last);
		out.write(payload);
	}
}
