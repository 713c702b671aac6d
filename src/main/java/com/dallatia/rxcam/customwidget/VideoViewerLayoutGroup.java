package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The multi-window video pager. Its children are the adapter's VideoViewerLayouts (window i shows
 * data entry i). Pages of mShowViews windows lie side by side; window i sits on page
 * i / mShowViews. A horizontal swipe turns the page, a tap selects a window, a double tap shows
 * one window alone and back, and in the live view a long press lets a window be dragged onto
 * another one to swap them.
 *
 * Messages sent to the handler: 119 (entered single-window mode, arg1 = the window kept), 120
 * (back to the previous window count), 150 (page turned in single-window mode, arg1 = window to
 * stop, arg2 = window to play), 182 (two windows swapped, arg1 = source, arg2 = destination),
 * 2002 (swipe to the right on the first page: open the side menu).
 *
 * The tablet screens build it from their layout and give it their PlayVideoViewerManager: their
 * device list drags devices and channels over it (draggingToPosition) and drops them on a window
 * (draggedToPosition), which the manager then plays.
 */
public class VideoViewerLayoutGroup extends ViewGroup {

	/** True while one window is shown alone after a double tap; also written by the screens. */
	public boolean isScaledToFull = false;

	private List<PlayVideoData> mDataList;
	private Handler mHandler;
	private DragGridViewAdapter mAdapter;
	private OnDragMultiViewListener mOnDragMultiViewListener;
	private OnPageChangeListener mOnPageChangeListener;
	private PlayVideoViewerManager mPlayVideoViewerManager;

