/*
 * Robolectric tests of the live screen's tool panels (snapshot, record, PTZ and dual talk),
 * started from the program's start with external storage mounted. Devices are stored straight into
 * DBhelper, which logs them in, and channels are played either by the broadcast sent after a
 * device save or through a window's "+" and the channel picker. Taps reach buttons by performClick
 * or, where the code reacts to press and release, as MotionEvents sent through the window's decor
 * view. Results are checked in the database and files for snapshots and recordings, and in
 * SCDevice's recorded PTZ and talk state for camera commands.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.StartProgram.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.gc.materialdesign.views.ButtonIcon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The live screen's snapshot, record, PTZ and talk tools, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LiveToolsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// Storage is reported as mounted before the program starts, so snapshots and recordings
		// can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
		controller = StartProgram.startMain();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	private View screen() {
		// The current screen is whatever fragment fills main_fragment at the moment of the call.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
	}

	private void tap(int id) {
		screen().findViewById(id).performClick();
		idle();
	}

	/** Stores a device of devices.json as the device screen saves it, which logs it in. */
	private EyeHomeDevice store(String name, String ip, int port, String pwd) {
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDeviceName(name);
		dev.setDeviceIP(ip);
		dev.setDevicePort(port);
		dev.setUsrName("admin");
		dev.setUsrPassword(pwd);
		// Inserting through DBhelper is the path that logs the device in; the helper returns only
		// once isLogined is true, so later plays have a session.
		DBhelper.getInstance(app).insertEyeHomeDevices(Collections.singletonList(dev));
		SimTestSupport.waitFor(dev::isLogined);
		return dev;
	}

	/** The live windows, the first page's first, in grid order. */
	private List<VideoViewerLayout> windows() {
		// Windows are collected depth first from the screen's view tree, so they come out in
		// layout order, first page first.
		List<VideoViewerLayout> out = new ArrayList<>();
		collect(screen(), out);
		return out;
	}

	private static void collect(View v, List<VideoViewerLayout> out) {
		if (v instanceof VideoViewerLayout) {
			out.add((VideoViewerLayout) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Plays a channel in the selected (first) window: its "+" opens the channel picker, two taps return. */
	private void play(EyeHomeDevice dev, int deviceRow, int channel) {
		// The window's "+" starts the channel picker for a result; the picker is built from that
		// intent and its result is delivered by hand.
		windows().get(0).getVideoViewer().getmLivePlusImageBtn().performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		ChannelSetActivity picker = Robolectric.buildActivity(ChannelSetActivity.class, req.intent).setup().visible().get();
		ExpandableListView list = picker.findViewById(R.id.channelset_listview);
		// Clicking the device row opens its channels, which follow it in the list, so channel c
		// sits at row deviceRow + 1 + c; e.g. device row 0, channel 2 is row 3.
		ChannelSetActivityTest.clickRow(list, deviceRow);
		ChannelSetActivityTest.clickRow(list, deviceRow + 1 + channel);
		// The picker's result code and intent are passed back to main as if the picker had
		// finished.
		shadowOf(main).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitForPicture(dev, channel);
	}

	private static void waitForPicture(EyeHomeDevice dev, int channel) {
		// A picture counts as arrived once SimMedia reports a frame size for the device's channel.
		SimTestSupport.waitFor(() -> SimMedia.frameSize(dev.getDvrId(), channel) != null);
	}

	private static String text(File f) {
		try {
			// A missing or unreadable file reads as the empty string, so the wait that uses it
			// keeps polling.
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		} catch (IOException e) {
			return "";
		}
	}

	private List<MediaInfo> images(EyeHomeDevice dev) {
		return DBhelper.getInstance(app).getImageMediaInfos(app, dev.getDeviceName(), dev.getDvrId());
	}

	/** Waits until each recording of dev in the DB has a file holding the line start (f= frame, end= stop). */
	private void waitForRecordings(EyeHomeDevice dev, int count, String line) {
		SimTestSupport.waitFor(() -> {
			List<MediaInfo> videos = DBhelper.getInstance(app).getRecordMediaInfos(app, "DVR4", dev.getDvrId());
			for (MediaInfo v : videos) {
				// Prefixing a newline means the marker must begin a line after the file's first
				// line.
				if (!text(new File(ApplicationAttr.getRecordVideoDir() + v.getVideoName())).contains("\n" + line)) {
					return false;
				}
			}
			// Every listed file must hold the marker and the count must match exactly; fewer
			// recordings pass the loop but fail here.
			return videos.size() == count;
		});
	}

	@Test
	public void snapshotsAndRecordingsOfOneAndAllWindowsShowUnderImagesAndLocalRecords() {
		EyeHomeDevice dvr = store("DVR4", "127.0.0.1", 9001, "admin");
		// after a save the device screen has Live play the whole device, one channel a window
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO")
				.putExtra("name", "DVR4").putExtra("count", 4));
		idle();
		for (int ch = 0; ch < 4; ch++) {
			waitForPicture(dvr, ch);
		}
		List<VideoViewerLayout> windows = windows();

		tap(R.id.liveplaysnapshot); // the snapshot panel: a button in each window and "capture all"
		windows.get(1).getmOperationBtn().performClick();
		idle();
		tap(R.id.live_capture_all_btn);
		// One snapshot from window 1 plus four from "capture all" gives 5 images, and each file
		// must be non-empty.
		SimTestSupport.waitFor(() -> images(dvr).size() == 5);
		for (MediaInfo m : images(dvr)) {
			assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + m.getImageName()).length() > 0);
		}

		tap(R.id.liveplaysrecord); // the record panel: a button in each window, record all, stop all
		windows.get(0).getmOperationBtn().performClick(); // start
		idle();
		// Window 0's button starts one recording, which must already hold a frame line before it
		// is stopped.
		waitForRecordings(dvr, 1, "f=");
		windows.get(0).getmOperationBtn().performClick(); // stop
		idle();
		tap(R.id.live_start_record_all_btn);
		// Record all adds one recording for each of the four windows: 1 + 4 = 5.
		waitForRecordings(dvr, 5, "f=");
		tap(R.id.live_stop_record_all_btn);
		// After stop all, all five files must hold the end line.
		waitForRecordings(dvr, 5, "end=");

		// the side menu's Images and Local records list the device with its count, then its grid
		assertEquals(5, openGrid("Images", "5 " + app.getString(R.string.images), R.id.snapshot_gridview,
				SnapShotGridActivity.class));
		assertEquals(5, openGrid("Local records", "5 " + app.getString(R.string.videos), R.id.record_gridview,
				RecordGridActivity.class));
	}

	@Test
	@Config(qualifiers = "land")
	public void theToolPanelsOpenOnAScreenStartedInLandscape() {
		EyeHomeDevice dvr = store("DVR4", "127.0.0.1", 9001, "admin");
		play(dvr, 0, 0);
		tap(R.id.playtype);
		assertEquals(View.VISIBLE, screen().findViewById(R.id.live_stream_layout).getVisibility());
		tap(R.id.playtype);
		tap(R.id.liveplaysnapshot);
		assertEquals(View.VISIBLE, screen().findViewById(R.id.live_capture_all_btn).getVisibility());
		tap(R.id.close_btn);
		tap(R.id.liveplaysrecord);
		assertEquals(View.VISIBLE, screen().findViewById(R.id.live_start_record_all_btn).getVisibility());
		tap(R.id.close_btn);
		tap(R.id.liveplaycloud);
		assertEquals(View.VISIBLE, screen().findViewById(R.id.liveplay_cloudtool).getVisibility());
		tap(R.id.goback_liveplaycloud);
		assertEquals(View.VISIBLE, screen().findViewById(R.id.livetool_layout).getVisibility());
	}

	/** Opens the side menu's screen, checks its device row, taps it and counts the thumbnails of the grid. */
	private int openGrid(String menu, String row, int gridId, Class<? extends Activity> gridClass) {
		StartProgram.menuRow(main, menu).performClick();
		idle();
		// The side menu's list must show the device row with its count text, e.g. "5 " followed by
		// the images string.
		assertTrue(StartProgram.shownTexts(main).contains(row));
		ListView list = screen().findViewById(R.id.recordmainlistview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping the row records an intent for the grid activity, which is built from it and made
		// visible so its cells are laid out.
		Activity grid = Robolectric.buildActivity(gridClass, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		ViewGroup cells = (GridView) grid.findViewById(gridId);
		int thumbnails = 0;
		for (int i = 0; i < cells.getChildCount(); i++) {
			// Only cells holding a time_text view are counted as thumbnails.
			thumbnails += cells.getChildAt(i).findViewById(R.id.time_text) != null ? 1 : 0;
		}
		return thumbnails;
	}

	/** A touch at (20, 20) of v, sent through the window as the screen does. */
	private void press(View v, int action) {
		// The point is 20 px right of and below the view's top-left corner in window coordinates,
		// so it falls inside the view.
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long now = SystemClock.uptimeMillis();
		// Sending through the decor view runs the full touch dispatch, so touch listeners that act
		// on down and up are reached.
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[0] + 20, xy[1] + 20, 0));
		idle();
	}

	@Test
	public void ptzArrowsLensSpeedAndPresetsReachTheCamera() {
		EyeHomeDevice dvr = store("DVR4", "127.0.0.1", 9001, "admin");
		// Channel 2 of DVR4 is played because that is the channel SCDevice keeps PTZ state for
		// here.
		play(dvr, 0, 2); // the PTZ channel
		tap(R.id.liveplaycloud);
		View up = screen().findViewById(R.id.cloud_arrow_up_btn);
		assertTrue(up.isShown());
		press(up, MotionEvent.ACTION_DOWN);
		SCDevice.PtzState ptz = SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2);
		assertEquals(SCDevice.PTZ_UP, ptz.command);
		// A press sends the command with stop flag 0; releasing the button sends stop flag 1.
		assertEquals(0, ptz.stopFlag);
		assertEquals(50, ptz.param); // the default speed
		press(up, MotionEvent.ACTION_UP);
		assertEquals(1, SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2).stopFlag);

		tap(R.id.cloudspeex_btn); // the speed dialog's slider
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.ptzspeexseek)).setProgress(80);
		ShadowDialog.getLatestDialog().dismiss();
		// Each pair maps a lens button to the PTZ command a press on it must send.
		int[][] lens = { { R.id.cloudscalefocus_near_btn, SCDevice.PTZ_ZOOM_IN },
				{ R.id.cloudscalefocus_far_btn, SCDevice.PTZ_ZOOM_OUT }, { R.id.cloudfocus_near_btn, SCDevice.PTZ_FOCUS_NEAR },
				{ R.id.cloudfocus_far_btn, SCDevice.PTZ_FOCUS_FAR }, { R.id.cloudaperture_on_btn, SCDevice.PTZ_IRIS_CLOSE },
				{ R.id.cloudaperture_off_btn, SCDevice.PTZ_IRIS_OPEN } };
		for (int[] button : lens) {
			press(screen().findViewById(button[0]), MotionEvent.ACTION_DOWN);
			ptz = SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2);
			assertEquals(button[1], ptz.command);
			assertEquals(80, ptz.param);
			assertEquals(0, ptz.stopFlag);
			press(screen().findViewById(button[0]), MotionEvent.ACTION_UP);
			assertEquals(1, SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2).stopFlag);
		}

		preset(R.id.ptzset_set); // preset 015
		// Dialling 0, 1 and 5 sets preset 15, then calls it and deletes it.
		assertTrue(SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2).presets.contains(15));
		preset(R.id.ptzset_call);
		assertEquals(15, SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2).calledPreset);
		preset(R.id.ptzset_del);
		assertTrue(SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2).presets.isEmpty());

		// a double tap shows the window alone; with PTZ on it gets its own arrows (handler 112-115)
		View window = windows().get(0);
		// Two press pairs form a double tap on the first window.
		for (int i = 0; i < 2; i++) {
			press(window, MotionEvent.ACTION_DOWN);
			press(window, MotionEvent.ACTION_UP);
		}
		View windowUp = window.findViewById(R.id.ptzarrowup_btn);
		// The window's own arrows appear only after the single-window view is shown, so the test
		// waits for them.
		SimTestSupport.waitFor(windowUp::isShown);
		press(windowUp, MotionEvent.ACTION_DOWN);
		ptz = SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2);
		assertEquals(SCDevice.PTZ_UP, ptz.command);
		assertEquals(0, ptz.stopFlag);
		press(windowUp, MotionEvent.ACTION_UP);
		assertEquals(1, SCDevice.getInstance().getPtzState(dvr.getDvrId(), 2).stopFlag);

		// in portrait the toggle stays on screen beside the panel and closes it
		View toggle = screen().findViewById(R.id.liveplaycloud);
		assertTrue(toggle.isShown());
		toggle.performClick();
		idle();
		// Closing the panel hides its up arrow.
		assertFalse(up.isShown());
	}

	/** Opens the preset dialog, dials 0-1-5 on its three pickers and taps button. */
	private void preset(int button) {
		// Each call opens a fresh preset dialog, so the latest dialog is the one just opened.
		tap(R.id.cloudset_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker0)).setValue(0);
		((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(1);
		((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(5);
		dialog.findViewById(button).performClick();
		idle();
		// Each of the set, call and delete buttons closes the dialog.
		assertFalse(dialog.isShowing());
	}

	private int talkIcon() {
		// The talk button's state is read from the resource id its icon drawable was created from.
		return shadowOf(((ButtonIcon) screen().findViewById(R.id.livedualtalk)).getIcon().getDrawable())
				.getCreatedFromResId();
	}

	private String lastToast() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The most recently added window view is taken as the toast's TextView.
		return ((TextView) windows.getViews().get(windows.getViews().size() - 1)).getText().toString();
	}

	@Test
	public void dualTalkStartsAndStopsOnTheDvrAndIsNotSupportedByTheNvr() {
		EyeHomeDevice dvr = store("DVR4", "127.0.0.1", 9001, "admin");
		EyeHomeDevice nvr = store("NVR8", "localhost", 9002, "admin");
		play(dvr, 0, 0);
		tap(R.id.livedualtalk);
		// the device takes the microphone's sound; the handler's 163 (arg1 1) shows the talking icon
		SimTestSupport.waitFor(() -> SCDevice.getInstance().getDualTalkReceived(dvr.getDvrId()) > 0);
		assertEquals(R.drawable.dual_talk_on, talkIcon());
		assertTrue(windows().get(0).getmDualTalkBtn().isShown());
		tap(R.id.livedualtalk);
		// After the second tap the received count reads -1, so talk is stopped on the device.
		assertEquals(-1, SCDevice.getInstance().getDualTalkReceived(dvr.getDvrId()));
		assertEquals(R.drawable.dual_talker, talkIcon()); // 163 arg1 0
		assertFalse(windows().get(0).getmDualTalkBtn().isShown());

		play(nvr, 1, 0);
		tap(R.id.livedualtalk);
		// The NVR shows the not-supported toast, and no talk starts on it.
		assertEquals(app.getString(R.string.label_not_support_daul_talker), lastToast());
		assertEquals(-1, SCDevice.getInstance().getDualTalkReceived(nvr.getDvrId()));
		assertEquals(R.drawable.dual_talker, talkIcon());
	}
}
