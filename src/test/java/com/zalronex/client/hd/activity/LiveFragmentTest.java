package com.zalronex.client.hd.activity;

import static com.dallatia.rxcam.SimTestSupport.device;
import static com.dallatia.rxcam.SimTestSupport.login;
import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static com.dallatia.rxcam.StartProgram.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.StartTablet;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.zalronex.client.hd.customwigdet.DragExpandableListView;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The tablet Live screen from the tablet's start, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LiveFragmentTest {

	private ActivityController<MainFragmentActivity> controller;
	private MainFragmentActivity host;

	@Before
	public void setUp() {
		controller = StartTablet.startHost();
		host = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	@Test
	public void loginPlaysThenDragFullScreenPtzTalkSnapshotRecordAndTheWindowsStay36() {
		// DVR4 and IPC1 log in while the settings are shown; the device panel then asks Live to play DVR4
		click(R.id.menu_setting);
		EyeHomeDevice dvr = login(device(1, "127.0.0.1", 9001, "admin", "admin"));
		EyeHomeDevice ipc = login(device(2, "127.0.0.1", 9003, "admin", "123456"));
		sendLoginPlay(dvr.getDeviceName());
		List<PlayVideoData> w = windows();
		waitFor(() -> opened(w, 0, 1, 2, 3));
		VideoViewerLayoutGroup group = (VideoViewerLayoutGroup) host.findViewById(R.id.pager);
		for (int i = 0; i < 4; i++) {
			assertEquals(i, w.get(i).getChannel());
			shadowOf(gl(group, i)).clearWasInvalidated();
		}
		// frames arrive and each window draws them
		waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				if (SimMedia.frameSize(dvr.getDvrId(), i) == null || !gl(group, i).isShown()
						|| !shadowOf(gl(group, i)).wasInvalidated()) {
					return false;
				}
			}
			return true;
		});

		// page mode 9 in the popup of the tool bar's page mode button
		click(R.id.live_page_mode_btn);
		PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.live_mode9_button).performClick();
		idle();
		assertEquals(9, group.getmShowViews());

		// IPC1's camera dragged from the device list (DVR4 collapsed, IPC1) onto window 5
		DragExpandableListView list = (DragExpandableListView) host.findViewById(R.id.device_list_expandble);
		expand(list, 1);
		dragRow(list, flat(list, 1, 0), group, 5);
		waitFor(() -> opened(w, 5));
		assertEquals(ipc.getDvrId(), w.get(5).getDvrId());
		assertEquals(5, PlayVideoViewerManager.getInstance().getCurrPosition());
		waitFor(() -> SimMedia.frameSize(ipc.getDvrId(), 0) != null);
		// a tap on a window selects it, on an empty one's "+" too
		tapWindow(group, 6);
		assertEquals(6, PlayVideoViewerManager.getInstance().getCurrPosition());
		tapWindow(group, 5);
		assertEquals(5, PlayVideoViewerManager.getInstance().getCurrPosition());

		// full screen hides the host's title bar and menu, and gives them back
		View titleBar = host.findViewById(R.id.rxcam_titlebar), menu = host.findViewById(R.id.menu_layout);
		click(R.id.in_fullplay_screen_btn);
		assertFalse(titleBar.isShown() || menu.isShown());
		click(R.id.out_fullplay_screen_btn);
		assertTrue(titleBar.isShown() && menu.isShown());

		// the PTZ panel, opened by its toggle: an arrow moves the selected window's camera while held
		click(R.id.live_show_ptz_btn);
		View arrow = host.findViewById(R.id.ptz_tool_arrow_right_down);
		assertTrue(arrow.isShown());
		long t = SystemClock.uptimeMillis();
		touch(arrow, MotionEvent.ACTION_DOWN, 1, 1, t);
		SCDevice.PtzState ptz = SCDevice.getInstance().getPtzState(ipc.getDvrId(), 0);
		assertEquals(SCDevice.PTZ_RIGHT_DOWN, ptz.command);
		assertEquals(0, ptz.stopFlag);
		touch(arrow, MotionEvent.ACTION_UP, 1, 1, t);
		assertEquals(1, SCDevice.getInstance().getPtzState(ipc.getDvrId(), 0).stopFlag);

		// the talk button talks to the selected window's device and stops
		click(R.id.dual_talker_btn);
		waitFor(() -> SCDevice.getInstance().getDualTalkReceived(ipc.getDvrId()) > 0);
		click(R.id.dual_talker_btn);
		assertEquals(-1, SCDevice.getInstance().getDualTalkReceived(ipc.getDvrId()));

		// a snapshot and a recording of the selected window: files and rows of its device
		click(R.id.live_capture_btn);
		List<MediaInfo> images = DBhelper.getInstance(host).getImageMediaInfos(host, ipc.getDeviceName(), ipc.getDvrId());
		assertEquals(1, images.size());
		File image = new File(ApplicationAttr.getSnapshotImageDir() + images.get(0).getImageName());
		waitFor(() -> image.length() > 0);
		click(R.id.live_record_btn);
		List<MediaInfo> videos = DBhelper.getInstance(host).getRecordMediaInfos(host, ipc.getDeviceName(), ipc.getDvrId());
		assertEquals(1, videos.size());
		File video = new File(ApplicationAttr.getRecordVideoDir() + videos.get(0).getVideoName());
		waitFor(() -> text(video).contains("\nf=")); // frames written
		click(R.id.live_record_btn);
		waitFor(() -> text(video).contains("\nend="));
		// a snapshot, then Image at once: its message reaches Live gone, and is dropped
		click(R.id.live_capture_btn);
		click(R.id.menu_picture);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, DBhelper.getInstance(host).getImageMediaInfos(host, ipc.getDeviceName(), ipc.getDvrId()).size());

		// one window entry a window: Live -> Playback -> Live, then the host stopped and resumed
		click(R.id.menu_playback);
		click(R.id.menu_live);
		assertEquals(36, windows().size());
		controller.pause().stop();
		controller.restart().start().resume();
		idle();
		assertEquals(36, windows().size());
	}

	@Test
	public void thePageButtonsPlayTheWindowsOfThePageShown() {
		// NVR8's six online channels (5 without video), four windows a page: 4-5 wait on the second page
		click(R.id.menu_setting);
		EyeHomeDevice nvr = login(device(1, "localhost", 9002, "admin", "admin"));
		sendLoginPlay(nvr.getDeviceName());
		List<PlayVideoData> w = windows();
		waitFor(() -> opened(w, 0, 1, 2, 3, 4));
		click(R.id.live_page_mode_btn);
		shadowOf(host.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.live_mode4_button).performClick();
		idle();
		assertFalse(w.get(4).isUsed());
		TextView page = (TextView) host.findViewById(R.id.live_page_textview);
		assertEquals("1/2", page.getText().toString());

		click(R.id.live_next_page_btn);
		waitFor(() -> opened(w, 4) && w.get(5).isUsed());
		assertFalse(w.get(0).isUsed()); // the page left stops
		assertEquals("2/2", page.getText().toString());
		click(R.id.live_pre_page_btn);
		waitFor(() -> opened(w, 0, 1, 2, 3));
		assertFalse(w.get(4).isUsed());
		assertEquals("1/2", page.getText().toString());
	}

	@Test
	public void aPlayRequestIsNeitherUndoneByTheSavedWindowsNorKeepsThemFromComingBack() {
		EyeHomeDevice dvr = login(device(1, "127.0.0.1", 9001, "admin", "admin"));
		EyeHomeDevice ipc = login(device(2, "127.0.0.1", 9003, "admin", "123456"));
		// IPC1 played at its login; after a stop the saved window comes back (4 s after the resume)
		click(R.id.menu_setting);
		sendLoginPlay(ipc.getDeviceName());
		waitFor(() -> opened(windows(), 0));
		controller.pause().stop();
		controller.restart().start().resume();
		System.gc(); // the first Live, left at once, is gone when its own restore comes due
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> opened(windows(), 0));
		assertEquals(ipc.getDvrId(), windows().get(0).getDvrId());

		// leaving Live saves IPC1; an alarm's live video (DVR4 channel 1) then stays on
		click(R.id.menu_setting);
		Intent alarm = new Intent(Intents.ACTION_PLAY_ALARM_VIDEO).putExtra("isPlayLive", true)
				.putExtra("push", true).putExtra("devicename", dvr.getDeviceName()).putExtra("pushType", 0)
				.putExtra("channel", "1");
		LocalBroadcastManager.getInstance(host).sendBroadcast(alarm);
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> opened(windows(), 0));
		assertEquals(dvr.getDvrId(), windows().get(0).getDvrId());
		assertEquals(1, windows().get(0).getChannel());
	}

	@Test
	public void aFavouriteRowSelectsTheWindowThatPlaysItsChannel() {
		click(R.id.menu_setting);
		EyeHomeDevice dvr = login(device(1, "127.0.0.1", 9001, "admin", "admin"));
		sendLoginPlay(dvr.getDeviceName());
		List<PlayVideoData> w = windows();
		waitFor(() -> opened(w, 0, 1, 2));
		PlayVideoViewerManager manager = PlayVideoViewerManager.getInstance();
		DragExpandableListView list = (DragExpandableListView) host.findViewById(R.id.device_list_expandble);
		// touching DVR4's channel 2 selects its window, whose channel the tool bar makes a favourite
		expand(list, 0);
		tapRow(list, flat(list, 0, 2));
		assertEquals(2, manager.getCurrPosition());
		click(R.id.live_favorite_btn);
		// the list now starts with the favourites; DVR4's channel 0 selects window 0, the favourite window 2
		assertTrue(((GroupInfo) list.getExpandableListAdapter().getGroup(0)).isFavorite());
		expand(list, 0);
		expand(list, 1);
		tapRow(list, flat(list, 1, 0));
		assertEquals(0, manager.getCurrPosition());
		tapRow(list, flat(list, 0, 0));
		assertEquals(2, manager.getCurrPosition());
	}

	@Test
	public void aPlayRequestWhileLiveIsPausedDoesNotKeepTheSavedWindowsFromComingBackLater() {
		EyeHomeDevice dvr = login(device(1, "127.0.0.1", 9001, "admin", "admin"));
		// the request reaches Live while the host is paused (Live not resumed)
		controller.pause();
		sendLoginPlay(dvr.getDeviceName());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> opened(windows(), 0, 1, 2, 3));
		// later the host is stopped and comes back: the saved windows are restored 4 s after the resume
		controller.pause().stop();
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> opened(windows(), 0, 1, 2, 3));
		assertEquals(dvr.getDvrId(), windows().get(0).getDvrId());
	}

	@Test
	public void aMainStreamRefusedByADevicePlayingBackIsToldWithoutTheQualityPopupEverOpened() {
		// HDVR4 is playing back at its console, so it refuses main streams
		EyeHomeDevice hdvr = login(device(1, "127.0.0.1", 9004, "admin", "admin"));
		sendLoginPlay(hdvr.getDeviceName());
		waitFor(() -> opened(windows(), 0));
		// the selected window asks for the main stream (as a window reopened with its stored type does)
		PlayVideoViewerManager.getInstance().selectPlayVideoType(0);
		ShadowWindowManagerImpl shown = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
		waitFor(() -> shown.getViews().stream().anyMatch(v -> v instanceof TextView
				&& host.getString(R.string.mainstream_open_failed).equals(((TextView) v).getText().toString())));
	}

	private List<PlayVideoData> windows() {
		return PlayVideoViewerManager.getInstance().mPlayVideoDataList;
	}

	private static boolean opened(List<PlayVideoData> w, int... windows) {
		for (int i : windows) {
			if (!w.get(i).isUsed() || !w.get(i).isPlaySuccessful()) {
				return false;
			}
		}
		return true;
	}

	private static OpenGLSurfaceView gl(VideoViewerLayoutGroup group, int window) {
		return ((VideoViewerLayout) group.getChildAt(window)).getVideoViewer().getGLView();
	}

	private static String text(File f) {
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		} catch (IOException e) {
			return "";
		}
	}

	/** The login-success request as the tablet's device panel sends it (SettingDeviceLinearLayout). */
	private void sendLoginPlay(String name) {
		Intent intent = new Intent("com.zalronex.clienthd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
		intent.putExtra("devicename", name).putExtra("channel", -1).putExtra("push", false)
				.putExtra("isPlayLive", true).putExtra("isFromDevAdd", true);
		LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
		idle();
	}

	/** A tap on a view the user sees. */
	private void click(int id) {
		View v = host.findViewById(id);
		assertTrue(v.isShown());
		v.performClick();
		idle();
	}

	private static void touch(View v, int action, float x, float y, long downTime) {
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** The list row of a group (child -1) or of its child. */
	private static int flat(ExpandableListView list, int group, int child) {
		return list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
	}

	private static void expand(DragExpandableListView list, int group) {
		if (!list.isGroupExpanded(group)) {
			tapRow(list, flat(list, group, -1));
		}
		assertTrue(list.isGroupExpanded(group));
	}

	/** A tap on the list's row through the list's own touch handling. */
	private static void tapRow(DragExpandableListView list, int row) {
		View r = list.getChildAt(row - list.getFirstVisiblePosition());
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, x, y, t);
		touch(list, MotionEvent.ACTION_UP, x, y, t);
		// the list clicks once the pressed state has shown, then lays its rows out again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 100));
	}

	/** A tap on a window through the group's own touch handling. */
	private static void tapWindow(VideoViewerLayoutGroup group, int window) {
		View target = group.getChildAt(window);
		float x = target.getLeft() - group.getScrollX() + target.getWidth() / 2f;
		float y = target.getTop() + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(group, MotionEvent.ACTION_DOWN, x, y, t);
		touch(group, MotionEvent.ACTION_UP, x, y, t);
		idle();
	}

	/** A long press on the list's row, moved onto a window of the group and released there. */
	private static void dragRow(DragExpandableListView list, int row, VideoViewerLayoutGroup group, int window) {
		View r = list.getChildAt(row - list.getFirstVisiblePosition());
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, x, y, t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// the group lies right of the list, tops aligned: the list's x past its right edge is the group's
		View target = group.getChildAt(window);
		float tx = list.getRight() + target.getLeft() - group.getScrollX() + target.getWidth() / 2f;
		float ty = target.getTop() + target.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2, t);
		touch(list, MotionEvent.ACTION_MOVE, tx, ty, t);
		touch(list, MotionEvent.ACTION_UP, tx, ty, t);
		idle();
	}
}
