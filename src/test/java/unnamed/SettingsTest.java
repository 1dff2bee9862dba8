/*
 * Tests how Settings fills defaults on a first start and what it keeps on later starts and
 * upgrades. Before each test, it saves every key in the package's preference node and the current
 * singleton. After each test, it clears the node, writes the saved values back and restores the
 * singleton. start clears the singleton field by reflection, so getInstance builds new Settings
 * from whatever the node holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SettingsTest {
	private final Preferences node = Preferences.userNodeForPackage(Settings.class);
	private final Map<String, String> saved = new HashMap<>();
	private Settings original;
	/**
	 * The default data folder under the user's home.
	 */
	private final String defaultPath = new File(System.getProperty("user.home"), "DeskDock/").getPath();

	@Before
	public void keep() throws Exception {
		original = Settings.getInstance();
		for (String key : node.keys()) saved.put(key, node.get(key, null));
	}

	@After
	public void restore() throws Exception {
		node.clear();
		for (Map.Entry<String, String> e : saved.entrySet()) node.put(e.getKey(), e.getValue());
		setInstance(original);
	}

	private static void setInstance(Settings settings) throws Exception {
		Field field = Settings.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, settings);
	}

	/** Starts the program's settings anew over what the preferences hold. */
	private static Settings start() throws Exception {
		setInstance(null);
		return Settings.getInstance();
	}

	@Test
	public void firstRunSetsDefaultsAndTheNextStartKeepsTheUsersChoice() throws Exception {
		// An empty node counts as a first start: attach 2, align 4, delay 6 and the default path.
		node.clear();
		Settings first = start();
		assertEquals(2, first.getInt("PREF_KEY_DEFAULT_ATTACH"));
		assertEquals(4, first.getInt("PREF_KEY_DEFAULT_ALIGN"));
		assertEquals(6, first.getInt("PREF_KEY_SWITCH_DELAY"));
		assertEquals(defaultPath, first.getString("PREF_KEY_DATA_PATH"));
		first.putInt("PREF_KEY_SWITCH_DELAY", 9);
		first.putString("PREF_KEY_DATA_PATH", "/tmp/chosen");

		// The second start reads the values the first one wrote, so the user's choices stay.
		Settings second = start();
		assertEquals(9, second.getInt("PREF_KEY_SWITCH_DELAY"));
		assertEquals("/tmp/chosen", second.getString("PREF_KEY_DATA_PATH"));
	}

	@Test
	public void upgradeBelowSevenResetsPathAndDelayAndSevenKeepsThem() throws Exception {
		// Version 6 is below 7, so the delay goes back to 6 and the path to the default; version 7
		// keeps 9 and the chosen path; both end with last version 8.
		for (int version : new int[] {6, 7}) {
			node.clear();
			node.putBoolean("PREF_KEY_STARTED_BEFORE", true);
			node.putInt("PREF_LAST_VERSION", version);
			node.putInt("PREF_KEY_SWITCH_DELAY", 9);
			node.put("PREF_KEY_DATA_PATH", "/tmp/chosen");
			Settings settings = start();
			assertEquals(version < 7 ? 6 : 9, settings.getInt("PREF_KEY_SWITCH_DELAY"));
			assertEquals(version < 7 ? defaultPath : "/tmp/chosen", settings.getString("PREF_KEY_DATA_PATH"));
			assertEquals(8, settings.getInt("PREF_LAST_VERSION"));
		}
	}
}
