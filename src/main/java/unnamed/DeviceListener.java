/*
 * Callbacks for device operations (progress and results, keyed by an int type) and for session
 * events: connect, incoming packet and close.
 */
package unnamed;

public interface DeviceListener {

	void onProgress(int type);
	void onResult(int type, boolean success, AdbDevice subject);
	void onConnected(ServerSession sender, DisplayMessage display);
	void onPacket(ServerSession sender, Message packet);
	void onClose(ServerSession sender);
}
