package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Plays a device on a loopback socket: the PC end is a ServerSession, the device end reads and
 * writes frames.
 */
final class TestSupport {
	final ServerSession session;
	final Socket deviceSocket;
	final DataInputStream in;
	final DataOutputStream out;

	TestSupport(String serial, String model) throws IOException {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Socket pc = new Socket(server.getInetAddress(), server.getLocalPort());
			deviceSocket = server.accept();
			deviceSocket.setSoTimeout(5000);
			session = new ServerSession(new Transporter(pc, new AdbDevice(serial, model)));
		}
		in = new DataInputStream(deviceSocket.getInputStream());
		out = new DataOutputStream(deviceSocket.getOutputStream());
	}

	/**
	 * @return the next message the device receives (fails after 5 s)
	 */
	Message next() throws IOException {
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return Message.decode(body);
	}

	void send(Message message) throws IOException {
		byte[] body = message.encode();
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	/**
	 * Connects this device to the hub as the connection manager does.
	 */
	TestSupport connect(DeviceHub hub, int width, int height, int dpi) {
		hub.onConnected(session, new DisplayMessage(width, height, dpi, 0));
		return this;
	}
}
