/*
 * Lazily created singleton over a Preferences node keyed to this class's package. Every put writes
 * the preference and then notifies each non-null registered listener with the key. getInstance
 * seeds the defaults on first start and updates older stored values.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public final class Settings {
	private static Settings instance2;

	public static interface SettingsListener {
		void onSettingChanged(String key);
	}
	
	public Preferences instance;
	
	public List<SettingsListener> listeners = new ArrayList<SettingsListener>();
	private Settings() {
		instance = Preferences.userNodeForPackage(getClass());
	}

	private static String defaultDataPath() {
		String wd = System.getProperty("user.home");
		return new File(wd, "DeskDock/").getPath();
	}
	
	public static Settings getInstance() {
		if (instance2 == null) {
			instance2 = new Settings();

			// The started-before flag is written straight to Preferences and notified by hand,
			// because there is no boolean put method here.
			if (!instance2.instance.getBoolean("PREF_KEY_STARTED_BEFORE", false)) {
				instance2.instance.putBoolean("PREF_KEY_STARTED_BEFORE", true);
				instance2.notifyListeners("PREF_KEY_STARTED_BEFORE");
				// First run
				instance2.putInt("PREF_KEY_DEFAULT_ATTACH", 2);
				instance2.putInt("PREF_KEY_DEFAULT_ALIGN", 4);
				instance2.putString("PREF_KEY_DATA_PATH", defaultDataPath());
				instance2.putInt("PREF_KEY_SWITCH_DELAY", 6);
				// Stamped on the first run too, so the next start keeps the values the user chose.
				instance2.putInt("PREF_LAST_VERSION", 8);
			} else {
				// A missing PREF_LAST_VERSION reads as 0. Values below 7 also reset the data path
				// and switch delay, while 7 is only raised to 8.
				int lastVersion = instance2.getInt("PREF_LAST_VERSION");
				if (lastVersion < 8) {
					if (lastVersion < 7) {
						instance2.putString("PREF_KEY_DATA_PATH", defaultDataPath());
						instance2.putInt("PREF_KEY_SWITCH_DELAY", 6);
					}
					instance2.putInt("PREF_LAST_VERSION", 8);
				}
			}
		}
		return instance2;
	}

	private void notifyListeners(String key) {
		for (SettingsListener listener : listeners) {
			if (listener != null) {
				listener.onSettingChanged(key);
			}
		}
	}
	
	public void putString(String key, String value) {
		instance.put(key, value);
		notifyListeners(key);
	}
	
	public String getString(String key) {
		return instance.get(key, "");
	}

	public void putInt(String key, int value) {
		instance.putInt(key, value);
		notifyListeners(key);
	}
	
	/**
	 * A missing key returns 0, which callers such as MouseCageWindow treat as "use the default".
	 */
	public int getInt(String key) {
		return instance.getInt(key, 0);
	}

	public void putBytes(String key, byte[] value) {
		instance.putByteArray(key, value);
		notifyListeners(key);
	}
}
