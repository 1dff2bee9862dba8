/*
 * Base for hooks that capture local input: a subclass reports moves, buttons, wheel, keys, text,
 * dropped items and resets to the listener, and checks the pointer against the edge segments.
 */
package unnamed;

import java.awt.Point;

/**
 * Takes the local pointer and keys while a device's screen holds the pointer.
 */
public abstract class HookBase {
	public interface HookListener {
		Point onMoveRequest(int x, int y, int dx, int dy);
		void onMouseButton(int x, int y, int button, boolean down);
		void onMouseWheel(int x, int y, int notches);
		void onKeyPressed(int code, int location, char character);
		void onKeyReleased(int code, int location);
		void onTextInput(String text, boolean composing);
		void onChildSelected(ChildList selected);
		void onReset();
	}

	protected HookListener listener;
	/**
	 * Volatile so that a polling thread sees a newly set array without locking;
	 * ScreenEdgeHandler's poll copies it once per pass.
	 */
	protected volatile EdgeSegment[] edges;

	public void setListener(HookListener listener) {
		this.listener = listener;
	}

	public void setEdges(EdgeSegment[] edges) {
		this.edges = edges;
	}

	public abstract void moveCursor(int x, int y);

	public abstract void release();
}
