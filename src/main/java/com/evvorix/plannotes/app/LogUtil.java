/*
 * Appends timestamped lines to one text log file under the app root, and can delete that file; the
 * two static methods share only the path. writeLog opens the file in append mode for each message
 * and closes it again. Any I/O failure is reported to the Android log instead of being thrown.
 */
package com.evvorix.plannotes.app;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LogUtil {
	
	public static final String logFilePath = PlanNotesApp.getRootPath()+"log/log.txt";
	private static final String TAG = "LogUtil";

	private static volatile LogUtil instance = new LogUtil();
	
	// restrict instantiation
	private LogUtil() {}
	
	public static void writeLog(String msg) {
		
		File logFile = new File(logFilePath);
		// createNewFile does not create the log directory. If the directory is missing, both this
		// step and the append fail.
		if (!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.i(TAG, "Error creating file:"+logFilePath);
			}
		}
		//BufferedWriter for performance, true to set append to file flag
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
			buf.append(AppUtils.formatDate(System.currentTimeMillis(),"dd/MM/yyyy HH:mm:ss")+": "+msg);
			buf.newLine();
		} catch (IOException e) {
			Log.i(TAG, "Error appending to file:"+logFilePath);
		}
	}
	
	public static void clearLog() {
		File logFile = new File(logFilePath);
		if (logFile.exists()){
			logFile.delete();
		}
	}
}
