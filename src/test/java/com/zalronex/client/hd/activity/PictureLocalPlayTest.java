package com.zalronex.client.hd.activity;

import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static com.dallatia.rxcam.StartProgram.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.StartTablet;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet's Pictures and Local records over what its Live makes: DVR4 of devices.json stored,
 * logged in and played in Live, snapshots and a record taken with Live's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PictureLocalPlayTest {

	private ActivityController<MainFragmentActivity> controller;
	private MainFragmentActivity host;
	private EyeHomeDevice dvr;

	@Before
	public void setUp() {
		StartProgram.forgetFileProviderRoots();
		controller = StartTablet.startHost();
		host = controller.get();
		dvr = new EyeHomeDevice();
		dvr.setDeviceName("DVR4");
		dvr.setDeviceIP("127.0.0.1");
		dvr.setDevicePort(9001);
		dvr.setUsrName("admin");
		dvr.setUsrPassword("admin");
		DBhelper.getInstance(host).insertEyeHomeDevices(Collections.singletonList(dvr));
		waitFor(dvr::isLogined);
		// what the device panel sends once a login succeeds: Live plays all the device's channels
		LocalBroadcastManager.getInstance(host).sendBroadcast(
				new Intent("com.zalronex.clienthd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO").putExtra("devicename", "DVR4")
						.putExtra("channel", -1));
		waitFor(() -> SimMedia.frameSize(dvr.getDvrId(), 0) != null && SimMedia.frameSize(dvr.getDvrId(), 1) != null);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}


	/** Runs the main looper a frame on, so lists lay out their rows. */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private void tap(int id) {
		host.findViewById(id).performClick();
		idle();
	}

	private void menu(String name) {
		StartTablet.menuEntry(host, name).performClick();
		idle();
	}

	/** The rows of the device list as shown: name and count. */
	private List<String> rows() {
		ExpandableListView list = host.findViewById(R.id.picture_list_expandble);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.record_info_name_text)).getText() + " "
					+ ((TextView) row.findViewById(R.id.record_info_counts_text)).getText());
		}
		return rows;
	}

	private void clickRow(int flat) {
		ExpandableListView list = host.findViewById(R.id.picture_list_expandble);
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat,
				list.getItemIdAtPosition(flat));
		idle();
	}

	private GridView grid() {
		return host.findViewById(R.id.picture_gridview);
	}

	/** The grid's cells as shown (headers left out): their device and channel line. */
	private List<View> cells() {
		GridView grid = grid();
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.picture_item_name) != null) {
				cells.add(grid.getChildAt(i));
			}
		}
		return cells;
	}

	private void clickCell(int n) {
		GridView grid = grid();
		View cell = cells().get(n);
		int pos = grid.getPositionForView(cell);
		grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
		idle();
	}

	/** Swipes the list row at flat position flat to the left and taps its menu's Delete. */
	private void swipeDelete(int flat) {
		ExpandableListView list = host.findViewById(R.id.picture_list_expandble);
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		drag(row, row.getWidth() * 0.8f, row.getWidth() * 0.2f);
		frame();
		ArrayList<View> found = new ArrayList<>();
		list.getChildAt(flat - list.getFirstVisiblePosition()).findViewsWithText(found, "Delete",
				View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.get(0).isShown());
		found.get(0).performClick();
		frame();
	}

	/** Taps OK in the prompt shown. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
		idle();
	}

	@Test
	public void picturesListPerDayPageShareAndDelete() throws IOException {
		tap(R.id.live_capture_btn);
		tap(R.id.live_capture_btn);
		waitFor(() -> images().size() == 2 && new File(ApplicationAttr.getSnapshotImageDir() + images().get(0).getImageName()).exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the snapshot's flash and toast
		String today = images().get(0).getImageName().substring(0, 10);
		// a snapshot of an earlier day, stored as the program stores one (file named by its time, and its row)
		String earlier = "2020_01_01_08_00_00_000_.png";
		Files.copy(new File(ApplicationAttr.getSnapshotImageDir() + images().get(0).getImageName()).toPath(),
				new File(ApplicationAttr.getSnapshotImageDir() + earlier).toPath());
		DBhelper.getInstance(host).savePicture("DVR4", 0, earlier, "1577865600000", dvr.getDvrId());

		menu(host.getString(R.string.title_menu_image));
		frame();
		clickRow(0); // the device opens its days
		frame();
		assertEquals(Arrays.asList("DVR4 3 images", "2020-01-01 1 images", day(today) + " 2 images"), rows());
		// all its images: each day's header on a row of its own, nothing drawn over another
		List<Rect> shownCells = new ArrayList<>();
		for (int i = 0; i < grid().getChildCount(); i++) {
			View cell = grid().getChildAt(i);
			if (cell.findViewById(R.id.header) != null || cell.findViewById(R.id.picture_item_name) != null) {
				Rect r = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
				for (Rect other : shownCells) {
					assertFalse(r + " over " + other, Rect.intersects(r, other));
				}
				shownCells.add(r);
			}
		}
		assertEquals(5, shownCells.size());

		clickRow(2);
		frame();
		assertEquals(2, cells().size());
		clickCell(0);
		frame();
		TextView index = host.findViewById(R.id.picture_index);
		assertEquals("1/2", index.getText().toString());
		ViewPager pager = host.findViewById(R.id.image_viewpager);
		drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		frame();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", index.getText().toString());
		String shown = imagesOf(today).get(1);

		tap(R.id.share_btn);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());
		assertEquals("com.dallatia.rxcam.fileprovider", shared.getAuthority());
		assertEquals(shown, shared.getLastPathSegment());

		tap(R.id.delete_gallery_picture);
		confirm();
		frame();
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + shown).exists());
		assertEquals(1, imagesOf(today).size());
		assertFalse(imagesOf(today).contains(shown));
		assertEquals("1/1", index.getText().toString());
		tap(R.id.goback_btn);
		frame();
		assertEquals(1, cells().size());
		assertEquals(Arrays.asList("DVR4 2 images", "2020-01-01 1 images", day(today) + " 1 images"), rows());

		// a swipe on the other day (not the one the grid shows) opens its menu; its Delete takes that day's images
		String kept = imagesOf(today).get(0);
		swipeDelete(1);
		assertEquals(Arrays.asList("DVR4 1 images", day(today) + " 1 images"), rows());
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + earlier).exists());
		assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + kept).exists());
		assertEquals(Collections.singletonList(kept), imagesOf(today));
		assertEquals(1, images().size());
	}

	@Test
	public void localRecordsListPerDayPlaySnapshotPauseStopAndGroupDelete() throws Exception {
		MediaInfo record = recordTwoSeconds();

		menu(host.getString(R.string.title_menu_local_play));
		frame();
		clickRow(0);
		frame();
		assertEquals(Arrays.asList("DVR4 1 videos", day(record.getImageName()) + " 1 videos"), rows());
		clickRow(1);
		frame();
		assertEquals(1, cells().size());
		clickCell(0);
		frame();
		SeekBar bar = host.findViewById(R.id.localplayseekbar);
		waitFor(() -> bar.getProgress() > 0);
		// a snapshot of the record: stored for its device and channel
		tap(R.id.localplay_capture_btn);
		assertEquals(1, images().size());
		assertEquals(record.getChannel(), images().get(0).getChannel());
		tap(R.id.localplay_pause_btn);
		assertEquals(host.getString(R.string.msg_pause),
				((TextView) host.findViewById(R.id.localplay_speed_text)).getText().toString());
		int paused = bar.getProgress();
		Thread.sleep(600);
		idle();
		assertEquals(paused, bar.getProgress());
		tap(R.id.localplay_play_btn);
		waitFor(() -> bar.getProgress() > paused);
		tap(R.id.localplay_stop_btn);
		assertEquals(0, bar.getProgress());
		Thread.sleep(600);
		idle();
		assertEquals(0, bar.getProgress());

		// back to the list: a swipe on the device takes all its records
		tap(R.id.goback_btn);
		frame();
		swipeDelete(0);
		assertEquals(Collections.emptyList(), rows());
		assertEquals(0, records().size());
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + record.getVideoName()).exists());
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + record.getImageName()).exists());
	}

	@Test
	public void localRecordsDeleteAcrossDaysInAllView() throws Exception {
		MediaInfo record = recordTwoSeconds();
		// a record of an earlier day, stored as the program stores one
		String video = "2020_01_01" + record.getVideoName().substring(10);
		String image = "2020_01_01" + record.getImageName().substring(10);
		Files.copy(new File(ApplicationAttr.getRecordVideoDir() + record.getVideoName()).toPath(),
				new File(ApplicationAttr.getRecordVideoDir() + video).toPath());
		Files.copy(new File(ApplicationAttr.getSnapshotImageDir() + record.getImageName()).toPath(),
				new File(ApplicationAttr.getSnapshotImageDir() + image).toPath());
		DBhelper.getInstance(host).saveRecord(dvr.getDvrId(), "DVR4", record.getChannel(), video, image, "1577865600000");

		menu(host.getString(R.string.title_menu_local_play));
		frame();
		clickRow(0);
		frame();
		assertEquals(Arrays.asList("DVR4 2 videos", "2020-01-01 1 videos", day(record.getImageName()) + " 1 videos"), rows());
		// all records shown: edit mode, the earlier day's record deleted, then today's
		for (int round = 0; round < 2; round++) {
			editMode();
			clickCell(0);
			tap(R.id.delete_picture);
			confirm();
			frame();
		}
		assertEquals(Collections.emptyList(), rows());
		assertEquals(0, records().size());
	}

	@Test
	public void picturesDeleteAcrossDaysInAllView() throws IOException {
		tap(R.id.live_capture_btn);
		waitFor(() -> images().size() == 1 && new File(ApplicationAttr.getSnapshotImageDir() + images().get(0).getImageName()).exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String earlier = "2020_01_01_08_00_00_000_.png";
		Files.copy(new File(ApplicationAttr.getSnapshotImageDir() + images().get(0).getImageName()).toPath(),
				new File(ApplicationAttr.getSnapshotImageDir() + earlier).toPath());
		DBhelper.getInstance(host).savePicture("DVR4", 0, earlier, "1577865600000", dvr.getDvrId());

		menu(host.getString(R.string.title_menu_image));
		frame();
		clickRow(0);
		frame();
		// all images shown: edit mode, both days' images selected and deleted at once
		editMode();
		clickCell(0);
		clickCell(1);
		tap(R.id.delete_picture);
		confirm();
		frame();
		assertEquals(Collections.emptyList(), rows());
		assertEquals(0, images().size());
	}

	/** A record of about two seconds from the live screen, once its file is complete. */
	private MediaInfo recordTwoSeconds() throws InterruptedException {
		tap(R.id.live_record_btn);
		Thread.sleep(2000);
		tap(R.id.live_record_btn);
		waitFor(() -> records().size() == 1 && recorded(records().get(0)).contains("\nend="));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return records().get(0);
	}

	/** A long press on the grid's first cell: its edit mode. */
	private void editMode() {
		GridView grid = grid();
		View cell = cells().get(0);
		int pos = grid.getPositionForView(cell);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, pos, grid.getItemIdAtPosition(pos));
		frame();
	}

	private List<MediaInfo> records() {
		return DBhelper.getInstance(host).getRecordMediaInfos(host, "DVR4", dvr.getDvrId());
	}

	private static String recorded(MediaInfo record) {
		try {
			return new String(Files.readAllBytes(new File(ApplicationAttr.getRecordVideoDir() + record.getVideoName()).toPath()));
		} catch (IOException e) {
			return "";
		}
	}

	private List<MediaInfo> images() {
		return DBhelper.getInstance(host).getImageMediaInfos(host, "DVR4", dvr.getDvrId());
	}

	/** A day's child name as DBhelper builds it from a file name: "2020_01_01_..." gives "2020-01-01". */
	private static String day(String name) {
		return name.substring(0, 10).replace('_', '-');
	}

	/** The image files of a day (the file names' "yyyy_MM_dd"), oldest first. */
	private List<String> imagesOf(String day) {
		List<String> names = new ArrayList<>();
		for (MediaInfo m : images()) {
			if (m.getImageName().startsWith(day)) {
				names.add(m.getImageName());
			}
		}
		return names;
	}

	private void drag(View v, float fromX, float toX) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View decor = host.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					xy[0] + fromX + (toX - fromX) * i / 10, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, xy[0] + toX, y, 0));
	}
}
