/*
 * Small replacement for the third-party MaterialDesignLibrary LayoutRipple, written for this
 * project: a LinearLayout that, while pressed, draws a translucent circle growing from the touch
 * point over its children.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LayoutRipple extends LinearLayout {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX, mY;
	/* Current ripple radius; negative while no touch is down. */
	private float mRadius = -1;

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x33000000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mX = event.getX();
				mY = event.getY();
				mRadius = 0;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRadius = -1;
				invalidate();
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRadius >= 0) {
			canvas.drawCircle(mX, mY, mRadius, mPaint);
			float max = Math.max(getWidth(), getHeight());
			if (mRadius < max) {
				mRadius = Math.min(max, mRadius + max / 10);
				postInvalidateOnAnimation();
			}
		}
	}
}
