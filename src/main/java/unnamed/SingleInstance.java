/*
 * Uses a lock file in the temp directory to mark a running instance. The first check in a process
 * creates the file and has it deleted at exit; a later process that finds the file reports that
 * another instance is running. When single-instance mode is disabled, the file is removed and
 * every check passes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class SingleInstance {

    private static final String lockPath = System.getProperty("java.io.tmpdir")
            + File.separator + "deskdock.lock";
    private static final File lockFile = new File(lockPath);
    private static boolean lockAcquired = false;

    private static boolean tryAcquireLock() throws IOException {
        if (DesktopUtil.isSingleInstanceDisabled()) {
            try {
                lockFile.delete();
            } catch (Exception ex) {

            }
            return true;
        }
        // Later checks in the process that holds the lock pass without touching the file.
        if (lockAcquired) return true;
        if (lockFile.exists()) {
            try {
                // The existing file is deleted even while reporting another instance, so the next
                // launch no longer finds it.
                lockFile.delete();
            } catch (Exception e) {

            }
            return false;
        }

        lockFile.createNewFile();
        // Both the shutdown hook and deleteOnExit remove the file when the process exits normally.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    lockFile.delete();
                } catch (Exception e) { }
            }
        });
        lockFile.deleteOnExit();

        lockAcquired = true;
        return true;
    }
    
    public static boolean isAlreadyRunning() {
        try {
            // An IOException from creating the file is printed and reported as not running.
            return !tryAcquireLock();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static void releaseLock() {
        try {
            lockFile.delete();
        } catch (Exception e) { }           
    }
}
