package com.dallatia.rxcam.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;

/**
 * Writes crash reports to crash.log in ApplicationAttr's crash directory: uncaught exceptions
 * (then handed on to the previous handler) and the markers and native crash codes that callers
 * pass to saveCrashInfo2File.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private CrashHandler() {
	}

	public void init() {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		saveCrashInfo2File(thread.getName() + "\n" + writer);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Appends the text with a time stamp; returns the file's path, or null when the crash
	 * directory is not known yet or the file can't be written.
	 */
	public static synchronized String saveCrashInfo2File(String info) {
		String dir = ApplicationAttr.getCrashLogSaveDir();
		if (dir == null) {
			Log.e(TAG, info);
			return null;
		}
		String path = dir + "crash.log";
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter out = new FileWriter(path, true)) {
			out.write(time + " " + info + "\n");
			return path;
		} catch (Exception e) {
			Log.e(TAG, "saveCrashInfo2File", e);
			return null;
		}
	}
}
