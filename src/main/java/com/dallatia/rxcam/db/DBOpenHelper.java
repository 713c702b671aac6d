package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens eyehome.db in ApplicationAttr's database directory and creates its four tables. The
 * existing SQL inserts by position, so the column order below is fixed:
 * dvr_usr 14 columns (id, devicename, deviceip, deviceport, usrname, usrpwd, chnum, ddnsid,
 * useddnsid, pushid, usedpush, reserve, productid, useproductid), channelinfo 10, images 6,
 * videos 7.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "eyehome.db";
	private static final int DB_VERSION = 1;
	public static final String[] TABLES = { "dvr_usr", "channelinfo", "images", "videos" };

	public DBOpenHelper(Context context) {
		super(context, ApplicationAttr.getEyehomedbdir() + DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists dvr_usr (id integer primary key autoincrement,"
				+ " devicename text, deviceip text, deviceport integer, usrname text, usrpwd text,"
				+ " chnum integer, ddnsid text, useddnsid integer, pushid text, usedpush integer,"
				+ " reserve text, productid text, useproductid integer)");
		db.execSQL("create table if not exists channelinfo (id integer primary key autoincrement,"
				+ " devicename text, chnum integer, chno integer, reserve1 text, reserve2 text,"
				+ " reserve3 text, reserve4 text, reserve5 text, favorite integer)");
		db.execSQL("create table if not exists images (id integer primary key autoincrement,"
				+ " devicename text, channel integer, imagename text, savetime text, deviceid integer)");
		db.execSQL("create table if not exists videos (id integer primary key autoincrement,"
				+ " devicename text, channel integer, videoname text, imagename text, savetime text,"
				+ " deviceid integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
