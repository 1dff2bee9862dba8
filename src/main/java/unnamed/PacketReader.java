/*
 * Reads big-endian ints, one-byte booleans and length-prefixed strings from a byte array. Each
 * read advances a shared offset, so reads must follow the order in which the data was written.
 */
package unnamed;

import java.nio.charset.Charset;

/**
 * Reads data from a bytes[] buffer.
 */
public final class PacketReader {

    public PacketReader(byte[] data, int leadingPadding) {
        this.data = data;
        this.offset = leadingPadding;
    }
    
	public byte[] data;
	public int offset;
    
	public boolean isEmpty() {
		return (data == null || data.length == 0);
	}
	
	public int readInt() {
		// Example: bytes 00 00 01 02 give 258; the & 0xff stops sign extension of bytes above 127.
		int output = ((data[offset] & 0xff) << 24) |
				((data[offset + 1] & 0xff) << 16) |
				((data[offset + 2] & 0xff) << 8) |
				(data[offset + 3] & 0xff);
		offset += 4;
		return output;
	}
    
	public boolean readBoolean() {
	    // Any nonzero byte reads as true.
	    boolean output = (data[offset] & 0xff) > 0;
	    offset += 1;
	    return output;
	}
	
	public String readString(Charset c) {
	    // A string is stored as a four-byte length followed by that many bytes in the given
	    // charset.
	    int numBytes = readInt();
	    String output = new String(data, offset, numBytes, c);
	    offset += numBytes;
	    return output;
	}
}
