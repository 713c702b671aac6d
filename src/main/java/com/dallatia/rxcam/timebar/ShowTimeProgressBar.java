/*
 * Draws the header above a time strip. In landscape mode this includes a remote-play title, then
 * an optional window number, the selected date and time on either side of the centre, and a picker
 * marker below the centre. All values come from a TimeBarUtil set through either setter; without
 * one, nothing is added to the ImageView's drawing.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

import java.util.Calendar;

public class ShowTimeProgressBar extends ImageView {
    private static final String TAG = ShowTimeProgressBar.class.getSimpleName();

    private TimeBarUtil mTimeBarUtil;
    /** The window number drawn at the bar's left (tablet), 0 for none. */
    private int mSerialNum = 0;
    /**
     * Chooses whether the remote-play title is drawn.
     */
    private boolean islandorport = false;
    // 时间起始游标
    private Calendar startTime;
    private Rect localRect;
    private Paint localPaint;
    private int space;
    private int textSize;

    private int mLayoutWidth;
    private int mLayoutHeight;

    /**
     * Returns the value just stored. It takes effect on the next draw, because it requests no
     * redraw.
     */
    public boolean setLandOrPort(boolean isLandOrPort) {
        this.islandorport = isLandOrPort;
        return islandorport;
    }

    public ShowTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        localPaint = new Paint();
        localRect = new Rect();
        startTime = Calendar.getInstance();

        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setAntiAlias(true);

        // Gap in pixels between the texts and the centre line.
        space = this.getResources().getDimensionPixelOffset(R.dimen.x3);

        textSize = this.getResources().getDimensionPixelOffset(R.dimen.x16);
    }

    public ShowTimeProgressBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTimeBarUtil != null) {
            mLayoutWidth = getMeasuredWidth();
            mLayoutHeight = getMeasuredHeight();

            // The selected time is copied into startTime on each draw, and both texts are
            // formatted from it.
            startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());

            // The title is right-aligned to end space px before one sixth of the width.
            if (islandorport) {
                localPaint.setColor(getResources().getColor(R.color.black));
                localPaint.setTextSize(textSize);

                String playBack = getResources().getString(R.string.title_menu_remote_play);
                localPaint.getTextBounds(playBack, 0, playBack.length(), localRect);
                canvas.drawText(playBack, mLayoutWidth / 6 - localRect.width() - space,
                        mLayoutHeight / 4, localPaint);
            }

            localPaint.setColor(getResources().getColor(R.color.list_transparent));

            localPaint.setTextSize(textSize);

            // The window number is drawn only when it is positive.
            if (mSerialNum > 0) {
                canvas.drawText(String.valueOf(mSerialNum), space, mLayoutHeight / 4, localPaint);
            }

            String readlyTime = TimeBarUtil.getDayOfCalendar2Str(startTime);

            localPaint.getTextBounds(readlyTime, 0, readlyTime.length(), localRect);

            // The date ends space px left of the centre, and the time starts space px right of it.
            // At width 400, space 3 and a date 80 px wide, the date is drawn at x 117 and the time
            // at x 203.
            canvas.drawText(readlyTime, mLayoutWidth / 2 - localRect.width() - space, mLayoutHeight / 4,
                    localPaint);

            readlyTime = TimeBarUtil.getTimeOfCalendar2Str(startTime);

            canvas.drawText(readlyTime, mLayoutWidth / 2 + space, mLayoutHeight / 4, localPaint);

            // Decoded from resources on each draw. Its left edge is at the centre minus space, and
            // its top is at half the height.
            Bitmap localBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.timeline_picker);
            canvas.drawBitmap(localBitmap, mLayoutWidth / 2 - space, mLayoutHeight / 2, localPaint);
        }
    }

    public void setMTimeBarUtil(TimeBarUtil timeBarUtil) {
        this.mTimeBarUtil = timeBarUtil;
    }

    public void setmTimeBarUtil(TimeBarUtil timeBarUtil) {
        setMTimeBarUtil(timeBarUtil);
    }

    public void setmSerialNum(int serialNum) {
        this.mSerialNum = serialNum;
    }

    /**
     * Returns the calendar overwritten on each draw, holding the last selected time drawn.
     */
    public Calendar getStartTime() {
        return startTime;
    }

}
