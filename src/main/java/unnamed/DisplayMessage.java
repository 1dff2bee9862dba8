/*
 * A device's display description, type 3: width, height, dpi and margin as 4-byte ints.
 * DesktopUtil accepts a new connection only when this is the first message it receives.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class DisplayMessage extends Message {
	public int width;
	public int height;
	public int dpi;
	public int margin;

	public DisplayMessage(int width, int height, int dpi, int margin) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;
		this.margin = margin;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(dpi);
		out.writeInt(margin);
	}
}
