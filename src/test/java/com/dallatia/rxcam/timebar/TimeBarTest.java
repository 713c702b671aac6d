/*
 * Builds the playback time bar as a 600x100 scroll view holding a CalendarProgressBar as wide as
 * TimeBarUtil computes, with both sharing one TimeBarUtil. The tests cover dragging, scrolling
 * from code during a touch, and drawing a recording. Handler messages from the scroll view are
 * recorded by their what alone. moveToScrollX maps the select time to a scroll offset, so each
 * test can compare the bar's position with the time TimeBarUtil holds.
 */
package com.dallatia.rxcam.timebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeBarTest {

	private static final int WIDTH = 600;
	private static final int HEIGHT = 100;

	private Application app;
	private TimeBarUtil util;
	private CalendarProgressBar calendarBar;
	private TimeBarHorizontalScrollView scrollView;
	private final List<Integer> messages = new ArrayList<>();

	/** The time bar as RemoteVideoPlayActivity builds it (2-hour slots), laid out WIDTH wide. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		util = new TimeBarUtil(3);
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MAY, 10);
		util.setStartDate(day);
		// Must come before the views are built, because the calendar bar's layout width is read
		// back from getmTimeBarWidth.
		util.setTimeBarWidth(WIDTH);

		scrollView = new TimeBarHorizontalScrollView(app);
		LinearLayout inner = new LinearLayout(app);
		calendarBar = new CalendarProgressBar(app);
		calendarBar.setmTimeBarUtil(util);
		inner.addView(calendarBar, new LinearLayout.LayoutParams((int) util.getmTimeBarWidth(), HEIGHT));
		scrollView.addView(inner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT));
		// Records only msg.what; returning the add result (true) marks the message as handled.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
		scrollView.init(new ShowTimeProgressBar(app), handler, util);
		// Measured and laid out by hand, because no window does it here; this gives the scroll
		// view its 600x100 size.
		scrollView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		scrollView.layout(0, 0, WIDTH, HEIGHT);
	}

	private void touch(int action, long time, float x) {
		long down = SystemClock.uptimeMillis();
		// Every event shares one down time and is offset by time ms, so the sequence reads as one
		// gesture; y stays at the middle of the bar.
		scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, HEIGHT / 2f, 0));
	}

	/** RemoteVideoPlayActivity.moveTo's scroll position for the select time. */
	private int moveToScrollX() {
		// Milliseconds since the bar's first time, cut to whole seconds, then scaled by the width
		// of one second and truncated to int.
		long millis = util.getSelectTime().getTimeInMillis() - util.getFirstTime().getTimeInMillis();
		return (int) ((millis / 1000) * util.getOneSecWidth());
	}

	@Test
	public void userDragMovesSelectTimeAndSendsStartThenStop() {
		// The finger moves left from x 500 to 200 in 100-px steps, which drags the content so that
		// scrollX grows.
		touch(MotionEvent.ACTION_DOWN, 0, 500);
		touch(MotionEvent.ACTION_MOVE, 100, 400);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		touch(MotionEvent.ACTION_UP, 400, 200);
		// One second of main-looper time lets the scroll settle and any delayed message arrive.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertTrue(scrollView.getScrollX() > 0);
		// A drag must send 1002 and then 1001, in that order, and nothing else.
		assertEquals(List.of(1002, 1001), messages);
		// the fragment's own formula puts the bar back where the user left it
		assertEquals(scrollView.getScrollX(), moveToScrollX(), 1);
	}

	@Test
	public void refreshScrollMovesNothingAndSendsNothing() {
		util.getSelectTime().set(Calendar.HOUR_OF_DAY, 10);
		long select = util.getSelectTime().getTimeInMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 500);
		// Marks the following scrollTo as made by code during an active touch; it must leave the
		// select time alone and send nothing.
		scrollView.setRefresh(true);
		scrollView.scrollTo(moveToScrollX(), 0);
		touch(MotionEvent.ACTION_UP, 100, 500);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertEquals(moveToScrollX(), scrollView.getScrollX());
		assertEquals(select, util.getSelectTime().getTimeInMillis());
		assertEquals(List.of(), messages);
	}

	@Test
	public void recordingLateInTheDayIsDrawnUnderTheCursor() {
		int start = TimeBarUtil.getSecondes(23, 0, 0);
		int end = TimeBarUtil.getSecondes(23, 59, 59);
		VideoOneDayInfo info = new VideoOneDayInfo(1, 0, 2024, 5, 10);
		info.getVideoHourOfDayInfoList().add(new VideoHourOfDayInfo(1, 23, 0, 0, 23, 59, 59, start, end));
		calendarBar.init(info);
		calendarBar.setHasVideoTime(true);
		final int recordColor = app.getResources().getColor(R.color.timebar_time_color_normal);
		final List<float[]> drawn = new ArrayList<>();
		// A Canvas subclass keeps the left and right of every rect painted in the recording colour
		// and ignores all other drawing.
		calendarBar.onDraw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if (paint.getColor() == recordColor) {
					drawn.add(new float[] { left, right });
				}
			}
		});

		// scrolled to 23:30 by the fragment's formula, the cursor (mid-view) is over the recording
		util.getSelectTime().set(Calendar.HOUR_OF_DAY, 23);
		util.getSelectTime().set(Calendar.MINUTE, 30);
		// The cursor is in the middle of the 600-wide view, so its content x is the scroll offset
		// plus 300.
		float cursorX = moveToScrollX() + WIDTH / 2f;
		assertEquals(1, drawn.size());
		assertTrue(drawn.get(0)[0] < cursorX && cursorX < drawn.get(0)[1]);
	}
}
