/*
 * Checks on macOS and Linux that the adb binary can start, and tries to mark it executable when
 * launching fails with a permission error. It also ends the process when another instance is
 * already running. verifyAdb runs "adb version" and prints the first line of its error output. The
 * hasNext call waits until that stream yields a line or ends.
 */
package unnamed;

import java.io.File;
import java.util.Scanner;

public class AdbUtils {

    public static void verifyAdb(String adbPath) {
        if (OsUtils.isMac() || OsUtils.isLinux()) {
            try {
                Process p = Runtime.getRuntime().exec(new String[] { adbPath, "version" });
                Scanner s = new Scanner(p.getErrorStream());
                s.useDelimiter("\n");
                if (s.hasNext()) {
                    System.out.println("Error starting ADB: " + s.next());
                }

                s.close();
            } catch (Exception e) {
                // Only a permission failure leads to setExecutable; any other launch error is
                // dropped without output.
                if (e.getMessage().contains("Permission denied")) {
                    boolean success = makeExecutable(adbPath);
                    if (! success) {
                        Logger2.info(AdbUtils.class, "Could not make adb executable: " + e);
                    }
                }
            }
        }
    }

    private static boolean makeExecutable(String adbPath) {
        try {
            // setExecutable returns false when the permission cannot be changed, and a thrown
            // exception is logged by the catch below.
            return new File(adbPath).setExecutable(true);
        } catch (Exception ex) {
            Logger2.info(AdbUtils.class, "Could not make adb executable: " + ex);
        }

        return false;
    }

    public static void exitIfRunning() {
        if (SingleInstance.isAlreadyRunning()) {
            Logger2.info(AdbUtils.class, "Already running");
            System.exit(0);
        }
    }
}
