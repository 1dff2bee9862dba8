package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jnativehook.GlobalScreen;
import org.jnativehook.NativeHookException;
import org.jnativehook.keyboard.NativeKeyListener;

/**
 * Registers the global native key hook once.
 */
public final class NativeHookManager {
	// Held so that the level set on it stays.
	private static Logger hookLogger;

	public static synchronized void addKeyListener(NativeKeyListener listener) {
		if (hookLogger == null) {
			hookLogger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
			hookLogger.setLevel(Level.WARNING);
			try {
				GlobalScreen.registerNativeHook();
			} catch (NativeHookException | UnsatisfiedLinkError e) {
				Logger2.info(NativeHookManager.class, "Could not register the native hook: " + e);
			}
		}
		GlobalScreen.addNativeKeyListener(listener);
	}
}
