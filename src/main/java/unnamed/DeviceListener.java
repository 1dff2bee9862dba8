/*
 * Callbacks for device discovery progress and results, and for each server session's connection,
 * packets and closing.
 */
package unnamed;

public interface DeviceListener {

	void onProgress(int step);
	void onResult(int count, boolean success, AdbDevice device);
	void onConnected(ServerSession sender, DisplayMessage display);
	void onPacket(ServerSession sender, Message packet);
	void onClose(ServerSession sender);
}
