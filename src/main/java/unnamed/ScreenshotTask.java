/*
 * Builds a timestamped file name, then creates the device folder and the local folder. It captures
 * the screen to the device file, copies that file into the local folder and deletes the device
 * copy, in that order.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a screenshot on the device and copies it into a local folder.
 */
public final class ScreenshotTask implements Runnable {
	private AdbClient adb;
	private AdbDevice device;
	private File folder;
	
	public ScreenshotTask(AdbClient adb, AdbDevice device, File folder) {
		this.adb = adb;
		this.device = device;
		this.folder = folder;
	}
	
	public void run() {
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		final String USER_APP_PATH = "/sdcard/DeskDock/";

		// The name contains spaces, which is why the shell paths below may need escaping.
		final String filename = "Screenshot " + f.format(new Date() ) + ".png";

		String remotePath = USER_APP_PATH + filename;

		String shellAppPath = USER_APP_PATH;
		
		String shellFilePath = remotePath;
		
		// On Windows and macOS each space in the shell paths gets a backslash, while remotePath
		// stays unescaped for the file copy.
		if (OsUtils.isWindows() || OsUtils.isMac()) {
			shellAppPath = shellAppPath.replace(" ", "\\ ");
			shellFilePath = shellFilePath.replace(" ", "\\ ");
		}

		adb.runCommandWithArgs(device, true, false, "mkdir", shellAppPath);
        if (! folder.exists()) {
            folder.mkdirs();
        }

		// Unlike the other calls, the second argument here is true on every system except Linux.
		adb.runCommandWithArgs(device, !OsUtils.isLinux(), false,
                "screencap",  "-p", shellFilePath);

		adb.runFileCommand(device, true, remotePath, folder.getPath());
		adb.runCommandWithArgs(device, false, false, "rm ", shellFilePath);
	}
}
