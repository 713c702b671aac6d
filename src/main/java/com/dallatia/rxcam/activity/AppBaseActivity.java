/*
 * Gives these activities one shared alarm bar. initBroadcastReceiver registers one local receiver
 * per activity. Each SHOW_ALARM_DIALOG broadcast with an AlarmInfo under "alarmInfo" replaces the
 * bar held in the static mSnackBar, but only while the activity is started. Because mSnackBar is
 * shared by every activity, mOwnSnackBar remembers the bar this activity made, and onDestroy
 * dismisses only that one and unregisters the receiver.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.SnackBar;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.viewdata.AlarmInfo;

/**
 * Base of the program's activities besides MainActivity: the application that keeps the activity
 * list, the screen's head bar, and the alarm bar that a pushed alarm shows on any screen.
 */
public class AppBaseActivity extends FragmentActivity {

	/**
	 * Shared by every instance: the newest alarm bar, whichever activity made it.
	 */
	public static SnackBar mSnackBar;

	protected CrashApplication application;
	protected HeadLayout mHead;
	private BroadcastReceiver mAlarmReceiver;
	/**
	 * True from onStart to onStop; broadcasts that arrive while stopped are dropped, not kept for
	 * later.
	 */
	private boolean isOnStart = false;
	private SnackBar mOwnSnackBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CrashApplication) getApplication();
	}

	/**
	 * Registers the alarm receiver once; subclasses call it on every resume.
	 */
	protected void initBroadcastReceiver() {
		if (mAlarmReceiver != null) {
			return;
		}
		mAlarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showAlarm(intent);
			}
		};
		IntentFilter filter = new IntentFilter("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
		LocalBroadcastManager.getInstance(this).registerReceiver(mAlarmReceiver, filter);
	}

	private void showAlarm(Intent intent) {
		if (!isOnStart || intent.getExtras() == null) {
			return;
		}
		AlarmInfo alarmInfo = (AlarmInfo) intent.getExtras().getSerializable("alarmInfo");
		// A new alarm replaces a bar that is still showing, even one another activity made.
		if (mSnackBar != null && mSnackBar.isShowing()) {
			mSnackBar.dismiss();
		}
		mSnackBar = new SnackBar(this, alarmInfo);
		mOwnSnackBar = mSnackBar;
		mSnackBar.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isOnStart = true;
	}

	@Override
	protected void onStop() {
		isOnStart = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mAlarmReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
		// A bar that a later alarm in another activity has replaced is left alone here.
		if (mSnackBar != null && mSnackBar == mOwnSnackBar) {
			mSnackBar.dismiss();
			mSnackBar = null;
		}
		super.onDestroy();
	}
}
