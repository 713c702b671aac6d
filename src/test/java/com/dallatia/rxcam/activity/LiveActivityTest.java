/*
 * Robolectric tests of the live screen, driven from the program's start through the same taps a
 * user makes. Devices are added through the Devices screen, after which the live screen opens
 * their channels. The helpers read the screen's private window list and each renderer's dvrId and
 * channel fields by reflection, find the window grid inside pager_layout, and send taps and swipes
 * to it as MotionEvents. SimMedia.frameSize shows which stream, if any, currently reaches a
 * channel. Waits go through SimTestSupport.waitFor, because opening streams and delivering frames
 * continue after each click returns.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The live screen from the program's start, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		controller = StartProgram.startMain();
		main = controller.get();
	}

	@After
	public void tearDown() {
		// Pending messages with code 2000 on MainActivity's static handler are dropped before
		// teardown, so none is delivered after this activity is destroyed.
		MainActivity.mHandler.removeMessages(2000);
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	/** Adds a device as a user does: side menu Devices, head "+", login by address, save. */
	static void addOnDevicesScreen(MainActivity main, String name, String ip, String port) {
		StartProgram.menuRow(main, "Devices").performClick();
		StartProgram.idle();
		// The Devices fragment fills main_fragment once the idle above has run the menu click.
		Fragment devices = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		((HeadLayout) devices.getView().findViewById(R.id.remoteplayback_head)).mNextBtn.performClick();
		// The head's "+" only records an intent to start DeviceAddActivity; the add screen is
		// built here from that intent and run through its lifecycle.
		Intent next = shadowOf(main).getNextStartedActivity();
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class, next).setup().get();
		((EditText) add.findViewById(R.id.dev_name_text)).setText(name);
		((Spinner) add.findViewById(R.id.dev_login_mode_spinner)).setSelection(0);
		// Idling lets the spinner's selection of login mode 0 run its listener before the address
		// fields are filled in.
		StartProgram.idle();
		((EditText) add.findViewById(R.id.dev_ip_text)).setText(ip);
		((EditText) add.findViewById(R.id.dev_port_text)).setText(port);
		((EditText) add.findViewById(R.id.dev_username_text)).setText("admin");
		((EditText) add.findViewById(R.id.dev_passwd_text)).setText("admin");
		((HeadLayout) add.findViewById(R.id.deviceadd_head)).mNextTextBtn.performClick();
		// Saving logs in and closes the add screen asynchronously, so the helper returns only once
		// the add screen is finishing.
		waitFor(add::isFinishing);
	}

	private LiveActivity live() {
		// The live fragment is found by its tag, which is the menu_live drawable id turned into a
		// string.
		return (LiveActivity) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.drawable.menu_live));
	}

	/** The live screen's window data (LiveActivity.mPlayVideoDataList). */
	@SuppressWarnings("unchecked")
	private List<PlayVideoData> windows() throws Exception {
		// The field is private, so it is read by reflection; the list returned is the screen's
		// own, which later waits poll as it changes.
		Field f = LiveActivity.class.getDeclaredField("mPlayVideoDataList");
		f.setAccessible(true);
		return (List<PlayVideoData>) f.get(live());
	}

	private VideoViewerLayoutGroup group() {
		// The window grid is the first child of pager_layout; its children are the windows in
		// index order.
		return (VideoViewerLayoutGroup) ((ViewGroup) live().getView().findViewById(R.id.pager_layout)).getChildAt(0);
	}

	private OpenGLSurfaceView gl(int window) {
		return ((VideoViewerLayout) group().getChildAt(window)).getVideoViewer().getGLView();
	}

	/** The (dvrId, channel) render slot the renderer stand-in draws. */
	private static int[] slot(OpenGLSurfaceView view) throws Exception {
		// Index 0 holds dvrId and index 1 the channel, read from the private fields in that order.
		int[] slot = new int[2];
		String[] names = { "dvrId", "channel" };
		for (int i = 0; i < 2; i++) {
			Field f = OpenGLSurfaceView.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			slot[i] = f.getInt(view);
		}
		return slot;
	}

	/** Taps a window once or twice (a double tap), as the finger does on the grid. */
	private void tap(int window, int times) {
		VideoViewerLayoutGroup group = group();
		View w = group.getChildAt(window);
		// The window's left edge is made relative to what the group currently shows by subtracting
		// its horizontal scroll; e.g. a window at left 1080, width 540, with the group scrolled to
		// 1080 gives x = 0 + 270 = 270. Only the horizontal scroll is taken off.
		float x = w.getLeft() - group.getScrollX() + w.getWidth() / 2f, y = w.getTop() + w.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Each tap is a DOWN at t and an UP 50 ms later, the next tap starting 100 ms on, so two
		// taps land close enough to count as a double tap.
		for (int i = 0; i < times; i++, t += 100) {
			group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		StartProgram.idle();
	}

	private void click(int id) {
		live().getView().findViewById(id).performClick();
		StartProgram.idle();
	}

	/**
	 * True only when every listed window is both in use and has played successfully; with no
	 * indices given it is true.
	 */
	private static boolean opened(List<PlayVideoData> w, int... windows) {
		for (int i : windows) {
			if (!w.get(i).isUsed() || !w.get(i).isPlaySuccessful()) {
				return false;
			}
		}
		return true;
	}

	/** The width of the stand-in's current picture of the slot (by stream: 640 main, 320 sub), or 0. */
	private static int frameWidth(int dvrId, int channel) {
		int[] size = SimMedia.frameSize(dvrId, channel);
		// A null size means no stream currently reaches the slot, reported as width 0.
		return size == null ? 0 : size[0];
	}

	private static int dvrId(String name) {
		return DevicesManager.getInstance(RuntimeEnvironment.getApplication()).getEyeHomeDeviceByDevName(name).getDvrId();
	}

	@Test
	public void deviceAddedOnTheDevicesScreenPlaysInFourWindows() throws Exception {
		addOnDevicesScreen(main, "DVR4", "127.0.0.1", "9001");
		List<PlayVideoData> w = windows();
		waitFor(() -> opened(w, 0, 1, 2, 3));

		assertSame(live(), main.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
		assertEquals(4, group().getmShowViews());
		for (int i = 0; i < 4; i++) {
			// Clearing the invalidation flags makes the wait below pass only on redraws that
			// happen after this point.
			shadowOf(gl(i)).clearWasInvalidated();
		}
		// frames arrive: each window's renderer is shown and redrawn
		waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				if (!gl(i).isShown() || !shadowOf(gl(i)).wasInvalidated()) {
					return false;
				}
			}
			return true;
		});
		int dvrId = dvrId("DVR4");
		for (int i = 0; i < 4; i++) {
			// Channel i of the device is expected in window i, and the renderer is bound to the
			// same device and channel as the window data.
			assertEquals(dvrId, w.get(i).getDvrId());
			assertEquals(i, w.get(i).getChannel());
			assertArrayEquals(new int[] { dvrId, i }, slot(gl(i)));
		}
	}

	@Test
	public void stopAndReplayOfAWindowOnTheSecondPageIgnoresTheOldFlag() throws Exception {
		// NVR8: channels 0-5 online (5 with video loss) in nine windows, then four windows a page
		addOnDevicesScreen(main, "NVR8", "localhost", "9002");
		List<PlayVideoData> w = windows();
		// Window 4 still opens while nine windows are shown, before the switch to four windows a
		// page.
		waitFor(() -> opened(w, 4));
		click(R.id.show_four_windows);
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 300 to 20 in three events pages the group forward to page 1,
		// which holds windows 4 to 7.
		group().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		group().dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 100, 0));
		group().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 100, 0));
		StartProgram.idle();
		assertEquals(1, group().getCurrentItem());
		// After the page change window 4 must be open again before it is stopped.
		waitFor(() -> opened(w, 4));
		int dvrId = dvrId("NVR8");

		// A single tap selects window 4, so the stop button acts on it.
		tap(4, 1);
		click(R.id.liveplaystop);
		assertFalse(w.get(4).isUsed());
		assertNull(SimMedia.frameSize(dvrId, 4)); // the stand-in's stream has ended
		// The flag of the stopped play is kept to build the late message below.
		long oldFlag = w.get(4).getFlag();
		// The same button now replays the selected window.
		click(R.id.liveplaystop);
		// the replay's worker marks the window; the main looper is held, so no answer is handled yet
		for (int i = 0; i < 200 && !w.get(4).isUsed(); i++) {
			Thread.sleep(10);
		}
		assertTrue(w.get(4).isUsed());
		assertNotEquals(oldFlag, w.get(4).getFlag());
		// a late "opened" of the stopped stream does not mark the window
		live().getHandler().handleMessage(Message.obtain(null, 15, new PlayVideoData(dvrId, 4, oldFlag)));
		assertFalse(w.get(4).isPlaySuccessful());

		waitFor(() -> opened(w, 4));
		assertEquals(4, w.get(4).getChannel());
		// The replay stays in window 4 and does not move to the first window.
		assertFalse(w.get(0).isUsed());
	}

	@Test
	public void doubleTapShowsOneWindowSwitchedToTheClearStreamAndBack() throws Exception {
		addOnDevicesScreen(main, "DVR4", "127.0.0.1", "9001");
		List<PlayVideoData> w = windows();
		waitFor(() -> opened(w, 0, 1, 2, 3));
		int dvrId = dvrId("DVR4");

		// A double tap on window 1 shows it alone, scaled to the full group.
		tap(1, 2);
		assertEquals(1, group().getmShowViews());
		assertTrue(group().isScaledToFull());
		waitFor(() -> opened(w, 1));
		// Width 320 shows the single window runs on the sub stream; 640 would be the main stream.
		waitFor(() -> frameWidth(dvrId, 1) == 320); // balanced: the sub stream

		click(R.id.playtype);
		assertTrue(live().getView().findViewById(R.id.live_clear_btn).isShown());
		click(R.id.live_clear_btn);
		// Stream type 0 together with frame width 640 shows the window reopened on the main stream
		// after the clear button.
		waitFor(() -> opened(w, 1) && w.get(1).getStreamType() == 0);
		waitFor(() -> frameWidth(dvrId, 1) == 640);

		// A second double tap returns to four windows, and all four must reopen.
		tap(1, 2);
		assertEquals(4, group().getmShowViews());
		waitFor(() -> opened(w, 0, 1, 2, 3));
	}

	@Test
	public void playedChannelsComeBackOnTheNextStart() throws Exception {
		addOnDevicesScreen(main, "DVR4", "127.0.0.1", "9001");
		List<PlayVideoData> w = windows();
		waitFor(() -> opened(w, 0, 1, 2, 3));
		tap(2, 1);
		// Window 2 is stopped so that the next start shows it stays empty while the others come
		// back.
		click(R.id.liveplaystop);

		// exit as the program does (back twice, then destoryInit's teardown) without System.exit
		main.onBackPressed();
		main.onBackPressed();
		MainActivity.mHandler.removeMessages(2000);
		controller.pause().stop().destroy();
		StartProgram.shutDown();

		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// StartupActivity goes through its start-up and yields the intent that opens MainActivity,
		// which is then used to build the new main screen.
		Intent next = StartProgram.waitForStart(startup.get());
		startup.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = controller.get();
		// The looper is advanced by 1 s so the queued restore of the played channels runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the restore is queued 1 s after resume
		List<PlayVideoData> again = windows();
		// Only windows 0, 1 and 3 were playing at exit, so only those are expected back.
		waitFor(() -> opened(again, 0, 1, 3));

		for (int i : new int[] { 0, 1, 3 }) {
			assertEquals("DVR4", again.get(i).getDeviceName());
			assertEquals(i, again.get(i).getChannel());
		}
		assertFalse(again.get(2).isUsed());
	}
}
