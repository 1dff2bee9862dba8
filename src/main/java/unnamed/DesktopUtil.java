/*
 * Finds adb devices and keeps one session per serial, and also offers static desktop helpers.
 * start runs a background task that starts the adb server. Every two seconds it lists devices and
 * connects to each serial that has no session: it forwards a local port, opens a socket, requires
 * a DisplayMessage first, registers the ServerSession and reports through the callback. onClosed
 * removes the session and reports the new count. The polling thread and close callbacks share the
 * sessions map under its own lock, and setCallback must come before start because the task uses
 * the callback at once.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Connects to the devices that adb lists, and holds desktop helpers.
 */
public final class DesktopUtil implements ServerSession.CloseListener {
	/**
	 * The port the device app listens on.
	 */
	private static final int DEVICE_PORT = 6203;

	/**
	 * Created on first use as a daemon timer, so pending tasks do not keep the JVM alive; every
	 * scheduled task runs on its one thread.
	 */
	private static Timer timer;
	/**
	 * Created on first use and shared; warpPointer's class lock guards it.
	 */
	private static Robot robot;

	private AdbClient adb;
	private DeviceListener callback;
	/**
	 * Open sessions by device serial; a serial found here is skipped by the polling loop.
	 */
	private final Map<String, ServerSession> sessions = new HashMap<String, ServerSession>();

	public DesktopUtil(AdbClient adb) {
		this.adb = adb;
	}

	public void setCallback(DeviceListener callback) {
		this.callback = callback;
	}

