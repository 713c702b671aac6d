/*
 * Drives the local recording and snapshot screens end to end. setUp stores a four-channel
 * recorder, waits for its login, starts live video on channel index 0 and waits for a first frame.
 * With that in place, record and snapshot can write real files into the program's media folders,
 * each with a database row carrying a chosen save time. Each test then opens a screen through
 * start, which turns alternating key/value extras into an Intent, and reads the result back
 * through shown, cell, tap, deleteCell, confirm and drag. tearDown destroys the devices, the
 * client library and the database so every test begins with none of the previous test's rows.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static com.dallatia.rxcam.StartProgram.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.example.gooanliansdk.GooLinkClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The local record and image screens, started with the extras their starters pass, over media made
 * the way the live screen makes it: a simulated recorder logged in, live video, recordings and
 * snapshots in the program's folders and their database rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaScreensTest {

	private Application app;
	private DBhelper db;
	/**
	 * Id the stored device carries once inserted; the database rows, the SCDevice calls and the
	 * screens' extras are all keyed on it.
	 */
	private int dvrId;
	/** Today and yesterday at noon, as saved times. */
	private long today, yesterday;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppUtil.initProgramName(app);
		db = DBhelper.getInstance(app);
		// Connects SCDevice to the shared DataUpdater before the device is stored and logs in, so
		// the login and frame events have a receiver.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		// Today's 12:00:00 local time; MILLISECOND is not cleared, so the value keeps the current
		// millisecond, which the grid's seconds-only text never shows.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		noon.set(Calendar.SECOND, 0);
		today = noon.getTimeInMillis();
		// 24 * 3600 * 1000L is 86,400,000 ms, so both times read 12:00:00 and only their date
		// header differs.
		yesterday = today - 24 * 3600 * 1000L;

		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDeviceName("DVR4");
		dev.setDeviceIP("127.0.0.1");
		dev.setDevicePort(9001);
		dev.setUsrName("admin");
		dev.setUsrPassword("admin");
		dev.setChannelNum(4);
		// stored and logged in, as the device screen does
		db.insertEyeHomeDevices(Collections.singletonList(dev));
		// Read after the insert, since the helpers and extras below all use the id the stored
		// device now has.
		dvrId = dev.getDvrId();
		// Live video is started only once the login has completed.
		waitFor(dev::isLogined);
		// Channel index 0, which the media names ("1") and the player's channel extra count as
		// channel 1.
		SCDevice.getInstance().liveStart(dvrId, 0, 1, dev.getFlag());
		SCDevice.getInstance().sendVideoActiveReq(dvrId, 1);
		// A frame size means frames are arriving, so snapshots and recordings have a picture to
		// save.
		waitFor(() -> SimMedia.frameSize(dvrId, 0) != null);
	}

	@After
	public void tearDown() {
		// Devices go first, then the client library, then the stored device list and finally the
		// database helper itself.
		SCDevice.destroyAll();
		GooLinkClient.deinit();
		DevicesManager.getInstance(app).deleteAllDevices();
		db.destroy();
	}

	private static void sleep(long ms) {
		try {
			// Interruption is turned into an AssertionError so the helpers need no throws clause
			// and a broken wait fails the test.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A live snapshot of channel 1 saved at the given time; returns its file name. */
	private String snapshot(long savedAt) {
		String name = AppUtil.getMediaFileName("IMAGE", "1");
		// A positive return means the image was written; the file lands in the snapshot folder
		// under the generated name.
		assertTrue(SCDevice.snapshot(dvrId, 0, ApplicationAttr.getSnapshotImageDir() + name, 0) > 0);
		// savedAt goes in as decimal text; this saved time, not the file name, is what the grid
		// groups by date and labels by time.
		db.savePicture("DVR4", 0, name, String.valueOf(savedAt), dvrId);
		return name;
	}

	/** A live recording of channel 1 with its thumbnail, saved at the given time; returns the video name. */
	private String record(long savedAt, long ms) {
		String image = AppUtil.getMediaFileName("IMAGE", "1");
		String video = AppUtil.getMediaFileName("VIDEO", "1");
		// The thumbnail is taken before recording starts, so the row written below can name both
		// files.
		SCDevice.snapshot(dvrId, 0, ApplicationAttr.getSnapshotImageDir() + image, 0);
		// 0 means recording started; the video is written straight into the record folder.
		assertEquals(0, SCDevice.getInstance().liveStartRecord(dvrId, 0, ApplicationAttr.getRecordVideoDir() + video));
		// The recording is as long as this pause, so 2500 ms gives a player duration of one or two
		// seconds.
		sleep(ms);
		SCDevice.getInstance().liveStopRecord(dvrId, 0);
		// The row is written only after the recording is stopped, so any screen that opens it
		// finds a finished file.
		db.saveRecord(dvrId, "DVR4", 0, video, image, String.valueOf(savedAt));
		return video;
	}

	private static String at(long millis) {
		// Local time in a fixed pattern, e.g. today's noon ends in "12:00:00", the same text the
		// player's time extra is compared against.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
	}

	private static String header(long millis) {
		// The first ten characters are the yyyy-MM-dd part, bracketed the way shown renders a
		// header cell.
		return "[" + at(millis).substring(0, 10) + "]";
	}

	/**
	 * Extras come as key, value pairs; an Integer value goes in as an int extra and any other
	 * value is cast to String, so an odd count or another value type throws.
	 */
	private <T extends Activity> ActivityController<T> start(Class<T> screen, Object... extras) {
		Intent intent = new Intent(app, screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				// Unboxed so the int overload of putExtra is chosen and the screen can read the
				// value with getInt.
				intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// setup runs the screen through create, start and resume; idle then drains the queued
		// main-thread work so the grid has its rows.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return c;
	}

	/** The grid as shown: "[date]" for a header, the time under each thumbnail. */
	private static List<String> shown(GridView grid) {
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView header = grid.getChildAt(i).findViewById(R.id.header);
			TextView time = grid.getChildAt(i).findViewById(R.id.time_text);
			if (header != null || time != null) {
				cells.add(header != null ? "[" + header.getText() + "]" : time.getText().toString());
			}
		}
		return cells;
	}

	/** The n-th thumbnail cell. */
	private static View cell(GridView grid, int n) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The post-decrement tests n before lowering it, so the child is returned on the pass
			// where n had reached 0.
			if (grid.getChildAt(i).findViewById(R.id.time_text) != null && n-- == 0) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no cell");
	}

	/**
	 * Clicks the n-th thumbnail as the grid's item at its adapter position and returns the extras
	 * of the screen it opened; if nothing was started the extras read throws.
	 */
	private static Bundle tap(Activity screen, GridView grid, int n) {
		int pos = grid.getPositionForView(cell(grid, n));
		grid.performItemClick(cell(grid, n), pos, grid.getItemIdAtPosition(pos));
		return shadowOf(screen).getNextStartedActivity().getExtras();
	}

	/** Taps OK in the confirmation dialog. */
	private static void confirm() {
		// The newest dialog must be the one the last click opened and still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches "OK" case-insensitively and as a contained string, so the
		// first match is taken as the button.
		dialog.getWindow().getDecorView().findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Idling lets the deletion queued by the OK button reach the grid.
		idle();
	}

	/** Edit, tick the n-th cell, Delete, OK, leave edit mode. */
	private static void deleteCell(Activity screen, GridView grid, int n, int deleteButton) {
		View edit = ((HeadLayout) screen.findViewById(R.id.remoteplayback_head)).mNextTextBtn;
		edit.performClick();
		idle();
		View box = cell(grid, n).findViewById(R.id.image_checkbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		idle();
		screen.findViewById(deleteButton).performClick();
		confirm();
		edit.performClick();
		idle();
	}

	/**
	 * fromX and toX are offsets from v's left edge in the window and y is v's vertical centre; the
	 * events go to the activity so the window routes them as a finger would.
	 */
	private static void drag(Activity screen, View v, float fromX, float toX) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + fromX, y, 0));
		// Ten moves 10 ms apart, each a tenth of the way, then the lift at 110 ms: from half the
		// width to the full width moves 5% of the width per step.
		for (int i = 1; i <= 10; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					xy[0] + fromX + (toX - fromX) * i / 10, y, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, xy[0] + toX, y, 0));
	}

	@Test
	public void recordGridListsByDateDeletesTheSelectedAndOpensThePlayer() {
		// Grid order is newest day first and newest first inside a day, so this recording lists
		// last and second lists first.
		String older = record(yesterday, 300);
		String first = record(today, 300);
		String second = record(today + 5000, 300);
		RecordGridActivity screen = start(RecordGridActivity.class, "devicename", "DVR4", "deviceid", dvrId).get();
		GridView grid = screen.findViewById(R.id.record_gridview);
		assertEquals(Arrays.asList(header(today), "12:00:05", "12:00:00", header(yesterday), "12:00:00"), shown(grid));

		// Thumbnail 1 is today's 12:00:00, the recording named first.
		deleteCell(screen, grid, 1, R.id.video_del_btn);
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + first).exists());
		assertTrue(new File(ApplicationAttr.getRecordVideoDir() + second).exists());
		List<String> left = new ArrayList<>();
		for (MediaInfo m : db.getRecordMediaInfos(app, "DVR4", dvrId)) {
			left.add(m.getVideoName());
		}
		// The database returns the rows oldest first, the reverse of the grid.
		assertEquals(Arrays.asList(older, second), left);
		assertEquals(Arrays.asList(header(today), "12:00:05", header(yesterday), "12:00:00"), shown(grid));

		// After the deletion the thumbnails are today's 12:00:05 and yesterday's 12:00:00, so tap
		// 1 opens older.
		Bundle started = tap(screen, grid, 1);
		assertEquals("DVR4", started.getString("devicename"));
		assertEquals(older, started.getString("videopath"));
		assertEquals(at(yesterday), started.getString("time"));
		// The recording was made on channel index 0 and is passed on as channel 1.
		assertEquals(1, started.getInt("channel"));
		assertEquals(dvrId, started.getInt("deviceid"));
	}

	@Test
	public void playerPlaysPausesChangesSpeedAndStopsAtTheEnd() {
		String video = record(today, 2500);
		// live frames also reach the player screen's observer: only the player's count here
		SCDevice.getInstance().liveStop(dvrId, 0);
		ActivityController<RecordPlayActivity> c = start(RecordPlayActivity.class, "devicename", "DVR4",
				"videopath", video, "time", at(today), "channel", 1, "deviceid", dvrId);
		RecordPlayActivity screen = c.get();
		SeekBar bar = screen.findViewById(R.id.localplayseekbar);
		TextView state = screen.findViewById(R.id.localplay_state_text);
		// Progress above 0 shows playback started on its own once the screen opened.
		waitFor(() -> bar.getProgress() > 0);
		String duration = ((TextView) screen.findViewById(R.id.localplay_duration_text)).getText().toString();
		// The recording lasted 2500 ms plus start and stop time, so the shown length is one or two
		// seconds.
		assertTrue(duration, duration.matches("00:00:0[12]"));

		screen.findViewById(R.id.playplay_btn).performClick();
		assertEquals(app.getString(R.string.msg_pause), state.getText().toString());
		idle();
		int paused = bar.getProgress();
		// 600 ms with no change shows the pause holds the position rather than only changing the
		// label.
		sleep(600);
		idle();
		assertEquals(paused, bar.getProgress());

		screen.findViewById(R.id.playplay_btn).performClick();
		assertEquals(app.getString(R.string.playing), state.getText().toString());
		waitFor(() -> bar.getProgress() > paused);
		// after a speed change, play (back to x1), pause and play again: it goes on
		screen.findViewById(R.id.playslow_btn).performClick();
		assertEquals("x1/2", state.getText().toString());
		screen.findViewById(R.id.playplay_btn).performClick();
		screen.findViewById(R.id.playplay_btn).performClick();
		assertEquals(app.getString(R.string.msg_pause), state.getText().toString());
		idle();
		int pausedAgain = bar.getProgress();
		screen.findViewById(R.id.playplay_btn).performClick();
		assertEquals(app.getString(R.string.playing), state.getText().toString());
		waitFor(() -> bar.getProgress() > pausedAgain);
		screen.findViewById(R.id.playfast_btn).performClick();
		assertEquals("x2", state.getText().toString());

		// Dragging the seek bar from its middle to its right end moves playback to the end, so the
		// played time equals the duration.
		drag(screen, bar, bar.getWidth() / 2f, bar.getWidth());
		assertEquals(duration, ((TextView) screen.findViewById(R.id.localplay_progresstime_text)).getText().toString());
		// At the end the state reads stop and the bar is reset to 0.
		waitFor(() -> app.getString(R.string.stop).equals(state.getText().toString()));
		assertEquals(0, bar.getProgress());
		// The player is taken down before tearDown destroys the devices.
		c.pause().stop().destroy();
	}

	@Test
	public void imageGridListsByDateDeletesTheSelectedAndOpensTheFullView() {
		// As with recordings, the grid lists second first and older last.
		String older = snapshot(yesterday);
		String first = snapshot(today);
		String second = snapshot(today + 5000);
		SnapShotGridActivity screen = start(SnapShotGridActivity.class, "devicename", "DVR4", "dvrid", dvrId).get();
		GridView grid = screen.findViewById(R.id.snapshot_gridview);
		assertEquals(Arrays.asList(header(today), "12:00:05", "12:00:00", header(yesterday), "12:00:00"), shown(grid));

		// Thumbnail 0 is the newest, today's 12:00:05, the snapshot named second.
		deleteCell(screen, grid, 0, R.id.image_del_btn);
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + second).exists());
		List<String> left = new ArrayList<>();
		for (MediaInfo m : db.getImageMediaInfos(app, "DVR4", dvrId)) {
			left.add(m.getImageName());
		}
		// The database lists the remaining images oldest first.
		assertEquals(Arrays.asList(older, first), left);
		assertEquals(Arrays.asList(header(today), "12:00:00", header(yesterday), "12:00:00"), shown(grid));

		Bundle started = tap(screen, grid, 1);
		assertEquals("DVR4", started.getString("devicename"));
		assertEquals(older, started.getString("imagename"));
		// The position extra counts images only: older is thumbnail 1, while counting the two
		// header cells it would be grid item 3.
		assertEquals(1, started.getInt("position"));
		assertEquals(dvrId, started.getInt("dvrid"));
	}

	@Test
	public void fullViewPagesAndDeletesTheShownImage() {
		// Saved times make first the newest; the screen is opened on it at position 0, so pages
		// run newest first.
		String third = snapshot(today);
		String second = snapshot(today + 1000);
		String first = snapshot(today + 2000);
		SnapshotDisplayActivity screen = start(SnapshotDisplayActivity.class, "devicename", "DVR4", "imagename", first,
				"position", 0, "dvrid", dvrId).get();
		ViewPager pager = screen.findViewById(R.id.snapshot_viewpager);
		assertEquals(0, pager.getCurrentItem());
		// A leftward drag from 80% to 10% of the pager's width turns to the next page, which shows
		// second.
		drag(screen, pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		idle();
		assertEquals(1, pager.getCurrentItem());

		screen.findViewById(R.id.image_delete_btn).performClick();
		confirm();
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + second).exists());
		assertEquals(2, db.getImageMediaInfos(app, "DVR4", dvrId).size());
		assertEquals(2, pager.getAdapter().getCount());
		// After the deletion the pager keeps index 1, which now holds third.
		assertEquals(1, pager.getCurrentItem());

		// the image now shown is the one the send button shares
		screen.findViewById(R.id.image_send_btn).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(third, files.get(0).getLastPathSegment());
	}

	@Test
	public void recordGridClearAllLeavesEditMode() {
		// The only recording, so clearing all leaves the grid with no cells.
		String only = record(today, 300);
		RecordGridActivity screen = start(RecordGridActivity.class, "devicename", "DVR4", "deviceid", dvrId).get();
		GridView grid = screen.findViewById(R.id.record_gridview);
		HeadLayout head = screen.findViewById(R.id.remoteplayback_head);
		head.mNextTextBtn.performClick();
		idle();
		// Clear all is used while in edit mode and needs no ticked cell.
		screen.findViewById(R.id.video_clear_btn).performClick();
		confirm();
		// Deletion finishes off the main thread, so the file is polled before the grid is read.
		waitFor(() -> !new File(ApplicationAttr.getRecordVideoDir() + only).exists());
		idle();
		assertTrue(shown(grid).isEmpty());
		// After the clear the head shows the edit label again, meaning the screen has left edit
		// mode.
		assertEquals(screen.getString(R.string.bt_edit), head.mNextTextBtn.getTextView().getText().toString());
		// the next tap on the head enters edit mode again
		head.mNextTextBtn.performClick();
		idle();
		assertEquals(screen.getString(R.string.bt_cancel), head.mNextTextBtn.getTextView().getText().toString());
	}
}
