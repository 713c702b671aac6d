package com.dallatia.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small replacement for the outside logging library: i() writes to android.util.Log and appends
 * a time-stamped line to rsxlog.txt in the temporary directory (the app's cache directory on
 * Android); close() closes that file.
 */
public class RSXLog {

	private static FileWriter writer = null;

	public static synchronized void i(String tag, String msg) {
		Log.i(tag, msg);
		try {
			if (writer == null) {
				writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "rsxlog.txt"), true);
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			writer.write(time + " I/" + tag + ": " + msg + "\n");
			writer.flush();
		} catch (IOException e) {
			Log.e("RSXLog", "log file", e);
		}
	}

	public static synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
			writer = null;
		}
	}
}
