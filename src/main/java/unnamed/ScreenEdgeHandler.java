package unnamed;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Watches the pointer and takes it into a cage window when it reaches an edge that touches a
 * device's screen; the cage's input then goes to the listener.
 */
public final class ScreenEdgeHandler extends HookBase {
	private volatile MouseCageWindow window;
	/**
	 * False after a release until the pointer has left the edges, so that it is not taken back at once.
	 */
	private boolean armed = true;

	private final MouseCageWindow.CageListener cageListener = new MouseCageWindow.CageListener() {
		@Override
		public Point moveCursor(int cursorX, int cursorY, int dx, int dy) {
			// Held until a released pointer is put back on the edge, so that no poll re-arms in between
			synchronized (ScreenEdgeHandler.this) {
				Point point = listener.onMoveRequest(cursorX, cursorY, dx, dy);
				if (window == null && point != null) {
					warp(point);
				}
				return point;
			}
		}

		@Override
		public void sendMouseButton(int cursorX, int cursorY, int button, boolean down) {
			listener.onMouseButton(cursorX, cursorY, button, down);
		}

		@Override
		public void sendKeyPress(int keyCode, int location, char c) {
			listener.onKeyPressed(keyCode, location, c);
		}

		@Override
		public void sendKeyRelease(int keyCode, int keyLocation) {
			listener.onKeyReleased(keyCode, keyLocation);
		}

		@Override
		public void sendText(String text, boolean replaceAny) {
			listener.onTextInput(text, !replaceAny);
		}

		@Override
		public void sendWheel(int cursorX, int cursorY, int clicks) {
			listener.onMouseWheel(cursorX, cursorY, clicks);
		}

		@Override
		public void onDeactivated() {
			release();
			listener.onReset();
		}

		@Override
		public void dropFiles(List<File> files) {
			ChildList list = new ChildList();
			for (File file : files) {
				list.children.add(new ChildItem(AppUtils.getAppType() + "/" + file.getAbsolutePath()));
			}
			listener.onChildSelected(list);
		}

		@Override
		public void pasteText(String string) {
			listener.onTextInput(string, false);
		}
	};

	public ScreenEdgeHandler() {
		DesktopUtil.startTask(new ThreadTask() {
			@Override
			public void execute() {
				while (!isCancelled()) {
					poll();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
	}

	private synchronized void poll() {
		PointerInfo info = MouseInfo.getPointerInfo();
		EdgeSegment[] edges = this.edges;
		if (info == null || edges == null) return;
		final Point point = info.getLocation();
		for (final EdgeSegment edge : edges) {
			if (edge.area.contains(point)) {
				if (armed && window == null) {
					armed = false;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							take(edge.display, point.x, point.y);
							int dx = edge.side == 2 ? 1 : (edge.side == 8 ? -1 : 0);
							int dy = edge.side == 4 ? 1 : (edge.side == 1 ? -1 : 0);
							Point moved = listener.onMoveRequest(point.x, point.y, dx, dy);
							if (moved != null && window != null) {
								window.cursorX = moved.x;
								window.cursorY = moved.y;
							}
						}
					});
				}
				return;
			}
		}
		if (window == null) armed = true;
	}

	/**
	 * Shows a cage window on the display with the cursor at (x, y) and puts the pointer in its centre.
	 */
	private void take(DisplayScreen display, int x, int y) {
		if (window == null) {
			window = new MouseCageWindow(display);
			window.listener = cageListener;
			window.setVisible(true);
			window.toFront();
			window.requestFocus();
			DesktopUtil.scheduleTask(100, new ClickCenterTask(window));
		}
		window.cursorX = x;
		window.cursorY = y;
		warp(window.center());
	}

	@Override
	public void moveCursor(final int x, final int y) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Point pointer = MouseInfo.getPointerInfo().getLocation();
				List<Screen> displays = DesktopUtil.getScreens();
				Screen display = displays.get(0);
				for (Screen screen : displays) {
					if (screen.bounds.contains(pointer)) display = screen;
				}
				take((DisplayScreen) display, x, y);
			}
		});
	}

	@Override
	public synchronized void release() {
		armed = false;
		Runnable hide = new Runnable() {
			@Override
			public void run() {
				if (window != null) {
					// A window released on purpose reports no deactivation.
					window.listener = null;
					window.dispose();
					window = null;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			hide.run();
		} else {
			SwingUtilities.invokeLater(hide);
		}
	}

	private static void warp(Point point) {
		try {
			DesktopUtil.warpPointer(point);
		} catch (Exception e) {
			Logger2.info(ScreenEdgeHandler.class, "Could not move the pointer: " + e);
		}
	}
}
