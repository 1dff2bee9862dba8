/*
 * Gives the running jar's location, the window title and the app type, and checks for updates on a
 * background thread. The checker downloads a text of the form number, colon, announcement. When
 * the number is above 8 it hands the announcement to an UpdateListener, whose default action
 * prepares Main for an update and shows the notice.
 */
package unnamed;

import com.floriandraschbacher.deskdockserver.Main;

import java.io.File;
import java.net.URLDecoder;

public class AppUtils {

    public static File getJarFile() {
        // The location path is URL-encoded, for example spaces as %20. A '+' is kept, not turned
        // into a space by URLDecoder.
        final String path = Main.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // f stays null when decoding throws, and that null is logged and returned to the caller.
        File f = null;
        try {
            f = new File(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (f == null) Logger2.info(AppUtils.class, "Could not get jar file");
        return f;
    }

    public static String getTitle() {
        return Strings.getString("PROGRAM_NAME_KEY") + " 1.0.7";
    }

    public static void checkForUpdates(UpdateListener listener) {
        new UpdateChecker(listener).start();
    }

    static final class UpdateChecker extends Thread {
        private UpdateListener listener;
        public UpdateChecker(UpdateListener listener) {
            this.listener = listener;
        }

        public void run() {
            try {
                String url = "https://updates.example/DeskDock/DeskDockServer_Update.txt";
                String upd = DesktopUtil.fetchText(url);
                String sep = ":";
                // For example "9: New version" gives posSep 1, version 9 and announce "New
                // version". Text with no colon makes indexOf return -1, so substring throws and
                // the empty catch ends the check without a notice.
                int posSep = upd.indexOf(sep);
                int version = Integer.parseInt(upd.substring(0, posSep));
                String announce = upd.substring(posSep + sep.length()).trim();
                // Only a number above 8 triggers the listener; an equal or lower number does
                // nothing.
                if (version > 8) {
                    // onUpdate runs on this checker thread, not on the thread that called
                    // checkForUpdates.
                    listener.onUpdate(announce);
                }
            } catch (Exception e) { }
        }
    }

    /**
     * A subclass can override onUpdate to replace the default prepare-and-notify action.
     */
    public static class UpdateListener {
        public void onUpdate(String announcement) {
            Main.getInstance().prepareForUpdate();
            Main.showUpdateNotice(announcement);
        }
    }

    public static String getAppType() {
        return "server";
    }
}
