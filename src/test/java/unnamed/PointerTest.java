/*
 * Tests how the desktop pointer, buttons, wheel and keys reach a device through a DeviceHub, using
 * TestSupport devices that record what they receive. Each test builds a hub and connects one or
 * two devices at 1080x1920 and 420 dpi. It then drives either the hook listener's move requests or
 * a mouse cage window reached with the hotkey. Afterwards it reads back, in order, the values each
 * device got. Expected positions are scaled from desktop to device pixels by 420 over the screen
 * resolution. The placement test changes the saved attach and align settings and puts them back at
 * the end.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputMethodEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PointerTest {
	/**
	 * The desktop's dots per inch, which sets how large a 420 dpi device screen appears.
	 */
	static final float RES = Toolkit.getDefaultToolkit().getScreenResolution();
	/**
	 * The device's size in desktop pixels, its 1080 by 1920 pixels scaled by RES/420; at 210 dpi,
	 * W is 540 and H is 960.
	 */
	static final int W = (int) (1080 * (RES / 420)), H = (int) (1920 * (RES / 420));
	/**
	 * The device-pixel centre of the device screen, with a leading space; it ends the expected
	 * button and wheel values.
	 */
	static final String CENTRE = " " + dev(W / 2) + " " + dev(H / 2);

	static TestSupport device(DeviceHub hub, String serial) throws Exception {
		// Connects with the same size and density that W and H assume.
		return new TestSupport(serial, serial).connect(hub, 1080, 1920, 420);
	}

	/** The next value the device gets, as class name without "Value" and fields. */
	static String next(TestSupport d) throws Exception {
		// The cast makes any message other than a ValueMessage fail the test.
		Value v = ((ValueMessage) d.next()).value;
		String s = v.getClass().getSimpleName().replace("Value", "");
		// Field values are appended in the order reflection returns them, so "Key 29 97 true" is a
		// KeyValue whose fields print as 29, 97 and true.
		for (Field f : v.getClass().getDeclaredFields()) s += " " + f.get(v);
		return s;
	}

	static void expect(TestSupport d, String... lines) throws Exception {
		// Each line is compared with the next value in turn, so the expected lines must follow the
		// exact order of sending.
		for (String line : lines) assertEquals(line, next(d));
	}

	/** Desktop to device pixels. */
	static int dev(int desktop) {
		// RES is a float, so 420 / RES keeps its fraction; at RES 210 the factor is 2 and dev(50)
		// is 100.
		return (int) (desktop * (double) (420 / RES));
	}

	static Rectangle display() {
		return DesktopUtil.getScreens().get(0).bounds;
	}

	static void hotkey() {
		// Runs the action stored for Hotkey(68, 3) straight from the manager's map, with no key
		// event involved.
		HotkeyManager.instance.actions.get(new HotkeyManager.Hotkey(68, 3)).onHotkey();
	}

	static void on(Window w, AWTEvent... events) throws Exception {
		// invokeAndWait returns only after the event thread has handled every event.
		SwingUtilities.invokeAndWait(() -> {
			for (AWTEvent e : events) w.dispatchEvent(e);
		});
	}

	/** Takes the pointer onto the device with the hotkey; returns the cage, past its switch delay. */
	static MouseCageWindow cage(TestSupport d) throws Exception {
		hotkey();
		expect(d, "Focus true");
		Thread.sleep(400); // the cage's first click (ClickCenterTask) comes before it is active
		MouseCageWindow[] cage = new MouseCageWindow[1];
		// Looks for the cage on the event thread; if several are visible, the last one in
		// Window.getWindows is kept.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof MouseCageWindow && w.isVisible()) cage[0] = (MouseCageWindow) w;
			}
		});
		// One move more than the switch delay setting takes the cage past that delay before the
		// test sends clicks.
		move(cage[0], Settings.getInstance().getInt("PREF_KEY_SWITCH_DELAY") + 1);
		return cage[0];
	}

	/** Moves to the centre: they only count. */
	static void move(MouseCageWindow c, int moves) throws Exception {
		for (int i = 0; i < moves; i++) on(c, new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, c.getWidth() / 2, c.getHeight() / 2, 0, false));
	}

	static void click(MouseCageWindow c, int button, long holdMs) throws Exception {
		// holdMs is the gap between press and release; a 700 ms hold turns middle and right into
		// buttons 5 and 6 in clicksShortAndHeldGiveTheirButtons.
		on(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, button));
		Thread.sleep(holdMs);
		on(c, new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, button));
	}

	static void key(MouseCageWindow c, int id, int modifiers, int code, char ch) throws Exception {
		// The last argument is the key location: unknown (0) for typed events, left (2) for
		// Control, standard (1) otherwise; the left location is what maps Control to 113.
		on(c, new java.awt.event.KeyEvent(c, id, 0, modifiers, code, ch, id == KEY_TYPED ? 0 : code == VK_CONTROL ? 2 : 1));
	}

	static void release(DeviceHub hub) throws Exception {
		hub.inputHandler.release();
		// The empty task returns only after event-thread work queued before it has run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void deviceLiesRightBottomAlignedAndItsEdgeTakesPointerWithinSpan() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = device(hub, "p1");
		// Index 1 holds the first device's screen and index 2 the second's; edge 0 is the strip
		// that leads onto the first device.
		Rectangle s = hub.screen.screens.get(1).bounds, r = display(), edge = hub.screen.getEdges()[0].area;
		// By default the device sits right of the display with bottoms level: for a 1920x1080
		// display and a 540x960 device, s is (1920, 120, 540, 960).
		assertEquals(new Rectangle(r.x + r.width, r.y + r.height - H, W, H), s);
		HookBase.HookListener l = hub.inputHandler.listener;
		// The strip only spans the device's height, so the point one row above the device's top is
		// outside it.
		assertFalse(edge.contains(s.x - 1, s.y - 1));
		assertTrue(edge.contains(s.x - 1, s.y + 50));
		// A one-pixel step right from the strip enters the device's left column; this is sent as
		// Move 0 dev(50).
		assertEquals(new Point(s.x, s.y + 50), l.onMoveRequest(s.x - 1, s.y + 50, 1, 0));
		assertEquals(new Point(s.x + 9, s.y + 60), l.onMoveRequest(s.x, s.y + 50, 9, 10));
		// Moving 14 left from s.x + 9 lands on s.x - 5, past the device's left side, so the device
		// gets Focus false and no Move.
		assertEquals(new Point(s.x - 5, s.y + 60), l.onMoveRequest(s.x + 9, s.y + 60, -14, 0));
		expect(d, "Focus true", "Move 0 " + dev(50), "Move " + dev(9) + " " + dev(60), "Focus false");
		// A null current screen means the pointer is back on the desktop.
		assertNull(hub.screen.currentScreen);
	}

	@Test(timeout = 20000)
	public void clicksShortAndHeldGiveTheirButtons() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = device(hub, "p2");
		MouseCageWindow c = cage(d);
		for (int b = 1; b <= 3; b++) {
			click(c, b, 0);
			// Each short click gives a press and a release at the centre.
			expect(d, "Button " + b + " true" + CENTRE, "Button " + b + " false" + CENTRE);
		}
		click(c, 2, 700);
		click(c, 3, 700);
		click(c, 1, 0);
		// The two held clicks give buttons 5 and 6; of the last short left click, only the press
		// is read.
		for (String b : "5 true,5 false,6 true,6 false,1 true".split(",")) expect(d, "Button " + b + CENTRE);
		release(hub);
	}

	@Test(timeout = 20000)
	public void wheelIsSentWithFlippedSign() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = device(hub, "p3");
		MouseCageWindow c = cage(d);
		// A rotation of 1 is sent as -1 on the second axis, with 0 on the first; the scroll amount
		// of 3 does not appear.
		on(c, new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		expect(d, "Wheel" + CENTRE + " 0 -1");
		release(hub);
	}

	@Test(timeout = 20000)
	public void keysGiveAndroidCodesAndPrintableCharacters() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = device(hub, "p4");
		MouseCageWindow c = cage(d);
		key(c, KEY_PRESSED, 0, VK_A, 'a');
		key(c, KEY_TYPED, 0, VK_UNDEFINED, 'a');
		key(c, KEY_RELEASED, 0, VK_A, 'a');
		// The three events give only two values: down with code 29 and char 97, and up with char
		// 0.
		expect(d, "Key 29 97 true", "Key 29 0 false");
		// Pairs of AWT key code and expected Android code.
		int[] codes = {VK_ENTER, 66, VK_BACK_SPACE, 67, VK_LEFT, 21};
		for (int i = 0; i < 6; i += 2) {
			// Left arrow has no character; Enter and Backspace use their own codes, 10 and 8, as
			// characters.
			char ch = i == 4 ? CHAR_UNDEFINED : (char) codes[i];
			key(c, KEY_PRESSED, 0, codes[i], ch);
			key(c, KEY_RELEASED, 0, codes[i], ch);
			expect(d, "Key " + codes[i + 1] + " 0 true", "Key " + codes[i + 1] + " 0 false");
		}
		// Ctrl+C, Ctrl let go first
		key(c, KEY_PRESSED, CTRL_DOWN_MASK, VK_CONTROL, CHAR_UNDEFINED);
		key(c, KEY_PRESSED, CTRL_DOWN_MASK, VK_C, (char) 3);
		key(c, KEY_RELEASED, 0, VK_CONTROL, CHAR_UNDEFINED);
		key(c, KEY_RELEASED, 0, VK_C, 'c');
		// Down and up go out in event order even though Control is let go first: Control is 113
		// and C is 31.
		expect(d, "Key 113 0 true", "Key 31 0 true", "Key 113 0 false", "Key 31 0 false");
		// An input method event with no text gives a TextInput value whose text part prints as
		// empty.
		on(c, new InputMethodEvent(c, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, null, 0, null, null));
		expect(d, "TextInput  true");
		release(hub);
	}

	@Test
	public void toKeyCodeMapsRangesAndSides() {
		// Pairs of AWT code and the expected code at the left location; F13 has no mapping and
		// gives 0.
		int[] awt = {VK_Z, 54, VK_9, 16, VK_F12, 142, VK_SLASH, 76, VK_F13, 0,
				VK_SHIFT, 59, VK_CONTROL, 113, VK_ALT, 57, VK_META, 117};
		for (int i = 0; i < awt.length; i += 2) assertEquals(awt[i + 1], DesktopUtil.toKeyCode(awt[i], KEY_LOCATION_LEFT));
		for (int code : new int[] {VK_SHIFT, VK_CONTROL, VK_ALT, VK_META}) {
			// Each right-hand modifier maps to one above its left code, so right Control is 114.
			assertEquals(DesktopUtil.toKeyCode(code, KEY_LOCATION_LEFT) + 1, DesktopUtil.toKeyCode(code, KEY_LOCATION_RIGHT));
		}
	}

	@Test(timeout = 20000)
	public void hotkeyGoesToEachDeviceCentreThenBackToPc() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d1 = device(hub, "p5"), d2 = device(hub, "p6");
		Rectangle s = hub.screen.screens.get(1).bounds;
		hotkey();
		assertSame(hub.screen.screens.get(1), hub.screen.currentScreen);
		// It stays on the device
		assertEquals(new Point(s.x, s.y + H / 2), hub.inputHandler.listener.onMoveRequest(s.x + W / 2, s.y + H / 2, -5000, 0));
		// Each hotkey goes on to the next device; after the last device, the pointer returns to
		// the desktop.
		hotkey();
		assertSame(hub.screen.screens.get(2), hub.screen.currentScreen);
		hotkey();
		assertNull(hub.screen.currentScreen);
		expect(d1, "Focus true", "Move 0 " + dev(H / 2), "Focus false");
		// The second device was reached only by hotkey and never moved, so it gets focus values
		// only.
		expect(d2, "Focus true", "Focus false");
		release(hub);
	}

	@Test(timeout = 10000)
	public void watcherPollNoticesChangedBoundsOrDpi() throws Exception {
		ScreenWatcher w = ScreenWatcher.getInstance();
		Semaphore changed = new Semaphore(0);
		ScreenWatcher.ScreenListener l = changed::release;
		w.addListener(l);
		try {
			// Bounds unlike the real screen make the next poll see a change; a dpi of -1 does the
			// same below.
			w.screenBounds = new Rectangle(0, 0, 1, 1);
			// Each change must be noticed within three seconds.
			assertTrue(changed.tryAcquire(3, TimeUnit.SECONDS));
			w.dpi = -1;
			assertTrue(changed.tryAcquire(3, TimeUnit.SECONDS));
		} finally {
			Thread.sleep(100); // the poll may still be going through its listeners
			// Removes the listener so the shared watcher stops releasing this test's semaphore.
			w.listeners.remove(l);
		}
	}

	@Test(timeout = 20000)
	public void cageLosingFocusGivesPointerBack() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = device(hub, "p7");
		MouseCageWindow c = cage(d);
		// Deactivating the cage hands the pointer back and disposes the cage, so it is no longer
		// displayable.
		on(c, new WindowEvent(c, WindowEvent.WINDOW_DEACTIVATED));
		expect(d, "Focus false");
		assertNull(hub.screen.currentScreen);
		assertFalse(c.isDisplayable());
	}

	@Test
	public void placesEachSideAndAlignAndASecondDeviceBeyond() throws Exception {
		Settings s = Settings.getInstance();
		// The two saved settings are kept here and restored in the finally block.
		int side = s.getInt("PREF_KEY_DEFAULT_ATTACH"), align = s.getInt("PREF_KEY_DEFAULT_ALIGN");
		DeviceHub hub = new DeviceHub(null);
		device(hub, "q1");
		device(hub, "q2");
		Rectangle d = display();
		int r = d.x + d.width, b = d.y + d.height;
		// side, align, where the first screen lies, the step to the second
		int[][] cases = {{2, 1, r, d.y, W, 0}, {2, 8, r, d.y + (d.height - H) / 2, W, 0}, {8, 4, d.x - W, b - H, -W, 0},
				{1, 8, d.x, d.y - H, 0, -H}, {1, 2, r - W, d.y - H, 0, -H}, {4, 1, d.x + (d.width - W) / 2, b, 0, H}};
		try {
			for (int[] c : cases) {
				s.putInt("PREF_KEY_DEFAULT_ATTACH", c[0]);
				s.putInt("PREF_KEY_DEFAULT_ALIGN", c[1]);
				// refresh lays the devices out again from the changed settings.
				hub.screen.refresh();
				// Sides are 1 top, 2 right, 4 bottom and 8 left; for example, side 2 with align 8
				// centres the device vertically, which is y 60 for a 1080-high display and H 960.
				assertEquals(new Point(c[2], c[3]), hub.screen.screens.get(1).bounds.getLocation());
				assertEquals(new Point(c[2] + c[4], c[3] + c[5]), hub.screen.screens.get(2).bounds.getLocation());
				EdgeSegment[] edges = hub.screen.getEdges();
				// Only one edge exists, the one to the first device; the second device lies beyond
				// the first.
				assertEquals(1, edges.length);
				assertEquals(c[0], edges[0].side);
				boolean across = c[0] == 1 || c[0] == 4;
				// The edge is a one-pixel strip on the display's own border: row d.y or b - 1
				// spanning W, or column d.x or r - 1 spanning H.
				assertEquals(across ? new Rectangle(c[2], c[0] == 1 ? d.y : b - 1, W, 1)
						: new Rectangle(c[0] == 8 ? d.x : r - 1, c[3], 1, H), edges[0].area);
			}
		} finally {
			s.putInt("PREF_KEY_DEFAULT_ATTACH", side);
			s.putInt("PREF_KEY_DEFAULT_ALIGN", align);
		}
	}
}
