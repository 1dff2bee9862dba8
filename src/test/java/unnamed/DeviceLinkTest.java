/*
 * Integration tests that run one DeviceHub against the stub adb script and the stub device program
 * under stubs/, with their device folders in a temp directory. Rig builds the hub once per JVM,
 * redirects the data path and the log into the temp folder, and records each connect or disconnect
 * as "+model" or "-model". Each test launches device processes, plays a device on its own
 * ServerSocket, or attaches TestSupport sessions straight to the hub. It then polls with await
 * until the log, the events or the files show the outcome.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;

public class DeviceLinkTest {
	static DeviceHub hub;

	@BeforeClass
	public static void up() throws Exception {
		hub = Rig.up();
		// Rig keeps the hub for the whole JVM, so the counter lets only the first call start its
		// connector.
		if (Rig.started++ == 0) hub.connector.start();
	}

	@AfterClass
	public static void down() {
		// Restores the data path and log but leaves the hub and its connector running.
		Rig.down();
	}

	@Test(timeout = 20000)
	public void connectsTwoDevicesStartedWhileRunning() throws Exception {
		try (Dev a = new Dev("c1", "Pixel 7"); Dev b = new Dev("c2", "Tab S8")) {
			Rig.await(() -> Rig.events.contains("+Pixel 7") && Rig.events.contains("+Tab S8"));
			assertTrue(Rig.log().contains("Connected to c1 (Pixel 7)"));
			assertNotNull(Rig.find("c2"));
			for (Dev d : new Dev[] { a, b }) {
				// Each device prints a line starting with listening, then connected, and nothing
				// else within half a second.
				assertTrue(d.out.take().startsWith("listening"));
				assertEquals("connected", d.out.take());
				assertNull(d.out.poll(500, TimeUnit.MILLISECONDS));
			}
		}
	}

	@Test(timeout = 20000)
	public void quitEndsSessionAndLeavesLayout() throws Exception {
		try (Dev d = new Dev("q1", "Pixel 6")) {
			Rig.await(() -> Rig.events.contains("+Pixel 6"));
			// Written to the device program's standard input; the test expects it to end the
			// session.
			d.in.println("quit");
			Rig.await(() -> Rig.events.contains("-Pixel 6"));
			assertNull(Rig.find("q1"));
			for (Screen s : hub.screen.screens) assertNotEquals("q1", s.getName());
		}
	}

	@Test(timeout = 20000)
	public void undecodableMessageEndsSessionProgramGoesOn() throws Exception {
		File dir = Rig.folder("raw");
		try (ServerSocket server = new ServerSocket(0); Socket s = Rig.accept(server, dir, "Raw One")) {
			Rig.await(() -> Rig.events.contains("+Raw One"));
			// A 4-byte length, then a body that Message.decode rejects, the same bytes as in
			// MessageTest's decodeRejectsBadBodies. The hub must close the socket, so read returns
			// -1.
			new DataOutputStream(s.getOutputStream()).write(new byte[] { 0, 0, 0, 4, 0, 0, 0, 99 });
			assertEquals(-1, s.getInputStream().read());
			Rig.await(() -> Rig.events.contains("-Raw One"));
			// The port file still points at this server, so after the disconnect the connection
			// manager dials in again.
			Socket s2 = Rig.accept(server, dir, "Raw One");
			// A negative length: Transporter.receive returns null for it, and the session must end
			// again.
			new DataOutputStream(s2.getOutputStream()).writeInt(-5);
			assertEquals(-1, s2.getInputStream().read());
		} finally {
			Rig.gone("raw");
		}
	}

	@Test(timeout = 10000)
	public void displayUpdateRedoesLayout() throws Exception {
		TestSupport t = Rig.device("disp");
		ScreenSpec spec = hub.screen.findWindow(t.session);
		t.send(new DisplayMessage(720, 1280, 140, 8));
		// The expected size comes from a ProfileScreen built from the updated spec, so the check
		// follows the layout code rather than fixed pixel numbers.
		Rig.await(() -> spec.dpi == 140 && Rig.screen("disp").bounds.getSize().equals(new ProfileScreen(spec, new java.awt.Point()).bounds.getSize()));
		assertEquals(1280, spec.size.height);
		assertTrue(Rig.log().contains("Config changed"));
		Rig.close(t);
	}

	@Test(timeout = 10000)
	public void screenshotLandsInDataFolder() throws Exception {
		File dev = Rig.folder("shot");
		TestSupport t = Rig.device("shot");
		t.send(new IdMessage(5, ""));
		String png = "Screenshot \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.png";
		// Rig.files gives one null entry for a missing folder, so the second check holds only when
		// sdcard/DeskDock exists and is empty.
		Rig.await(() -> Rig.files(Rig.data(), png).length == 1 && Rig.files(new File(dev, "root/sdcard/DeskDock"), ".*").length == 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/screen.png").toPath()), Files.readAllBytes(Rig.files(Rig.data(), png)[0].toPath()));
		Rig.close(t);
	}

	@Test(timeout = 15000)
	public void wirelessSwitchesAndConnects() throws Exception {
		File tcpip = new File(Rig.folder("wifi"), "tcpip");
		TestSupport t = Rig.device("wifi");
		t.send(new IdMessage(3, "127.0.0.1"));
		Rig.await(() -> Rig.log().contains("Wireless: Connected"));
		assertEquals("5555", Files.readString(tcpip.toPath()).trim());
		t.send(new IdMessage(4, ""));
		Rig.await(() -> !tcpip.exists());
		t.send(new IdMessage(3, "127.0.0.2"));
		Rig.await(() -> Rig.log().contains("Wireless: Connection failed"));
		Rig.close(t);
	}

	@Test(timeout = 10000)
	public void startServiceRunsWithoutException() throws Exception {
		Rig.folder("svc");
		TestSupport t = Rig.device("svc");
		t.send(new IdMessage(1, ""));
		// An empty path must only log a failure; the later display update reaching the spec shows
		// that the session kept working.
		Rig.await(() -> Rig.log().contains("Could not start service"));
		t.send(new IdMessage(1, "/data/app/x/base.apk"));
		t.send(new DisplayMessage(500, 500, 160, 0));
		Rig.await(() -> hub.screen.findWindow(t.session).dpi == 160);
		Rig.close(t);
	}

	@Test(timeout = 10000)
	public void listsDevicesAndForwards() throws Exception {
		File fake = new File(Rig.tmp, "fake");
		Files.writeString(fake.toPath(), "#!/bin/sh\nprintf 'List of devices attached\\nabc\\tdevice product:p model:Pixel_7 device:x\\n"
				+ "off\\toffline model:X\\nplain\\tdevice\\n\\n'\n");
		fake.setExecutable(true);
		List<AdbDevice> list = new AdbClient(fake.getPath()).listDevices();
		// Only lines in device state are kept. Underscores in the model become spaces, and a
		// missing model falls back to the serial.
		assertEquals("[abc, plain]", list.toString());
		assertEquals("Pixel 7", list.get(0).displayName);
		assertEquals("plain", list.get(1).displayName);
		Rig.folder("fw");
		assertEquals(1, Rig.adb.forward(new AdbDevice("fw", "fw"), 6203));
		assertEquals(-1, Rig.adb.forward(new AdbDevice("none", "none"), 6203));
		Rig.gone("fw");
	}

	@Test(timeout = 10000)
	public void probesAndEscapesSpaces() throws Exception {
		File sd = new File(Rig.folder("pr"), "root/sdcard");
		AdbDevice d = new AdbDevice("pr", "pr");
		assertEquals("hi", Rig.adb.runProbe(d, "echo ' hi '"));
		// Output is trimmed. Null comes back for a failing command, even one with output, and for
		// a command with no output.
		assertNull(Rig.adb.runProbe(d, "echo x; false"));
		assertNull(Rig.adb.runProbe(d, "true"));
		Rig.adb.runCommandWithArgs(d, false, false, "touch", " /sdcard/a b ", "/sdcard/c\\ d");
		// Both names come out with one space: outer spaces are dropped, a bare inner space is
		// escaped, and the already escaped one is not escaped twice.
		assertEquals("[a b, c d]", new TreeSet<>(Arrays.asList(sd.list())).toString());
		Rig.gone("pr");
	}

	/** The device stand-in, stubs/device.py. */
	static final class Dev implements AutoCloseable {
		final BlockingQueue<String> out = new LinkedBlockingQueue<>();
		final Process p;
		final PrintStream in;

		Dev(String serial, String model) throws IOException {
			ProcessBuilder pb = new ProcessBuilder("python3", "stubs/device.py", serial, "--model", model);
			// Gives the device program the same home folder as the adb wrapper, so both see the
			// same device folders.
			pb.environment().put("ADB_STANDIN_HOME", Rig.home.getPath());
			p = pb.redirectErrorStream(true).start();
			in = new PrintStream(p.getOutputStream(), true);
			new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(out::add)).start();
		}

		@Override
		public void close() throws Exception {
			p.destroy();
			p.waitFor();
		}
	}
}

