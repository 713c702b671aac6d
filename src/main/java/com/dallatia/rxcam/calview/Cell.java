package com.dallatia.rxcam.calview;

import android.graphics.Rect;

/**
 * One day of the month shown by CalendarView.
 */
public class Cell {

	private final int mYear;
	private final int mMonth;
	private final int mDayOfMonth;
	/** true when the day has recordings */
	boolean mFlag;
	/** where the day is drawn and can be touched */
	final Rect mBound = new Rect();

	Cell(int year, int month, int dayOfMonth) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayOfMonth;
	}

	public boolean getFlag() {
		return mFlag;
	}

	public int getYear() {
		return mYear;
	}

	/** 1-based month */
	public int getMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}
}
