package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;

/**
 * The scrolling day bar of remote playback. Scroll x is the seconds since the bar's first time
 * times the width of one second (the cursor stays in the middle of the view), so a user drag
 * moves the select time: the handler gets 1002 when the drag starts and 1001 once the bar has
 * come to rest after it. A scroll the program makes itself is announced with setRefresh(true)
 * right before scrollTo; it moves nothing and sends nothing.
 *
 * The tablet's playback has four of them, one per window (index 0-3): a drag marks the window's
 * data as dragging, 1001 carries the index in arg1, and while the windows play in sync the other
 * bars (setTimeBarView) follow the dragged one to the same time of day.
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
	private int mIndex = 0;
	private PlayVideoViewerManager mPlayVideoViewerManager;
	private TimeBarHorizontalScrollView[] mOtherBars = new TimeBarHorizontalScrollView[0];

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
				mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAG_STOP, mIndex, 0));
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

	/** The bar of the tablet playback's window index. */
	public void init(ShowTimeProgressBar showTimeProgressBar, Handler handler, TimeBarUtil timeBarUtil,
			int index, PlayVideoViewerManager playVideoViewerManager) {
		init(showTimeProgressBar, handler, timeBarUtil);
		mIndex = index;
		mPlayVideoViewerManager = playVideoViewerManager;
	}

	public int getmIndex() {
		return mIndex;
	}

	/** The other bars of the layout (null in this bar's own place). */
	public void setTimeBarView(TimeBarHorizontalScrollView one, TimeBarHorizontalScrollView two,
			TimeBarHorizontalScrollView three, TimeBarHorizontalScrollView four) {
		mOtherBars = new TimeBarHorizontalScrollView[] { one, two, three, four };
	}

	/** Reports this bar's drag as ended (1001 with its index) once a settle check has passed. */
	public void sendMessageDelayed() {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DRAG_STOP, mIndex, 0),
					SETTLE_CHECK_MS);
		}
	}

	/** Moves the bar to the seconds of day of another bar's select time, as a drag of it. */
	private void follow(long secondsOfDay) {
		if (mTimeBarUtil == null) {
			return;
		}
		long selectMillis = mTimeBarUtil.getFirstTime().getTimeInMillis() + secondsOfDay * 1000;
		mTimeBarUtil.getSelectTime().setTimeInMillis(
				Math.min(selectMillis, mTimeBarUtil.getStopCalendar().getTimeInMillis()));
		markDragging();
		setRefresh(true);
		scrollTo((int) (secondsOfDay * mTimeBarUtil.getOneSecWidth()), 0);
		if (mShowTimeProgressBar != null) {
			mShowTimeProgressBar.invalidate();
		}
	}

	/** Playback ticks leave a dragged window's bar alone until the drag is played. */
	private void markDragging() {
		if (mPlayVideoViewerManager != null) {
			PlayVideoData playVideoData = mPlayVideoViewerManager.getPlayVideoData(mIndex);
			if (playVideoData != null && playVideoData.isPlayed()) {
				playVideoData.setDragingTimeBar(true);
			}
		}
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
			markDragging();
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAG_START, mIndex, 0));
			}
		}
		if (mPlayVideoViewerManager != null && mPlayVideoViewerManager.isSync()) {
			for (TimeBarHorizontalScrollView bar : mOtherBars) {
				if (bar != null) {
					bar.follow(seconds);
				}
			}
		}
	}
}
