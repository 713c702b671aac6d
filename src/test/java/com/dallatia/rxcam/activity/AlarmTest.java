/*
 * Tests how an alarm pushed for a logged-in device reaches the user. setUp starts the program up
 * to its main screen, starts the push receiver service by hand and logs in one device; each test
 * then pushes through AlarmPushSource and idles the main looper. The tests check the snack bar on
 * whichever activity is in front, what tapping it opens, and the notification whose intent reopens
 * the main screen on the alarm's live video. tearDown undoes the start in reverse order, including
 * static state that would otherwise carry into the next test.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.SimTestSupport.device;
import static com.dallatia.rxcam.SimTestSupport.login;
import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static com.dallatia.rxcam.StartProgram.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.SnackBar;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.service.AlarmPushSource;
import com.dallatia.rxcam.service.PNotificationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Alarms pushed by a device, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The notification test replaces it with the activity it builds, so tearDown destroys
	 * whichever screen is current.
	 */
	private ActivityController<MainActivity> controller;
	private ServiceController<PNotificationService> service;

	@Before
	public void setUp() {
		controller = StartProgram.startMain();
		// the start asked for the push receiver (AppUtil.init); Robolectric runs no service by itself
		Intent started;
		// Takes started services off the application's queue until the push receiver's intent
		// comes up; any service started before it is dropped.
		while (!PNotificationService.class.getName()
				.equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
		}
		// Flags 0 and start id 1 are what Android passes on a first start; without this service no
		// push would reach the program.
		service = Robolectric.buildService(PNotificationService.class, started).create().startCommand(0, 1);
		// DVR4 of the recorder stand-in, logged in as the start logs in the stored devices
		login(device(1, "127.0.0.1", 9001, "admin", "admin"));
	}

	@After
	public void tearDown() {
		service.destroy();
		// Drops anything still queued with what 2000 on the static handler; the handler outlives
		// the activity, so such a message would otherwise run in the next test.
		MainActivity.mHandler.removeMessages(2000);
		controller.pause().stop().destroy();
		// The list is static and shared by the whole process, and the notification test reads its
		// index 0, which must be that test's own alarm.
		PNotificationService.mNotificationInfoList.clear();
		StartProgram.shutDown();
	}

	/**
	 * The first child of the bar's content is the view that carries the text, and the first test
	 * taps it.
	 */
	private static TextView barText(SnackBar bar) {
		return (TextView) ((ViewGroup) bar.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The activity the bar shows on. */
	private static Context owner(SnackBar bar) {
		Context c = bar.getContext();
		// Walks the wrapper chain down to the activity, because the bar's own context can be a
		// wrapper around it.
		while (!(c instanceof android.app.Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	/** The live windows of the screen showing a picture. */
	private static List<VideoViewer> playing(View root) {
		List<VideoViewer> out = new ArrayList<>();
		// A VideoViewer counts only while its GL view is shown, and its children are not searched.
		if (root instanceof VideoViewer) {
			if (((VideoViewer) root).getGLView().isShown()) {
				out.add((VideoViewer) root);
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(playing(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	private String liveMessage() {
		return ((TextView) controller.get().findViewById(R.id.liveplay_msg_textview)).getText().toString();
	}

	@Test
	public void alarmBarOnTheMainScreenOpensTheLiveVideoOfTheChannel() {
		MainActivity main = controller.get();
		// Nothing plays before the alarm, so the two windows checked later come from the tap.
		assertTrue(playing(main.getWindow().getDecorView()).isEmpty());
		// a mask push for the second and third channels
		AlarmPushSource.push("dev1", "6", 4, "Motion", "Motion detected", Intents.PUSH_TYPE_BD);
		idle();

		SnackBar bar = AppBaseActivity.mSnackBar;
		assertTrue(bar.isShowing());
		assertSame(main, owner(bar));
		String channel = app.getString(R.string.channel);
		assertEquals("dev1  " + channel + " 02, " + channel + " 03\nMotion detected",
				barText(bar).getText().toString());

		// The tap closes the bar and starts the live video of the alarm's channels; playback
		// starts asynchronously, hence the waitFor.
		barText(bar).performClick();
		assertFalse(bar.isShowing());
		waitFor(() -> playing(main.getWindow().getDecorView()).size() == 2);
		// The message names the first of the alarm's channels.
		assertEquals("dev1-" + channel + " 02", liveMessage());
	}

	@Test
	public void alarmBarShowsOnAScreenOpenedOverTheMainScreen() {
		MainActivity main = controller.get();
		// The Devices row and then the head's next button start DeviceAddActivity; pausing and
		// stopping main mirrors the new screen covering it.
		StartProgram.menuRow(main, "Devices").performClick();
		idle();
		main.findViewById(R.id.next_img).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		controller.pause().stop();
		ActivityController<DeviceAddActivity> sub = Robolectric.buildActivity(DeviceAddActivity.class, add).setup();

		AlarmPushSource.push("dev1", "0", 4, "Alarm", "Input 1", Intents.PUSH_TYPE_TK);
		idle();
		assertTrue(AppBaseActivity.mSnackBar.isShowing());
		// The bar belongs to the screen in front, not to the stopped main screen.
		assertSame(sub.get(), owner(AppBaseActivity.mSnackBar));
		assertEquals("dev1  " + app.getString(R.string.channel) + " 01\nInput 1",
				barText(AppBaseActivity.mSnackBar).getText().toString());

		sub.pause().stop().destroy();
		// Brings main back to resumed, so tearDown's pause, stop and destroy run from the state
		// they expect.
		controller.restart().resume();
	}

	@Test
	public void notificationTappedAfterTheMainScreenClosedOpensItOnTheAlarmVideo() {
		// the main screen is gone while the program and its push receiver still run
		controller.pause().stop().destroy();
		AlarmPushSource.push("dev1", "1", 4, "Motion", "Motion detected", Intents.PUSH_TYPE_TK);
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm index serves as the notification id, with the device name as its tag.
		int index = PNotificationService.mNotificationInfoList.get(0).alarmIndex;
		// The intent saved in the notification's pending intent, as a tap would deliver it.
		Intent open = shadowOf(shadowOf(nm).getNotification("dev1", index).contentIntent).getSavedIntent();

		// The new activity takes the controller's place, so tearDown destroys it.
		controller = Robolectric.buildActivity(MainActivity.class, open).setup();
		waitFor(() -> playing(controller.get().getWindow().getDecorView()).size() == 1);
		assertEquals("dev1-" + app.getString(R.string.channel) + " 02", liveMessage());
		// Opening the alarm removes its notification.
		assertNull(shadowOf(nm).getNotification("dev1", index));
	}
}
