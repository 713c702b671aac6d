/*
 * Checks that AppUtil.init starts PNotificationService and what one pushed alarm produces once the
 * service runs. An alarm pushed through AlarmPushSource must become an entry in the service's
 * static alarm list, a notification that opens MainActivity with the push details, and two local
 * broadcasts. The static lists mAlarmInfoList and mNotificationInfoList outlive the service, so
 * tearDown clears them and destroys any service still held. After the service is destroyed, a
 * second push must return 0.
 */
package com.dallatia.rxcam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PNotificationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PNotificationService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		PNotificationService.mAlarmInfoList.clear();
		PNotificationService.mNotificationInfoList.clear();
	}

	@Test
	public void initStartsTheServiceThatTurnsAPushedAlarmIntoListEntryNotificationAndBroadcasts() {
		AppUtil.init(app);
		// AppUtil.init only asks for the service; Robolectric records the intent without creating
		// it, so the test builds the service from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PNotificationService.class.getName(), started.getComponent().getClassName());

		final List<Intent> received = new ArrayList<>();
		IntentFilter filter = new IntentFilter(Intents.ACTION_SHOW_ALARM_DIALOG);
		filter.addAction(Intents.ACTION_REFRESH_ALARM_MSG);
		// Registered before the push so that both broadcasts are captured, in the order they were
		// sent.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		// The flags 0 and start id 1 run onStartCommand as the system would for a first start.
		service = Robolectric.buildService(PNotificationService.class, started).create().startCommand(0, 1);

		// channels 0 and 2 as a BD push carries them
		assertEquals(1, AlarmPushSource.push("Hall", "5", 4, "Motion", "Hall CH1 motion", Intents.PUSH_TYPE_BD));
		// Drains the main looper so that work the push posted there has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, PNotificationService.mAlarmInfoList.size());
		assertEquals(2, received.size());
		// The dialog broadcast must carry the very list entry, not an equal copy.
		assertSame(PNotificationService.mAlarmInfoList.get(0), received.get(0).getSerializableExtra("alarmInfo"));
		assertEquals(Intents.ACTION_REFRESH_ALARM_MSG, received.get(1).getAction());

		NotificationInfo info = PNotificationService.mNotificationInfoList.get(0);
		assertEquals("5", info.channel);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification("Hall", info.alarmIndex);
		assertNotNull(shown);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("com.dallatia.rxcam.activity.MainActivity", open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("push", false));
		assertEquals("Hall", open.getStringExtra("devicename"));
		assertEquals("5", open.getStringExtra("channel"));
		assertEquals(Intents.PUSH_TYPE_BD, open.getIntExtra("pushType", -1));
		assertEquals(info.alarmIndex, open.getIntExtra("alarmindex", -1));

		service.destroy();
		service = null;
		// With no service running, the same push is refused and returns 0 instead of 1.
		assertEquals(0, AlarmPushSource.push("Hall", "5", 4, "Motion", "again", Intents.PUSH_TYPE_BD));
	}
}
