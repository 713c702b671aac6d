package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RemoteVideoPlayActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SCDevice sdk = SCDevice.getInstance();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private EyeHomeDevice dev;
	private RemoteVideoPlayActivity playback;

	@Before
	public void setUp() throws Exception {
		controller = StartProgram.startMain();
		main = controller.get();
		dev = ChannelSetActivityTest.loginDvr4(app);
		StartProgram.menuRow(main, "Remote playback").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		playback = (RemoteVideoPlayActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	@After
	public void tearDown() {
		MainActivity.mHandler.removeMessages(2000);
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	/** The first view of type under root whose tag is tag (null: any tag). */
	private static <T extends View> T find(View root, Class<T> type, Object tag) {
		if (type.isInstance(root) && (tag == null || tag.equals(root.getTag()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Drives the RemotePlaybackSelChannelActivity the fragment started: the device row, a channel
	 * row, today on the calendar, confirm; its result then goes back through main as Android does.
	 */
	private void pickToday(int channelRow) throws InterruptedException {
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(RemotePlaybackSelChannelActivity.class.getName(), request.getComponent().getClassName());
		RemotePlaybackSelChannelActivity picker = Robolectric.buildActivity(RemotePlaybackSelChannelActivity.class,
				request).setup().visible().get();
		ExpandableListView list = picker.findViewById(R.id.playbacklistview);
		ChannelSetActivityTest.clickRow(list, 0);
		ChannelSetActivityTest.clickRow(list, channelRow);
		picker.findViewById(R.id.calendar_layout_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		CalendarView calendar = ((CalendarLayout) picker.findViewById(R.id.mycalendar)).getMainView();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 100 && !RemotePlaybackSelChannelActivityTest.tapDay(calendar, today).getFlag(); i++) {
			Thread.sleep(10);
		}
		picker.findViewById(R.id.bt_playback_type_picker_confirm).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		StartProgram.idle();
	}

	/** Runs the main looper along with real time (delayed messages too) until cond holds; fails after 5 s. */
	private static void until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			runFor(20);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	private static void runFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private void click(int id) {
		playback.getView().findViewById(id).performClick();
		StartProgram.idle();
	}

	private String speedLabel() {
		return ((TextView) playback.getView().findViewById(R.id.playback_Playff_text)).getText().toString();
	}

	/** The stand-in's playback position of the channel (device time read as UTC), µs. */
	private long playTime(int ch) {
		return sdk.getPlayTime(dev.getDvrId(), ch);
	}

	private long playSecondOfDay(int ch) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(playTime(ch) / 1000);
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	/** A finger drag along the bar from fromX to toX. */
	private static void drag(TimeBarHorizontalScrollView bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, y, 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void findsTheDaysRecordingsPlaysPausesChangesSpeedStepsAndSeeksOnTheTimeBar() throws Exception {
		View root = playback.getView();
		find(root, ButtonIcon.class, Integer.valueOf(0)).performClick(); // the "+" of the first window
		pickToday(2); // channel index 1
		int ch = 1;

		// the day search fills the time bar (DVR4: four recordings a day), then play starts at 00:00
		PlayVideoData window = playback.getPlayVideoData(0);
		until(() -> window.isPlaySuccessful() && playTime(ch) > 0);
		Calendar now = Calendar.getInstance();
		VideoOneDayInfo day = playback.getExistVideoOneDayInfosList(dev.getDvrId(), ch, now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		assertEquals(4, day.getVideoHourOfDayInfoList().size());
		assertEquals(18 * 3600, day.getVideoHourOfDayInfoList().get(3).getStartSeconds());
		assertEquals("x1", speedLabel());

		// pause holds the stream, pause again goes on
		click(R.id.playback_pause_btn);
		assertEquals(app.getString(R.string.msg_pause), speedLabel());
		runFor(300);
		long held = playTime(ch);
		runFor(600);
		assertEquals(held, playTime(ch));
		click(R.id.playback_pause_btn);
		until(() -> playTime(ch) > held);

		// faster: x2
		click(R.id.playback_play_fast_btn);
		assertEquals("x2", speedLabel());
		long from = playTime(ch);
		long start = System.nanoTime();
		runFor(2000);
		assertTrue(playTime(ch) - from >= 1.5 * (System.nanoTime() - start) / 1000);

		// single frame: one step, then the stream holds
		click(R.id.playstep_btn);
		assertEquals(app.getString(R.string.msg_sing_fram), speedLabel());
		runFor(300);
		long step = playTime(ch);
		runFor(600);
		assertEquals(step, playTime(ch));

		// dragging the bar by a quarter of its width (about 3 h at this zoom) plays on from there at x1
		TimeBarHorizontalScrollView bar = find(root, TimeBarHorizontalScrollView.class, null);
		drag(bar, bar.getWidth() * 0.75f, bar.getWidth() * 0.5f);
		runFor(500); // the bar comes to rest: 1002, then 1001
		// the bar's scroll is the seconds of the day times one second's width (6 slots of 2 h shown)
		long dragged = Math.round(bar.getScrollX() * 6 * 7200.0 / bar.getWidth());
		assertTrue(dragged > 3600);
		until(() -> Math.abs(playSecondOfDay(ch) - dragged) <= 2);
		assertEquals("x1", speedLabel());
	}

	@Test
	@Config(qualifiers = "land")
	public void aWindowPlaysOnAScreenStartedInLandscape() throws Exception {
		View root = playback.getView();
		find(root, ButtonIcon.class, Integer.valueOf(0)).performClick();
		pickToday(2);
		PlayVideoData window = playback.getPlayVideoData(0);
		until(() -> window.isPlaySuccessful() && playTime(1) > 0);
		assertEquals("x1", speedLabel());
	}
}
