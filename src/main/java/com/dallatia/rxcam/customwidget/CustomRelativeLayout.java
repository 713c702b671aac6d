/*
 * Draws a selection border and an optional black fill over a RelativeLayout used as a play window.
 * setSelect picks the border colour and setBGColor picks black or transparent for the fill; each
 * stores its flag and calls invalidate so onDraw repaints with the new state.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalronex.client.R;

/**
 * 此控件用于实现 播放界面的指示边框的绘制
 */
public class CustomRelativeLayout extends RelativeLayout {

    private static String TAG = CustomRelativeLayout.class.getSimpleName();

    private boolean isSelect = false;

    private boolean isPlay = false;

    private Paint paint = new Paint();
    private Paint paint2 = new Paint();

    private RectF rectF = new RectF();
    private RectF rectF2 = new RectF();

    private int mLayoutWidth;
    private int mLayoutHeight;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor styles the paints, and it is the one layout inflation calls: a 2px
     * anti-aliased stroke for the border and an anti-aliased fill for the inner rect.
     */
    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0f);
        this.paint.setAntiAlias(true);

        this.paint2.setStyle(Paint.Style.FILL);
        this.paint2.setAntiAlias(true);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLayoutWidth = this.getMeasuredWidth();
        mLayoutHeight = this.getMeasuredHeight();
        // Size is read again at each draw; before measurement both values are zero and nothing is
        // drawn.
        if(mLayoutWidth > 0 && mLayoutHeight > 0){
            if (isSelect) {
                paint.setColor(getResources().getColor(R.color.playwindow_select_color));
            } else {
                paint.setColor(getResources().getColor(R.color.playwindow_noselect_color));
            }
            // The 2px stroke is centred on a rect inset by 2, so it covers pixels 1 to 3 from each
            // edge, and the fill rect starts at 3, just inside it. For a 100x60 layout the border
            // rect is (2,2,98,58) and the fill rect is (3,3,97,57).
            rectF.set(2, 2, mLayoutWidth - 2, mLayoutHeight - 2);
            canvas.drawRect(rectF, paint);

            // A transparent fill draws nothing under the default blend mode, so only the border
            // shows while not playing.
            if (isPlay) {
                paint2.setColor(Color.BLACK);
            } else {
                // 设置透明
                paint2.setColor(Color.TRANSPARENT);
            }

            rectF2.set(3, 3, mLayoutWidth - 3, mLayoutHeight - 3);
            canvas.drawRect(rectF2, paint2);
       }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        invalidate();
    }

    public void setBGColor(boolean isPlay) {
        this.isPlay = isPlay;
        invalidate();
    }
}
