/*
 * Keeps the shown month in mCalendar, pinned to day 1, and one Cell per day in mCells. buildCells
 * makes new cells for the month, and layoutCells places them in a seven-column grid below the two
 * header rows. A month change, by swipe or by a header tap, rebuilds the cells and then calls the
 * month listener, which can then set data for the new month. A day touch sets mTouchedCell and
 * runs the Runnable that CalendarLayout supplies. Cell bounds depend on the view's width, so
 * onSizeChanged lays them out again.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dallatia.rxcam.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A month calendar drawn on a Canvas: a row with "<" and ">" to change the month, a row of
 * weekday names and up to six weeks of days. Days with recordings (setMonthData) are filled,
 * the touched day is framed. A horizontal swipe also changes the month.
 */
public class CalendarView extends View {

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}

	private static final int ROWS = 8; // navigation row, weekday row, six weeks

	/** first day of the shown month */
	private final Calendar mCalendar = Calendar.getInstance();
	/** index day-1 */
	Cell[] mCells;
	private Cell mTouchedCell;
	private OnMonthChangeListener mMonthChangeListener;
	private Runnable mOnDayTouched;

	/**
	 * 40dp per row; mSwipeDistance is the least horizontal travel counted as a swipe, 48dp, for
	 * example 96 px at density 2.
	 */
	private final int mRowHeight;
	private final int mSwipeDistance;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Entries 1 to 7 follow Calendar.SUNDAY to SATURDAY; entry 0 goes unused.
	 */
	private final String[] mWeekdayNames = new DateFormatSymbols().getShortWeekdays();
	private float mDownX;

	public CalendarView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mRowHeight = (int) (40 * density);
		mSwipeDistance = (int) (48 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mFillPaint.setColor(getResources().getColor(R.color.cal_marked_day_bg));
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
		mFramePaint.setColor(getResources().getColor(R.color.cal_touched_day_frame));
		// Pinning day 1 makes DAY_OF_WEEK the weekday of the 1st, which firstColumn relies on.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		buildCells();
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/** 1-based month */
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH) + 1;
	}

	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	/** Frames the day of time (ms), showing its month first; the marked days then start empty. */
	public void setmTouchedCell(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		// getMonth is 1-based, so Calendar's 0-based month is raised by one before comparing.
		if (day.get(Calendar.YEAR) != getYear() || day.get(Calendar.MONTH) + 1 != getMonth()) {
			mCalendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
			buildCells();
		}
		setmTouchedCell(mCells[day.get(Calendar.DAY_OF_MONTH) - 1]);
	}

	/** null: no day framed. */
	public void setmTouchedCell(Cell cell) {
		mTouchedCell = cell;
		invalidate();
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	/**
	 * Marks the days with recordings: bit (day-1) set means the day has recordings; 0 clears.
	 */
	public void setMonthData(int days) {
		for (Cell cell : mCells) {
			// Example: days = 5, binary 101, marks days 1 and 3; day 31 reads bit 30.
			cell.mFlag = (days & (1 << (cell.getDayOfMonth() - 1))) != 0;
		}
		invalidate();
	}

	void setOnDayTouched(Runnable onDayTouched) {
		mOnDayTouched = onDayTouched;
	}

	private void buildCells() {
		// Between 28 and 31, depending on the month and on leap years.
		int count = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCells = new Cell[count];
		for (int i = 0; i < count; i++) {
			mCells[i] = new Cell(getYear(), getMonth(), i + 1);
		}
		// The old touched cell belonged to the replaced array, so nothing stays framed.
		mTouchedCell = null;
		// In the constructor the width is still 0, so the bounds stay empty until onSizeChanged
		// lays the cells out again.
		layoutCells();
	}

	/** column of day 1, counted from the locale's first day of the week */
	private int firstColumn() {
		// Example: the 1st falls on a Wednesday (4) in a Monday-first locale (2), giving (4-2+7)%7
		// = 2, the third column. Adding 7 keeps the value non-negative: a Sunday 1st there gives
		// (1-2+7)%7 = 6.
		return (mCalendar.get(Calendar.DAY_OF_WEEK) - mCalendar.getFirstDayOfWeek() + 7) % 7;
	}

	private void layoutCells() {
		// Integer division; the few leftover pixels on the right edge stay unused.
		int cellWidth = getWidth() / 7;
		int first = firstColumn();
		for (int i = 0; i < mCells.length; i++) {
			int column = (first + i) % 7;
			// Rows 0 and 1 are the header rows. With first = 6, day 31 (i = 30) lands on row 2 +
			// 36/7 = 7, the last of the eight rows.
			int row = 2 + (first + i) / 7;
			mCells[i].mBound.set(column * cellWidth, row * mRowHeight,
					(column + 1) * cellWidth, (row + 1) * mRowHeight);
		}
	}

	private void changeMonth(int delta) {
		// Calendar.add also carries into the year, so December plus one gives January of the next
		// year.
		mCalendar.add(Calendar.MONTH, delta);
		buildCells();
		invalidate();
		// Called after the rebuild, so the listener sees the new getYear and getMonth and fresh
		// cells.
		if (mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(ROWS * mRowHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cellWidth = getWidth() / 7;
		// ascent is negative, so this baseline centres the text vertically within one row.
		float textOffset = (mRowHeight - mTextPaint.ascent() - mTextPaint.descent()) / 2;
		mTextPaint.setColor(getResources().getColor(R.color.cal_header_text));
		canvas.drawText("<", cellWidth / 2f, textOffset, mTextPaint);
		canvas.drawText(">", getWidth() - cellWidth / 2f, textOffset, mTextPaint);
		int weekday = mCalendar.getFirstDayOfWeek();
		for (int column = 0; column < 7; column++) {
			// Wraps the weekday round the week. In a Monday-first locale, column 6 gives
			// (2+6-1)%7+1 = 1, Sunday.
			canvas.drawText(mWeekdayNames[(weekday + column - 1) % 7 + 1],
					column * cellWidth + cellWidth / 2f, mRowHeight + textOffset, mTextPaint);
		}
		for (Cell cell : mCells) {
			if (cell.mFlag) {
				// The circle is drawn before the number, so the day's text stays on top of it.
				canvas.drawCircle(cell.mBound.exactCenterX(), cell.mBound.exactCenterY(),
						mRowHeight * 0.42f, mFillPaint);
			}
			if (cell == mTouchedCell) {
				canvas.drawRect(cell.mBound.left + 2, cell.mBound.top + 2,
						cell.mBound.right - 2, cell.mBound.bottom - 2, mFramePaint);
			}
			mTextPaint.setColor(getResources().getColor(cell.mFlag
					? R.color.cal_marked_day_text : R.color.cal_day_text));
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), cell.mBound.exactCenterX(),
					cell.mBound.top + textOffset, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				// Claiming ACTION_DOWN is what makes the matching ACTION_UP reach this view.
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - mDownX;
				if (Math.abs(dx) >= mSwipeDistance) {
					// A negative dx is a swipe to the left, which shows the next month.
					changeMonth(dx < 0 ? 1 : -1);
				} else if (event.getY() < mRowHeight) {
					// the navigation row: left third back, right third forward
					if (event.getX() < getWidth() / 3f) {
						changeMonth(-1);
					} else if (event.getX() > getWidth() * 2 / 3f) {
						changeMonth(1);
					}
				} else {
					for (Cell cell : mCells) {
						// Touches on empty grid slots before the 1st or after the last day match
						// no cell and do nothing.
						if (cell.mBound.contains((int) event.getX(), (int) event.getY())) {
							mTouchedCell = cell;
							invalidate();
							if (mOnDayTouched != null) {
								mOnDayTouched.run();
							}
							break;
						}
					}
				}
				return true;
			default:
				return true;
		}
	}
}
