/*
 * Drives the channel and day picker that remote playback opens, with the requestCode extra
 * choosing its mode: 2 returns one channel and a recorded day, and 4 lets several channels be
 * checked under a stream limit. Devices log in through ChannelSetActivityTest.loginDvr4, plus a
 * direct database insert for NVR8; rows open with ChannelSetActivityTest.clickRow, and tapDay
 * touches a day on the CalendarView at a cell centre worked out from the month's first weekday.
 * tearDown removes the devices, the database, the SDK instances and the client library.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.example.gooanliansdk.GooLinkClient;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackSelChannelActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A static field, so it is cleared before each test.
		ApplicationAttr.Eyehomedbdir = null;
	}

	@After
	public void tearDown() {
		DevicesManager.getInstance(app).deleteAllDevices();
		DBhelper.getInstance(app).destroy();
		SCDevice.destroyAll();
		GooLinkClient.deinit();
	}

	/** Touches a day where the calendar draws it: a row of "<" ">", a row of weekdays, then weeks. */
	static Cell tapDay(CalendarView view, int day) {
		Calendar first = Calendar.getInstance();
		// getMonth is one-based here, Calendar's month zero-based, hence the minus 1.
		first.set(view.getYear(), view.getMonth() - 1, 1);
		// Adding 7 before % 7 keeps the offset positive: with weeks from Sunday and a month
		// starting on Wednesday, 4 - 1 = 3, so day 10 has index 12.
		int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
		float cellWidth = view.getWidth() / 7f;
		float rowHeight = view.getHeight() / 8f;
		float x = (index % 7 + 0.5f) * cellWidth;
		// Index 12 lies in column 5 of week row 1, two rows below the navigation and weekday rows:
		// y = 3.5 row heights.
		float y = (2 + index / 7 + 0.5f) * rowHeight;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The idle lets the touch's handling finish before the touched cell is read.
		return view.getmTouchedCell();
	}

	@Test
	public void channelAndMarkedDayAreReturnedForRequestTwo() throws Exception {
		EyeHomeDevice dev = ChannelSetActivityTest.loginDvr4(app);
		// the extras RemoteVideoPlayActivity's device button puts in
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", 2);
		// An empty data list means no channel comes in already selected.
		bundle.putString("dataList", "");
		Intent intent = new Intent(app, RemotePlaybackSelChannelActivity.class).putExtras(bundle);
		RemotePlaybackSelChannelActivity activity = Robolectric.buildActivity(
				RemotePlaybackSelChannelActivity.class, intent).setup().visible().get();

		ExpandableListView list = activity.findViewById(R.id.playbacklistview);
		// Row 0 is the device, so after it opens, row 1 is channel index 0 and row 2 index 1.
		ChannelSetActivityTest.clickRow(list, 0); // the device row opens its channels
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		ChannelSetActivityTest.clickRow(list, 2); // channel index 1: searches the month
		activity.findViewById(R.id.calendar_layout_btn).performClick();
		// 50 ms of looper time lets the calendar open and be laid out before it is measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		CalendarView calendar = ((CalendarLayout) activity.findViewById(R.id.mycalendar)).getMainView();

		// DVR4 records channels 0-2 on day 1, today and the two days before (devices.json)
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_MONTH);
		// The month search answers off the main thread; up to 100 tries 10 ms apart wait for day 1
		// to be marked.
		for (int i = 0; i < 100 && !tapDay(calendar, 1).getFlag(); i++) {
			Thread.sleep(10);
		}
		assertTrue(tapDay(calendar, 1).getFlag());
		// Recorded days are 1 and today minus 2 to today: when today is 4 or less, days 1 to today
		// are all marked and today + 1 is not; from 5 on, day 2 lies before today minus 2.
		int plain = today > 4 ? 2 : today + 1; // a day without recordings
		assertEquals(false, tapDay(calendar, plain).getFlag());
		assertTrue(tapDay(calendar, today).getFlag());
		activity.findViewById(R.id.bt_playback_type_picker_confirm).performClick();

		assertTrue(activity.isFinishing());
		// The result code repeats the request code 2.
		assertEquals(2, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getExtras();
		assertEquals("DVR4", result.getString("devicename"));
		assertEquals(dev.getDvrId(), result.getInt("dvrId"));
		assertEquals(1, result.getInt("channel"));
		assertEquals(now.get(Calendar.YEAR), result.getInt("year"));
		// Calendar months are zero-based, the returned month one-based.
		assertEquals(now.get(Calendar.MONTH) + 1, result.getInt("month"));
		assertEquals(today, result.getInt("day"));
	}

	private ActivityController<RemotePlaybackSelChannelActivity> open(int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putString("dataList", "");
		Intent intent = new Intent(app, RemotePlaybackSelChannelActivity.class).putExtras(bundle);
		return Robolectric.buildActivity(RemotePlaybackSelChannelActivity.class, intent).setup();
	}

	@Test
	public void aDayIsAskedForAgainAfterTheMonthChanges() throws Exception {
		ChannelSetActivityTest.loginDvr4(app);
		// Mode 2, as in the previous test, shown so the views are laid out and can be touched.
		RemotePlaybackSelChannelActivity activity = open(2).visible().get();
		ExpandableListView list = activity.findViewById(R.id.playbacklistview);
		ChannelSetActivityTest.clickRow(list, 0);
		ChannelSetActivityTest.clickRow(list, 2);
		activity.findViewById(R.id.calendar_layout_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		CalendarView calendar = ((CalendarLayout) activity.findViewById(R.id.mycalendar)).getMainView();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Waits, as above, until today is marked; the touch also makes today the chosen day.
		for (int i = 0; i < 100 && !tapDay(calendar, today).getFlag(); i++) {
			Thread.sleep(10);
		}
		// ">" in the navigation row: the next month, where no day is chosen
		float x = calendar.getWidth() * 0.9f, y = calendar.getHeight() / 16f;
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.bt_playback_type_picker_confirm).performClick();
		// With no day chosen in the new month, confirm leaves the screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void checkingADeviceKeepsTheFourChannelLimitForRequestFour() throws Exception {
		ChannelSetActivityTest.loginDvr4(app);
		EyeHomeDevice nvr = new EyeHomeDevice();
		nvr.setDeviceName("NVR8");
		nvr.setDeviceIP("localhost");
		nvr.setDevicePort(9002);
		nvr.setUsrName("admin");
		nvr.setUsrPassword("admin");
		DBhelper.getInstance(app).insertEyeHomeDevices(Collections.singletonList(nvr));
		// Up to 300 tries 10 ms apart, idling the main looper each time so the login result is
		// handled.
		for (int i = 0; i < 300 && !nvr.isLogined(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(nvr.isLogined());
		// Mode 4 is used without visible, since the rows are built straight from the adapter.
		ActivityController<RemotePlaybackSelChannelActivity> controller = open(4);
		ExpandableListView list = controller.get().findViewById(R.id.playbacklistview);
		ExpandableAdapter adapter = (ExpandableAdapter) list.getExpandableListAdapter();
		adapter.setStream_radioId(1); // sub stream: up to four channels
		for (int ch = 0; ch < 3; ch++) { // the user checks three channels of DVR4
			// getChildView with a null view builds a fresh row bound to that channel, and clicking
			// its checkbox selects the channel.
			adapter.getChildView(0, ch, false, null, list).findViewById(R.id.channel_checkbox).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// then checks NVR8 as a whole
		adapter.getGroupView(1, true, null, list).findViewById(R.id.multiselect_listview_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		int selected = 0;
		for (int g = 0; g < 2; g++) {
			for (int ch = 0; ch < adapter.getChildrenCount(g); ch++) {
				selected += ((ChildInfo) adapter.getChild(g, ch)).isSelect() ? 1 : 0;
			}
		}
		// Three DVR4 channels are picked and the limit is four, so NVR8's eight channels are
		// refused as a whole and the count stays 3.
		assertEquals(3, selected);
		// The screen is taken down before tearDown removes the devices.
		controller.pause().stop().destroy();
	}
}