	/**
	 * Starts adb, then looks for new devices every two seconds.
	 */
	public void start() {
		startTask(new ThreadTask() {
			@Override
			public void execute() {
				// Progress 1 is reported before the adb server starts and 2 after it.
				callback.onProgress(1);
				adb.startServer();
				callback.onProgress(2);
				while (!isCancelled()) {
					for (AdbDevice device : adb.listDevices()) {
						synchronized (sessions) {
							// The lock is dropped before connect, so a slow connection does not
							// block onClosed.
							if (sessions.containsKey(device.serial)) continue;
						}
						connect(device);
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
	}

	private void connect(AdbDevice device) {
		int port = adb.forward(device, DEVICE_PORT);
		// On a failed forward, no session is stored, so the next round tries the device again.
		if (port < 0) return;
		Socket socket = null;
		try {
			socket = new Socket("127.0.0.1", port);
			// The device app sends its display first; a silent peer is dropped and tried again.
			socket.setSoTimeout(5000);
			Transporter transport = new Transporter(socket, device);
			Message first = Message.decode(transport.receive());
			// A null or undecodable first frame also lands here, because decode then returns null.
			if (!(first instanceof DisplayMessage)) {
				socket.close();
				return;
			}
			// Zero turns the read timeout off, so an idle session is not dropped after the
			// handshake.
			socket.setSoTimeout(0);
			ServerSession session = new ServerSession(transport);
			session.closeListener = this;
			int count;
			synchronized (sessions) {
				sessions.put(device.serial, session);
				// The count includes the new session; for example, a second device gives 2.
				count = sessions.size();
			}
			Logger2.info(this, "Connected to " + device + " (" + device.displayName + ")");
			callback.onConnected(session, (DisplayMessage) first);
			callback.onResult(count, true, device);
		} catch (IOException e) {
			Logger2.info(this, "Could not connect to " + device + ": " + e);
			try {
				if (socket != null) socket.close();
			} catch (IOException ex) {
			}
		}
	}

	public void disconnect(ServerSession session) {
		// The map entry is removed only in onClosed, not here.
		session.disconnect();
	}

	@Override
	public void onClosed(ServerSession session) {
		AdbDevice device = session.getDevice();
		int count;
		synchronized (sessions) {
			// A session may report its end twice; only the first counts.
			if (sessions.get(device.serial) != session) return;
			sessions.remove(device.serial);
			count = sessions.size();
		}
		Logger2.info(this, "Disconnected from " + device);
		// onClose comes before onResult, which gets the count after removal.
		callback.onClose(session);
		callback.onResult(count, false, device);
	}

	public static synchronized void scheduleTask(int milliseconds, Runnable task) {
		if (timer == null) timer = new Timer(true);
		// Every task shares the one timer thread, so a slow task delays the ones after it.
		timer.schedule(new RunnableTimerTask(task), milliseconds);
	}

	public static void scheduleTask(ThreadTask task) {
		task.start();
	}

	public static void startTask(ThreadTask task) {
		task.start();
	}

	public static void registerReader(ByteReader reader) {
		reader.start();
	}

	public static synchronized void warpPointer(Point point) throws AWTException {
		if (robot == null) robot = new Robot();
		robot.mouseMove(point.x, point.y);
	}

	public static boolean isPrintable(char c) {
		// False for CHAR_UNDEFINED and for control characters such as '\n' or '\t'.
		return c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c);
	}

	/**
	 * Maps an AWT key code to an Android key code; 0 when there is none.
	 */
	public static int toKeyCode(int awtKeyCode, int keyLocation) {
		// Only a right-hand modifier picks the second code; left, standard and unknown locations
		// get the left code.
		boolean right = keyLocation == KeyEvent.KEY_LOCATION_RIGHT;
		// Letters are contiguous: VK_C gives 29 + 2 = 31.
		if (awtKeyCode >= KeyEvent.VK_A && awtKeyCode <= KeyEvent.VK_Z) return 29 + awtKeyCode - KeyEvent.VK_A;
		// VK_5 gives 7 + 5 = 12.
		if (awtKeyCode >= KeyEvent.VK_0 && awtKeyCode <= KeyEvent.VK_9) return 7 + awtKeyCode - KeyEvent.VK_0;
		// VK_F3 gives 131 + 2 = 133; F13 and above fall through to the switch and return 0.
		if (awtKeyCode >= KeyEvent.VK_F1 && awtKeyCode <= KeyEvent.VK_F12) return 131 + awtKeyCode - KeyEvent.VK_F1;
		switch (awtKeyCode) {
		case KeyEvent.VK_ENTER: return 66;
		case KeyEvent.VK_BACK_SPACE: return 67;
		case KeyEvent.VK_DELETE: return 112;
		case KeyEvent.VK_TAB: return 61;
		case KeyEvent.VK_SPACE: return 62;
		case KeyEvent.VK_ESCAPE: return 111;
		case KeyEvent.VK_UP: return 19;
		case KeyEvent.VK_DOWN: return 20;
		case KeyEvent.VK_LEFT: return 21;
		case KeyEvent.VK_RIGHT: return 22;
		case KeyEvent.VK_HOME: return 122;
		case KeyEvent.VK_END: return 123;
		case KeyEvent.VK_PAGE_UP: return 92;
		case KeyEvent.VK_PAGE_DOWN: return 93;
		case KeyEvent.VK_INSERT: return 124;
		case KeyEvent.VK_COMMA: return 55;
		case KeyEvent.VK_PERIOD: return 56;
		case KeyEvent.VK_BACK_QUOTE: return 68;
		case KeyEvent.VK_MINUS: return 69;
		case KeyEvent.VK_EQUALS: return 70;
		case KeyEvent.VK_OPEN_BRACKET: return 71;
		case KeyEvent.VK_CLOSE_BRACKET: return 72;
		case KeyEvent.VK_BACK_SLASH: return 73;
		case KeyEvent.VK_SEMICOLON: return 74;
		case KeyEvent.VK_QUOTE: return 75;
		case KeyEvent.VK_SLASH: return 76;
		case KeyEvent.VK_SHIFT: return right ? 60 : 59;
		case KeyEvent.VK_CONTROL: return right ? 114 : 113;
		case KeyEvent.VK_ALT: return right ? 58 : 57;
		case KeyEvent.VK_META: return right ? 118 : 117;
		case KeyEvent.VK_CAPS_LOCK: return 115;
		default: return 0;
		}
	}

	/**
	 * @return a DisplayScreen per screen device, in GraphicsEnvironment order
	 */
	public static List<Screen> getScreens() {
		// A new list is built on each call, so callers may change it.
		List<Screen> screens = new ArrayList<Screen>();
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			screens.add(new DisplayScreen(device));
		}
		return screens;
	}

	public static Rectangle getScreenBounds() {
		// Stays null, and null is returned, when there are no screen devices.
		Rectangle union = null;
		for (Screen screen : getScreens()) {
			// The first bounds are copied so that the union never aliases a screen's rectangle.
			// Two 1920x1080 screens at x 0 and 1920 give (0, 0, 3840, 1080).
			union = union == null ? new Rectangle(screen.bounds) : union.union(screen.bounds);
		}
		return union;
	}

	public static String fetchText(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response into memory as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns the numbers as characters, as given.
	 */
	public static String decode(int[] data) {
		// Each int is taken as a Unicode code point; an invalid one makes the String constructor
		// throw IllegalArgumentException.
		return new String(data, 0, data.length);
	}

	public static boolean isSingleInstanceDisabled() {
		// True only when the system property multipleInstances equals "true", ignoring case, as
		// with -DmultipleInstances=true.
		return Boolean.getBoolean("multipleInstances");
	}
}
