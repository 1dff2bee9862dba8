/*
 * Lets a subclass override only the callbacks it needs. MouseAdapter already has empty mouse
 * methods, and this class adds empty bodies for every KeyListener and WindowListener method. Being
 * abstract, it must be subclassed.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Mouse, key and window listener with empty bodies.
 */
public abstract class EventAdapter extends MouseAdapter implements KeyListener, WindowListener {
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
}