/** One hub for the device tests, with the adb stand-in in a temp folder. */
final class Rig {
	static File tmp, home;
	static AdbClient adb;
	static DeviceHub hub;
	static int started;
	static String dataPath;
	/**
	 * A copy-on-write list, since the hub's listener adds to it from its own threads while tests
	 * read it in await.
	 */
	static final List<String> events = new CopyOnWriteArrayList<>();

	static DeviceHub up() throws IOException {
		if (hub == null) {
			tmp = Files.createTempDirectory("dock").toFile();
			home = new File(tmp, "adb");
			File wrap = new File(tmp, "adb.sh");
			// The wrapper exports the home folder and passes all arguments on, so AdbClient needs
			// only a single path.
			Files.writeString(wrap.toPath(), "#!/bin/sh\nexport ADB_STANDIN_HOME='" + home + "'\nexec '"
					+ new File("stubs/adb").getAbsolutePath() + "' \"$@\"\n");
			wrap.setExecutable(true);
			adb = new AdbClient(wrap.getPath());
			hub = new DeviceHub(adb);
			hub.listener = new DeviceHub.ConnectionNotifier() {
				@Override
				public void notifyConnectionState(int code, boolean connected, AdbDevice device) {
					events.add((connected ? "+" : "-") + device.displayName);
				}

				@Override
				public void notifyServerState(int step) {
				}
			};
		}
		dataPath = Settings.getInstance().getString("PREF_KEY_DATA_PATH");
		Settings.getInstance().putString("PREF_KEY_DATA_PATH", data().getPath());
		Logger2.setLogFile(new File(tmp, "log.txt").getPath());
		return hub;
	}

