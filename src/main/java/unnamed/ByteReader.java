package unnamed;

/**
 * Reads frames from a transport on its own thread and hands them to the listener.
 */
public final class ByteReader extends ThreadTask {
	public interface ByteListener {
		void onBytes(byte[] data);
		void onEnd();
	}

	public ByteListener listener;
	private Transporter transport;

	public ByteReader(Transporter transport) {
		this.transport = transport;
	}

	@Override
	public void execute() {
		byte[] data;
		while (!isCancelled() && (data = transport.receive()) != null) {
			if (listener != null) listener.onBytes(data);
		}
		// A reader that was closed reports no end.
		if (!isCancelled() && listener != null) listener.onEnd();
	}

	public void close() {
		cancel();
		transport.close();
	}
}
