/*
 * Writes a transferred file chunk by chunk. onData opens the file on the first chunk, appends each
 * chunk and closes the file on the last, then reports to the callback. A write error deletes the
 * partial file and reports STATUS_ERROR. The callbacks run after the lock on this entry is
 * released.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file that a device sends, chunk by chunk.
 */
public final class CacheEntry implements DeviceHub.DataCallback {
	public interface Callback {
		void onSupplied(CacheEntry entry);
		void onSupplyFailed(CacheEntry entry, int code);
	}

	public ChildItem item;
	public Callback callback;
	private File file;
	private OutputStream out;

	public CacheEntry(ChildItem item, File file, Callback callback) {
		this.item = item;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public void onData(String path, byte[] data, boolean last) {
		boolean failed = false;
		// Shares the lock with cancel, so a cancel cannot close the stream in the middle of a
		// write.
		synchronized (this) {
			try {
				if (out == null) {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
				}
				out.write(data);
				if (last) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
				Logger2.info(this, "Could not write " + file + ": " + e);
				failed = true;
			}
		}
		if (failed) {
			cancel();
			callback.onSupplyFailed(this, TextMessage.STATUS_ERROR);
		} else if (last) {
			callback.onSupplied(this);
		}
	}

	/**
	 * Closes and deletes the partial file.
	 */
	public synchronized void cancel() {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
			Logger2.info(this, "Could not close " + file + ": " + e);
		}
		out = null;
		file.delete();
	}
}
