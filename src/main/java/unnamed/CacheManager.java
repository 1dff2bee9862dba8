package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the files that devices offer into the data folder, one at a time.
 */
public final class CacheManager implements CacheEntry.Callback {
	private DeviceHub hub;
	/**
	 * The transfers in progress, by item name.
	 */
	public Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
	public List<ChildItem> pending = new ArrayList<ChildItem>();

	public CacheManager(DeviceHub hub) {
		this.hub = hub;
	}

	/**
	 * @return the text before the first '/': the device's serial, or "server"
	 */
	public static String getRootSegment(String path) {
		int end = path.indexOf('/');
		return end < 0 ? path : path.substring(0, end);
	}

	public synchronized void enqueue(ChildList list) {
		pending.addAll(list.children);
		next();
	}

	private synchronized void next() {
		while (entries.isEmpty() && !pending.isEmpty()) {
			ChildItem item = pending.remove(0);
			File folder = new File(Settings.getInstance().getString("PREF_KEY_DATA_PATH"));
			CacheEntry entry = new CacheEntry(item, new File(folder, new File(item.name).getName()), this);
			entries.put(item.name, entry);
			Logger2.info(this, "Requesting " + item.name);
			if (!hub.registerCallback(item.name, entry)) {
				onSupplyFailed(entry, TextMessage.STATUS_ERROR);
			}
		}
	}

	/**
	 * Fails the transfer that the device could not supply.
	 */
	public synchronized void handleError(TextMessage message) {
		CacheEntry entry = entries.get(message.path);
		if (entry != null) {
			entry.cancel();
			onSupplyFailed(entry, message.status);
		}
	}

	@Override
	public synchronized void onSupplied(CacheEntry entry) {
		Logger2.info(this, "Received " + entry.item.name);
		entries.remove(entry.item.name);
		next();
	}

	@Override
	public synchronized void onSupplyFailed(CacheEntry entry, int code) {
		Logger2.info(this, "Could not receive " + entry.item.name + " (" + code + ")");
		entries.remove(entry.item.name);
		next();
	}
}
