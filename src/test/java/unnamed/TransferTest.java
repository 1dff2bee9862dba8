/*
 * Tests clipboard sharing and file transfer between the desktop and fake devices through one hub
 * shared by the whole class. Rig builds the hub before all tests and tears it down after them, and
 * TextSync is started once with a short pause. Each test connects its devices with Rig.device and
 * closes them at the end. Helpers build file lists, read shared text, read the hub's requests and
 * send data chunks. quiet checks that nothing more has arrived.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.*;

public class TransferTest {
	static DeviceHub hub;
	static final Clipboard CLIP = Toolkit.getDefaultToolkit().getSystemClipboard();

	@BeforeClass
	public static void up() throws Exception {
		hub = Rig.up();
		TextSync.start(hub);
		// Gives text sync time to start before the first test copies.
		Thread.sleep(700);
	}

	@AfterClass
	public static void down() {
		Rig.down();
	}

	static ValueMessage files(String... names) {
		ChildList l = new ChildList();
		// Each name becomes one child item; names read as serial then path, and "server/" marks
		// desktop files.
		for (String n : names) l.children.add(new ChildItem(n));
		return new ValueMessage(new ChildListValue(l));
	}

	static String text(TestSupport t) throws Exception {
		return ((SharedTextValue) ((ValueMessage) t.next()).value).text;
	}

	/** Nothing more reaches the devices. */
	static void quiet(TestSupport... ts) throws Exception {
		// After 1.2 seconds, zero available bytes means no further message came.
		Thread.sleep(1200);
		for (TestSupport t : ts) assertEquals(0, t.in.available());
	}

	static TextMessage request(TestSupport t, String path) throws Exception {
		TextMessage m = (TextMessage) t.next();
		assertEquals("server", m.sender);
		assertEquals(path, m.path);
		return m;
	}

	static void data(TestSupport t, String path, boolean first, boolean last, byte[] b) throws Exception {
		// The device is the sender and "server" the receiver.
		t.send(new DataMessage(t.session.getDevice().serial, "server", path, first, last, b));
	}

	@Test(timeout = 10000)
	public void pcCopyReachesEveryDeviceOnce() throws Exception {
		TestSupport a = Rig.device("ca"), b = Rig.device("cb");
		// nanoTime makes the text new, so an earlier clipboard value cannot match.
		CLIP.setContents(new StringSelection("pc " + System.nanoTime()), null);
		String s = (String) CLIP.getData(DataFlavor.stringFlavor);
		assertEquals(s, text(a));
		assertEquals(s, text(b));
		// Each device gets exactly one copy.
		quiet(a, b);
		Rig.close(a);
		Rig.close(b);
	}

	@Test(timeout = 10000)
	public void deviceCopyReachesPcNotDevices() throws Exception {
		TestSupport a = Rig.device("da"), b = Rig.device("db");
		String s = "dev " + System.nanoTime();
		a.send(new ValueMessage(new SharedTextValue(s)));
		// Polls until the system clipboard holds the device's text; a read error counts as not
		// yet.
		Rig.await(() -> {
			try {
				return s.equals(CLIP.getData(DataFlavor.stringFlavor));
			} catch (Exception e) {
				return false;
			}
		});
		// The device's copy is not echoed back to either device.
		quiet(a, b);
		Rig.close(a);
		Rig.close(b);
	}

	@Test(timeout = 10000)
	public void deviceFilesLandOneAfterAnother() throws Exception {
		TestSupport t = Rig.device("fd");
		byte[] a = { 1, 2, 3 }, b = new byte[70000];
		b[69999] = 9;
		t.send(files("fd/x/a.txt", "fd/x/none", "fd/x/b.bin"));
		// Items are requested one at a time: quiet shows the next request waits until a.txt has
		// arrived.
		request(t, "fd/x/a.txt");
		quiet(t);
		data(t, "fd/x/a.txt", true, true, a);
		request(t, "fd/x/none");
		// An error status for the missing item moves the queue on to b.bin.
		t.send(new TextMessage("fd", "server", "fd/x/none", TextMessage.STATUS_ERROR));
		request(t, "fd/x/b.bin");
		// The file comes in two chunks, of 65536 and 4464 bytes, flagged first and last.
		data(t, "fd/x/b.bin", true, false, Arrays.copyOf(b, 65536));
		data(t, "fd/x/b.bin", false, true, Arrays.copyOfRange(b, 65536, 70000));
		File f = new File(Rig.data(), "b.bin");
		Rig.await(() -> f.length() == 70000);
		assertArrayEquals(b, Files.readAllBytes(f.toPath()));
		assertArrayEquals(a, Files.readAllBytes(new File(Rig.data(), "a.txt").toPath()));
		// The failed item leaves no file.
		assertFalse(new File(Rig.data(), "none").exists());
		Rig.close(t);
	}

	@Test(timeout = 10000)
	public void disconnectCancelsItsItemsAndPartialFile() throws Exception {
		TestSupport t = Rig.device("fq");
		t.send(files("fq/x/part.bin", "fq/x/next.bin"));
		request(t, "fq/x/part.bin");
		data(t, "fq/x/part.bin", true, false, new byte[10]);
		File f = new File(Rig.data(), "part.bin");
		// The partial file must exist with 10 bytes before the device goes away.
		Rig.await(() -> f.length() == 10);
		Rig.close(t);
		assertFalse(f.exists());
		assertTrue(Rig.log().contains("Transfer cancelled: fq/x/part.bin"));
		// next.bin was never requested, so it does not appear in the log.
		assertFalse(Rig.log().contains("fq/x/next.bin"));
	}

	@Test(timeout = 10000)
	public void queueSkipsItemsOfUnknownDevices() throws Exception {
		// A path whose serial part names no connected device is refused.
		assertFalse(hub.registerCallback("nobody/x", null));
		TestSupport t = Rig.device("rc");
		t.send(files("nobody/y", "rc/z"));
		request(t, "rc/z");
		// The unknown item is logged and skipped, and rc/z is still requested.
		assertTrue(Rig.log().contains("Could not receive nobody/y (1)"));
		Rig.close(t);
	}

	@Test(timeout = 10000)
	public void pcFileGoesToDeviceInChunks() throws Exception {
		TestSupport t = Rig.device("pg");
		byte[] b = new byte[150000];
		b[149999] = 7;
		File f = new File(Rig.tmp, "pc.bin");
		Files.write(f.toPath(), b);
		// Makes pg the current screen so that selected items are offered to it.
		hub.screen.currentScreen = Rig.screen("pg");
		hub.inputHandler.listener.onChildSelected(((ChildListValue) files("server/" + f, "server/" + f + "x").value).children);
		t.next();
		// Reads the offer and clears the pending transfer before pg asks for the file.
		hub.pendingTransfer = null;
		t.send(new TextMessage("pg", "server", "server/" + f));
		byte[] got = new byte[0];
		// The 150000 bytes arrive in three chunks: first, middle and last.
		for (boolean[] flags : new boolean[][] { { true, false }, { false, false }, { false, true } }) {
			DataMessage m = (DataMessage) t.next();
			assertEquals("pg", m.receiver);
			assertEquals(flags[0], m.first);
			assertEquals(flags[1], m.last);
			got = Arrays.copyOf(got, got.length + m.payload.length);
			System.arraycopy(m.payload, 0, got, got.length - m.payload.length, m.payload.length);
		}
		assertArrayEquals(b, got);
		t.send(new TextMessage("pg", "server", "server/" + f + "x"));
		Rig.await(() -> Rig.log().contains("Requested file does not exist"));
		// The "/./" path names the same file but differs as text from the offered path, so it is
		// refused.
		t.send(new TextMessage("pg", "server", "server/" + Rig.tmp + "/./pc.bin"));
		Rig.await(() -> Rig.log().contains("Requested file was not offered"));
		quiet(t);
		// A 9 MiB file (9437184 bytes) keeps streaming while the device is closed after its first
		// chunk.
		Files.write(f.toPath(), new byte[9 << 20]);
		t.send(new TextMessage("pg", "server", "server/" + f));
		t.next();
		FileStreamer s = hub.fileSessions.get("pg");
		Rig.close(t);
		// Closing the device must end the streamer thread within two seconds.
		s.join(2000);
		assertFalse(s.isAlive());
	}

	@Test(timeout = 10000)
	public void requestAndDataAreRelayedBetweenDevices() throws Exception {
		TestSupport a = Rig.device("ra"), b = Rig.device("rb");
		// A request from ra to rb is passed on with sender, receiver and path unchanged, and the
		// data reply goes back to ra.
		a.send(new TextMessage("ra", "rb", "rb/x/f"));
		TextMessage r = (TextMessage) b.next();
		assertEquals("ra rb rb/x/f", r.sender + " " + r.receiver + " " + r.path);
		b.send(new DataMessage("rb", "ra", "rb/x/f", true, true, new byte[] { 5 }));
		assertArrayEquals(new byte[] { 5 }, ((DataMessage) a.next()).payload);
		Rig.close(a);
		Rig.close(b);
	}

	@Test(timeout = 10000)
	public void dropIsRefusedOnLinuxAndFilesGoToCurrentDevice() throws Exception {
		CageTransferHandler h = new CageTransferHandler(null);
		// A handler with null refuses null transfer support in both calls.
		assertFalse(h.canImport(null));
		assertFalse(h.importData(null));
		TestSupport t = Rig.device("dr");
		hub.screen.currentScreen = Rig.screen("dr");
		hub.inputHandler.listener.onChildSelected(((ChildListValue) files("server//tmp/f").value).children);
		// The list sent to the current device keeps the name just as it was given.
		assertEquals("server//tmp/f", ((ChildListValue) ((ValueMessage) t.next()).value).children.children.get(0).name);
		hub.pendingTransfer = null;
		Rig.close(t);
	}
}
