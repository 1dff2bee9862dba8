/*
 * Starts the program: main reads the --quiet flag, calls AdbUtils.exitIfRunning, creates the data
 * folder, points the log into it, and passes the adb path under the platform folder to
 * AdbUtils.verifyAdb. It then builds the tray and a DeviceHub around an AdbClient for that path.
 * The hub is given a connection notifier and is registered with the screen watcher and text sync,
 * and its connector is started last. Static fields hold the single Main and the tray, and the
 * tray's settings item reaches the hub through getInstance.
 */
package com.floriandraschbacher.deskdockserver;

import java.io.File;

import javax.swing.JOptionPane;

import unnamed.AdbClient;
import unnamed.AdbUtils;
import unnamed.AppUtils;
import unnamed.DeviceHub;
import unnamed.Logger2;
import unnamed.OsUtils;
import unnamed.ScreenWatcher;
import unnamed.Settings;
import unnamed.TextSync;
import unnamed.Tray;

/**
 * Starts the program: the tray, the device hub and its watchers.
 */
public final class Main {
	private static Main instance;
	private static Tray tray;
	private static boolean quietMode = false;

	public DeviceHub hub;

	public static void main(String[] args) {
		for (String arg : args) {
			if ("--quiet".equals(arg)) quietMode = true;
		}
		AdbUtils.exitIfRunning();
		Settings settings = Settings.getInstance();
		File dataFolder = new File(settings.getString("PREF_KEY_DATA_PATH"));
		// Created before the log file is set, since log.txt lives in this folder.
		dataFolder.mkdirs();
		Logger2.setLogFile(new File(dataFolder, "log.txt").getPath());
		Logger2.info(Main.class, "Starting " + AppUtils.getTitle() + (quietMode ? " in quiet mode" : ""));

		String adbPath = new File(OsUtils.getPlatformDir(), "adb").getPath();
		AdbUtils.verifyAdb(adbPath);
		tray = new Tray();

		instance = new Main();
		DeviceHub hub = new DeviceHub(new AdbClient(adbPath));
		instance.hub = hub;
		hub.listener = new DeviceHub.ConnectionNotifier();
		ScreenWatcher.getInstance().addListener(hub);
		TextSync.start(hub);
		hub.connector.start();
		AppUtils.checkForUpdates(new AppUtils.UpdateListener());
	}

	public static Main getInstance() {
		return instance;
	}

	/**
	 * Gives the pointer back to the PC.
	 */
	public void prepareForUpdate() {
		hub.inputHandler.release();
		hub.screen.currentScreen = null;
		hub.screen.allowOutside = true;
	}

	public static void showUpdateNotice(String announcement) {
		JOptionPane.showMessageDialog(null, announcement, AppUtils.getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	public static Tray getTray() {
		return tray;
	}

	public static boolean isQuietMode() {
		return quietMode;
	}
}
