/*
 * Drives ChannelSetActivity, the channel picker, with one logged-in device. loginDvr4 stores the
 * device and logs it in, start builds the picker with a request code and a data list as extras,
 * and clickRow taps rows by their flat list position. With request code 2 the picker finishes at
 * the first tapped channel; with request code 4 it finishes through the start button with the
 * checked channels, or at a tap on the favourites group. Each test reads the result code and
 * extras the activity set, and tearDown removes the devices, closes the database and ends the
 * sessions.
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
import android.view.View;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.example.gooanliansdk.GooLinkClient;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelSetActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// This is a static field, and statics live for the whole JVM across tests, so it is reset
		// before each one.
		ApplicationAttr.Eyehomedbdir = null;
	}

	@After
	public void tearDown() {
		DevicesManager.getInstance(app).deleteAllDevices();
		DBhelper.getInstance(app).destroy();
		SCDevice.destroyAll();
		GooLinkClient.deinit();
	}

	/** Saves and logs in the simulated DVR4 (devices.json) as the start and the device screens do. */
	static EyeHomeDevice loginDvr4(Application app) throws InterruptedException {
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance()); // as the program's start does
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDeviceName("DVR4");
		dev.setDeviceIP("127.0.0.1");
		dev.setDevicePort(9001);
		dev.setUsrName("admin");
		dev.setUsrPassword("admin");
		// stores the device, adds it to DevicesManager and logs it in (AppUtil.loginDevices)
		DBhelper.getInstance(app).insertEyeHomeDevices(Collections.singletonList(dev));
		// Each round sleeps 10 ms and idles the main looper so whatever the login posts there
		// runs; 300 rounds give about 3 s before the assert fails.
		for (int i = 0; i < 300 && !dev.isLogined(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(dev.isLogined());
		return dev;
	}

	/** Taps a row of the list as laid out on the screen. */
	static void clickRow(ExpandableListView list, int flatPos) {
		// Runs 50 ms of main-looper posts so the list reflects the last step, such as a group just
		// expanded, before its children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// getChildAt counts only the rows on screen, so the flat position is shifted by the first
		// visible one: flat position 3 with first visible position 0 is child 3.
		View row = list.getChildAt(flatPos - list.getFirstVisiblePosition());
		list.performItemClick(row, flatPos, list.getItemIdAtPosition(flatPos));
		// Lets the results of the click, such as finishing, run before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the picker with the extras LiveActivity.getOneChannel / getAllChannel put in. */
	private ChannelSetActivity start(int requestCode, String dataList) {
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", 1);
		fetch.putInt("requestCode", requestCode);
		fetch.putString("dataList", dataList);
		Intent intent = new Intent(app, ChannelSetActivity.class).putExtras(fetch);
		// visible() attaches the window so the list lays out its rows; getChildAt returns null for
		// rows that were never laid out.
		return Robolectric.buildActivity(ChannelSetActivity.class, intent).setup().visible().get();
	}

	@Test
	public void oneTappedChannelIsReturnedForRequestTwo() throws Exception {
		loginDvr4(app);
		// Request code 2, with a one-entry data list passed as is.
		ChannelSetActivity activity = start(2, "1:DVR4:false:0;");
		ExpandableListView list = activity.findViewById(R.id.channelset_listview);
		// The start button plays no part in request code 2; a tap on a channel ends the picker.
		assertEquals(View.GONE, activity.findViewById(R.id.channelset_start_btn).getVisibility());

		clickRow(list, 0); // the device row opens its channels
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Once the group is expanded, flat row 0 is the group and rows 1 to 4 are channels 0 to 3,
		// so flat row 3 below is channel 2.
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(((ChildInfo) list.getExpandableListAdapter().getChild(0, 1)).isStop()); // playing now
		clickRow(list, 3); // channel index 2

		assertTrue(activity.isFinishing());
		// The result code echoes the request code.
		assertEquals(2, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getExtras();
		assertEquals("DVR4", result.getString("devicename"));
		assertEquals(2, result.getInt("channel"));
	}

	@Test
	public void checkedChannelsAreReturnedForRequestFour() throws Exception {
		loginDvr4(app);
		ChannelSetActivity activity = start(4, "");
		ExpandableListView list = activity.findViewById(R.id.channelset_listview);
		View startBtn = activity.findViewById(R.id.channelset_start_btn);
		// The button stays disabled until at least one channel is checked.
		assertFalse(startBtn.isEnabled());

		clickRow(list, 0);
		// Lets the expanded channel rows be laid out before getChildAt picks them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		list.getChildAt(1).findViewById(R.id.channel_checkbox).performClick(); // channel index 0
		list.getChildAt(3).findViewById(R.id.channel_checkbox).performClick(); // channel index 2
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(startBtn.isEnabled());
		startBtn.performClick();

		assertTrue(activity.isFinishing());
		assertEquals(4, shadowOf(activity).getResultCode());
		// The selected channels come back in list order, channel 0 before channel 2.
		List<ChildInfo> sel = shadowOf(activity).getResultIntent().getExtras().getParcelableArrayList("sel_list");
		assertEquals(2, sel.size());
		assertEquals("DVR4", sel.get(0).getDeviceName());
		assertEquals(0, sel.get(0).getChannel());
		assertEquals(2, sel.get(1).getChannel());
	}

	@Test
	public void favouritesGroupReturnsTheFavouritesForRequestFour() throws Exception {
		loginDvr4(app);
		// The saved favourite adds a second group to the adapter.
		DBhelper.getInstance(app).saveFavorite("DVR4", 1); // as LiveActivity's favourite button
		ChannelSetActivity activity = start(4, "");
		ExpandableListView list = activity.findViewById(R.id.channelset_listview);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());

		// Here flat row 0 is the favourites group; tapping it finishes the picker at once, without
		// the start button, and marks the result isFavorite.
		clickRow(list, 0);

		assertEquals(4, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getExtras().getBoolean("isFavorite"));
	}
}