	static void down() {
		Settings.getInstance().putString("PREF_KEY_DATA_PATH", dataPath);
		Logger2.setLogFile(null);
	}

	static File data() {
		return new File(tmp, "data");
	}

	static String log() {
		try {
			return Files.readString(new File(tmp, "log.txt").toPath());
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Polls every 50 ms with no limit of its own; each test's timeout ends a wait that never
	 * succeeds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		while (!done.getAsBoolean()) Thread.sleep(50);
	}

	/** The files whose names match; one null entry when there is no such folder. */
	static File[] files(File dir, String regex) {
		File[] f = dir.listFiles(x -> x.getName().matches(regex));
		return f == null ? new File[1] : f;
	}

	static Screen screen(String name) {
		for (Screen s : hub.screen.screens) if (s.getName().equals(name)) return s;
		return null;
	}

	static ScreenSpec find(String serial) {
		for (ScreenSpec s : hub.screen.windows) if (s.getName().equals(serial)) return s;
		return null;
	}

	/** A device folder for the adb stand-in, with an unreachable port. */
	static File folder(String serial) throws IOException {
		File dir = new File(home, serial);
		new File(dir, "root/sdcard").mkdirs();
		Files.writeString(new File(dir, "address").toPath(), "127.0.0.1\n");
		Files.writeString(new File(dir, "port").toPath(), "1\n");
		return dir;
	}

	/** A device played on the server socket, found by the connection manager. */
	static Socket accept(ServerSocket server, File dir, String model) throws IOException {
		Files.writeString(new File(dir, "model").toPath(), model);
		// Writing the server's port is what lets the connection manager find the device; accept
		// blocks until it dials in.
		Files.writeString(new File(dir, "port").toPath(), server.getLocalPort() + "\n");
		Socket s = server.accept();
		// Reads on this socket fail after five seconds instead of hanging the test.
		s.setSoTimeout(5000);
		// The first frame is a display message, sent with the 4-byte length that Transporter
		// expects.
		byte[] body = new DisplayMessage(1080, 1920, 420, 0).encode();
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeInt(body.length);
		out.write(body);
		return s;
	}

	static TestSupport device(String serial) throws IOException {
		return new TestSupport(serial, serial).connect(hub, 1080, 1920, 420);
	}

	static void close(TestSupport t) throws IOException {
		// Closes the session on the hub, then the socket, then removes the port file so that the
		// device is not found again.
		hub.onClose(t.session);
		t.deviceSocket.close();
		gone(t.session.getDevice().serial);
	}

	/** Takes the device away from the adb stand-in. */
	static void gone(String serial) {
		new File(home, serial + "/port").delete();
	}
}
