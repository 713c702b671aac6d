package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The scrolling day bar of remote playback. Scroll x is the seconds since the bar's first time
 * times the width of one second (the cursor stays in the middle of the view), so a user drag
 * moves the select time: the handler gets 1002 when the drag starts and 1001 once the bar has
 * come to rest after it. A scroll the program makes itself is announced with setRefresh(true)
 * right before scrollTo; it moves nothing and sends nothing.
 */
public class TimeBarHorizontalScrollView extends HorizontalScrollView {

	/** Drag started: the fragment marks the window as dragging. */
	private static final int MSG_DRAG_START = 1002;
	/** Drag ended and the bar is at rest: the fragment plays from the select time. */
	private static final int MSG_DRAG_STOP = 1001;
	/** How often the bar is checked for having come to rest after the finger is lifted. */
	private static final int SETTLE_CHECK_MS = 100;

	private ShowTimeProgressBar mShowTimeProgressBar;
	private Handler mHandler;
	private TimeBarUtil mTimeBarUtil;

	private boolean isRefresh = false;
	/** From a touch down until the bar is at rest again. */
	private boolean isUserScroll = false;
	private boolean isTouching = false;
	private boolean isDragging = false;
	private int mLastScrollX;
	private final Handler mSettleHandler = new Handler(Looper.getMainLooper());

	private final Runnable mSettleCheck = new Runnable() {
		@Override
		public void run() {
			if (isTouching) {
				return;
			}
			if (getScrollX() != mLastScrollX) {
				mLastScrollX = getScrollX();
				mSettleHandler.postDelayed(this, SETTLE_CHECK_MS);
				return;
			}
			isUserScroll = false;
			isDragging = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_DRAG_STOP);
			}
		}
	};

	public TimeBarHorizontalScrollView(Context context) {
		super(context);
	}

	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ShowTimeProgressBar showTimeProgressBar, Handler handler, TimeBarUtil timeBarUtil) {
		mShowTimeProgressBar = showTimeProgressBar;
		mHandler = handler;
		mTimeBarUtil = timeBarUtil;
	}

	/** true: the next scrollTo is the program's own. The flag is cleared by that scrollTo. */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		isRefresh = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			isUserScroll = true;
			mSettleHandler.removeCallbacks(mSettleCheck);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			if (isDragging) {
				// a fling may still be moving the bar
				mLastScrollX = getScrollX();
				mSettleHandler.postDelayed(mSettleCheck, SETTLE_CHECK_MS);
			} else {
				isUserScroll = false;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isRefresh || !isUserScroll || mTimeBarUtil == null || mTimeBarUtil.getOneSecWidth() <= 0) {
			return;
		}
		// the inverse of the fragment's moveTo: scrollX = seconds since the first time * oneSecWidth
		long seconds = Math.round(l / mTimeBarUtil.getOneSecWidth());
		long selectMillis = mTimeBarUtil.getFirstTime().getTimeInMillis() + seconds * 1000;
		mTimeBarUtil.getSelectTime().setTimeInMillis(
				Math.min(selectMillis, mTimeBarUtil.getStopCalendar().getTimeInMillis()));
		if (mShowTimeProgressBar != null) {
			mShowTimeProgressBar.invalidate();
		}
		if (!isDragging) {
			isDragging = true;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_DRAG_START);
			}
		}
	}
}
