package unnamed;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PointerTest {
	static final float RES = Toolkit.getDefaultToolkit().getScreenResolution();
	static final int W = (int) (1080 * (RES / 420)), H = (int) (1920 * (RES / 420));

	/** The next value the device receives, as its class name without "Value" and its fields. */
	static String line(TestSupport d) throws Exception {
		Value v = ((ValueMessage) d.next()).value;
		String s = v.getClass().getSimpleName().replace("Value", "");
		for (Field f : v.getClass().getDeclaredFields()) s += " " + f.get(v);
		return s;
	}

	/** Desktop pixels on the device's screen as device pixels. */
	static int dev(int desktop) {
		return (int) (desktop * (double) (420 / RES));
	}

	static Rectangle display() {
		return DesktopUtil.getScreens().get(0).bounds;
	}

	static void hotkey() {
		HotkeyManager.instance.actions.get(new HotkeyManager.Hotkey(68, 3)).onHotkey();
	}

	static void on(Window w, AWTEvent... events) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (AWTEvent e : events) w.dispatchEvent(e);
		});
	}

	/** Takes the pointer onto the device with the hotkey; returns the cage, past its switch delay. */
	static MouseCageWindow cage(TestSupport d) throws Exception {
		hotkey();
		assertEquals("Focus true", line(d));
		Thread.sleep(400); // the cage's first click (ClickCenterTask) comes before it is active
		MouseCageWindow[] cage = new MouseCageWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof MouseCageWindow && w.isVisible()) cage[0] = (MouseCageWindow) w;
			}
		});
		MouseCageWindow c = cage[0];
		for (int i = 0; i <= Settings.getInstance().getInt("PREF_KEY_SWITCH_DELAY"); i++) {
			on(c, new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, c.getWidth() / 2, c.getHeight() / 2, 0, false));
		}
		return c;
	}

	static void click(MouseCageWindow c, int button, long holdMs) throws Exception {
		on(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, button));
		Thread.sleep(holdMs);
		on(c, new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, button));
	}

	static void key(MouseCageWindow c, int id, int modifiers, int code, char ch, int location) throws Exception {
		on(c, new KeyEvent(c, id, 0, modifiers, code, ch, location));
	}

	static void release(DeviceHub hub) throws Exception {
		hub.inputHandler.release();
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void deviceLiesRightOfDisplayBottomAlignedAtScaledSize() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		new TestSupport("p1", "P").connect(hub, 1080, 1920, 420);
		Rectangle d = display();
		assertEquals(new Rectangle(d.x + d.width, d.y + d.height - H, W, H), hub.screen.screens.get(1).bounds);
	}

	@Test
	public void edgeTakesPointerOnlyWithinSpanAndGivesItBack() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = new TestSupport("p2", "P").connect(hub, 1080, 1920, 420);
		Rectangle s = hub.screen.screens.get(1).bounds;
		HookBase.HookListener l = hub.inputHandler.listener;
		Rectangle edge = hub.screen.getEdges()[0].area;
		assertFalse(edge.contains(s.x - 1, s.y - 1));
		assertEquals(new Point(s.x - 1, s.y - 1), l.onMoveRequest(s.x - 1, s.y - 1, 1, 0));
		assertNull(hub.screen.currentScreen);
		assertTrue(edge.contains(s.x - 1, s.y + 50));
		assertEquals(new Point(s.x, s.y + 50), l.onMoveRequest(s.x - 1, s.y + 50, 1, 0));
		assertEquals("Focus true", line(d));
		assertEquals("Move 0 " + dev(50), line(d));
		assertEquals(new Point(s.x + 9, s.y + 60), l.onMoveRequest(s.x, s.y + 50, 9, 10));
		assertEquals("Move " + dev(9) + " " + dev(60), line(d));
		assertEquals(new Point(s.x - 5, s.y + 60), l.onMoveRequest(s.x + 9, s.y + 60, -14, 0));
		assertEquals("Focus false", line(d));
		assertNull(hub.screen.currentScreen);
	}

	@Test(timeout = 20000)
	public void clicksShortAndHeldGiveTheirButtons() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = new TestSupport("p3", "P").connect(hub, 1080, 1920, 420);
		MouseCageWindow c = cage(d);
		String at = " " + dev(W / 2) + " " + dev(H / 2);
		try {
			for (int b = 1; b <= 3; b++) {
				click(c, b, 0);
				assertEquals("Button " + b + " true" + at, line(d));
				assertEquals("Button " + b + " false" + at, line(d));
			}
			click(c, 2, 700);
			click(c, 3, 700);
			click(c, 1, 0);
			for (String expected : new String[] {"5 true", "5 false", "6 true", "6 false", "1 true"}) {
				assertEquals("Button " + expected + at, line(d));
			}
		} finally {
			release(hub);
		}
	}

	@Test(timeout = 20000)
	public void wheelIsSentWithFlippedSign() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = new TestSupport("p4", "P").connect(hub, 1080, 1920, 420);
		MouseCageWindow c = cage(d);
		try {
			on(c, new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
			assertEquals("Wheel " + dev(W / 2) + " " + dev(H / 2) + " 0 -1", line(d));
		} finally {
			release(hub);
		}
	}

	@Test(timeout = 20000)
	public void keysGiveAndroidCodesAndPrintableCharacters() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = new TestSupport("p5", "P").connect(hub, 1080, 1920, 420);
		MouseCageWindow c = cage(d);
		int std = KeyEvent.KEY_LOCATION_STANDARD, ctrl = KeyEvent.CTRL_DOWN_MASK;
		try {
			key(c, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_A, 'a', std);
			key(c, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'a', KeyEvent.KEY_LOCATION_UNKNOWN);
			key(c, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_A, 'a', std);
			assertEquals("Key 29 97 true", line(d));
			assertEquals("Key 29 0 false", line(d));
			for (int code : new int[] {KeyEvent.VK_ENTER, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_LEFT}) {
				char ch = code == KeyEvent.VK_LEFT ? KeyEvent.CHAR_UNDEFINED : (char) code;
				key(c, KeyEvent.KEY_PRESSED, 0, code, ch, std);
				key(c, KeyEvent.KEY_RELEASED, 0, code, ch, std);
				int android = DesktopUtil.toKeyCode(code, std);
				assertEquals("Key " + android + " 0 true", line(d));
				assertEquals("Key " + android + " 0 false", line(d));
			}
			// Ctrl+C, with Ctrl let go before C
			key(c, KeyEvent.KEY_PRESSED, ctrl, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT);
			key(c, KeyEvent.KEY_PRESSED, ctrl, KeyEvent.VK_C, (char) 3, std);
			key(c, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT);
			key(c, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_C, 'c', std);
			for (String expected : new String[] {"113 0 true", "31 0 true", "113 0 false", "31 0 false"}) {
				assertEquals("Key " + expected, line(d));
			}
		} finally {
			release(hub);
		}
	}

	@Test
	public void toKeyCodeMapsRangesKeysAndSides() {
		int[][] standard = {{KeyEvent.VK_A, 29}, {KeyEvent.VK_Z, 54}, {KeyEvent.VK_0, 7}, {KeyEvent.VK_9, 16},
				{KeyEvent.VK_F1, 131}, {KeyEvent.VK_F12, 142}, {KeyEvent.VK_ENTER, 66}, {KeyEvent.VK_BACK_SPACE, 67},
				{KeyEvent.VK_UP, 19}, {KeyEvent.VK_DOWN, 20}, {KeyEvent.VK_LEFT, 21}, {KeyEvent.VK_RIGHT, 22},
				{KeyEvent.VK_SLASH, 76}, {KeyEvent.VK_CAPS_LOCK, 115}, {KeyEvent.VK_F13, 0}, {KeyEvent.VK_PRINTSCREEN, 0}};
		for (int[] k : standard) assertEquals(k[1], DesktopUtil.toKeyCode(k[0], KeyEvent.KEY_LOCATION_STANDARD));
		int[][] sides = {{KeyEvent.VK_SHIFT, 59, 60}, {KeyEvent.VK_CONTROL, 113, 114}, {KeyEvent.VK_ALT, 57, 58}, {KeyEvent.VK_META, 117, 118}};
		for (int[] k : sides) {
			assertEquals(k[1], DesktopUtil.toKeyCode(k[0], KeyEvent.KEY_LOCATION_LEFT));
			assertEquals(k[2], DesktopUtil.toKeyCode(k[0], KeyEvent.KEY_LOCATION_RIGHT));
		}
	}

	@Test(timeout = 20000)
	public void hotkeyGoesToEachDeviceCentreThenBackToPc() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d1 = new TestSupport("p6", "P").connect(hub, 1080, 1920, 420);
		TestSupport d2 = new TestSupport("p7", "P").connect(hub, 1080, 1920, 420);
		Screen s1 = hub.screen.screens.get(1);
		try {
			hotkey();
			assertEquals("Focus true", line(d1));
			assertSame(s1, hub.screen.currentScreen);
			// It stays on the device: a move far left ends at its left edge, at the centre's height
			Point centre = new Point(s1.bounds.x + W / 2, s1.bounds.y + H / 2);
			assertEquals(new Point(s1.bounds.x, centre.y), hub.inputHandler.listener.onMoveRequest(centre.x, centre.y, -5000, 0));
			assertEquals("Move 0 " + dev(H / 2), line(d1));
			hotkey();
			assertEquals("Focus false", line(d1));
			assertEquals("Focus true", line(d2));
			assertSame(hub.screen.screens.get(2), hub.screen.currentScreen);
			hotkey();
			assertEquals("Focus false", line(d2));
			assertNull(hub.screen.currentScreen);
		} finally {
			release(hub);
		}
	}

	@Test(timeout = 10000)
	public void watcherPollNoticesChangedBoundsOrDpi() throws Exception {
		ScreenWatcher w = ScreenWatcher.getInstance();
		Semaphore changed = new Semaphore(0);
		ScreenWatcher.ScreenListener l = changed::release;
		w.addListener(l);
		try {
			w.screenBounds = new Rectangle(0, 0, 1, 1);
			assertTrue(changed.tryAcquire(3, TimeUnit.SECONDS));
			assertEquals(DesktopUtil.getScreenBounds(), w.screenBounds);
			w.dpi = -1;
			assertTrue(changed.tryAcquire(3, TimeUnit.SECONDS));
		} finally {
			Thread.sleep(100); // the poll may still be going through its listeners
			w.listeners.remove(l);
		}
	}

	@Test(timeout = 20000)
	public void cageLosingFocusGivesPointerBack() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = new TestSupport("p8", "P").connect(hub, 1080, 1920, 420);
		MouseCageWindow c = cage(d);
		on(c, new WindowEvent(c, WindowEvent.WINDOW_DEACTIVATED));
		assertEquals("Focus false", line(d));
		assertNull(hub.screen.currentScreen);
		assertFalse(c.isDisplayable());
	}

	@Test
	public void placesEachSideAndAlignAndASecondDeviceBeyond() throws Exception {
		Settings s = Settings.getInstance();
		int side = s.getInt("PREF_KEY_DEFAULT_ATTACH"), align = s.getInt("PREF_KEY_DEFAULT_ALIGN");
		ScreenTracker t = new ScreenTracker(null);
		for (String serial : new String[] {"q1", "q2"}) {
			t.windows.add(new ScreenSpec(new TestSupport(serial, serial).session, new Dimension(1080, 1920), 420, 0));
		}
		Rectangle d = display();
		int r = d.x + d.width, b = d.y + d.height;
		// side, align, where the first screen lies, the step to the second
		int[][] cases = {{2, 1, r, d.y, W, 0}, {2, 8, r, d.y + (d.height - H) / 2, W, 0}, {8, 4, d.x - W, b - H, -W, 0},
				{1, 8, d.x, d.y - H, 0, -H}, {1, 2, r - W, d.y - H, 0, -H}, {4, 1, d.x + (d.width - W) / 2, b, 0, H}};
		try {
			for (int[] c : cases) {
				s.putInt("PREF_KEY_DEFAULT_ATTACH", c[0]);
				s.putInt("PREF_KEY_DEFAULT_ALIGN", c[1]);
				t.refresh();
				String name = c[0] + "/" + c[1];
				assertEquals(name, new Point(c[2], c[3]), t.screens.get(1).bounds.getLocation());
				assertEquals(name, new Point(c[2] + c[4], c[3] + c[5]), t.screens.get(2).bounds.getLocation());
				EdgeSegment[] edges = t.getEdges();
				assertEquals(name, 1, edges.length);
				assertEquals(name, c[0], edges[0].side);
				boolean across = c[0] == 1 || c[0] == 4;
				Rectangle strip = across ? new Rectangle(c[2], c[0] == 1 ? d.y : b - 1, W, 1)
						: new Rectangle(c[0] == 8 ? d.x : r - 1, c[3], 1, H);
				assertEquals(name, strip, edges[0].area);
			}
		} finally {
			s.putInt("PREF_KEY_DEFAULT_ATTACH", side);
			s.putInt("PREF_KEY_DEFAULT_ALIGN", align);
		}
	}
}
