/*
 * Wraps a transport for one device. The reader's byte callbacks are decoded into messages and
 * passed to the packet listener. A message that cannot be decoded, the end of the stream or a
 * failed send each lead to disconnect, which closes the reader and notifies the close listener.
 */
package unnamed;

public final class ServerSession {
    PacketListener packetListener;

    Transporter transport;
    ByteReader reader;
    CloseListener closeListener;
    ByteReader.ByteListener readerListener = new ByteReader.ByteListener() {

        @Override
        public void onBytes(byte[] data) {
            final Message packet = Message.decode(data);
            // A null decode result ends the session instead of skipping the bad bytes.
            if (packet == null) {
                disconnect();

                return;
            }

            if (packetListener != null) {
                packetListener.onPacket(ServerSession.this, packet);
            } else {
                Logger2.info(this, "No listener for packet of type: " + packet.getType());
            }
        }

        @Override
        public void onEnd() {
            disconnect();
        }
    };

    public interface PacketListener {
        void onPacket(ServerSession sender, Message packet);
    }

    public interface CloseListener {
        void onClosed(ServerSession sender);
    }

    public ServerSession(Transporter transporter) {
        this.transport = transporter;
    }

    /**
     * Always returns true, so a failed send shows only through the disconnect and its close
     * callback.
     */
    public boolean sendBytes(byte[] data) {
        if (!transport.send(data)) {
            disconnect();
        }
        return true;
    }

    /**
     * Has no guard of its own, so each call closes the reader again and notifies the close
     * listener again.
     */
    void disconnect() {
        if (reader != null) reader.close();
        if (closeListener != null) closeListener.onClosed(this);
    }

    public AdbDevice getDevice() {
        return transport.device;
    }
}
