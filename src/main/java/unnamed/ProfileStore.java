/*
 * Keeps the saved profiles in a lazily created singleton, loaded once from a Java-serialized byte
 * array in the preferences and written back whole by save. findMatching returns the first profile
 * in list order whose matches accepts the given screens and devices, or null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ProfileStore {
	public List<Profile> profiles = new ArrayList<Profile>();

	private static ProfileStore instance;

	private ProfileStore() {
		profiles.clear();
		
		// A missing key yields an empty array, on which ObjectInputStream fails with an
		// IOException. The error is logged and profiles stays the empty list.
		byte[] bytes = Settings.getInstance().preferences.getByteArray("PREF_KEY_PROFILES", new byte[0]);
		ByteArrayInputStream bain = new ByteArrayInputStream(bytes);
		try {
			ObjectInputStream oin = new ObjectInputStream(bain);
			profiles = (List<Profile>)oin.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			Logger2.info(this, "Could not load profiles: " + ex);
		}
	}

	public static ProfileStore getInstance() {
		if (instance == null) instance = new ProfileStore();
		return instance;
	}
	
	public Profile findMatching(List<Screen> displays, List<ScreenSpec> devices) {
		for (Profile profile : profiles) {
			if (profile.matches(displays, devices)) {
				return profile;
			}
		}
		return null;
	}

	public void save() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oout = new ObjectOutputStream(baos);
			oout.writeObject(profiles);
			// The stream is closed before toByteArray so that its buffered bytes are in the array.
			oout.close();
			Settings.getInstance().putBytes("PREF_KEY_PROFILES", baos.toByteArray());
		} catch (IOException ex) {
			Logger2.info(this, "Could not save profiles: " + ex);
		}
	}
}
