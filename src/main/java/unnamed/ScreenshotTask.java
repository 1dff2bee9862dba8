/*
 * Uses the adb client to create a folder on the device, capture the screen there as a PNG named
 * with a timestamp, copy it into the local folder, and then delete the device copy. The steps run
 * in that order, since the capture needs the device folder and the copy needs the captured file.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a screenshot on the device and copies it into a local folder.
 */
public final class ScreenshotTask implements Runnable {
	private AdbClient shell;
	private AdbDevice device;
	private File folder;
	
	public ScreenshotTask(AdbClient shell, AdbDevice device, File folder) {
		this.shell = shell;
		this.device = device;
		this.folder = folder;
	}
	
	public void run() {
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		final String USER_APP_PATH = "/sdcard/DeskDock/";

		// The time part uses dots instead of colons, so the name contains no colon.
		final String filename = "Screenshot " + f.format(new Date() ) + ".png";

		String remotePath = USER_APP_PATH + filename;

		String windowsUserAppPath = USER_APP_PATH;
		
		String windowsFilePath = remotePath;
		
		// On Windows and macOS spaces are escaped with a backslash for the commands below; the
		// file copy is given the unescaped remotePath.
		if (OsUtils.isWindows() || OsUtils.isMac()) {
			windowsUserAppPath = windowsUserAppPath.replace(" ", "\\ ");
			windowsFilePath = windowsFilePath.replace(" ", "\\ ");
		}

		shell.runCommandWithArgs(device, true, false, "mkdir", windowsUserAppPath);
        // The local target folder is created if missing, before the copy writes into it.
        if (! folder.exists()) {
            folder.mkdirs();
        }

		shell.runCommandWithArgs(device, !OsUtils.isLinux(), false,
                "screencap",  "-p", windowsFilePath);

		shell.runFileCommand(device, true, remotePath, folder.getPath());
		shell.runCommandWithArgs(device, false, false, "rm ", windowsFilePath);
	}
}
