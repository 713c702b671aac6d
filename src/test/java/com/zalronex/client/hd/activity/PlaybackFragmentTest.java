package com.zalronex.client.hd.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.StartTablet;
import com.dallatia.rxcam.activity.AppBaseActivity;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.zalronex.client.R;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;
import com.zalronex.client.hd.timebar.TimeBarsLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The tablet's Playback screen from MainFragmentActivity's menu, against DVR4 of the recorder
 * stand-in (devices.json: channels 0-2 record on day 1, today, the two days before and day 15 of
 * the previous month; 00:00-05:59:59 normal, 08:00-08:20 motion, 12:00-12:05 alarm, 18:00-23:59:59
 * normal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlaybackFragmentTest {

	private final SCDevice sdk = SCDevice.getInstance();
	private ActivityController<MainFragmentActivity> controller;
	private MainFragmentActivity host;
	private EyeHomeDevice dev;

	@Before
	public void setUp() throws Exception {
		controller = StartTablet.startHost();
		host = controller.get();
		// DVR4 stored and logged in as the program's start does with its stored devices
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		dev = new EyeHomeDevice();
		dev.setDeviceName("DVR4");
		dev.setDeviceIP("127.0.0.1");
		dev.setDevicePort(9001);
		dev.setUsrName("admin");
		dev.setUsrPassword("admin");
		DBhelper.getInstance(host).insertEyeHomeDevices(Collections.singletonList(dev));
		until(dev::isLogined);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	/** Runs the main looper along with real time (the stand-in answers on its own threads). */
	private static void runFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			runFor(20);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	private PlaybackFragment openPlayback() throws InterruptedException {
		StartTablet.menuEntry(host, host.getString(R.string.title_menu_remote_play)).performClick();
		runFor(200);
		return (PlaybackFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	/** Touches a day where the calendar draws it; true when the day is marked as having recordings. */
	private static boolean tapDay(CalendarView view, int day) {
		Calendar first = Calendar.getInstance();
		first.set(view.getYear(), view.getMonth() - 1, 1);
		int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
		tap(view, (index % 7 + 0.5f) * view.getWidth() / 7f, (2 + index / 7 + 0.5f) * view.getHeight() / 8f);
		return view.getmTouchedCell().getFlag();
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the list row and drags it to the centre of the window as the screen shows it. */
	private static void dragChannel(ExpandableListView list, int row, VideoViewerLayoutGroup pager, int window)
			throws InterruptedException {
		View item = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = item.getTop() + item.getHeight() / 2f;
		View target = pager.getChildAt(window);
		int[] at = new int[2];
		int[] listAt = new int[2];
		target.getLocationInWindow(at);
		list.getLocationInWindow(listAt);
		float toX = at[0] - listAt[0] + target.getWidth() / 2f;
		float toY = at[1] - listAt[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		runFor(700); // a long press
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, toX / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, toX, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag along the bar from fromX to toX. */
	private static void drag(View bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, y, 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The stand-in's playback position of the channel as seconds of the day, -1 without a stream. */
	private long playSecond(int ch) {
		long us = sdk.getPlayTime(dev.getDvrId(), ch);
		if (us < 0) {
			return -1;
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(us / 1000);
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	/** The time the window's bar shows, as seconds of the day. */
	private static long shownSecond(TimeBarsLayout bars, int window) {
		Calendar c = bars.getTimeBarUtil(window).getSelectTime();
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	@Test
	public void calendarDragOntoWindowPlayControlsSyncStreamAndAlarm() throws Exception {
		PlaybackFragment playback = openPlayback();
		View root = playback.getView();
		ExpandableListView list = root.findViewById(R.id.playback_devicelist_expandble);
		VideoViewerLayoutGroup pager = root.findViewById(R.id.pager);
		TimeBarsLayout bars = root.findViewById(R.id.playback_progressbar);
		TextView speed = root.findViewById(R.id.playback_speed_text);
		CalendarView calendar = ((CalendarLayout) root.findViewById(R.id.mycalendar)).getMainView();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)); // DVR4 opens its channels
		runFor(100);

		// touching a channel searches its month: the calendar marks the days with recordings
		tap(list, 50, list.getChildAt(1).getTop() + 5);
		until(() -> tapDay(calendar, 1));
		assertTrue(tapDay(calendar, today));
		assertFalse(tapDay(calendar, today > 4 ? 2 : today + 1));
		tap(calendar, 5, 5); // "<": the previous month, searched for the same channel
		until(() -> tapDay(calendar, 15));
		assertFalse(tapDay(calendar, 14));
		tap(calendar, calendar.getWidth() - 5, 5); // ">"
		until(() -> tapDay(calendar, today));

		// the first channel dragged onto window 0: that day's four recordings on bar 1, played from 00:00
		dragChannel(list, 1, pager, 0);
		CalendarProgressBar bar1 = root.findViewById(R.id.playback_progress_bar_one);
		until(() -> bar1.getmVideoOneDayInfo() != null && sdk.getPlayTime(dev.getDvrId(), 0) > 0);
		List<VideoHourOfDayInfo> segments = bar1.getmVideoOneDayInfo().getVideoHourOfDayInfoList();
		assertTrue(bar1.isHasVideoTime());
		assertEquals(4, segments.size());
		assertEquals(18 * 3600, segments.get(3).getStartSeconds());
		assertEquals("x1", speed.getText().toString());
		until(() -> shownSecond(bars, 0) > 0);
		assertArrayEquals(new int[] { 320, 180 }, SimMedia.frameSize(dev.getDvrId(), 0)); // the sub stream

		// pause holds device and bar; play goes on; x2; a single frame holds again
		root.findViewById(R.id.playback_pause_btn).performClick();
		runFor(300);
		long held = playSecond(0);
		runFor(600);
		assertEquals(held, playSecond(0));
		assertEquals(host.getString(R.string.msg_pause), speed.getText().toString());
		root.findViewById(R.id.playback_start_btn).performClick();
		until(() -> shownSecond(bars, 0) > held);
		root.findViewById(R.id.playback_fast_btn).performClick();
		assertEquals("x2", speed.getText().toString());
		long from = sdk.getPlayTime(dev.getDvrId(), 0);
		long start = System.nanoTime();
		runFor(2000);
		assertTrue(sdk.getPlayTime(dev.getDvrId(), 0) - from >= 1.5 * (System.nanoTime() - start) / 1000);
		root.findViewById(R.id.playback_next_frame_btn).performClick();
		assertEquals(host.getString(R.string.msg_sing_fram), speed.getText().toString());
		runFor(300);
		long step = playSecond(0);
		runFor(600);
		assertEquals(step, playSecond(0));

		// dragging bar 1 by half its width (3 h at this zoom) seeks the device there
		TimeBarHorizontalScrollView scroll1 = root.findViewById(R.id.timebar_horizontalscrollview_one);
		drag(scroll1, scroll1.getWidth() * 0.75f, scroll1.getWidth() * 0.25f);
		runFor(500); // the bar comes to rest
		long dragged = shownSecond(bars, 0);
		assertTrue(dragged > step + 2 * 3600);
		until(() -> Math.abs(playSecond(0) - dragged) <= 1);

		// sync checked: the second channel dragged onto window 1, both windows play together
		root.findViewById(R.id.playback_sync_checkbox).performClick();
		runFor(200);
		dragChannel(list, 2, pager, 1);
		until(() -> playSecond(0) > 0 && playSecond(1) > 0);
		runFor(1000);
		assertEquals(playSecond(0), playSecond(1));
		root.findViewById(R.id.playback_pause_btn).performClick();
		runFor(300);
		long both = playSecond(1);
		runFor(600);
		assertEquals(both, playSecond(0));
		assertEquals(both, playSecond(1));
		root.findViewById(R.id.playback_sync_checkbox).performClick();
		runFor(200);

		// the third channel dropped onto window 0, which plays the first: it plays there instead
		root.findViewById(R.id.playback_start_btn).performClick();
		list.setSelection(1); // the list shows three rows
		runFor(300);
		until(() -> playSecond(0) > both);
		dragChannel(list, 3, pager, 0);
		until(() -> playSecond(2) > 0);
		assertEquals(-1, playSecond(0));

		// the main stream button: one window, and the next channel dropped is asked for in the
		// main stream; the sub stream button brings the 4 windows back
		root.findViewById(R.id.bt_mainstream).performClick();
		runFor(200);
		assertEquals(1, pager.getmShowViews());
		dragChannel(list, 1, pager, 0);
		until(() -> Arrays.equals(SimMedia.frameSize(dev.getDvrId(), 0), new int[] { 640, 360 }));
		root.findViewById(R.id.bt_substream).performClick();
		runFor(200);
		assertEquals(4, pager.getmShowViews());

		// an alarm's playback request (the alarm bar tapped while Live is shown): Playback, one
		// window, the alarm's channel from the alarm's time
		StartTablet.menuEntry(host, host.getString(R.string.title_menu_live)).performClick();
		runFor(200);
		Calendar alarm = Calendar.getInstance();
		alarm.set(Calendar.HOUR_OF_DAY, 12);
		alarm.set(Calendar.MINUTE, 1);
		alarm.set(Calendar.SECOND, 30);
		Intent show = new Intent("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
		show.putExtra("alarmInfo", new AlarmInfo("DVR4", "Alarm", "1", "Alarm input", true,
				alarm.getTimeInMillis(), 2, false, 0));
		LocalBroadcastManager.getInstance(host).sendBroadcast(show);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) AppBaseActivity.mSnackBar.getWindow().getDecorView().findViewById(android.R.id.content))
				.getChildAt(0).performClick();
		runFor(200);
		PlaybackFragment opened = (PlaybackFragment) host.getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment_container);
		VideoViewerLayoutGroup windows = opened.getView().findViewById(R.id.pager);
		until(() -> playSecond(1) >= 12 * 3600 + 90);
		assertTrue(playSecond(1) < 12 * 3600 + 95);
		assertEquals(1, windows.getmShowViews());
		assertTrue(windows.getHeight() > host.getWindow().getDecorView().getHeight() / 2); // full screen
		assertEquals(1, PlayVideoViewerManager.getInstance().getPlayVideoData(0).getChannel());
		// Live's restore (4 s after it showed) is gone with it; the replaced screen may be collected
		System.gc();
		runFor(4000);
		assertTrue(playSecond(1) > 12 * 3600 + 92);
	}
}
