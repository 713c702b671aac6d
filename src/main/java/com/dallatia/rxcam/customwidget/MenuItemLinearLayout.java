/*
 * A ripple layout that reports a click to an optional Handler when a touch is released inside its
 * bounds, tracking the last touch point in x and y.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gc.materialdesign.views.LayoutRipple;

public class MenuItemLinearLayout extends LayoutRipple {
	private static final String TAG = MenuItemLinearLayout.class.getSimpleName();

	/**
	 * Last in-bounds touch coordinates; -1 marks none and is set on cancel or when the pointer
	 * leaves the view.
	 */
	float x = -1;
	float y = -1;
	private Handler mHandler;
	private Context context;

	public MenuItemLinearLayout(Context context) {
		super(context, null);
	}

	public MenuItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				x = event.getX();
				y = event.getY();
				if (event.getX() <= getWidth() && event.getX() >= 0
						&& event.getY() <= getHeight() && event.getY() >= 0) {
				} else {
					x = -1;
					y = -1;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Bounds are inclusive: on a 200px-wide view, an up at x=200 sends message 10007
				// with this view's id in arg1, while an up at x=201 does not.
				if (event.getX() <= getWidth() && event.getX() >= 0
						&& event.getY() <= getHeight() && event.getY() >= 0) {
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						// list item click message
						msg.what = 10007;
						msg.arg1 = getId();
						mHandler.sendMessage(msg);
					}
				} else {
					x = -1;
					y = -1;
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				x = -1;
				y = -1;
			}
		}

		// Tracking is skipped when disabled, but every event still reaches the ripple parent.
		return super.onTouchEvent(event);
	}

	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

}
