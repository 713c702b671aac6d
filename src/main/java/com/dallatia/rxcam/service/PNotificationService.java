/*
 * Subscribes to AlarmPushSource in onCreate and unsubscribes in onDestroy. onAlarm may arrive on
 * any thread, so it posts to a main-looper handler. showAlarm then numbers the alarm, appends it
 * to both static lists, posts the notification and sends the two local broadcasts, in that order.
 * The lists and the counter are static, so they outlive any one service instance.
 */
package com.dallatia.rxcam.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.NotificationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the devices' alarm pushes while it runs. Each alarm is added to mAlarmInfoList, shown
 * as a system notification (tag = device name, id = alarm index, kept in mNotificationInfoList)
 * that opens MainActivity on the alarm's live video, and announced by the local broadcasts
 * SHOW_ALARM_DIALOG (extra "alarmInfo") and REFRESH_ALARM_MSG. The lists change only on the main
 * thread.
 */
public class PNotificationService extends Service implements AlarmPushSource.Listener {

	/**
	 * The list is public and synchronized so code on other threads can read it while the main
	 * thread appends. Nothing here removes entries.
	 */
	public static List<AlarmInfo> mAlarmInfoList = Collections.synchronizedList(new ArrayList<AlarmInfo>());
	public static List<NotificationInfo> mNotificationInfoList = Collections
			.synchronizedList(new ArrayList<NotificationInfo>());

	private static final String CHANNEL_ID = "alarm";
	/**
	 * One numbering serves as the notification id, the PendingIntent request code and the
	 * alarmindex extra. Only showAlarm changes it, on the main thread, and the first alarm gets 1.
	 */
	private static int alarmIndex = 0;
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
		AlarmPushSource.subscribe(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The intent
		// itself carries nothing used here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AlarmPushSource.unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

	@Override
	public void onAlarm(final String deviceName, final String channel, final int alarmType, final String title,
			final String msg, final int pushType) {
		// Hops to the main thread so the list appends and the counter increment never race.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showAlarm(deviceName, channel, alarmType, title, msg, pushType);
			}
		});
	}

	private void showAlarm(String deviceName, String channel, int alarmType, String title, String msg, int pushType) {
		int index = ++alarmIndex;
		long time = System.currentTimeMillis();
		AlarmInfo alarmInfo = new AlarmInfo(deviceName, title, channel, msg, true, time, alarmType, true, pushType);
		mAlarmInfoList.add(alarmInfo);

		NotificationInfo notificationInfo = new NotificationInfo();
		notificationInfo.deviceName = deviceName;
		notificationInfo.channel = channel;
		notificationInfo.alarmIndex = index;
		mNotificationInfoList.add(notificationInfo);

		// the extras MainActivity.onResume and LiveActivity.playVideoByNotification read
		Intent open = new Intent();
		open.setComponent(new ComponentName(this, "com.dallatia.rxcam.activity.MainActivity"));
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("push", true);
		open.putExtra("isPlayLive", true);
		open.putExtra("devicename", deviceName);
		open.putExtra("channel", channel);
		open.putExtra("pushType", pushType);
		open.putExtra("alarmindex", index);
		open.putExtra("title_str", title);
		open.putExtra("msg_str", msg);
		// Using index as the request code gives each alarm its own PendingIntent. Tapping an older
		// notification therefore opens its own device and channel, not the newest one's.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, index, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notifyMng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on. Creating an existing id again does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			notifyMng.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_HIGH));
		}
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.menu_alarm)
				.setContentTitle(title)
				.setContentText(msg)
				.setWhen(time)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();
		// Tag plus id identify the notification, so each alarm shows separately even when it comes
		// from the same device. Auto-cancel removes it when tapped.
		notifyMng.notify(deviceName, index, notification);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		Intent show = new Intent(Intents.ACTION_SHOW_ALARM_DIALOG);
		show.putExtra("alarmInfo", alarmInfo);
		// The dialog broadcast carries the alarm itself, while the refresh broadcast that follows
		// carries nothing.
		broadcastManager.sendBroadcast(show);
		broadcastManager.sendBroadcast(new Intent(Intents.ACTION_REFRESH_ALARM_MSG));
	}
}
