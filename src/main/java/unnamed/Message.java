/*
 * Encodes and decodes wire messages. encode writes the subclass's type int and then its fields
 * through writeFields into a byte array. decode reads the first four bytes as the type and
 * rebuilds the matching subclass with a PacketReader that starts at offset 4. Strings travel as an
 * int byte count and UTF-8 bytes, and each subclass must write its fields in the order decode
 * reads them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A wire-protocol message: a 4-byte big-endian type, then the fields.
 */
public abstract class Message {

	public abstract int getType();

	abstract void writeFields(DataOutputStream out) throws IOException;

	public byte[] encode() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(getType());
			writeFields(out);
		} catch (IOException e) {
			// An in-memory stream has no real I/O to fail, so the exception is rethrown unchecked
			// and encode declares no throws.
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	// Returns null for an unknown type or a truncated body.
	public static Message decode(byte[] body) {
		// Fewer than four bytes cannot hold a type; a null body, such as from a closed transport,
		// also yields null.
		if (body == null || body.length < 4) {
			return null;
		}
		PacketReader r = new PacketReader(body, 4);
		try {
			// ByteBuffer reads big-endian by default, matching writeInt in encode.
			switch (ByteBuffer.wrap(body).getInt()) {
			case 1:
				return new IdMessage(r.readInt(), r.readString(StandardCharsets.UTF_8));
			case 2:
				Value value = Value.read(r);
				return value == null ? null : new ValueMessage(value);
			case 3:
				return new DisplayMessage(r.readInt(), r.readInt(), r.readInt(), r.readInt());
			case 4:
				return new TextMessage(r.readString(StandardCharsets.UTF_8), r.readString(StandardCharsets.UTF_8),
						r.readString(StandardCharsets.UTF_8), r.readInt());
			case 5:
				return new DataMessage(r.readString(StandardCharsets.UTF_8), r.readString(StandardCharsets.UTF_8),
						r.readString(StandardCharsets.UTF_8), r.readBoolean(), r.readBoolean(),
						Arrays.copyOfRange(body, r.offset, body.length));
			default:
				return null;
			}
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	// An int UTF-8 byte count, then the bytes.
	static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
