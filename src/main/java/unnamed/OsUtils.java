/*
 * Identifies the operating system from the lower-cased "os.name" property, which is read once and
 * cached for every check. On macOS it asks the defaults command for the global interface style to
 * detect dark mode. It also resolves a per-platform folder next to the application jar.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * Operating system helpers.
 */
public final class OsUtils {

	private static String OS = null;
	
	private static String getOsName() {
		if (OS == null) OS = System.getProperty("os.name").toLowerCase();
		return OS;
	}
	
    public static boolean isWindows() {
    	return getOsName().startsWith("windows");
    }

    public static boolean isMac() {
        // Either substring counts as macOS.
        return getOsName().contains("mac") || getOsName().contains("darwin");
    }

    public static boolean isLinux() {
        // Matches names such as "linux".
        return getOsName().contains("nux");
    }

    public static boolean isDarkMode() {
        if (! isMac()) {
            return false;
        }

        try {
            // Only standard output is read; any non-empty output counts as dark mode, while empty
            // output or a failed launch gives false.
            Process p = Runtime.getRuntime().exec("defaults read -g AppleInterfaceStyle");
            Scanner s = new Scanner(p.getInputStream());
            s.useDelimiter("\n");
            String str = "";

            if (s.hasNext()) {
                while (s.hasNext()) {
                    str += (str.length() > 0 ? "\n" : "") + s.next();
                }
            }

            s.close();
            if (str.length() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static File getPlatformDir() {
	    File dir;
	    try {
	        String abbr = null;
            // On any other system abbr stays null and the File constructor throws, as it does when
            // the jar file is null; the catch turns both cases into a null result.
            abbr = isWindows() ? "win" : (isMac() ? "mac" : (isLinux() ? "linux" : abbr));
            dir = new File(AppUtils.getJarFile().getParentFile(), abbr);
        } catch (Exception e) {
	        dir = null;
        }

        return dir;
    }

    public static String getLineSeparator() {
        return System.getProperty("line.separator");
    }
}
