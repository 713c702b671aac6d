/*
 * Wraps a CalendarView that fills the layout's width and passes each day touch on to the listener
 * set with setDayClickListener. The listener is read at touch time, so it can be set or replaced
 * later, and a null listener makes touches do nothing. getMainView gives callers the calendar for
 * month data and the touched day.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the month calendar and reports a touched day to its OnDayClickListener.
 */
public class CalendarLayout extends FrameLayout {

	public interface OnDayClickListener {
		void onDayClick();
	}

	private CalendarView mMainView;
	private OnDayClickListener mDayClickListener;

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainView = new CalendarView(context);
		addView(mMainView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mMainView.setOnDayTouched(new Runnable() {
			@Override
			public void run() {
				if (mDayClickListener != null) {
					mDayClickListener.onDayClick();
				}
			}
		});
	}

	public CalendarView getMainView() {
		return mMainView;
	}

	public void setDayClickListener(OnDayClickListener listener) {
		mDayClickListener = listener;
	}
}
