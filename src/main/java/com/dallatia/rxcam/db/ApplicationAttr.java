package com.dallatia.rxcam.db;

/**
 * Where the program keeps its files. Each directory ends with a separator, so callers append a
 * file name; null until AppUtil.initProgramName / initDBPath set it.
 */
public class ApplicationAttr {

	public static String SnapshotImageDir = null;
	public static String RecordVideoDir = null;
	public static String CrashLogSaveDir = null;
	public static String Eyehomedbdir = null;

	public static String getSnapshotImageDir() {
		return SnapshotImageDir;
	}

	public static String getRecordVideoDir() {
		return RecordVideoDir;
	}

	public static String getCrashLogSaveDir() {
		return CrashLogSaveDir;
	}

	public static String getEyehomedbdir() {
		return Eyehomedbdir;
	}
}
