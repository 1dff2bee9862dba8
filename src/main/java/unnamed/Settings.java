/*
 * Wraps the user preference node for this package in a lazily created singleton with typed getters
 * and setters, and every put notifies the registered listeners with the key. The first getInstance
 * either seeds defaults on a first run or upgrades older stored values by a stored version number,
 * then returns the instance.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public final class Settings {
	private static Settings instance;

	public static interface SettingsListener {
		void onSettingChanged(String key);
	}
	
	public Preferences preferences;
	
	public List<SettingsListener> listeners = new ArrayList<SettingsListener>();
	private Settings() {
		preferences = Preferences.userNodeForPackage(getClass());
	}

	/**
	 * Resolves to a fixed folder name under the user's home directory.
	 */
	private static String defaultDataPath() {
		String home = System.getProperty("user.home");
		return new File(home, "DeskDock/").getPath();
	}
	
	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();

			// On a first run the flag is stored, listeners hear of it, and the defaults are
			// written. Otherwise a stored version below 7, including a missing one read as 0,
			// resets the data path and switch delay, and any version below 8 is raised to 8, so
			// each upgrade runs once.
			if (!instance.preferences.getBoolean("PREF_KEY_STARTED_BEFORE", false)) {
				instance.preferences.putBoolean("PREF_KEY_STARTED_BEFORE", true);
				instance.notifyListeners("PREF_KEY_STARTED_BEFORE");
				// First run
				instance.putInt("PREF_KEY_DEFAULT_ATTACH", 2);
				instance.putInt("PREF_KEY_DEFAULT_ALIGN", 4);
				instance.putString("PREF_KEY_DATA_PATH", defaultDataPath());
				instance.putInt("PREF_KEY_SWITCH_DELAY", 6);
				// Stamped on the first run too, so the next start keeps the values the user chose.
				instance.putInt("PREF_LAST_VERSION", 8);
			} else {
				int lastVersion = instance.getInt("PREF_LAST_VERSION");
				if (lastVersion < 8) {
					if (lastVersion < 7) {
						instance.putString("PREF_KEY_DATA_PATH", defaultDataPath());
						instance.putInt("PREF_KEY_SWITCH_DELAY", 6);
					}
					instance.putInt("PREF_LAST_VERSION", 8);
				}
			}
		}
		return instance;
	}

	private void notifyListeners(String key) {
		for (SettingsListener listener : listeners) {
			if (listener != null) {
				listener.onSettingChanged(key);
			}
		}
	}
	
	public void putString(String key, String value) {
		preferences.put(key, value);
		notifyListeners(key);
	}
	
	/**
	 * Missing keys read as an empty string here and as 0 in getInt. The switch-delay read treats
	 * that 0 as unset.
	 */
	public String getString(String key) {
		return preferences.get(key, "");
	}

	public void putInt(String key, int value) {
		preferences.putInt(key, value);
		notifyListeners(key);
	}
	
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putBytes(String key, byte[] value) {
		preferences.putByteArray(key, value);
		notifyListeners(key);
	}
}
