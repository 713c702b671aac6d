/*
 * Hosts four parallel playback time bars, one per video position 0 to 3, each made of a scroll
 * view, a calendar bar that draws a day's recordings, a current-time bar and a TimeBarUtil that
 * exposes that bar's dates and per-second width. The constructor creates the utils, inflates the
 * layout, and wires each view to its util and to the other three scroll views. initTimeBarsLayout
 * must then supply the handler and the viewer manager before any method that reads play data runs.
 * Callers rebuild bars from a position's PlayVideoData, move them by turning a time difference
 * into whole seconds times the util's per-second width, and swap two positions' data. mCurrDate
 * and mCurrCalendar are reused across calls to refreshTimeBarForEachSec.
 */
package com.zalronex.client.hd.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalronex.client.R;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeBarsLayout extends LinearLayout {
	/**
	 * Held in milliseconds: 86399 * 1000 = 86,399,000, one second short of 24 hours.
	 * refreshTimebarByTime ignores any jump larger than this.
	 */
	private final int totalSeconds = 86399*1000;
	private static final String TAG = TimeBarsLayout.class.getSimpleName();

	/**
	 * Null until initTimeBarsLayout runs; buildOneTimeBar checks it before posting its
	 * load-finished message.
	 */
	private Handler mHandler;
	/**
	 * Set only by initTimeBarsLayout. Every path that calls getPlayVideoData depends on it.
	 */
	private PlayVideoViewerManager mPlaybackVideoViewerManager;

	/**
	 * One util per position, from One for 0 to Four for 3. Each util is shared with that
	 * position's calendar bar, current-time bar and scroll view, so a change to its dates or scale
	 * shows in all three.
	 */
	private TimeBarUtil mTimeBarUtilOne;
	private TimeBarUtil mTimeBarUtilTwo;
	private TimeBarUtil mTimeBarUtilThree;
	private TimeBarUtil mTimeBarUtilFour;
	/**
	 * Scratch objects reused by every refreshTimeBarForEachSec call. init sets the calendar to
	 * UTC, so its fields read the incoming instant as UTC wall-clock time.
	 */
	public Date mCurrDate = new Date();
	public Calendar mCurrCalendar = Calendar.getInstance();

	private TimeBarHorizontalScrollView mTimeBarScrollViewOne;
	private TimeBarHorizontalScrollView mTimeBarScrollViewTwo;
	private TimeBarHorizontalScrollView mTimeBarScrollViewThree;
	private TimeBarHorizontalScrollView mTimeBarScrollViewFour;

	/**
	 * Each calendar bar draws one day's recordings for its position. exchangeTimeBarData swaps
	 * their dvrId, channel, day info and video flag.
	 */
	private CalendarProgressBar mCalendarProgressBarOne;
	private CalendarProgressBar mCalendarProgressBarTwo;
	private CalendarProgressBar mCalendarProgressBarThree;
	private CalendarProgressBar mCalendarProgressBarFour;

	public ShowTimeProgressBar mShowTimeProgressBarOne;
	public ShowTimeProgressBar mShowTimeProgressBarTwo;
	public ShowTimeProgressBar mShowTimeProgressBarThree;
	public ShowTimeProgressBar mShowTimeProgressBarFour;

	/**
	 * Order matters: init must run before inflate, so the four utils already exist when they are
	 * handed to the views below. Inflating with attachToRoot true adds the layout's children to
	 * this LinearLayout, which lets findViewById locate them.
	 */
	public TimeBarsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();

		LayoutInflater.from(context).inflate(R.layout.time_bars_layout, this, true);

		mTimeBarScrollViewOne = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_one);
		mCalendarProgressBarOne = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_one);
		mCalendarProgressBarOne.setmTimeBarUtil(0, mTimeBarUtilOne);
		mShowTimeProgressBarOne = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_one);
		// Only the first current-time bar is given a serial number here; the other three are not.
		mShowTimeProgressBarOne.setmSerialNum(1);
		mShowTimeProgressBarOne.setmTimeBarUtil(mTimeBarUtilOne);

		mTimeBarScrollViewTwo = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_two);
		mCalendarProgressBarTwo = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_two);
		mCalendarProgressBarTwo.setmTimeBarUtil(1, mTimeBarUtilTwo);
		mShowTimeProgressBarTwo = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_two);
		mShowTimeProgressBarTwo.setmTimeBarUtil(mTimeBarUtilTwo);

		mTimeBarScrollViewThree = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_three);
		mCalendarProgressBarThree = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_three);
		mCalendarProgressBarThree.setmTimeBarUtil(2, mTimeBarUtilThree);
		mShowTimeProgressBarThree = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_three);
		mShowTimeProgressBarThree.setmTimeBarUtil(mTimeBarUtilThree);

		mTimeBarScrollViewFour = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_four);
		mCalendarProgressBarFour = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_four);
		mCalendarProgressBarFour.setmTimeBarUtil(3, mTimeBarUtilFour);
		mShowTimeProgressBarFour = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_four);
		mShowTimeProgressBarFour.setmTimeBarUtil(mTimeBarUtilFour);

		// Each scroll view receives the other three in slot order, with null in its own slot, so
		// slot k always refers to position k.
		mTimeBarScrollViewOne.setTimeBarView(null, mTimeBarScrollViewTwo, mTimeBarScrollViewThree, mTimeBarScrollViewFour);
		mTimeBarScrollViewOne.setBackgroundResource(R.color.time_bar_bg);
		mTimeBarScrollViewTwo.setTimeBarView(mTimeBarScrollViewOne, null, mTimeBarScrollViewThree, mTimeBarScrollViewFour);
		mTimeBarScrollViewTwo.setBackgroundResource(R.color.time_bar_bg);
		mTimeBarScrollViewThree.setTimeBarView(mTimeBarScrollViewOne, mTimeBarScrollViewTwo, null, mTimeBarScrollViewFour);
		mTimeBarScrollViewThree.setBackgroundResource(R.color.time_bar_bg);
		mTimeBarScrollViewFour.setTimeBarView(mTimeBarScrollViewOne, mTimeBarScrollViewTwo, mTimeBarScrollViewThree, null);
		mTimeBarScrollViewFour.setBackgroundResource(R.color.time_bar_bg);
	}

	/**
	 * Every util starts with type 2 and today's date, and the same Calendar object is passed to
	 * all four.
	 */
	private void init() {
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance();
		mTimeBarUtilOne = new TimeBarUtil(2);
		mTimeBarUtilOne.setStartDate(calendar);
		mTimeBarUtilTwo = new TimeBarUtil(2);
		mTimeBarUtilTwo.setStartDate(calendar);
		mTimeBarUtilThree = new TimeBarUtil(2);
		mTimeBarUtilThree.setStartDate(calendar);
		mTimeBarUtilFour = new TimeBarUtil(2);
		mTimeBarUtilFour.setStartDate(calendar);
	}

	/**
	 * Call once after construction. It stores the handler and manager and gives each scroll view
	 * its current-time bar, its util, its position index 0 to 3 and the manager.
	 */
	public void initTimeBarsLayout(Handler handler,PlayVideoViewerManager playbackVideoViewerManager){
		mHandler = handler;
		mPlaybackVideoViewerManager=playbackVideoViewerManager;
		mTimeBarScrollViewOne.init(mShowTimeProgressBarOne, mHandler, mTimeBarUtilOne,0,mPlaybackVideoViewerManager);
		mTimeBarScrollViewTwo.init(mShowTimeProgressBarTwo, mHandler, mTimeBarUtilTwo,1,mPlaybackVideoViewerManager);
		mTimeBarScrollViewThree.init(mShowTimeProgressBarThree, mHandler, mTimeBarUtilThree,2,mPlaybackVideoViewerManager);
		mTimeBarScrollViewFour.init(mShowTimeProgressBarFour, mHandler, mTimeBarUtilFour,3,mPlaybackVideoViewerManager);
	}

	/**
	 * Steps every bar's use type forward when isReduce is true and back otherwise. It then
	 * rebuilds all four at the given width and scrolls each to its selected time under the new
	 * scale. The type changes come first, so both the rebuild and the scroll see the new type.
	 * isReduce is unboxed, so a null value throws NullPointerException.
	 */
	public void resetUserType(int width,boolean hasVideoTime, Boolean isReduce) {
		if (isReduce) {
			mTimeBarUtilOne.setmUseType(mTimeBarUtilOne.getNextType());
			mTimeBarUtilTwo.setmUseType(mTimeBarUtilTwo.getNextType());
			mTimeBarUtilThree.setmUseType(mTimeBarUtilThree.getNextType());
			mTimeBarUtilFour.setmUseType(mTimeBarUtilFour.getNextType());
		} else {
			mTimeBarUtilOne.setmUseType(mTimeBarUtilOne.getPreviousType());
			mTimeBarUtilTwo.setmUseType(mTimeBarUtilTwo.getPreviousType());
			mTimeBarUtilThree.setmUseType(mTimeBarUtilThree.getPreviousType());
			mTimeBarUtilFour.setmUseType(mTimeBarUtilFour.getPreviousType());
		}
		buildTimeBar(width,hasVideoTime);
		scrollTimeBar(mTimeBarUtilOne,mTimeBarScrollViewOne);
		scrollTimeBar(mTimeBarUtilTwo,mTimeBarScrollViewTwo);
		scrollTimeBar(mTimeBarUtilThree,mTimeBarScrollViewThree);
		scrollTimeBar(mTimeBarUtilFour,mTimeBarScrollViewFour);
	}

	/**
	 * The pixel offset is whole seconds from start to select time, times the per-second width. For
	 * example, a select time one hour after start with a width of 2 gives 3600 * 2 = 7200. Integer
	 * division drops any sub-second remainder before the multiply.
	 */
	private void scrollTimeBar(TimeBarUtil mTimeBarUtil ,TimeBarHorizontalScrollView mTimeBarScrollView){
		long duringTime2 = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getStartTime().getTimeInMillis();
		mTimeBarScrollView.setRefresh(true);
		mTimeBarScrollView.scrollTo((int) ((duringTime2 / 1000) * mTimeBarUtil.getOneSecWidth()), 0);
	}

	/**
	 * Resets one bar to an empty day view at scroll offset 0. If the position's video has played,
	 * the date comes from its year, month and day, with the month reduced by one because Calendar
	 * months start at 0. The time of day stays at the current clock time; otherwise the bar shows
	 * today. Width -1 keeps the layout width, and false skips loading recordings. Positions
	 * outside 0 to 3 still read play data but change nothing.
	 */
	public void buildDefaultTimeBarbyPos(int position){

		Calendar calendar = Calendar.getInstance();
		final PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
		if(playVideoData.isPlayed()){
			calendar.set(playVideoData.getYear(), playVideoData.getMonth()-1, playVideoData.getDay());
		}
			if(position==0){
				mTimeBarUtilOne.setStartDate(calendar);
				buildOneTimeBar(position,-1, false,mTimeBarUtilOne,mCalendarProgressBarOne,mShowTimeProgressBarOne);
				mTimeBarScrollViewOne.scrollTo(0, 0);
			} else if (position == 1) {
				mTimeBarUtilTwo.setStartDate(calendar);
				buildOneTimeBar(position,-1, false,mTimeBarUtilTwo,mCalendarProgressBarTwo,mShowTimeProgressBarTwo);
				mTimeBarScrollViewTwo.scrollTo(0, 0);
			} else if (position == 2) {
				mTimeBarUtilThree.setStartDate(calendar);
				buildOneTimeBar(position,-1, false,mTimeBarUtilThree,mCalendarProgressBarThree,mShowTimeProgressBarThree);
				mTimeBarScrollViewThree.scrollTo(0, 0);
			} else if (position == 3) {
				mTimeBarUtilFour.setStartDate(calendar);
				buildOneTimeBar(position,-1, false,mTimeBarUtilFour,mCalendarProgressBarFour,mShowTimeProgressBarFour);
				mTimeBarScrollViewFour.scrollTo(0, 0);
			}
	}

	/**
	 * Resets all four start dates to now without redrawing; the change appears only after a later
	 * build or invalidate.
	 */
	public void setDateDefault(){
		Calendar calendar = Calendar.getInstance();
		mTimeBarUtilOne.setStartDate(calendar);
		mTimeBarUtilTwo.setStartDate(calendar);
		mTimeBarUtilThree.setStartDate(calendar);
		mTimeBarUtilFour.setStartDate(calendar);
	}
	
	/**
	 * Rebuilds every bar with the same width and flag. With hasVideoTime true, this starts four
	 * background loads.
	 */
	public void buildTimeBar(int width,boolean hasVideoTime){
		buildOneTimeBar(0, width, hasVideoTime,mTimeBarUtilOne,mCalendarProgressBarOne,mShowTimeProgressBarOne);
		buildOneTimeBar(1, width, hasVideoTime,mTimeBarUtilTwo,mCalendarProgressBarTwo,mShowTimeProgressBarTwo);
		buildOneTimeBar(2, width, hasVideoTime,mTimeBarUtilThree,mCalendarProgressBarThree,mShowTimeProgressBarThree);
		buildOneTimeBar(3, width, hasVideoTime,mTimeBarUtilFour,mCalendarProgressBarFour,mShowTimeProgressBarFour);
	}

	/**
	 * Width -1 leaves the calendar bar's layout width unchanged. Any other value is given to the
	 * util first, and the layout width is then read back from the util rather than taken from
	 * width directly.
	 */
	private void buildOneTimeBar(final int position, int width, Boolean hasVideoTime,TimeBarUtil mTimeBarUtil
			,CalendarProgressBar mCalendarProgressBar,ShowTimeProgressBar mShowTimeProgressBar) {
		if (width != -1) {
			ViewGroup.LayoutParams lp = mCalendarProgressBar.getLayoutParams();
			mTimeBarUtil.setTimeBarWidth(width);
			lp.width = (int) mTimeBarUtil.getmTimeBarWidth();
			mCalendarProgressBar.setLayoutParams(lp);
		}
		mCalendarProgressBar.setHasVideoTime(hasVideoTime);
		if (hasVideoTime) {

			// The day's recordings are loaded on a new thread. When the load is done, it posts
			// message 215 with arg1 set to the position, so the handler's thread can react. This
			// branch does no redraw of its own.
			new Thread() {
				@Override
				public void run() {

					final PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
					
					VideoOneDayInfo videoOneDayInfo = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(
							playVideoData.getDvrId(), playVideoData.getChannel(),
							playVideoData.getYear(), playVideoData.getMonth(), playVideoData.getDay());
					mCalendarProgressBar.setData(playVideoData.getDvrId(), playVideoData.getChannel(), videoOneDayInfo);
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = 215;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// With no video data there is nothing to load, so both views are just redrawn on the
			// calling thread.
			mCalendarProgressBar.invalidate();
			mShowTimeProgressBar.invalidate();
		}
	}

	/**
	 * Position -1 is a no-op. Otherwise this sets the bar's date from the play data, starts the
	 * background load through buildOneTimeBar, and scrolls to the start of the day's first
	 * recording. Nothing happens when the manager has no day info for that DVR, channel and date.
	 */
	public void buildTimeBarByTime(final int position) {
		if(position!=-1){
			Calendar calendar = Calendar.getInstance();
			PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
			calendar.set(playVideoData.getYear(), playVideoData.getMonth() - 1,
					playVideoData.getDay());
			VideoOneDayInfo videoOneDayInfo = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(
					playVideoData.getDvrId(), playVideoData.getChannel(),
					playVideoData.getYear(), playVideoData.getMonth(), playVideoData.getDay());
			if (videoOneDayInfo != null) {
				List<VideoHourOfDayInfo> videoHourOfDayInfoList = videoOneDayInfo.getVideoHourOfDayInfoList();
				// Takes the first hourly entry, so the list is expected to hold at least one item.
				VideoHourOfDayInfo videoHourOfDayInfo = videoHourOfDayInfoList.get(0);
				// Seconds since midnight: a first recording at 08:30:15 gives 8*3600 + 30*60 + 15
				// = 30615. That value times the per-second width becomes the scroll offset,
				// measured from the bar's left edge rather than from the util's start time.
				long duringTime = videoHourOfDayInfo.getStartHour() * 3600
						+ videoHourOfDayInfo.getStartMinute() * 60
						+ videoHourOfDayInfo.getStartSecond();
				if (position == 0) {
					mTimeBarUtilOne.setStartDate(calendar);

					// The scroll below runs at once, before the background load started here has
					// finished.
					buildOneTimeBar(position, -1, true, mTimeBarUtilOne,mCalendarProgressBarOne,mShowTimeProgressBarOne);

					long duringTime2 = duringTime;
					int moveToX = (int) (duringTime2 * mTimeBarUtilOne.getOneSecWidth());
					mTimeBarScrollViewOne.scrollTo(moveToX, 0);
					mShowTimeProgressBarOne.invalidate();
				} else if (position == 1) {
					mTimeBarUtilTwo.setStartDate(calendar);
					buildOneTimeBar(position, -1, true, mTimeBarUtilTwo,mCalendarProgressBarTwo,mShowTimeProgressBarTwo);

					long duringTime2 = duringTime;
					int moveToX = (int) (duringTime2 * mTimeBarUtilTwo.getOneSecWidth());
					mTimeBarScrollViewTwo.scrollTo(moveToX, 0);
					mShowTimeProgressBarTwo.invalidate();
				} else if (position == 2) {
					mTimeBarUtilThree.setStartDate(calendar);

					buildOneTimeBar(position, -1, true, mTimeBarUtilThree,mCalendarProgressBarThree,mShowTimeProgressBarThree);

					long duringTime2 = duringTime;
					int moveToX = (int) (duringTime2 * mTimeBarUtilThree.getOneSecWidth());
					mTimeBarScrollViewThree.scrollTo(moveToX, 0);
					mShowTimeProgressBarThree.invalidate();
				} else if (position == 3) {

					mTimeBarUtilFour.setStartDate(calendar);
					buildOneTimeBar(position, -1, true, mTimeBarUtilFour,mCalendarProgressBarFour,mShowTimeProgressBarFour);

					long duringTime2 = duringTime;
					int moveToX = (int) (duringTime2 * mTimeBarUtilFour.getOneSecWidth());
					mTimeBarScrollViewFour.scrollTo(moveToX, 0);
					mShowTimeProgressBarFour.invalidate();
				}
			}
		}
	}

	/**
	 * Scrolls one bar back to offset 0; any other position is ignored.
	 */
	public void resetScollTo(int position){
		if (position == 0) {
			mTimeBarScrollViewOne.scrollTo(0, 0);
		} else if (position == 1) {
			mTimeBarScrollViewTwo.scrollTo(0, 0);
		} else if (position == 2) {
			mTimeBarScrollViewThree.scrollTo(0, 0);
		} else if (position == 3) {
			mTimeBarScrollViewFour.scrollTo(0, 0);
		}
	}

	/**
	 * Redraws both views of one position. exchangeTimeBarData relies on this after swapping data.
	 */
	public void invalidateTimeBarByPos(int position){
		if (position == 0) {
			mCalendarProgressBarOne.invalidate();
			mShowTimeProgressBarOne.invalidate();
		} else if (position == 1) {
			mCalendarProgressBarTwo.invalidate();
			mShowTimeProgressBarTwo.invalidate();
		} else if (position == 2) {
			mCalendarProgressBarThree.invalidate();
			mShowTimeProgressBarThree.invalidate();

		} else if (position == 3) {
			mCalendarProgressBarFour.invalidate();
			mShowTimeProgressBarFour.invalidate();
		}
	}
	/**
	 * Redraws only the current-time bar of one position; values outside 0 to 3 do nothing.
	 */
	public void invalidatemShowTimeProgressBarByPos(int position){
		if (position == 0) {
			mShowTimeProgressBarOne.invalidate();
		} else if (position == 1) {
			mShowTimeProgressBarTwo.invalidate();
		} else if (position == 2) {
			mShowTimeProgressBarThree.invalidate();
		}else if (position == 3) {
			mShowTimeProgressBarFour.invalidate();
		}
	}
	/**
	 * Redraws all four calendar bars without touching their data or scroll offsets.
	 */
	public void invalidateCalendarProgressBars() {
		mCalendarProgressBarOne.invalidate();
		mCalendarProgressBarTwo.invalidate();
		mCalendarProgressBarThree.invalidate();
		mCalendarProgressBarFour.invalidate();
	}
	
	/**
	 * Redraws all four current-time bars only.
	 */
	public void invalidatemShowTimeProgressBars() {
		mShowTimeProgressBarOne.invalidate();
		mShowTimeProgressBarTwo.invalidate();
		mShowTimeProgressBarThree.invalidate();
		mShowTimeProgressBarFour.invalidate();
	}

	/**
	 * Per-tick update for one position, skipped while the user is dragging that bar. The incoming
	 * value is divided by 1000 before it is used as epoch milliseconds.
	 */
	public void
	refreshTimeBarForEachSec(long date, int pos) {
		PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(pos);
		if (playVideoData.isDragingTimeBar()) {
			return;
		}
		mCurrDate.setTime(date / 1000);
		mCurrCalendar.setTime(mCurrDate);
		// Copies year through second from the UTC calendar into a default-zone calendar, so the
		// result keeps the UTC wall-clock reading. In a UTC+8 zone, 10:00:00 UTC becomes 10:00:00
		// local, which is 8 hours earlier as an instant.
		Calendar calendarNew = Calendar.getInstance();

		calendarNew.set(mCurrCalendar.get(Calendar.YEAR),
				mCurrCalendar.get(Calendar.MONTH),
				mCurrCalendar.get(Calendar.DAY_OF_MONTH),
				mCurrCalendar.get(Calendar.HOUR_OF_DAY),
				mCurrCalendar.get(Calendar.MINUTE),
				mCurrCalendar.get(Calendar.SECOND));

		long millis = calendarNew.getTimeInMillis();
		
		if(pos==0){
			refreshTimebarByTime(playVideoData, millis,mTimeBarUtilOne,mTimeBarScrollViewOne,mShowTimeProgressBarOne);
		}else if(pos==1){
			refreshTimebarByTime(playVideoData, millis,mTimeBarUtilTwo,mTimeBarScrollViewTwo,mShowTimeProgressBarTwo);
		}else if(pos==2){
			refreshTimebarByTime(playVideoData, millis,mTimeBarUtilThree,mTimeBarScrollViewThree,mShowTimeProgressBarThree);
		}else if(pos==3){
			refreshTimebarByTime(playVideoData, millis,mTimeBarUtilFour,mTimeBarScrollViewFour,mShowTimeProgressBarFour);
		}
	}

	/**
	 * Moves one bar to millis unless the jump from the current select time is 500 ms or less,
	 * which counts as no change, or more than totalSeconds. For example, a select time of
	 * 10:00:00.000 and millis of 10:00:00.400 differ by 400, so nothing happens. With millis of
	 * 10:00:01.000 the difference is 1000 and the bar moves.
	 */
	private void refreshTimebarByTime(PlayVideoData playVideoData, long millis,TimeBarUtil mTimeBarUtil
			,TimeBarHorizontalScrollView mTimeBarScrollView,ShowTimeProgressBar mShowTimeProgressBar){
		long num = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis() - millis);
		if (num > totalSeconds || num <= 500) {
		} else {
			int moveToX = 0;
			// Updates the util's select calendar in place; startTime below is that same object.
			mTimeBarUtil.getSelectTime().setTimeInMillis(millis);
			Calendar startTime = mTimeBarUtil.getSelectTime();
			// At exactly midnight the play data's start time is left unchanged; any other time is
			// copied into it.
			if (startTime.get(Calendar.HOUR_OF_DAY) == 0
					&& startTime.get(Calendar.MINUTE) == 0
					&& startTime.get(Calendar.SECOND) == 0) {

			} else {
				playVideoData.setStartTime(mTimeBarUtil.getSelectTime());

			}

			// The offset is measured from the first time, whereas scrollTimeBar measures from the
			// start time.
			long duringTime2 = mTimeBarUtil.getSelectTime().getTimeInMillis()
					- mTimeBarUtil.getFirstTime().getTimeInMillis();
			mTimeBarScrollView.setRefresh(true);
			moveToX = (int) ((duringTime2 / 1000) * mTimeBarUtil.getOneSecWidth());
			mTimeBarScrollView.scrollTo(moveToX, 0);
			mShowTimeProgressBar.invalidate();
		}
	}

	/**
	 * Swaps the calendar-bar data and the util dates of two positions. Destination values are
	 * saved into locals before either side is overwritten, so each side gets the other's old
	 * values. The four util times are passed as first, start, stop, select. Scroll offsets are not
	 * swapped; both bars are only redrawn. Positions outside 0 to 3 give null views.
	 */
	public void exchangeTimeBarData(int srcPosition, int desPosition) {

		CalendarProgressBar calendarProgressBarSrc = getCalendarProgressBar(srcPosition);
		CalendarProgressBar calendarProgressBarDes = getCalendarProgressBar(desPosition);
      
		int dvrIdDes = calendarProgressBarDes.getDvrId();
		int channelDes = calendarProgressBarDes.getChannel();
		VideoOneDayInfo videoOneDayInfoDes = calendarProgressBarDes.getmVideoOneDayInfo();
		boolean isHasVideoTimeDes = calendarProgressBarDes.isHasVideoTime();
		calendarProgressBarDes.setData(
				calendarProgressBarSrc.getDvrId(), calendarProgressBarSrc.getChannel(),
				calendarProgressBarSrc.getmVideoOneDayInfo(),
				calendarProgressBarSrc.isHasVideoTime());

		calendarProgressBarSrc.setData(dvrIdDes, channelDes, videoOneDayInfoDes,
				isHasVideoTimeDes);

		TimeBarUtil timeBarUtilSrc = getTimeBarUtil(srcPosition);
		TimeBarUtil timeBarUtilDes = getTimeBarUtil(desPosition);
		long starTimeDes = timeBarUtilDes.getStartTime().getTimeInMillis();
		long firstTimeDes = timeBarUtilDes.getFirstTime().getTimeInMillis();
		long stopTimeDes = timeBarUtilDes.getStopCalendar().getTimeInMillis();
		long selTimeDes = timeBarUtilDes.getSelectTime().getTimeInMillis();
		timeBarUtilDes.setDate(timeBarUtilSrc.getFirstTime().getTimeInMillis(),
				timeBarUtilSrc.getStartTime().getTimeInMillis(),
				timeBarUtilSrc.getStopCalendar().getTimeInMillis(),
				timeBarUtilSrc.getSelectTime().getTimeInMillis());
		timeBarUtilSrc.setDate(firstTimeDes, starTimeDes,
				stopTimeDes, selTimeDes);

		invalidateTimeBarByPos(desPosition);
		invalidateTimeBarByPos(srcPosition);

	}

	/**
	 * Maps positions 0 to 3 to their util and returns null for any other value.
	 */
	public TimeBarUtil getTimeBarUtil(int pos) {
		TimeBarUtil mTimeBarUtil = null;
		switch (pos) {
		case 0:
			mTimeBarUtil = mTimeBarUtilOne;
			break;
		case 1:
			mTimeBarUtil = mTimeBarUtilTwo;
			break;
		case 2:
			mTimeBarUtil = mTimeBarUtilThree;
			break;
		case 3:
			mTimeBarUtil = mTimeBarUtilFour;
			break;
		}

		return mTimeBarUtil;
	}

	/**
	 * Same position mapping as getTimeBarUtil, with null for values outside 0 to 3.
	 */
	private CalendarProgressBar getCalendarProgressBar(int pos) {
		CalendarProgressBar mCalendarProgressBar = null;
		switch (pos) {
		case 0:
			mCalendarProgressBar = mCalendarProgressBarOne;
			break;
		case 1:
			mCalendarProgressBar = mCalendarProgressBarTwo;
			break;
		case 2:
			mCalendarProgressBar = mCalendarProgressBarThree;
			break;
		case 3:
			mCalendarProgressBar = mCalendarProgressBarFour;
			break;
		}
		return mCalendarProgressBar;
	}
	
	/**
	 * Same position mapping, returning the current-time bar or null.
	 */
	public ShowTimeProgressBar getShowTimeProgressBar(int pos) {
		ShowTimeProgressBar mShowTimeProgressBar = null;
		switch (pos) {
		case 0:
			mShowTimeProgressBar = mShowTimeProgressBarOne;
			break;
		case 1:
			mShowTimeProgressBar = mShowTimeProgressBarTwo;
			break;
		case 2:
			mShowTimeProgressBar = mShowTimeProgressBarThree;
			break;
		case 3:
			mShowTimeProgressBar = mShowTimeProgressBarFour;
			break;
		}
		return mShowTimeProgressBar;
	}

	/**
	 * Calls sendMessageDelayed on every scroll view whose own index differs from index, so the
	 * view that reports index is left out.
	 */
	public void sendMessageDelayedAll(int index) {
		
		if(index!=mTimeBarScrollViewOne.getmIndex()){
			mTimeBarScrollViewOne.sendMessageDelayed();
		}
		if(index!=mTimeBarScrollViewTwo.getmIndex()){
			mTimeBarScrollViewTwo.sendMessageDelayed();
		}
		if(index!=mTimeBarScrollViewThree.getmIndex()){
			mTimeBarScrollViewThree.sendMessageDelayed();
		}
		if(index!=mTimeBarScrollViewFour.getmIndex()){
			mTimeBarScrollViewFour.sendMessageDelayed();
		}
	}
	
	/**
	 * Does the same rebuild and scroll as resetUserType without changing any use type.
	 */
	public void scrollAllTimeBar(int width,boolean hasVideoTime) {
		buildTimeBar(width, hasVideoTime);
		scrollTimeBar(mTimeBarUtilOne,mTimeBarScrollViewOne);
		scrollTimeBar(mTimeBarUtilTwo,mTimeBarScrollViewTwo);
		scrollTimeBar(mTimeBarUtilThree,mTimeBarScrollViewThree);
		scrollTimeBar(mTimeBarUtilFour,mTimeBarScrollViewFour);
	}
}
