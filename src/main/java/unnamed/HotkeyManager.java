/*
 * Maps key and modifier pairs to actions and runs the matching actions when a native key is
 * released. Key presses and typed events are ignored, so an action fires once per release.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;

public final class HotkeyManager {

    public static final class Hotkey {
        int keyCode;
        int modifiers;

        public Hotkey(int keyCode, int modifiers) {
            this.keyCode = keyCode;
            this.modifiers = modifiers;
        }

        @Override
        public int hashCode() {
            // Sum-based hash: pairs such as (3,1) and (1,3) share a hash, which is allowed because
            // equals compares both fields.
            return keyCode + modifiers;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || ! (obj instanceof Hotkey)) return false;
            return ((Hotkey) obj).keyCode == keyCode && ((Hotkey) obj).modifiers == modifiers;
        }
    }

    public boolean enabled = false;

    public interface HotkeyAction {
        void onHotkey();
    }

    public static HotkeyManager instance;

    public Map<Hotkey, HotkeyAction> actions = new HashMap<>();

    public NativeKeyListener keyListener = new NativeKeyListener() {

        @Override
        public void nativeKeyPressed(NativeKeyEvent e) {

        }

        @Override
        public void nativeKeyReleased(NativeKeyEvent e) {

            // Every entry is scanned instead of looked up, and each matching action runs on the
            // thread delivering the key event.
            for (Hotkey k : actions.keySet()) {
                // The full modifier mask must match exactly, so holding an extra modifier prevents
                // a match.
                boolean match = e.getKeyCode() == k.keyCode &&
                        e.getModifiers() == k.modifiers;

                if (match) {
                    actions.get(k).onHotkey();
                }
            }
        }

        @Override
        public void nativeKeyTyped(NativeKeyEvent e) {

        }
    };


}
