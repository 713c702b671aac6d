/*
 * Exercises MainActivity as StartProgram.startMain brings it up: the side menu that swaps the
 * fragment in the main area, swipe-to-delete on the local record and image lists, the two-press
 * back exit, help topics, and an alarm broadcast after the screen is recreated. Each test gets a
 * fresh main screen in setUp. tearDown removes message 2000 from the static handler before
 * destroying the screen and calling StartProgram.shutDown, so the shutdown the back test leaves
 * queued does not run. shown reads whichever fragment fills the main area, and animate advances
 * the main looper 300 ms, which covers the menu's open and close.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.StartProgram.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.db.DBhelper;

import java.time.Duration;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		controller = StartProgram.startMain();
		main = controller.get();
	}

	@After
	public void tearDown() {
		MainActivity.mHandler.removeMessages(2000);
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	private void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void homeOpensTheSideMenuWhoseRowsSwitchBetweenTheSixScreens() {
		// The main screen opens on the live screen.
		assertEquals(LiveActivity.class, shown().getClass());
		// The menu rows use their drawables' ids as view ids, and each row's screen is tagged with
		// that id.
		int[] rows = { R.drawable.menu_playback, R.drawable.menu_record, R.drawable.menu_image, R.drawable.menu_device,
				R.drawable.menu_about, R.drawable.menu_live };
		Class<?>[] screens = { RemoteVideoPlayActivity.class, RecordManagerActivity.class, SnapShotManagerActivity.class,
				DeviceManagerActivity.class, HelpMenuFragment.class, LiveActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// Every screen has an undo button in its view, which opens the side menu.
			shown().getView().findViewById(R.id.undo).performClick();
			animate();
			assertTrue(main.getResideMenu().isOpened());
			main.findViewById(rows[i]).performClick();
			animate();
			assertFalse(main.getResideMenu().isOpened());
			assertEquals(screens[i], shown().getClass());
			// The fragment's tag is the row's id as decimal text.
			assertEquals(String.valueOf(rows[i]), shown().getTag());
		}
	}

	/** Swipes the list's row to the left: its menu shows the delete item, which is tapped. */
	static void swipeDelete(ListView list, int position) {
		// position counts laid-out children, so it is the index among the rows on screen.
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A 150 px leftward move from x 250 to 100 in 60 ms opens the row's menu.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
		// The row's second child holds the menu and its first item is delete.
		View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
		assertTrue(delete.isShown());
		delete.performClick();
	}

	@Test
	public void swipingTheSecondRowWhileTheFirstIsBeingDeletedDeletesThatRowsDevice() throws Exception {
		DBhelper db = DBhelper.getInstance(app);
		// Three devices, each with one recording and one image, give three rows on both list
		// screens.
		for (int dvr = 1; dvr <= 3; dvr++) {
			String name = "2026_12_01_10_00_0" + dvr + "_000_1";
			db.saveRecord(dvr, "dev" + dvr, 0, name + ".mp4", name + ".png", "0");
			db.savePicture("dev" + dvr, 0, name + ".png", "0", dvr);
		}
		for (String menu : new String[] { "Local records", "Images" }) {
			boolean records = menu.equals("Local records");
			// Counts the rows stored for dev<dvr> in the table of the screen under test.
			IntFunction<Integer> stored = dvr -> (records ? db.getRecordMediaInfos(app, "dev" + dvr, dvr)
					: db.getImageMediaInfos(app, "dev" + dvr, dvr)).size();
			StartProgram.menuRow(main, menu).performClick();
			idle();
			ListView list = shown().getView().findViewById(R.id.recordmainlistview);
			swipeDelete(list, 0);
			// dev1's media are deleted while the list still shows its row, then dev2's row is swiped
			while (stored.apply(1) > 0) {
				Thread.sleep(20);
			}
			Thread.sleep(200);
			swipeDelete(list, 1);
			// Only dev3's row is left once dev2's deletion has reached the list.
			SimTestSupport.waitFor(() -> list.getCount() == 1);
			assertEquals(0, (int) stored.apply(2));
			assertEquals(1, (int) stored.apply(3));
			assertTrue(StartProgram.shownTexts(main).contains("dev3"));
		}
	}

	@Test
	public void backOnceShowsTheQuitToastAndBackAgainFinishesAndQueuesTheShutdown() {
		main.onBackPressed();
		idle();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The toast is the last view added to the window manager.
		View toast = windows.getViews().get(windows.getViews().size() - 1);
		assertEquals(app.getString(R.string.press_twotime_quit), ((TextView) toast).getText().toString());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
		// The second press clears the static created flag as well as finishing the screen.
		assertFalse(MainActivity.isCreate);
		// 2000 runs destoryInit, which ends with System.exit: stop before it
		assertTrue(MainActivity.mHandler.hasMessages(2000));
	}

	@Test
	public void tappingAHelpTopicShowsItsText() {
		// The help row is clicked without opening the menu first, and the screen switches the same
		// way.
		main.findViewById(R.drawable.menu_about).performClick();
		animate();
		ListView topics = shown().getView().findViewById(R.id.help_menu_list);
		// Topic 1 is the live help and topic 5 the system management help, each replacing the text
		// in one help view.
		topics.performItemClick(topics.getChildAt(1), 1, 1);
		TextView text = shown().getView().findViewById(R.id.help_text);
		assertEquals(app.getString(R.string.help_live_text), text.getText().toString());
		topics.performItemClick(topics.getChildAt(5), 5, 5);
		assertEquals(app.getString(R.string.help_system_mgr_text), text.getText().toString());
	}

	@Test
	public void anAlarmArrivingAfterARestoreRefreshesTheShownScreen() {
		// recreate builds a new MainActivity, so main is read again before the broadcast.
		controller.recreate();
		main = controller.get();
		idle();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dallatia.intent.action.REFRESH_ALARM_MSG"));
		idle();
		// After the alarm broadcast the restored main screen still shows the live screen.
		assertEquals(LiveActivity.class, shown().getClass());
	}
}
