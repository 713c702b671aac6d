/*
 * Builds the window grid as the live view uses it, with 36 data entries, 9 windows of which 4 show
 * per page, and an icon indicator, then feeds it synthetic touches. Messages sent to the handler
 * are recorded as "what arg1 arg2" strings, and listener callbacks are recorded as short strings,
 * so each test compares whole sequences as one value. The touch helpers share a synthetic clock:
 * every event is 50 ms after the last, and all events of one gesture carry the same down time. The
 * tests cover page swipes, the double tap that switches between one window and four, and the
 * long-press drag that swaps two windows together with their data entries.
 */
package com.dallatia.rxcam.customwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The group as the live view joins it: adapter, data list, handler, icon indicator; 400x400 px. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewerLayoutGroupTest {

	/**
	 * Each message is recorded as "what arg1 arg2", for example "182 0 3" for the swap of windows
	 * 0 and 3.
	 */
	private final List<String> messages = new ArrayList<String>();
	private final List<String> calls = new ArrayList<String>();
	private final ArrayList<PlayVideoData> data = new ArrayList<PlayVideoData>();
	private DragGridViewAdapter adapter;
	private VideoViewerLayoutGroup group;
	private IconPageIndicator indicator;
	/**
	 * Starts at the real uptime and advances 50 ms per event, so the gap between two taps stays
	 * short and they count as a double tap.
	 */
	private long time = SystemClock.uptimeMillis();
	private long downTime;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + " " + msg.arg1 + " " + msg.arg2);
			}
		};
		// The group keeps this list; the drag test checks that the list's entries are reordered in
		// place.
		for (int i = 0; i < 36; i++) {
			data.add(new PlayVideoData());
		}
		adapter = new DragGridViewAdapter(activity, null, null, handler);
		group = new VideoViewerLayoutGroup(activity, data, handler);
		group.setAdapter(adapter);
		group.setLiveActivity(true);
		group.setOnDragMultiViewListener(new VideoViewerLayoutGroup.OnDragMultiViewListener() {
			public void itemPositionClick(int position) { calls.add("click " + position); }
			public void itemsCountChange(int newCounts) { calls.add("count " + newCounts); }
		});
		indicator = new IconPageIndicator(activity);
		indicator.setViewPager(group);
		indicator.setOnPageChangeListener(new VideoViewerLayoutGroup.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) { calls.add("state " + state); }
			public void onPageScrolled(int position, float offset, int offsetPixels) { }
			public void onPageSelected(int position) { calls.add("selected " + position); }
		});
		// 9 windows at 4 per page make 3 pages, matching the indicator's 3 icons.
		group.setmScreenCount(9);
		group.setmShowViews(4);
		indicator.notifyDataSetChanged();
		// Idling after this lets the layout passes the group posted finish before any touch.
		activity.setContentView(group, new ViewGroup.LayoutParams(400, 400));
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		time += 50;
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = time;
		}
		group.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void swipe(float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 30);
		// One midpoint move makes the group see a drag before the up event.
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 30);
		touch(MotionEvent.ACTION_UP, toX, 30);
		idle();
	}

	/** Windows whose bounds lie on screen at the current scroll. */
	private List<Integer> shownWindows() {
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A window counts only if it lies fully inside the visible span and has a non-zero
			// width; windows laid out at zero width are off screen.
			if (child.getLeft() - group.getScrollX() >= 0 && child.getRight() - group.getScrollX() <= group.getWidth()
					&& child.getWidth() > 0) {
				shown.add(i);
			}
		}
		return shown;
	}

	@Test
	public void swipesTurnPagesOfFourWindows() {
		assertEquals(3, indicator.getChildCount());

		// Swiping right on the first page does not turn the page; the handler gets one message
		// instead.
		swipe(50, 350);
		assertEquals("[2002 0 0]", messages.toString());
		assertEquals(0, group.getCurrentItem());

		calls.clear();
		swipe(350, 50);
		assertEquals("[state 1, selected 1, state 0]", calls.toString());
		// Page 1 begins at window 4, since page index times 4 windows per page is 4.
		assertEquals(4, group.getCurrPageIndex());
		assertTrue(indicator.getChildAt(1).isSelected());
		assertEquals("[4, 5, 6, 7]", shownWindows().toString());
		// The bottom-right quarter of page 1 is its fourth window, so 4 + 3 = 7.
		tap(380, 380);
		assertEquals("click 7", calls.get(calls.size() - 1));

		swipe(350, 50);
		swipe(350, 50);
		// Two more left swipes from page 1 stop at page 2, the last page.
		assertEquals(2, group.getCurrentItem());
	}

	@Test
	public void doubleTapShowsOneWindowAndBack() {
		group.setCurrentItem(1);
		// On page 1, the bottom-left quarter holds window 4 + 2 = 6, which becomes arg1 of the
		// message.
		tap(20, 220);
		tap(20, 220);
		idle();
		assertEquals("[119 6 0]", messages.toString());
		assertEquals(1, group.getmShowViews());
		assertEquals(4, group.getmOldShowViews());
		assertTrue(group.isDoubleClick());
		assertEquals("[6]", shownWindows().toString());
		// The single window takes the whole 400 px width.
		assertEquals(400, group.getChildAt(6).getWidth());

		swipe(350, 50);
		// A swipe in single-window view moves from window 6 to 7; arg1 is the old window and arg2
		// the new one.
		assertEquals("[119 6 0, 150 6 7]", messages.toString());
		assertEquals("[7]", shownWindows().toString());

		calls.clear();
		// The double tap on window 7 goes back to 4 windows per page on the page that holds it,
		// which is page 1.
		tap(20, 300);
		tap(20, 300);
		idle();
		assertEquals("[119 6 0, 150 6 7, 120 7 0]", messages.toString());
		assertEquals("[click 7, state 0, selected 1]", calls.toString());
		assertEquals(4, group.getmShowViews());
		assertFalse(group.isDoubleClick());
		assertEquals("[4, 5, 6, 7]", shownWindows().toString());
	}

	@Test
	public void longPressDragSwapsTwoWindows() {
		View first = group.getChildAt(0);
		View fourth = group.getChildAt(3);
		PlayVideoData firstData = data.get(0);
		PlayVideoData fourthData = data.get(3);

		touch(MotionEvent.ACTION_DOWN, 20, 20);
		// Idling past the long-press timeout lets the long press fire before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(MotionEvent.ACTION_MOVE, 120, 120);
		// The finger lifts in the bottom-right quarter of page 0, on window 3, so windows 0 and 3
		// trade places.
		touch(MotionEvent.ACTION_UP, 220, 220);
		idle();

		assertEquals("[182 0 3]", messages.toString());
		assertEquals("[click 0, count 3]", calls.toString());
		assertArrayEquals(new Object[] { fourth, first }, new Object[] { group.getChildAt(0), group.getChildAt(3) });
		assertSame(fourth, adapter.getItem(0));
		assertSame(fourthData, data.get(0));
		assertSame(firstData, data.get(3));
		// The dropped view's translation is reset, so it sits at its new layout position.
		assertEquals(0f, first.getTranslationX(), 0f);
	}
}
