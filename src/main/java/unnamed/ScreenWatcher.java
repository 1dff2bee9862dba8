/*
 * Keeps one watcher that polls screen bounds and resolution every second and notifies registered
 * listeners when either changes. Listeners are also notified when the default attach or align
 * setting changes. On its first call, getInstance creates the watcher, records the starting bounds
 * and dpi, registers it for setting changes and then starts the poll.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

public final class ScreenWatcher implements Settings.SettingsListener {

    @Override
    public void onSettingChanged(String key) {
        if ("PREF_KEY_DEFAULT_ATTACH".equals(key) || "PREF_KEY_DEFAULT_ALIGN".equals(key)) {
            notifyListeners();
        }
    }

    public interface ScreenListener {
        void onScreenChanged();
    }

    public static ScreenWatcher instance;
    public static ScreenWatcher getInstance() {
        if (instance == null) {
            instance = new ScreenWatcher();
            // The starting bounds must be set before the poll task starts, or its first equals
            // call would run on a null screenBounds.
            instance.screenBounds = DesktopUtil.getScreenBounds();
            instance.dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            Settings.getInstance().listeners.add(instance);

            DesktopUtil.startTask(instance.pollTask);
        }
        return instance;
    }

    public List<ScreenWatcher.ScreenListener> listeners = new ArrayList<>();
	Rectangle screenBounds;
	int dpi;

	void notifyListeners() {
        // Runs on the polling thread for screen changes and on the thread reporting the setting
        // change for setting changes.
        for (ScreenWatcher.ScreenListener listener : listeners) {
            listener.onScreenChanged();
        }
	}

	public void addListener(ScreenListener listener) {
		listeners.add(listener);
	}

	public ThreadTask pollTask = new ThreadTask() {
        @Override
        public void execute() {
            while(! isCancelled()) {
                int curDpi = Toolkit.getDefaultToolkit().getScreenResolution();
                Rectangle newBounds = DesktopUtil.getScreenBounds();
                if (! screenBounds.equals(newBounds) || curDpi != dpi) {
                    dpi = curDpi;
                    screenBounds = newBounds;
                    notifyListeners();
                }

                try {
                    // The one-second sleep sets the polling rate; an interrupt is only printed,
                    // and the loop keeps going until the task is cancelled.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
