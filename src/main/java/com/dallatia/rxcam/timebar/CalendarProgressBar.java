/*
 * Draws a horizontal playback time strip: a background band, coloured blocks for the recorded
 * spans of one day, time labels and tick marks. Scale and position come from a TimeBarUtil
 * supplied through setmTimeBarUtil, and until one is set onDraw adds nothing to the ImageView's
 * own drawing. Recording data arrives through setData or init, and blocks appear only while
 * hasVideoTime is true. Each draw recomputes its layout from the measured size and reads the
 * util's first time, widths and counts. It also writes the first recorded instant it shows back
 * into the util's current-first-time calendar.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

import java.util.Calendar;
import java.util.List;

public class CalendarProgressBar extends ImageView {
    /**
     * One paint is shared by every rectangle and label in onDraw. Each step sets its colour first,
     * so when a step sets no colour, the colour left by the previous step carries over.
     */
    private Paint localPaint = new Paint();
    private Rect localRect;

    private static String TAG = CalendarProgressBar.class.getSimpleName();

    /**
     * Each bar has its own (the tablet's playback shows four).
     */
    private TimeBarUtil mTimeBarUtil;
    /** The device and channel whose recordings the bar shows (tablet). */
    private int dvrId;
    private int channel;
    /**
     * oneTimeWidth is the pixel distance between adjacent labels, and secondWidth is the pixels
     * per second of recording. Both are copied from the util at the start of every draw.
     */
    private float oneTimeWidth;
    private float secondWidth;

    private int textSize;
    private int lineTop;
    // tagLine Bottom
    private int tagLineBottom;
    // time color bottom
    private int timeColorBottom;

    /**
     * Day values are read from the util's start and stop calendars on each draw. startDay is
     * advanced when labels cross midnight, but never past stopDay.
     */
    private int startDay;
    private int stopDay;
    private int hour;
    private int min;
    /**
     * Recording blocks are drawn only while this is true, even when day info has been set.
     */
    private boolean hasVideoTime = false;
    private int mLayoutWidth;
    private int mLayoutHeight;

    /**
     * Reused for every label, so the text loop needs no new buffer per label. It is cleared before
     * each label is built.
     */
    private StringBuffer strBuffer;
    /**
     * Written by setData, possibly from another thread. onDraw reads it once into a local, so a
     * single draw uses one snapshot.
     */
    private volatile VideoOneDayInfo mVideoOneDayInfo;
    private Calendar drawTime;
    private float remainMinuteWidth;

    /**
     * Types are compared with ==, so a type other than these four values leaves the paint with the
     * previous step's colour.
     */
    private static final int NORMAL_RECORD_TYPE = 1;
    private static final int ALARM_RECORD_TYPE = 2;
    private static final int MOTION_RECORD_TYPE = 4;
    private static final int IO_RECORD_TYPE = 8;

    // 时间起始游标
    private Calendar startTime;

    public CalendarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        localRect = new Rect();
        // Overwritten with the util's selected time on every draw. setStartTime swaps in another
        // calendar, which later draws then write into.
        startTime = Calendar.getInstance();

        strBuffer = new StringBuffer();

        // Label text size and tick width are each read once from dimension resources.
        textSize = this.getResources().getDimensionPixelOffset(R.dimen.x13);

        spaceSize = this.getResources().getDimensionPixelOffset(R.dimen.x2);
    }

    public CalendarProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Stores the day info without requesting a redraw, unlike setData.
     */
    public void init(VideoOneDayInfo videoOneDayInfo) {
        mVideoOneDayInfo = videoOneDayInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mLayoutWidth = getMeasuredWidth();
        mLayoutHeight = getMeasuredHeight();

        // At a height of 100 px, the band runs from y 60 to 100, and lineTop is 40 + 20 * 0.6 =
        // 52. Labels sit just above lineTop.
        timeColorBottom = mLayoutHeight;
        tagLineBottom = mLayoutHeight * 3 / 5;
        lineTop = (int) (mLayoutHeight * 2 / 5.0f + (mLayoutHeight / 5.0f) * 0.6f);

        // Every value below comes from the util, so without one the draw stops after super.onDraw.
        if (mTimeBarUtil != null) {
            startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
            secondWidth = mTimeBarUtil.getOneSecWidth();
            oneTimeWidth = mTimeBarUtil.getOneTimeWidth();

            // 绘画起始时间
            drawTime = mTimeBarUtil.getDrawFirstTime();
            startDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
            stopDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());
            hour = TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
            min = TimeBarUtil.getMinuteCalendar2Int(drawTime);
            // remainMinuteWidth shifts every label and tick right by the same amount.
            remainMinuteWidth = mTimeBarUtil.getRemainOneTimeWidth();
            int allCount = mTimeBarUtil.getAllCount();
            int oneDayCount = mTimeBarUtil.getOneDayCount();
            // Working copies that the label loop advances. The hour field itself is also advanced,
            // and it is reset from drawTime on the next draw.
            int localMin = min;
            int localHour = hour;

            // draw time color bar
            localPaint.setColor(getResources().getColor(R.color.cal_time_bar_color));

            // The background spans allCount label steps; for example, 24 steps of 40 px give 960
            // px.
            canvas.drawRect(0, tagLineBottom, oneTimeWidth * allCount, timeColorBottom,
                    localPaint);

            // draw has video time
            VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfo;
            if (hasVideoTime && videoOneDayInfo != null) {
                // Right-hand limit for recording blocks: oneDayCount steps plus the leading
                // offset. A block crossing it is cut there, and a block starting beyond it is
                // skipped.
                float drawRemainWidth = oneTimeWidth * oneDayCount + remainMinuteWidth;

                boolean isFirst = true;

                Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
                // selectMonth is 1-based so it can be compared with the day info. The set calls
                // below subtract 1 because Calendar months count from 0.
                int selectYear = localCalendar.get(Calendar.YEAR);
                int selectMonth = localCalendar.get(Calendar.MONTH) + 1;
                int selectDay = localCalendar.get(Calendar.DAY_OF_MONTH);
                int selectHour = localCalendar.get(Calendar.HOUR_OF_DAY);
                int selectMin = localCalendar.get(Calendar.MINUTE);
                int selectSecond = localCalendar.get(Calendar.SECOND);
                // Both bounds are seconds since midnight, taken from the same helper that segment
                // start and end seconds are compared against.
                int starSeconds = TimeBarUtil.getSecondes(selectHour, selectMin, selectSecond);
                int stopSeconds = TimeBarUtil.getSecondes(23, 59, 59);

                // The x range of the current block. readlyStopX carries over, so each later block
                // is placed relative to the previous block's end.
                float readlyStartX = 0, readlyStopX = 0;
                // 上次结束的秒数
                int oldEndSeconds = -1;

                boolean isExistVideoOneDayInfo = false;

                // Blocks are drawn only when the info describes the same calendar day as the
                // util's first time and holds at least one segment.
                if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0 && videoOneDayInfo.getYear() == selectYear
                        && videoOneDayInfo.getMonth() == selectMonth && videoOneDayInfo.getDay() == selectDay) {
                    isExistVideoOneDayInfo = true;
                }

                if (isExistVideoOneDayInfo && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
                    List<VideoHourOfDayInfo> videoHourOfDayInfosList = videoOneDayInfo.getVideoHourOfDayInfoList();

                    // Each block's x is derived from the previous block's end, so list order
                    // decides placement.
                    for (int j = 0, videoHourOfDayInfosListSize = videoHourOfDayInfosList.size(); j < videoHourOfDayInfosListSize; j++) {
                        VideoHourOfDayInfo videoHourOfDayInfo = videoHourOfDayInfosList.get(j);

                        // isFirst stays true until a segment reaching the first time is found.
                        // Segments ending before the first time move nothing, so their rectangle
                        // below has zero width at x 0.
                        if (isFirst) {
                            // A segment holding the first time starts at the util's start position
                            // and covers only the part after it. For example, a segment from 3600
                            // to 4200 s, with starSeconds 3900 and secondWidth 0.1, gives a 30 px
                            // block.
                            if (starSeconds >= videoHourOfDayInfo.getStartSeconds() && starSeconds <= videoHourOfDayInfo.getEndSeconds()) {
                                readlyStartX = readlyStopX + mTimeBarUtil.getStarTimePosition();
                                readlyStopX = readlyStartX
                                        + (float) (videoHourOfDayInfo.getEndSeconds() - starSeconds) * secondWidth;

                                oldEndSeconds = videoHourOfDayInfo.getEndSeconds();

                                isFirst = false;

                                // Records the first recorded instant shown: the first time itself
                                // when it lies inside a segment.
                                mTimeBarUtil.getCurrFirstTime().set(selectYear, selectMonth - 1, selectDay, selectHour, selectMin, selectSecond);
                            } else if (starSeconds < videoHourOfDayInfo.getStartSeconds()) {
                                readlyStartX = readlyStopX + mTimeBarUtil.getStarTimePosition()
                                        + (float) (videoHourOfDayInfo.getStartSeconds() - starSeconds) * secondWidth;

                                readlyStopX = readlyStartX + (float) (videoHourOfDayInfo.getEndSeconds() - videoHourOfDayInfo.getStartSeconds()) * secondWidth;

                                oldEndSeconds = videoHourOfDayInfo.getEndSeconds();

                                // Otherwise the first instant shown is that segment's own start.
                                mTimeBarUtil.getCurrFirstTime().set(selectYear, selectMonth - 1, selectDay, videoHourOfDayInfo.getStartHour(),
                                        videoHourOfDayInfo.getStartMinute(), videoHourOfDayInfo.getStartSecond());

                                isFirst = false;
                            }
                        } else {
                            int temStartSeconds = videoHourOfDayInfo.getStartSeconds();
                            int temEndSeconds = videoHourOfDayInfo.getEndSeconds();

                            // A segment starting after stopSeconds ends the walk, and one
                            // straddling stopSeconds is cut to end there.
                            if (stopSeconds < temStartSeconds) {
                                break;
                            }

                            if (stopSeconds > temStartSeconds && stopSeconds < temEndSeconds) {
                                temEndSeconds = stopSeconds;
                            }

                            if (oldEndSeconds != -1) {
                                // If the previous segment ended at 4200 and the next starts at
                                // 4201, the next block is drawn flush. If it starts at 4500, it is
                                // offset by (4500 - 4200) * secondWidth. Touching or overlapping
                                // segments continue straight from the previous stop.
                                if (oldEndSeconds < temStartSeconds && oldEndSeconds + 1 != temStartSeconds) {
                                    readlyStartX = readlyStopX + ((float) (temStartSeconds - oldEndSeconds) * secondWidth);
                                    readlyStopX = readlyStartX + (float) (temEndSeconds - temStartSeconds) * secondWidth;
                                    oldEndSeconds = temEndSeconds;
                                } else {
                                    readlyStartX = readlyStopX;
                                    readlyStopX = readlyStopX + ((float) (temEndSeconds - temStartSeconds) * secondWidth);

                                    oldEndSeconds = videoHourOfDayInfo.getEndSeconds();
                                }
                            }
                        }

                        if (videoHourOfDayInfo.getType() == NORMAL_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
                        } else if (videoHourOfDayInfo.getType() == ALARM_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
                        } else if (videoHourOfDayInfo.getType() == MOTION_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_motion));
                        } else if (videoHourOfDayInfo.getType() == IO_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_io));
                        }

                        // Clips to drawRemainWidth: a block crossing it is cut at the limit, and a
                        // block starting at or past it is not drawn.
                        if (readlyStartX < drawRemainWidth) {
                            if (readlyStopX > drawRemainWidth) {
                                canvas.drawRect(readlyStartX, tagLineBottom, drawRemainWidth,
                                        timeColorBottom, localPaint);
                            } else {
                                canvas.drawRect(readlyStartX, tagLineBottom, readlyStopX, timeColorBottom, localPaint);
                            }
                        }
                    }
                } else {
                    float endX = readlyStopX
                            + (float) (TimeBarUtil.getSecondes(23, 59, 59) - starSeconds) * secondWidth;
                }
            }

            // draw time text
            for (int i = 0; i < allCount; i++) {
                String readlyHour;
                // Text is drawn transparent for i below 3 or above allCount - 3; with 24 steps,
                // that hides the first three labels and the last two.
                if (i >= 3 && i <= allCount - 3) {
                    localPaint.setColor(getResources().getColor(R.color.cal_time_bar_text_color));
                } else {
                    localPaint.setColor(getResources().getColor(R.color.transparent));
                }

                localPaint.setTextSize(textSize);
                float local;
                strBuffer.delete(0, strBuffer.length());
                // The use type picks the label spacing: 0 is quarter hours, 1 half hours, 3 two
                // hours, 4 four hours, and any other value one hour.
                switch (mTimeBarUtil.getUseType()) {
                    case 0:
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":")
                                .append(TimeBarUtil.pad(localMin));

                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        local = (localRect.right - localRect.left) / 2.0f;
                        readlyHour = strBuffer.toString();

                        canvas.drawText(readlyHour,
                                remainMinuteWidth + oneTimeWidth * i - local, lineTop
                                        - localRect.bottom - 5, localPaint);

                        // Minutes cycle 0, 15, 30, 45, then 0 with the hour advanced. A start
                        // minute outside these four values stays the same on every label.
                        if (localMin == 15) {
                            localMin = 30;
                        } else if (localMin == 30) {
                            localMin = 45;
                        } else if (localMin == 45) {
                            localMin = 0;

                            localHour = hour;
                            hour = hour + 1;
                        } else if (localMin == 0) {
                            localMin = 15;
                        }

                        // For example, 23:45 makes hour 24 while localHour is 23, so the next
                        // label wraps to 00:00 and startDay may advance.
                        if (localHour != hour && hour == 24) {
                            if (startDay < stopDay) {
                                startDay = startDay + 1;
                            }
                            hour = hour % 24;
                        }
                        break;
                    case 1:
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":")
                                .append(TimeBarUtil.pad(localMin));

                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        local = (localRect.right - localRect.left) / 2.0f;
                        readlyHour = strBuffer.toString();

                        canvas.drawText(readlyHour,
                                remainMinuteWidth + oneTimeWidth * i - local, lineTop
                                        - localRect.bottom - 5, localPaint);

                        // Any minute other than 30 becomes 30, so 10:10 is followed by 10:30 and
                        // then 11:00.
                        if (localMin == 30) {
                            localMin = 0;

                            localHour = hour;
                            hour = hour + 1;
                        } else {
                            localMin = 30;
                        }

                        if (localHour != hour && hour == 24) {
                            if (startDay < stopDay) {
                                startDay = startDay + 1;
                            }
                            hour = hour % 24;
                        }

                        break;
                    case 3:
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(),
                                localRect);
                        local = (localRect.right - localRect.left) / 2.0f;
                        readlyHour = strBuffer.toString();

                        canvas.drawText(readlyHour,
                                remainMinuteWidth + oneTimeWidth * i - local, lineTop
                                        - localRect.bottom - 5, localPaint);

                        // The two-hour step wraps by modulo, so 23 is followed by 1.
                        if (hour + 2 >= 24) {
                            if (startDay < stopDay) {
                                startDay = startDay + 1;
                            }
                        }
                        hour = (hour + 2) % 24;
                        break;
                    case 4:
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(),
                                localRect);
                        local = (localRect.right - localRect.left) / 2.0f;
                        readlyHour = strBuffer.toString();

                        canvas.drawText(readlyHour,
                                remainMinuteWidth + oneTimeWidth * i - local, lineTop
                                        - localRect.bottom - 5, localPaint);

                        // The four-hour step wraps by modulo, so 22 is followed by 2.
                        if (hour + 4 >= 24) {
                            if (startDay < stopDay) {
                                startDay = startDay + 1;
                            }
                        }

                        hour = (hour + 4) % 24;
                        break;
                    default:
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(),
                                localRect);
                        local = (localRect.right - localRect.left) / 2.0f;
                        readlyHour = strBuffer.toString();

                        canvas.drawText(readlyHour,
                                remainMinuteWidth + oneTimeWidth * i - local, lineTop
                                        - localRect.bottom - 5, localPaint);

                        // Hourly labels: after 23, the next label reads 00.
                        if (hour + 1 == 24) {
                            if (startDay < stopDay) {
                                startDay = startDay + 1;
                            }
                        }

                        hour = (hour + 1) % 24;
                        break;
                }

                // Ticks are white for i from 4 to allCount - 3, half a step left of each label.
                // Each is spaceSize + 0.5 px wide and spans the top third of the band: at height
                // 100, y 60 to 74.
                if (i >= 4 && i <= allCount - 3) {
                    localPaint.setColor(getResources().getColor(R.color.white));
                } else {
                    localPaint.setColor(getResources().getColor(R.color.transparent));
                }

                // draw space
                canvas.drawRect(remainMinuteWidth + oneTimeWidth * i - oneTimeWidth / 2,
                        tagLineBottom, remainMinuteWidth + oneTimeWidth * i - oneTimeWidth
                        / 2.0f + spaceSize + 0.5f,
                        timeColorBottom - (timeColorBottom - tagLineBottom) * 2 / 3, localPaint);
            }
        }
    }

    /**
     * Tick width in pixels, set in the constructor.
     */
    private int spaceSize;

    public void setHasVideoTime(boolean hasVideoTime) {
        this.hasVideoTime = hasVideoTime;
    }

    public boolean isHasVideoTime() {
        return hasVideoTime;
    }

    public TimeBarUtil getmTimeBarUtil() {
        return mTimeBarUtil;
    }

    public void setmTimeBarUtil(TimeBarUtil timeBarUtil) {
        mTimeBarUtil = timeBarUtil;
    }

    /** serial: the window (0-3) the bar belongs to; the bar then draws with its own util. */
    public void setmTimeBarUtil(int serial, TimeBarUtil timeBarUtil) {
        setmTimeBarUtil(timeBarUtil);
    }

    /** The recordings of a device's channel; may be called off the UI thread. */
    public void setData(int dvrId, int channel, VideoOneDayInfo videoOneDayInfo) {
        // Fields are stored before postInvalidate, so the redraw it schedules reads the new
        // values.
        this.dvrId = dvrId;
        this.channel = channel;
        mVideoOneDayInfo = videoOneDayInfo;
        postInvalidate();
    }

    public void setData(int dvrId, int channel, VideoOneDayInfo videoOneDayInfo, boolean hasVideoTime) {
        // Set before the shared path, so the redraw it requests already sees the flag.
        this.hasVideoTime = hasVideoTime;
        setData(dvrId, channel, videoOneDayInfo);
    }

    public int getDvrId() {
        return dvrId;
    }

    public int getChannel() {
        return channel;
    }

    public VideoOneDayInfo getmVideoOneDayInfo() {
        return mVideoOneDayInfo;
    }

    /**
     * Returns the calendar onDraw overwrites, so it holds the selected time from the last draw.
     */
    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

}
