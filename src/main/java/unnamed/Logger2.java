package unnamed;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger2 {

	private static int debugLevel = 1;
	private static int infoLevel = 2;

	private static String logFile = null;
	
	public static void setLogFile(String path) {
		logFile = path;
	}
	
	public static void info(Object source, String message) {
		log(source, infoLevel, message);
	}
	
	public static void debug(Object source, String message) {
		log(source, debugLevel, message);
	}

	/**
	 * Prints a message to the console, prefixed with the current timestamp,
	 * and appends it to the log file if one is set.
	 * @param source The object logging the message
	 * @param level The level of the message; only levels from infoLevel up are logged
	 * @param message The message
	 */
	private static void log(Object source, int level, String message) {
        // Debug messages (level 1) are dropped; only info (level 2) and above pass.
        if (level < infoLevel) return;

		// A formatter is created per call because SimpleDateFormat must not be shared across
		// threads.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		Date date = new Date();
		String msg = f.format(date) + "   " + source + ": " + message;
		
		System.out.println(msg);
		
		if (logFile != null) {
		    try {
		        // Opened in append mode and closed after each line, so each message is flushed to
		        // the file at once.
		        PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
		        pw.println(msg);
		        pw.close();
            } catch (IOException e) {
		        e.printStackTrace();
            }
        }
	}
}
