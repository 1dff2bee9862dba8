/*
 * Tests the settings dialog against the stored preferences and the profile store. The instance
 * initializer records five preference values and a copy of the store's profiles before each test.
 * restore writes these back and resets the store's singleton field, since one test replaces it.
 * The dialog helper sets the attach and align combos from side bit values, plus the delay and
 * path. The tests then press OK or Cancel and check the preferences, device placement and
 * profiles. Profile matching is checked on screens whose bounds are set directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;

public class SettingsDialogTest {
	/**
	 * The preference keys, indexed the same way as saved.
	 */
	static final String[] KEYS = {"PREF_KEY_DEFAULT_ATTACH", "PREF_KEY_DEFAULT_ALIGN", "PREF_KEY_SWITCH_DELAY", "PREF_KEY_DATA_PATH", "PREF_KEY_PROFILES"};
	final Preferences prefs = Settings.getInstance().preferences;
	final String[] saved = new String[5];
	final ProfileStore store = ProfileStore.getInstance();
	/**
	 * A copy, because store.profiles itself changes during a test.
	 */
	final List<Profile> profiles = new ArrayList<Profile>(store.profiles);

	{
		// JUnit makes a new instance for each test, so this runs before every test; null marks a
		// key that was absent.
		for (int i = 0; i < 5; i++) saved[i] = prefs.get(KEYS[i], null);
	}

	@After
	public void restore() throws Exception {
		for (int i = 0; i < 5; i++) {
			// A key that was absent is removed rather than stored.
			if (saved[i] == null) prefs.remove(KEYS[i]); else prefs.put(KEYS[i], saved[i]);
		}
		store.profiles.clear();
		store.profiles.addAll(profiles);
		// profileBringsPlacementBackAfterRestart installs a freshly loaded store, so the kept one
		// is put back.
		field(ProfileStore.class, "instance").set(null, store);
	}

	static Field field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static SettingsDialog dialog(DeviceHub hub, int side, int align, int delay, String path) {
		SettingsDialog dialog = new SettingsDialog(hub);
		// The combo index is the bit position of the side value: top 1 is 0, right 2 is 1, bottom
		// 4 is 2 and left 8 is 3.
		dialog.attach.setSelectedIndex(Integer.numberOfTrailingZeros(side));
		dialog.align.setSelectedIndex(Integer.numberOfTrailingZeros(align));
		dialog.switchDelay.setValue(delay);
		dialog.dataPath.setText(path);
		return dialog;
	}

	static Rectangle placed(String serial) throws Exception {
		DeviceHub hub = new DeviceHub(null);
		PointerTest.device(hub, serial);
		return hub.screen.screens.get(1).bounds;
	}

	@Test
	public void dialogShowsCurrentValuesAndSides() {
		SettingsDialog dialog = new SettingsDialog(new DeviceHub(null));
		assertEquals(saved[0], "" + ((DockSide) dialog.attach.getSelectedItem()).side);
		assertEquals(saved[1], "" + ((DockSide) dialog.align.getSelectedItem()).side);
		assertEquals(saved[2], "" + dialog.switchDelay.getValue());
		assertEquals(saved[3], dialog.dataPath.getText());
		String sides = "";
		for (int i = 0; i < 4; i++) sides += dialog.attach.getItemAt(i) + " ";
		// The item order here is what makes the bit positions in dialog line up.
		assertEquals("Top Right Bottom Left ", sides);
	}

	@Test
	public void okWithLeftMovesDeviceLeftAtOnce() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		PointerTest.device(hub, "s1");
		// The hub listens to the watcher so that OK places the device again at once; it is removed
		// right after.
		ScreenWatcher.getInstance().addListener(hub);
		dialog(hub, 8, 1, 6, saved[3]).okButton.doClick();
		ScreenWatcher.getInstance().listeners.remove(hub);
		Rectangle d = PointerTest.display();
		// Attach 8 with align 1 puts the device left of the display, with tops level.
		assertEquals(new Point(d.x - PointerTest.W, d.y), hub.screen.screens.get(1).bounds.getLocation());
		assertEquals(8, hub.screen.getEdges()[0].side);
	}

	@Test(timeout = 20000)
	public void switchDelayAndFolderKeptOverFirstRestart() throws Exception {
		Field settings = field(Settings.class, "instance");
		Object running = settings.get(null);
		String folder = Files.createTempDirectory("dock").toString();
		try {
			// Without these keys, the next Settings acts as on a first start.
			prefs.remove("PREF_KEY_STARTED_BEFORE");
			prefs.remove("PREF_LAST_VERSION");
			// A null instance makes getInstance build new Settings from the preferences.
			settings.set(null, null);
			Settings.getInstance();
			dialog(new DeviceHub(null), 2, 4, 2, folder).okButton.doClick();
			// A second start, which must keep the folder that OK stored.
			settings.set(null, null);
			assertEquals(folder, Settings.getInstance().getString(KEYS[3]));
			// The next cage drops clicks until more than that many moves
			MouseCageWindow c = new MouseCageWindow((DisplayScreen) DesktopUtil.getScreens().get(0));
			List<Object> sent = new ArrayList<>();
			// The proxy records the third argument of every listener call.
			c.listener = (MouseCageWindow.CageListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {MouseCageWindow.CageListener.class}, (o, m, a) -> {
						sent.add(a[2]);
						return null;
					});
			// With a delay of 2, the first click comes after only two moves and is dropped; after
			// the third move the next click's press and release both arrive as button 1.
			PointerTest.move(c, 2);
			PointerTest.click(c, 1, 0);
			PointerTest.move(c, 1);
			PointerTest.click(c, 1, 0);
			assertEquals(Arrays.asList(1, 1), sent);
		} finally {
			settings.set(null, running);
		}
	}

	@Test
	public void profileBringsPlacementBackAfterRestart() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		PointerTest.device(hub, "s3");
		dialog(hub, 1, 8, 6, saved[3]).okButton.doClick();
		Constructor<ProfileStore> load = ProfileStore.class.getDeclaredConstructor();
		load.setAccessible(true);
		// The private constructor loads a new store, much as a restart would.
		field(ProfileStore.class, "instance").set(null, load.newInstance());
		// The defaults become right and bottom, so s3's top-left placement has to come from its
		// profile.
		dialog(new DeviceHub(null), 2, 4, 6, saved[3]).okButton.doClick();
		Rectangle d = PointerTest.display();
		assertEquals(new Point(d.x, d.y - PointerTest.H), placed("s3").getLocation());
		// s4 has no profile and follows the new default, right of the display.
		assertEquals(d.x + d.width, placed("s4").x);
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		PointerTest.device(hub, "s5");
		SettingsDialog dialog = dialog(hub, 1, 1, 50, "elsewhere");
		((JButton) ((Container) dialog.getContentPane().getComponent(1)).getComponent(1)).doClick();
		for (int i = 0; i < 5; i++) assertEquals(saved[i], prefs.get(KEYS[i], null));
		assertEquals(profiles, store.profiles);
	}

	@Test
	public void profileMatchesSameDisplaysAndDevices() throws Exception {
		List<Screen> two = Arrays.asList(display(0), display(1280));
		ScreenSpec a = spec("m1"), b = spec("m2");
		List<ScreenSpec> ab = Arrays.asList(a, b);
		Profile p = new Profile(two, ab);
		// The order of displays and devices does not matter.
		assertTrue(p.matches(Arrays.asList(display(1280), display(0)), Arrays.asList(b, a)));
		assertFalse(p.matches(null, ab));
		assertFalse(p.matches(two, null));
		assertFalse(p.matches(two.subList(0, 1), ab));
		assertFalse(p.matches(two, ab.subList(0, 1)));
		// A display moved to the other side fails, as do null lists, shorter lists and a different
		// device.
		assertFalse(p.matches(Arrays.asList(display(0), display(-1280)), ab));
		assertFalse(p.matches(two, Arrays.asList(a, spec("m3"))));
		List<Screen> mixed = Arrays.asList(display(0), new ProfileScreen(a, new Point()));
		assertTrue(new Profile(mixed, ab).matches(mixed, ab));
	}

	static Screen display(int x) {
		Screen s = DesktopUtil.getScreens().get(0);
		// Sets the bounds on the first desktop screen it gets, making a 1280x800 display at x.
		s.bounds = new Rectangle(x, 0, 1280, 800);
		return s;
	}

	static ScreenSpec spec(String serial) throws Exception {
		return new ScreenSpec(new TestSupport(serial, serial).session, new Dimension(1080, 1920), 420, 0);
	}
}
