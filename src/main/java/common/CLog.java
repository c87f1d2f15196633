/*
 * Appends timestamped, level-tagged lines to the log file and, through log, echoes them to the
 * console. Until setLogFolder runs, file writes are skipped, so log reaches only the console and
 * the other methods write nothing. write is synchronized, so lines from several threads go out one
 * at a time.
 */
package common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the application log file (ElroTro.log) in the log folder.
 */
public class CLog {
	/**
	 * Stays null until setLogFolder; write checks it on every call.
	 */
	private static File logFile;

	public static void setLogFolder(String folder) {
		new File(folder).mkdirs();
		// Creating the folder first lets the first write open the file inside it.
		logFile = new File(folder, "ElroTro.log");
	}

	/** Log to the file and the console */
	public static void log(String msg) {
		System.out.println(msg);
		write("INFO", msg);
	}

	public static void verbose(String msg) {
		write("VERBOSE", msg);
	}

	/** Log to the file only */
	public static void passiveLog(String msg) {
		write("PASSIVE", msg);
	}

	public static void logStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		// Goes through log, so the whole multi-line trace reaches the console and the file as one
		// message.
		log(sw.toString());
	}

	private static synchronized void write(String level, String msg) {
		if (logFile == null)
			return;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Append mode keeps earlier lines; the file is opened and closed again for each line.
		try (FileWriter fw = new FileWriter(logFile, true)) {
			fw.write(time + " " + level + " " + msg + System.lineSeparator());
		} catch (IOException e) {
			System.err.println("Cannot write log: " + e.getMessage());
		}
	}
}