	private int mShowViews = 4;
	private int mOldShowViews = 0;
	private int mScreenCount = 0;
	private int mNormalViewPage = 0;
	private int mCurrentItem = 0;
	/** Page count restored from saved state, -1 once the played windows are counted again. */
	private int mShowPageCount = -1;
	/** Page width in full screen (the display's). */
	private int mFullViewPageWidth = 0;
	/** Page width as first laid out (device list shown, not full screen). */
	private int mNormalViewPageWidth = 0;
	/** Window framed under a dragged list row, -1 for none. */
	private int mDropWindow = -1;
	/** The layout has been fitted to the rows of the current list drag. */
	private boolean isDropFitted = false;
	/** Set on the double tap that enters single-window mode, cleared once the one leaving it is reported. */
	private boolean isDoubleClick = false;
	private boolean isMainStream = false;
	private boolean isLiveActivity = false;
	private boolean isRemotePlayType = false;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX, mDownY;
	private long mDownTime;
	private int mDownWindow = -1;
	private boolean isMoved = false;
	private boolean isBeingDragged = false;
	private int mDragWindow = -1;
	private int mLastTapWindow = -1;
	private long mLastTapTime;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Only the live view swaps windows (its handler takes 182), and not while one window
			// is shown alone.
			if (mDownWindow >= 0 && isLiveActivity && mShowViews > 1) {
				mDragWindow = mDownWindow;
				getChildAt(mDragWindow).setAlpha(0.7f);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mOnDragMultiViewListener != null) {
					mOnDragMultiViewListener.itemPositionClick(mDragWindow);
				}
			}
		}
	};

	public VideoViewerLayoutGroup(Context context, ArrayList<PlayVideoData> dataList, Handler handler) {
		this(context, (AttributeSet) null);
		mDataList = dataList;
		mHandler = handler;
	}

	/** From a layout (the tablet screens): list and handler follow through the setters. */
	public VideoViewerLayoutGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(DragGridViewAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	// ---- window grid ----

	private int getColumns() {
		if (mShowViews == 8) {
			return 4;
		}
		return (int) Math.ceil(Math.sqrt(mShowViews));
	}

	private int getRows() {
		int cols = getColumns();
		return (mShowViews + cols - 1) / cols;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int cellWidth = MeasureSpec.makeMeasureSpec(width / getColumns(), MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(height / getRows(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidth, cellHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mNormalViewPageWidth == 0) {
			mNormalViewPageWidth = w;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int cols = getColumns();
		int cellWidth = width / cols;
		int cellHeight = (b - t) / getRows();
		for (int i = 0; i < getChildCount(); i++) {
			int page = i / mShowViews;
			int slot = i % mShowViews;
			int left = page * width + (slot % cols) * cellWidth;
			int top = (slot / cols) * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
		if (!isBeingDragged) {
			scrollTo(mCurrentItem * width, 0);
		}
	}

	/** The window under a point of the current page, or -1. */
	private int getWindowAt(float x, float y) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return -1;
		}
		int cols = getColumns();
		int rows = getRows();
		int col = Math.min(cols - 1, Math.max(0, (int) (x * cols / getWidth())));
		int row = Math.min(rows - 1, Math.max(0, (int) (y * rows / getHeight())));
		int slot = row * cols + col;
		int window = mCurrentItem * mShowViews + slot;
		if (slot >= mShowViews || window >= getChildCount()) {
			return -1;
		}
		return window;
	}

	/** The window of the current page under a point of the group, -1 outside the group. */
	private int getDropWindow(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return -1;
		}
		return getWindowAt(x, y);
	}

	// ---- drops from the tablet's device list ----

	/**
	 * A device (isGroup, count channels) or a channel of the list is dragged to (x, y): the first
	 * move fits the window layout to it, and the window under the point is framed.
	 */
	public void draggingToPosition(int x, int y, boolean isGroup, int count) {
		if (!isDropFitted) {
			isDropFitted = true;
			mPlayVideoViewerManager.onViewDragging(isGroup, count);
		}
		frameDropWindow(getDropWindow(x, y));
	}

	/**
	 * Dropped on (x, y): the window there is selected and plays the channel, or with count > 1
	 * the page plays the device's channels 0..count-1; isSync joins the synchronous playback.
	 */
	public void draggedToPosition(int x, int y, String deviceName, int channel, int count,
			boolean isSync) {
		int window = endDrop(x, y);
		if (window < 0) {
			return;
		}
		mPlayVideoViewerManager.itemPositionClick(window);
		if (isSync) {
			mPlayVideoViewerManager.onViewStopDragSync(deviceName, channel, count, window, -1, true);
		} else {
			mPlayVideoViewerManager.onViewStopDrag(deviceName, channel, count, window, -1, true);
		}
	}

	/** The favourites dropped on the page: one channel a window from its first one. */
	public void draggedToPosition(int x, int y, List<ChildInfo> childs) {
		if (endDrop(x, y) < 0) {
			return;
		}
		int first = getCurrPageIndex();
		mPlayVideoViewerManager.itemPositionClick(first);
		for (int i = 0; i < childs.size() && i < mShowViews; i++) {
			ChildInfo child = childs.get(i);
			mPlayVideoViewerManager.onViewStopDrag(child.getDeviceName(), child.getChannel(), 1,
					first + i, -1, true);
		}
	}

	private void frameDropWindow(int window) {
		if (window == mDropWindow) {
			return;
		}
		if (mDropWindow >= 0 && mDropWindow != mPlayVideoViewerManager.getCurrPosition()) {
			((VideoViewerLayout) getChildAt(mDropWindow)).setBgColor(true);
		}
		if (window >= 0) {
			((VideoViewerLayout) getChildAt(window)).setBgColor(false);
		}
		mDropWindow = window;
	}

	/** Ends a list drag: the frames go back to the selection; the window dropped on, or -1. */
	private int endDrop(int x, int y) {
		isDropFitted = false;
		frameDropWindow(-1);
		mPlayVideoViewerManager.setSelectedVideoViewsBGColor();
		return getDropWindow(x, y);
	}

	/** Pages that can be reached by swiping: one per mShowViews played windows, at least one. */
	public int getPageCount() {
		int pages = Math.max(1, (mScreenCount + mShowViews - 1) / mShowViews);
		int maxPages = (getChildCount() + mShowViews - 1) / mShowViews;
		return Math.max(1, Math.min(pages, maxPages));
	}

	// ---- touch ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				return false;
			case MotionEvent.ACTION_MOVE:
				trackMove(ev);
				return isBeingDragged || mDragWindow >= 0;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A child (the plus button) had the gesture; it ends here.
				resetGesture();
				return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				trackMove(ev);
				float dx = ev.getX() - mDownX;
				if (mDragWindow >= 0) {
					View child = getChildAt(mDragWindow);
					child.setTranslationX(dx);
					child.setTranslationY(ev.getY() - mDownY);
				} else if (isBeingDragged) {
					int maxScroll = (getPageCount() - 1) * getWidth();
					int scrollX = (int) (mCurrentItem * getWidth() - dx);
					scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
					dispatchPageScrolled();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragWindow >= 0) {
					dropWindow(getWindowAt(ev.getX(), ev.getY()));
				} else if (isBeingDragged) {
					endSwipe(ev);
				} else if (!isMoved) {
					onTap(ev);
				}
				resetGesture();
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					settle(mCurrentItem);
				}
				resetGesture();
				return true;
		}
		return false;
	}

	private void startGesture(MotionEvent ev) {
		removeCallbacks(mLongPressRunnable);
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownTime = ev.getEventTime();
		mDownWindow = getWindowAt(mDownX, mDownY);
		isMoved = false;
		isBeingDragged = false;
		mDragWindow = -1;
		postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
	}

	private void trackMove(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (!isMoved && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
			isMoved = true;
			removeCallbacks(mLongPressRunnable);
			if (mDragWindow < 0 && Math.abs(dx) > Math.abs(dy)) {
				isBeingDragged = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (!isSingleWindow()) {
					dispatchScrollState(1);
				}
			}
		}
	}

	private void resetGesture() {
		removeCallbacks(mLongPressRunnable);
		if (mDragWindow >= 0) {
			dropWindow(-1);
		}
		isBeingDragged = false;
		mDownWindow = -1;
	}

	/** A swipe past a third of the width, or a fast one, turns the page. */
	private void endSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		long time = Math.max(1, ev.getEventTime() - mDownTime);
		boolean isFling = Math.abs(dx) * 1000 / time > mMinFlingVelocity;
		int page = mCurrentItem;
		if (Math.abs(dx) > getWidth() / 3 || isFling) {
			page = dx < 0 ? mCurrentItem + 1 : mCurrentItem - 1;
		}
		if (page < 0) {
			sendMessage(2002, 0, 0);
			page = 0;
		}
		if (page >= getPageCount()) {
			page = mCurrentItem;
		}
		settle(page);
	}

	private void settle(int page) {
		int oldPage = mCurrentItem;
		mCurrentItem = page;
		isBeingDragged = false;
		scrollTo(page * getWidth(), 0);
		dispatchPageScrolled();
		if (isSingleWindow()) {
			// The screen stops the window left and plays the new one; no settle callback here,
			// since the listener's own stop/replay is for whole pages.
			if (page != oldPage) {
				sendMessage(150, oldPage, page);
				dispatchPageSelected(page);
			}
			return;
		}
		if (page != oldPage) {
			dispatchPageSelected(page);
		}
		dispatchScrollState(0);
	}

	private void onTap(MotionEvent ev) {
		int window = mDownWindow;
		if (window < 0) {
			return;
		}
		if (window == mLastTapWindow && mDownTime - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
			mLastTapWindow = -1;
			onDoubleTap(window);
		} else {
			mLastTapWindow = window;
			mLastTapTime = ev.getEventTime();
			if (mOnDragMultiViewListener != null) {
				mOnDragMultiViewListener.itemPositionClick(window);
			} else if (mPlayVideoViewerManager != null) {
				mPlayVideoViewerManager.itemPositionClick(window);
			}
		}
	}

	private boolean isSingleWindow() {
		return isScaledToFull && mShowViews == 1;
	}

	private void onDoubleTap(int window) {
		if (isMainStream) {
			return;
		}
		if (isSingleWindow()) {
			// Back to the page of the window now shown, at the previous count.
			int page = mCurrentItem / mOldShowViews;
			mShowViews = mOldShowViews;
			setOldPageIndexes();
			mNormalViewPage = page;
			mCurrentItem = page;
			isScaledToFull = false;
			requestLayout();
			sendMessage(120, window, 0);
			dispatchScrollState(0);
			dispatchPageSelected(page);
			isDoubleClick = false;
		} else if (mShowViews > 1) {
			mOldShowViews = mShowViews;
			mNormalViewPage = mCurrentItem;
			setOldPageIndexes();
			mShowViews = 1;
			mCurrentItem = window;
			isScaledToFull = true;
			isDoubleClick = true;
			requestLayout();
			sendMessage(119, window, 0);
			dispatchScrollState(0);
			dispatchPageSelected(window);
		}
	}

	/** Each window keeps the page it has at the multi-window count (read by the live view). */
	private void setOldPageIndexes() {
		for (int i = 0; i < getChildCount(); i++) {
			VideoViewerLayout layout = (VideoViewerLayout) getChildAt(i);
			layout.setOldPageIndex(i / mOldShowViews);
			layout.setPageIndex(i);
		}
	}

	private void dropWindow(int target) {
		int source = mDragWindow;
		View child = getChildAt(source);
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setAlpha(1.0f);
		mDragWindow = -1;
		if (target >= 0 && target != source) {
			swapVideoViewer(source, target);
			sendMessage(182, source, target);
			if (mOnDragMultiViewListener != null) {
				mOnDragMultiViewListener.itemsCountChange(target);
			}
		}
	}

	/** Swaps two windows and, where the list holds them, their data entries. */
	public void swapVideoViewer(int from, int to) {
		if (from < mDataList.size() && to < mDataList.size()) {
			Collections.swap(mDataList, from, to);
		}
		mAdapter.swapItem(from, to);

		int low = Math.min(from, to);
		int high = Math.max(from, to);
		View lowView = getChildAt(low);
		View highView = getChildAt(high);
		detachViewFromParent(high);
		detachViewFromParent(low);
		attachViewToParent(highView, low, highView.getLayoutParams());
		attachViewToParent(lowView, high, lowView.getLayoutParams());
		requestLayout();
		invalidate();
	}

	private void sendMessage(int what, int arg1, int arg2) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
		}
	}

	private void dispatchScrollState(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	private void dispatchPageSelected(int page) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(page);
		}
	}

	private void dispatchPageScrolled() {
		if (mOnPageChangeListener != null && getWidth() > 0) {
			int offsetPixels = getScrollX() % getWidth();
			mOnPageChangeListener.onPageScrolled(getScrollX() / getWidth(), (float) offsetPixels / getWidth(), offsetPixels);
		}
	}

	// ---- paging ----

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int page) {
		setCurrentItem(page, getWidth());
	}

	/** pageWidth places the page before the group has its (new) size, e.g. after a rotation. */
	public void setCurrentItem(int page, int pageWidth) {
		boolean isChanged = page != mCurrentItem;
		mCurrentItem = page;
		scrollTo(page * pageWidth, 0);
		if (isChanged) {
			dispatchPageSelected(page);
		}
	}

	/** The data index of the first window of the current page. */
	public int getCurrPageIndex() {
		return mCurrentItem * mShowViews;
	}

	/** Puts a dragged window back and drops a pending long press (before the group is re-parented). */
	public void resetVideoView() {
		resetGesture();
		requestLayout();
	}

	// ---- state ----

	public int getmShowViews() {
		return mShowViews;
	}

	public void setmShowViews(int showViews) {
		this.mShowViews = showViews;
	}

	public int getmScreenCount() {
		return mScreenCount;
	}

	public void setmScreenCount(int screenCount) {
		this.mScreenCount = screenCount;
		this.mShowPageCount = -1;
	}

	/** The pages shown (page label, next page): the restored count, else getPageCount(). */
	public int getmShowPageCount() {
		return mShowPageCount >= 0 ? mShowPageCount : getPageCount();
	}

	public void setmShowPageCount(int showPageCount) {
		this.mShowPageCount = showPageCount;
	}

	public int getmFullViewPageWidth() {
		return mFullViewPageWidth;
	}

	public void setmFullViewPageWidth(int fullViewPageWidth) {
		this.mFullViewPageWidth = fullViewPageWidth;
	}

	public int getmNormalViewPageWidth() {
		return mNormalViewPageWidth;
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setmPlayVideoDataList(List<PlayVideoData> dataList) {
		this.mDataList = dataList;
	}

	public void setmPlayVideoViewerManager(PlayVideoViewerManager playVideoViewerManager) {
		this.mPlayVideoViewerManager = playVideoViewerManager;
	}

	public int getmOldShowViews() {
		return mOldShowViews;
	}

	public void setmOldShowViews(int oldShowViews) {
		this.mOldShowViews = oldShowViews;
	}

	public int getmNormalViewPage() {
		return mNormalViewPage;
	}

	public void setmNormalViewPage(int normalViewPage) {
		this.mNormalViewPage = normalViewPage;
	}

	public boolean isDoubleClick() {
		return isDoubleClick;
	}

	public boolean isScaledToFull() {
		return isScaledToFull;
	}

	/** Restores single-window mode (the next double tap leaves it). */
	public void setScaledToFull(boolean isScaledToFull) {
		this.isScaledToFull = isScaledToFull;
		this.isDoubleClick = isScaledToFull;
	}

	/** While the main stream is shown the window count stays as set: double taps are ignored. */
	public void setMainStream(boolean isMainStream) {
		this.isMainStream = isMainStream;
	}

	public void setLiveActivity(boolean isLiveActivity) {
		this.isLiveActivity = isLiveActivity;
	}

	public void setRemotePlayType(boolean isRemotePlayType) {
		this.isRemotePlayType = isRemotePlayType;
	}

	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		this.mOnDragMultiViewListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mOnPageChangeListener = listener;
	}

	public interface OnDragMultiViewListener {
		/** A window was tapped (or picked up for dragging); position = its data index. */
		void itemPositionClick(int position);

		/** A dragged window was dropped; newCounts = the data index it now has. */
		void itemsCountChange(int newCounts);
	}

	/** Page callbacks as ViewPager gives them: state 1 = dragging, 0 = idle. */
	public interface OnPageChangeListener {
		void onPageScrollStateChanged(int state);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}
}
