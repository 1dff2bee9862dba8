package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends and receives frames over a device's socket: a 4-byte big-endian length, then the body.
 */
public final class Transporter {
	/**
	 * The device at the other end.
	 */
	public final AdbDevice device;

	private final Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public Transporter(Socket socket, AdbDevice device) throws IOException {
		this.socket = socket;
		this.device = device;
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	public synchronized boolean send(byte[] body) {
		try {
			out.writeInt(body.length);
			out.write(body);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the next body, null at the end of the stream or on a negative length
	 */
	public byte[] receive() {
		try {
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			return body;
		} catch (IOException | NegativeArraySizeException e) {
			return null;
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			Logger2.info(this, "Could not close socket: " + e);
		}
	}
}
