/*
 * Puts an icon with a Settings item and a Quit item in the system tray; Settings opens a
 * SettingsDialog on the hub from Main.getInstance(). If the tray is unsupported or adding the icon
 * fails, icon stays null and each later method returns early, so callers need no checks;
 * showMessage still logs in that case.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.floriandraschbacher.deskdockserver.Main;

/**
 * The tray icon with its menu, state and messages.
 */
public final class Tray {
	private TrayIcon icon;

	public Tray() {
		if (!SystemTray.isSupported()) {
			Logger2.info(this, "System tray is not supported");
			return;
		}
		PopupMenu menu = new PopupMenu();
		MenuItem settings = new MenuItem(Strings.getString("TRAY_SETTINGS"));
		settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new SettingsDialog(Main.getInstance().hub).setVisible(true);
			}
		});
		menu.add(settings);
		MenuItem quit = new MenuItem(Strings.getString("TRAY_QUIT"));
		quit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SingleInstance.releaseLock();
				System.exit(0);
			}
		});
		menu.add(quit);
		icon = new TrayIcon(loadIcon(false), AppUtils.getTitle(), menu);
		icon.setImageAutoSize(true);
		try {
			SystemTray.getSystemTray().add(icon);
		} catch (AWTException e) {
			Logger2.info(this, "Could not add the tray icon: " + e);
			icon = null;
		}
	}

	private static Image loadIcon(boolean connected) {
		// The name is built from both flags: connected in dark mode gives tray_connected_dark.png,
		// and disconnected in light mode gives tray.png.
		return Resources.loadImage((connected ? "tray_connected" : "tray") + (OsUtils.isDarkMode() ? "_dark" : "") + ".png");
	}

	public void setState(int connectedCount) {
		if (icon == null) return;
		icon.setToolTip(AppUtils.getTitle() + ": " + connectedCount + Strings.getString("TRAY_CONNECTED_COUNT"));
		// Any nonzero count shows the connected image, and zero shows the plain one.
		setConnected(connectedCount != 0);
	}

	public void setConnected(boolean connected) {
		if (icon != null) icon.setImage(loadIcon(connected));
	}

	public void showMessage(String title, String text) {
		Logger2.info(this, title + ": " + text);
		if (icon != null) icon.displayMessage(title, text, TrayIcon.MessageType.INFO);
	}

	public void setProgress(int step) {
		if (icon == null) return;
		// Only step 1 gets the starting-adb text; every other step shows the waiting text.
		icon.setToolTip(AppUtils.getTitle() + ": " + Strings.getString(step == 1 ? "TRAY_STARTING_ADB" : "TRAY_WAITING"));
	}
}
