/*
 * Captures mouse, keyboard, wheel, input-method text and drops on one screen inside a borderless,
 * nearly transparent window with a blank cursor, and forwards them to a CageListener. Each mouse
 * move measures its offset from the window center, passes it to moveCursor, which returns the new
 * remote cursor position, and warps the pointer back to the center. Cursor moves and button
 * presses are forwarded only once the window is active, which happens after the move count exceeds
 * the switch delay. Holding the middle or right button turns into button 5 or 6 through timed
 * tasks that the matching release cancels.
 */
package unnamed;

import com.floriandraschbacher.deskdockserver.inputhooks.windowinputhook.MacOSCursorHider;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public final class MouseCageWindow extends ClickGuardDialog {
	/**
	 * Number of mouse moves that must arrive before cursor and button input is forwarded.
	 */
	private int switchDelay = 6;

	/**
	 * Key code that handleKey substitutes into the next key event arriving with key code 0. Every
	 * key event resets it to -1, so it applies at most once.
	 */
	public static int pendingKeyCode = -1;
	
	DisplayScreen screen;
	
	private CageEventHandler mouseHandler = this.new CageEventHandler();
	public CageListener listener;

	public MacOSCursorHider macCursorHider;
	private ThreadTask middleHoldTask;
	private ThreadTask rightHoldTask;
	
	/**
	 * Remote cursor position as last returned by moveCursor. Button and wheel events are sent with
	 * it, not with the local event coordinates.
	 */
	public int cursorX, cursorY;

	/**
	 * Code and location of the most recent key press, reused by keyTyped because typed events
	 * carry only a character.
	 */
	private int lastKeyCode = 0, lastKeyLocation = 0;
	private boolean active = false;
	private int moveCount = 0;
	
	/**
	 * Key codes currently down, added on press and removed on release. Repeated presses of one key
	 * collapse in the set.
	 */
	public Set<Integer> heldKeys = new HashSet<Integer>();
	// Keys whose press went out in handleKey, so that their release does too (Ctrl let go before C)
	private Set<Integer> sentKeys = new HashSet<Integer>();
	/**
	 * Set by CageTransferHandler on the first canImport of a drag and cleared in importData.
	 */
	boolean dropPending = false;
		
	public MouseCageWindow(DisplayScreen screen) {
		super(screen.getConfiguration());
		if (OsUtils.isMac()) {
			macCursorHider = new MacOSCursorHider();
		}
		
		// A stored 0, which is also what getInt returns for a missing key, means the default of 6.
		switchDelay = Settings.getInstance().getInt("PREF_KEY_SWITCH_DELAY");
		if (switchDelay == 0) switchDelay = 6;
		
		this.screen = screen;
		
		this.setBounds(screen.bounds);
		
		this.setResizable(false);
		this.setUndecorated(true);
		this.setFocusTraversalKeysEnabled(false);
		
		// A new ARGB image is fully transparent, so this cursor draws nothing. It is set on the
		// content pane, the window and the root pane so that it stays blank over every part of the
		// window.
		int w = 10, h = 10;
		BufferedImage  bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Cursor blank = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(0,0), "blank cursor");
		
		this.getContentPane().setCursor(blank); 
		this.setCursor(blank);
		this.getRootPane().setCursor(blank);
		
		// Mac uses opacity 0.1 with a fully transparent background, and Windows uses opacity 0.1
		// with a background alpha of 10. Other systems try opacity 0 first, then an alpha-10
		// background under per-pixel translucency; otherwise, or on any exception, they only log a
		// warning.
		if (OsUtils.isMac()) {
			this.setOpacity(0.1f);
			this.setBackground(new Color(255,255,255, 0));
		} else if (OsUtils.isWindows()) {
			this.setOpacity(0.1f);
			this.setBackground(new Color(255,255,255, 10));
		} else {
			try {
				if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
					this.setOpacity(0.00f);
				} else if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT)) {
					Logger2.info(this, "WARNING: System does not support opacity, but perpixel translucency");
					this.setBackground(new Color(255,255,255, 10));
				} else {
					Logger2.info(this, "WARNING: System does not support any translucency");
				}
			} catch(Exception e) {
				Logger2.info(this, "WARNING: Exception while trying to make window translucent: " + e);
			}
		}
		
		// One CageEventHandler serves mouse, motion, key, wheel and window events, so all of them
		// share this window's cursor, activation and key state.
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		addKeyListener(mouseHandler);
		addMouseWheelListener(mouseHandler);
		addWindowListener(mouseHandler);
		
		this.setTransferHandler(new CageTransferHandler(this));
		
		// Input methods are enabled so that composed text arrives through inputMethodListener,
		// with getInputMethodRequests answering the input method's queries.
		enableInputMethods(true);
		addInputMethodListener(inputMethodListener);
	}
	
	public String toString() {
		return "MouseCageWindow";
	}
	
	private InputMethodListener inputMethodListener = new InputMethodListener() {
		public void caretPositionChanged(InputMethodEvent event) {
			System.out.println(event);
		}

		public void inputMethodTextChanged(InputMethodEvent event) {
			// Committed text is sent as final, otherwise the composed text so far
			if (event.getCommittedCharacterCount() > 0) {
				StringBuilder builder = new StringBuilder();

				// For a commit of 2 characters, the loop appends first() and one next() result.
				// The extra next() after the last append is read but never used.
				int charCount = event.getCommittedCharacterCount();
				char c = event.getText().first();
				while (charCount-- > 0) {
					builder.append(c);
					c = event.getText().next();
				}

				String text = builder.toString();

				if (listener != null)
					listener.sendText(text, true);
			} else {
				StringBuilder builder = new StringBuilder();

				// Uncommitted text is read up to CharacterIterator.DONE and sent with replaceAny
				// false. A cancelled composition has no text and sends an empty one.
				char c = event.getText() == null ? CharacterIterator.DONE : event.getText().first();
				while (c != CharacterIterator.DONE) {
					builder.append(c);
					c = event.getText().next();
				}

				String text = builder.toString();
				if (listener != null)
					listener.sendText(text, false);
			}
		}

	};
		
    /**
     * Tells input methods that the text sits at the window center with zero size. It also reports
     * no committed or selected text and an insert offset of 0.
     */
    @Override
    public InputMethodRequests getInputMethodRequests() {
    	return new InputMethodRequests() {
    		public Rectangle getTextLocation(TextHitInfo offset) {
    			return new Rectangle(center().x, center().y, 0, 0);
    		}

    		public TextHitInfo getLocationOffset(int x, int y) {
    			return TextHitInfo.afterOffset(0);
    		}

    		public int getInsertPositionOffset() {
    			return 0;
    		}

    		public AttributedCharacterIterator getCommittedText(
    				int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
    			return null;
    		}

    		public int getCommittedTextLength() {
    			return 0;
    		}

    		public AttributedCharacterIterator cancelLatestCommittedText(
    				AttributedCharacterIterator.Attribute[] attributes) {
    			return null;
    		}

    		public AttributedCharacterIterator getSelectedText(
    				AttributedCharacterIterator.Attribute[] attributes) {
    			return null;
    		}
    	};
    }
	
	/**
	 * The private constructor points window at the enclosing instance, so window.x and a bare x
	 * name the same field.
	 */
	final class CageEventHandler extends EventAdapter {

		private MouseCageWindow window;
		
		private CageEventHandler() {
			super();
			window = MouseCageWindow.this;
		}
		
		@Override
		
		public void windowDeactivated(WindowEvent e) {
			// Deactivation is reported whether or not the window is active.
			if (window.listener != null) {
				window.listener.onDeactivated();
			}
		}
				
		@Override
		
		public void mousePressed(MouseEvent e) {
			if (!window.active || window.listener == null) {
				return;
			}
			
			// BUTTON2 and BUTTON3 send nothing on press. They start a 500 delay task that, if it
			// runs before the release, sends a full press and release of button 5 or 6 and clears
			// itself. A press while a task is still pending starts no second one.
			if (e.getButton() == MouseEvent.BUTTON2) {
				// Middle mouse button held down: sends button 5 instead
				if (middleHoldTask == null) {
					middleHoldTask = new DelayedTask(500, new Runnable() {
						@Override
						public void run() {
							middleHoldTask = null;

							listener.sendMouseButton(cursorX, cursorY, 5, true);
							listener.sendMouseButton(cursorX, cursorY, 5, false);
						}							
					});
					DesktopUtil.scheduleTask(middleHoldTask);
				}
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				// Right mouse button held down: sends button 6 instead
				if (rightHoldTask == null) {
					rightHoldTask = new DelayedTask(500, new Runnable() {
						@Override
						public void run() {
							rightHoldTask = null;

							listener.sendMouseButton(cursorX, cursorY, 6, true);
							listener.sendMouseButton(cursorX, cursorY, 6, false);
						}							
					});
					DesktopUtil.scheduleTask(rightHoldTask);
				}
			} else {
				// Other buttons are forwarded as a press straight away, at the remote cursor
				// position.
				if (listener != null) {
					listener.sendMouseButton(window.cursorX, window.cursorY, e.getButton(), true);
				}
			}
		}

		@Override
		
		public void mouseReleased(MouseEvent e) {
			if (!window.active || window.listener == null) {
				return;
			}
			// If no hold task is pending, because it already ran or the press was never handled,
			// nothing more is sent. Otherwise the task is cancelled and the release becomes a
			// normal click: a press here, then the release below.
			if (e.getButton() == MouseEvent.BUTTON2) {
				if (middleHoldTask == null) {
					return;
				}
				middleHoldTask.cancel();
				middleHoldTask = null;
				
				// Note: Only "press" here, release will always be sent after this
				listener.sendMouseButton(cursorX, cursorY, e.getButton(), true);
			}
			else if (e.getButton() == MouseEvent.BUTTON3) {
				if (rightHoldTask == null) {
					return;
				}
				rightHoldTask.cancel();
				rightHoldTask = null;

				// Note: Only "press" here, release will always be sent after this
				listener.sendMouseButton(cursorX, cursorY, e.getButton(), true);
			}
			// Buttons other than 2 and 3 get only this release, matching the press sent in
			// mousePressed.
			listener.sendMouseButton(cursorX, cursorY, e.getButton(), false);
		}

		@Override
		
		public void mouseDragged(MouseEvent e) {
			moveFromEvent(e);
		}

		@Override
		
		public void mouseMoved(MouseEvent e) {
			moveFromEvent(e);
		}

		/**
		 * The offset is the event's screen position (window origin plus event point) minus the
		 * center. With the window at (0,0) and the center at (960,540), an event at (970,535)
		 * gives dx 10 and dy -5. The pointer is then warped back to the center so the next event
		 * measures a fresh offset, and an event exactly at the center sends nothing.
		 */
		private void moveFromEvent(MouseEvent e) {
			moveCount++;

			int dx = (int)(window.getBounds().getX() + e.getX() - center().getX());
			int dy = (int)(window.getBounds().getY() + e.getY() - center().getY());

			if (dx != 0 || dy != 0) {
				if (active) {
					if (listener != null) {
						Point p = listener.moveCursor(cursorX, cursorY, dx, dy);
						// A null result from moveCursor leaves the remote cursor where it was.
						if (p != null) {
							cursorX = p.x;
							cursorY = p.y;
						}
					}
				}
				if (window.isVisible()) {
					try {
						DesktopUtil.warpPointer(center());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// Input is only forwarded after more moves than the switch delay
			if (!active) {
				if (moveCount > switchDelay) {
					active = true;
				}
			}
		}

		@Override
		
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (listener != null) {
				// AWT reports positive rotation for scrolling toward the user, so the sign is
				// flipped. The wheel is not gated on active.
				listener.sendWheel(cursorX, cursorY, -e.getWheelRotation());
			}
		}
		
		@Override
		
		public void keyTyped(KeyEvent e) {
			// Printable characters typed without Ctrl, Meta or AltGr go out here as a press and a
			// release under the last pressed key's code and location. For the same reason,
			// handleKey forwards a press only when the character is not printable or one of these
			// modifiers is held.
			if (listener != null && DesktopUtil.isPrintable(e.getKeyChar()) && (e.getModifiers() & (KeyEvent.CTRL_MASK | KeyEvent.META_MASK | KeyEvent.ALT_GRAPH_MASK)) <= 0) {
				listener.sendKeyPress(lastKeyCode, lastKeyLocation, e.getKeyChar());
				listener.sendKeyRelease(lastKeyCode, lastKeyLocation);
			}
		}
		@Override
		
		public void keyPressed(KeyEvent e) {
			handleKey(e, true);
		}

		private void handleKey(KeyEvent e, boolean down) {
			// A key event with code 0 takes the pending code, and every event clears the pending
			// code afterwards.
			if (pendingKeyCode > 0 && e.getKeyCode() == 0) {
				e.setKeyCode(pendingKeyCode);
			}
			pendingKeyCode = -1;
			if (down) {
				heldKeys.add(e.getKeyCode());
			} else {
				heldKeys.remove(e.getKeyCode());
			}
			if (down) {
				lastKeyCode = e.getKeyCode();
				lastKeyLocation = e.getKeyLocation();
			}
			// remove returns true only for a key whose press was sent, so each such release is
			// sent exactly once, even after the modifier that qualified it is gone.
			boolean pressSent = !down && sentKeys.remove(e.getKeyCode());
			// Presses and releases of printable keys typed without modifiers are not sent here,
			// because keyTyped already sends both.
			if (listener != null && (pressSent || !DesktopUtil.isPrintable(e.getKeyChar()) || (e.getModifiers() & (KeyEvent.CTRL_MASK | KeyEvent.META_MASK | KeyEvent.ALT_GRAPH_MASK)) > 0)) {
				if (down) {
					sentKeys.add(e.getKeyCode());
					listener.sendKeyPress(e.getKeyCode(), e.getKeyLocation(), e.getKeyChar());
				} else {
					listener.sendKeyRelease(e.getKeyCode(), e.getKeyLocation());
				}
			}
		}

		@Override
		
		public void keyReleased(KeyEvent e) {
			handleKey(e, false);
		}
	}
	
	/**
	 * Callbacks that carry captured input out of the window. moveCursor returns the new remote
	 * cursor position, or null to keep the old one, and the text and drop methods receive already
	 * decoded content.
	 */
	public static interface CageListener {
		public Point moveCursor(int cursorX, int cursorY, int dx, int dy);
		public void sendMouseButton(int cursorX, int cursorY, int button, boolean down);
		public void sendKeyPress(int keyCode, int location, char c);
		public void sendKeyRelease(int keyCode, int keyLocation);
		public void sendText(String text, boolean replaceAny);
		public void sendWheel(int cursorX, int cursorY, int clicks);
		public void onDeactivated();
		public void dropFiles(List<File> files);
		public void pasteText(String string);
	}
}
