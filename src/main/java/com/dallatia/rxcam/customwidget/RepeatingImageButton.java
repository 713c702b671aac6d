/*
 * Turns touch events into a self-reposting loop: ACTION_DOWN runs mRepeater at once, and each run
 * calls the listener and schedules the next. Up or cancel removes it and sends the one stop call,
 * guarded by mHeld, and detaching drops any pending run.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image button that reports being held: on press onRepeat(this, false), repeated every
 * INTERVAL ms while held; on release or cancel onRepeat(this, true).
 */
public class RepeatingImageButton extends ImageView {

	public interface RepeatListener {
		void onRepeat(ImageView v, boolean isStop);
	}

	private static final int INTERVAL = 500;

	private RepeatListener mListener;
	private boolean mHeld;

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onRepeat(RepeatingImageButton.this, false);
			}
			// It reposts even with no listener, so the loop lasts until removeCallbacks stops it.
			postDelayed(this, INTERVAL);
		}
	};

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setRepeatListener(RepeatListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mHeld = true;
				setPressed(true);
				mRepeater.run();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mHeld) {
					mHeld = false;
					removeCallbacks(mRepeater);
					setPressed(false);
					if (mListener != null) {
						mListener.onRepeat(this, true);
					}
				}
				break;
			default:
				break;
		}
		// Always true, so the button gets the rest of the gesture after ACTION_DOWN; moves are
		// ignored, so sliding off the button keeps it repeating.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mRepeater);
		super.onDetachedFromWindow();
	}
}
