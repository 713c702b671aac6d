/*
 * Draws a 1px white frame over a TextView's content after the normal text drawing.
 */
package com.zalronex.client.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalronex.client.R;

/**
 * 此控件用于实现 带白色边框的TextView绘制
 */
public class FirstTextView extends TextView {

    private static final String TAG = FirstTextView.class.getSimpleName();

    private int mLayoutWidth;
    private int mLayoutHeight;

    private Paint paint = new Paint();

    public FirstTextView(Context context) {
        super(context);
    }

    /**
     * Only this constructor styles the paint, as a 1px anti-aliased stroke.
     */
    public FirstTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0f);
        this.paint.setAntiAlias(true);
    }

    public FirstTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Called first so the frame is painted on top of the text and background.
        super.onDraw(canvas);
        mLayoutWidth = this.getMeasuredWidth();
        mLayoutHeight = this.getMeasuredHeight();
        // Lines run along the outermost pixels, 0 and size-1: for a 50x20 view, columns 0 and 49
        // and rows 0 and 19. Skipped before measurement, when sizes are 0.
        if (mLayoutWidth > 0 && mLayoutHeight > 0) {
            paint.setColor(getResources().getColor(R.color.white));
            // 左、右、上、下四条边
            canvas.drawLine(0, 0, 0, mLayoutHeight - 1, paint);
            canvas.drawLine(mLayoutWidth - 1, 0, mLayoutWidth - 1, mLayoutHeight - 1, paint);
            canvas.drawLine(0, 0, mLayoutWidth - 1, 0, paint);
            canvas.drawLine(0, mLayoutHeight - 1, mLayoutWidth - 1, mLayoutHeight - 1, paint);
        }
    }

}
