/*
 * Tests the calendar layout at a fixed 700x700 px size, with listeners that count day taps and
 * month changes. Taps and swipes are sent as down/up pairs to the layout, and tapDay aims at the
 * center of a day cell's bounds. The month-data bitmask uses bit day-1 to mark day day.
 */
package com.dallatia.rxcam.calview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarLayoutTest {

	private CalendarLayout layout;
	private CalendarView view;
	private int dayClicks;
	private int monthChanges;

	@Before
	public void setUp() {
		layout = new CalendarLayout(RuntimeEnvironment.getApplication(), null);
		// Cells only get bounds once the layout is measured and laid out; without this every tap
		// would miss.
		int spec = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY);
		layout.measure(spec, spec);
		layout.layout(0, 0, 700, 700);
		view = layout.getMainView();
		layout.setDayClickListener(() -> dayClicks++);
		view.setMonthChangeListener(() -> monthChanges++);
	}

	private void touch(float downX, float upX, float y) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, y, 0));
	}

	private Cell tapDay(int day) {
		// Cells are indexed from zero, so day 1 is mCells[0].
		Cell cell = view.mCells[day - 1];
		touch(cell.mBound.exactCenterX(), cell.mBound.exactCenterX(), cell.mBound.exactCenterY());
		return view.getmTouchedCell();
	}

	@Test
	public void monthDataMarksDaysByBitAndTapReportsTheDay() {
		Calendar now = Calendar.getInstance();
		// Bit day-1 marks a day: 1 gives day 1, 1 << 4 gives day 5, 1 << 27 gives day 28.
		view.setMonthData(1 | 1 << 4 | 1 << 27); // days 1, 5 and 28
		for (int day = 1; day <= view.mCells.length; day++) {
			Cell cell = tapDay(day);
			assertEquals(day, dayClicks);
			assertEquals(day, cell.getDayOfMonth());
			assertEquals(now.get(Calendar.MONTH) + 1, cell.getMonth());
			assertEquals(now.get(Calendar.YEAR), cell.getYear());
			assertEquals("day " + day, day == 1 || day == 5 || day == 28, cell.getFlag());
		}
		view.setMonthData(0);
		assertEquals(false, tapDay(5).getFlag());
	}

	@Test
	public void swipeAndArrowChangeTheMonth() {
		Calendar expected = Calendar.getInstance();
		tapDay(3);
		// A 500 px move to the left counts as a swipe rather than a tap: the day count stays at 1
		// and the touched cell is cleared.
		touch(600, 100, 200); // swipe left: next month
		expected.add(Calendar.MONTH, 1);
		assertEquals(1, monthChanges);
		assertEquals(1, dayClicks);
		assertNull(view.getmTouchedCell());
		assertEquals(expected.get(Calendar.MONTH) + 1, view.getMonth());
		assertEquals(expected.get(Calendar.YEAR), view.getYear());
		assertEquals(view.getMonth(), tapDay(1).getMonth());

		// Down and up at the same point near the top-left corner hit the previous-month arrow.
		touch(20, 20, 10); // "<" in the top row: back again
		assertEquals(2, monthChanges);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, view.getMonth());
	}
}
