package com.dallatia.rxcam.customwidget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch (1x..4x) or a double tap (1x / 2x) and pans while
 * zoomed. While zoomed it keeps the parent (a ViewPager) from taking the gesture.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						setScale(getScaleX() * detector.getScaleFactor());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScale(getScaleX() > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScaleX() > 1f) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}
		});
	}

	private void setScale(float scale) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		setScaleX(scale);
		setScaleY(scale);
		moveBy(0, 0);
	}

	/** moves the zoomed picture, keeping it over the whole view */
	private void moveBy(float dx, float dy) {
		float maxX = (getScaleX() - 1f) * getWidth() / 2f;
		float maxY = (getScaleY() - 1f) * getHeight() / 2f;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the event arrives in the view's own (scaled) coordinates; the gestures need the parent's
		MotionEvent parentEvent = MotionEvent.obtain(event);
		parentEvent.transform(getMatrix());
		mScaleDetector.onTouchEvent(parentEvent);
		mGestureDetector.onTouchEvent(parentEvent);
		parentEvent.recycle();
		if (getParent() != null && (getScaleX() > 1f || event.getPointerCount() > 1)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
