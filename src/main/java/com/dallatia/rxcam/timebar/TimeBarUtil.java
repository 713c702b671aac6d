package com.dallatia.rxcam.timebar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The model of the playback time bar: one day drawn as slots of a zoom-dependent length
 * (use type 0 = 15 min, 1 = 30 min, 2 = 1 h, 3 = 2 h, 4 = 4 h). The visible width holds six
 * slots and the cursor is in its middle, so the bar has three slots of margin on each side:
 * x = starTimePosition is 00:00:00 of the day and the first label is three slots earlier at
 * x = 0. Scrolling by (select - first) seconds times oneSecWidth puts the select time under the
 * cursor.
 */
public class TimeBarUtil {

	private static final int[] SLOT_SECONDS = { 15 * 60, 30 * 60, 3600, 2 * 3600, 4 * 3600 };
	private static final int VISIBLE_SLOTS = 6;
	private static final int MARGIN_SLOTS = VISIBLE_SLOTS / 2;

	private int useType;
	private int visibleWidth;
	private float oneTimeWidth;
	private float oneSecWidth;

	private Calendar firstTime = Calendar.getInstance();
	private Calendar startTime = Calendar.getInstance();
	private Calendar stopCalendar = Calendar.getInstance();
	private Calendar selectTime = Calendar.getInstance();
	private Calendar currFirstTime = Calendar.getInstance();
	private Calendar drawFirstTime = Calendar.getInstance();

	public TimeBarUtil(int useType) {
		setStartDate(Calendar.getInstance());
		init(useType);
	}

	/** Zooms to useType; the select time stays. */
	public void init(int useType) {
		this.useType = Math.max(0, Math.min(SLOT_SECONDS.length - 1, useType));
		setTimeBarWidth(visibleWidth);
	}

	/** Same as init: zooms to useType. */
	public void setmUseType(int useType) {
		init(useType);
	}

	/** Puts the bar on another bar's day and times (ms): first, start, stop and select. */
	public void setDate(long firstTime, long startTime, long stopTime, long selectTime) {
		this.firstTime.setTimeInMillis(firstTime);
		this.startTime.setTimeInMillis(startTime);
		this.stopCalendar.setTimeInMillis(stopTime);
		this.selectTime.setTimeInMillis(selectTime);
		currFirstTime.setTimeInMillis(firstTime);
		setTimeBarWidth(visibleWidth);
	}

	public int getUseType() {
		return useType;
	}

	/** The next finer zoom. */
	public int getPreviousType() {
		return Math.max(0, useType - 1);
	}

	/** The next coarser zoom. */
	public int getNextType() {
		return Math.min(SLOT_SECONDS.length - 1, useType + 1);
	}

	/** Takes the visible width in px and works out the slot and second widths from it. */
	public void setTimeBarWidth(int visibleWidth) {
		this.visibleWidth = visibleWidth;
		oneTimeWidth = visibleWidth / (float) VISIBLE_SLOTS;
		oneSecWidth = oneTimeWidth / SLOT_SECONDS[useType];
		drawFirstTime.setTimeInMillis(firstTime.getTimeInMillis());
		drawFirstTime.add(Calendar.SECOND, -MARGIN_SLOTS * SLOT_SECONDS[useType]);
	}

	/** The whole bar's width in px: the day plus both margins. */
	public float getmTimeBarWidth() {
		return oneTimeWidth * getAllCount();
	}

	/** Shows the day of date (its year, month and day); the select time goes to 00:00:00. */
	public void setStartDate(Calendar date) {
		firstTime.clear();
		firstTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		startTime.setTimeInMillis(firstTime.getTimeInMillis());
		currFirstTime.setTimeInMillis(firstTime.getTimeInMillis());
		stopCalendar.setTimeInMillis(firstTime.getTimeInMillis());
		stopCalendar.set(Calendar.HOUR_OF_DAY, 23);
		stopCalendar.set(Calendar.MINUTE, 59);
		stopCalendar.set(Calendar.SECOND, 59);
		resetSelectTime();
		setTimeBarWidth(visibleWidth);
	}

	public void resetSelectTime() {
		selectTime.setTimeInMillis(firstTime.getTimeInMillis());
	}

	public Calendar getSelectTime() {
		return selectTime;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getFirstTime() {
		return firstTime;
	}

	public Calendar getStopCalendar() {
		return stopCalendar;
	}

	public Calendar getCurrFirstTime() {
		return currFirstTime;
	}

	/** The time of the first label (x = getRemainOneTimeWidth()). */
	public Calendar getDrawFirstTime() {
		return drawFirstTime;
	}

	public float getOneSecWidth() {
		return oneSecWidth;
	}

	public float getOneTimeWidth() {
		return oneTimeWidth;
	}

	/** The x of the first label: the bar starts on a slot boundary, so 0. */
	public float getRemainOneTimeWidth() {
		return 0;
	}

	/** Labels on the bar: the left margin and the day's slots, then the right margin. */
	public int getAllCount() {
		return getOneDayCount() + MARGIN_SLOTS;
	}

	/**
	 * Slots from the bar's first label (x = 0) to the end of the day, left margin included:
	 * CalendarProgressBar cuts recordings at x = oneTimeWidth * getOneDayCount() + remain,
	 * which is then 24:00.
	 */
	public int getOneDayCount() {
		return 24 * 3600 / SLOT_SECONDS[useType] + MARGIN_SLOTS;
	}

	/** The x of 00:00:00 of the day (under the cursor when not scrolled). */
	public float getStarTimePosition() {
		return MARGIN_SLOTS * oneTimeWidth;
	}

	public static int getSecondes(int hour, int minute, int second) {
		return hour * 3600 + minute * 60 + second;
	}

	/**
	 * The recorder's play time (microseconds, its wall clock written as UTC) as a local time in
	 * milliseconds with the same date and clock fields.
	 */
	public static long getTimeInMillis(long timestampUs) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(timestampUs / 1000);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
				utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		local.set(Calendar.MILLISECOND, utc.get(Calendar.MILLISECOND));
		return local.getTimeInMillis();
	}

	public static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** "yyyy-MM-dd" */
	public static String getDayOfCalendar2Str(Calendar calendar) {
		return format("yyyy-MM-dd", calendar);
	}

	/** "HH:mm:ss" */
	public static String getTimeOfCalendar2Str(Calendar calendar) {
		return format("HH:mm:ss", calendar);
	}

	private static String format(String pattern, Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	public static int getTimeOfDayCalendar2Int(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getTimeOfHourCalendar2Int(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteCalendar2Int(Calendar calendar) {
		return calendar.get(Calendar.MINUTE);
	}
}
