/*
 * Checks the message codec: the exact bytes of one message, round trips of each message and value
 * type with class and fields kept, a DataMessage payload that takes all remaining bytes, and
 * decode returning null for bad bodies. The second roundTrip wraps a Value in a ValueMessage and
 * reuses the first, which asserts that the decoded class is the same.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MessageTest {

	@SuppressWarnings("unchecked")
	private static <T extends Message> T roundTrip(T m) {
		Message decoded = Message.decode(m.encode());
		assertNotNull(decoded);
		assertSame(m.getClass(), decoded.getClass());
		return (T) decoded;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Value> T roundTrip(T v) {
		Value decoded = roundTrip(new ValueMessage(v)).value;
		assertSame(v.getClass(), decoded.getClass());
		return (T) decoded;
	}

	@Test
	public void encodesExactBytes() {
		// The body is the type as a 4-byte int, then the id 3, then the string as a 4-byte length
		// of 2 followed by its two bytes.
		byte[] expected = { 0, 0, 0, 1, 0, 0, 0, 3, 0, 0, 0, 2, 'a', 'b' };
		assertArrayEquals(expected, new IdMessage(3, "ab").encode());
	}

	@Test
	public void roundTripsMessages() {
		// Non-ASCII text must survive the round trip.
		IdMessage id = roundTrip(new IdMessage(7, "d\u00e9vice"));
		assertEquals(7, id.id);
		assertEquals("d\u00e9vice", id.name);

		DisplayMessage d = roundTrip(new DisplayMessage(1080, 1920, 420, 16));
		assertEquals(1080, d.width);
		assertEquals(1920, d.height);
		assertEquals(420, d.dpi);
		assertEquals(16, d.margin);

		TextMessage t = roundTrip(new TextMessage("a", "", "c", TextMessage.STATUS_ERROR));
		assertEquals("a", t.sender);
		assertEquals("", t.receiver);
		assertEquals("c", t.path);
		assertEquals(1, t.status);
		assertEquals(0, roundTrip(new TextMessage("a", "b", "c")).status);
	}

	@Test
	public void dataPayloadIsEveryRemainingByte() {
		byte[] payload = { 0, 0, 0, 9, -1, 5 };
		DataMessage m = new DataMessage("s", "cmd", "arg", true, false, payload);
		byte[] body = m.encode();
		// 4 for the type; 5, 7 and 7 for the strings, each a 4-byte length plus one byte per ASCII
		// character; 2 for the flags. That makes 25, and the 6 payload bytes bring it to 31.
		assertEquals(4 + 5 + 7 + 7 + 2 + payload.length, body.length);
		assertArrayEquals(payload, Arrays.copyOfRange(body, body.length - payload.length, body.length));
		DataMessage d = roundTrip(m);
		assertEquals("s", d.sender);
		assertEquals("cmd", d.receiver);
		assertEquals("arg", d.path);
		assertTrue(d.first);
		assertFalse(d.last);
		assertArrayEquals(payload, d.payload);
		// An empty payload at the very end still decodes as a zero-length array.
		assertEquals(0, roundTrip(new DataMessage("", "", "", false, true, new byte[0])).payload.length);
	}

	@Test
	public void roundTripsValues() {
		assertEquals("clip", roundTrip(new SharedTextValue("clip")).text);

		MoveValue mv = roundTrip(new MoveValue(-3, 4));
		assertEquals(-3, mv.x);
		assertEquals(4, mv.y);

		ButtonValue b = roundTrip(new ButtonValue(2, true, 10, 20));
		assertEquals(2, b.button);
		assertTrue(b.down);
		assertEquals(10, b.x);
		assertEquals(20, b.y);

		WheelValue w = roundTrip(new WheelValue(1, 2, -3, 4));
		assertEquals(1, w.x);
		assertEquals(2, w.y);
		assertEquals(-3, w.horizontal);
		assertEquals(4, w.vertical);

		KeyValue k = roundTrip(new KeyValue(65, '\u00e9', true));
		assertEquals(65, k.keyCode);
		assertEquals('\u00e9', k.character);
		assertTrue(k.down);
		KeyValue k2 = roundTrip(new KeyValue(16, false));
		// A key built without a character decodes with character 0.
		assertEquals(0, k2.character);
		assertFalse(k2.down);

		ChildList list = new ChildList();
		list.children.add(new ChildItem("one"));
		list.children.add(new ChildItem("two"));
		ChildList c = roundTrip(new ChildListValue(list)).children;
		assertEquals(2, c.children.size());
		assertEquals("one", c.children.get(0).name);
		assertEquals("two", c.children.get(1).name);

		TextInputValue ti = roundTrip(new TextInputValue("\u304b", true));
		assertEquals("\u304b", ti.text);
		assertTrue(ti.composing);

		assertTrue(roundTrip(new FocusValue(true)).focused);
		assertFalse(roundTrip(new FocusValue(false)).focused);
	}

	@Test
	public void decodeRejectsBadBodies() {
		// Each case must give null rather than an exception: an unknown type, a body shorter than
		// the type int, and bodies cut short by one or two bytes.
		assertNull(Message.decode(new byte[] { 0, 0, 0, 99 }));
		assertNull(Message.decode(new byte[] { 0, 0, 0, 2, 0, 0, 0, 99 }));
		assertNull(Message.decode(new byte[] { 0, 0, 1 }));
		byte[] body = new IdMessage(3, "ab").encode();
		assertNull(Message.decode(Arrays.copyOf(body, body.length - 1)));
		byte[] value = new ValueMessage(new MoveValue(1, 2)).encode();
		assertNull(Message.decode(Arrays.copyOf(value, value.length - 2)));
	}
}
