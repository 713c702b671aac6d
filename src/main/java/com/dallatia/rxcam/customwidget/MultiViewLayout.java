package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One page of video windows.
 */
public class MultiViewLayout extends FrameLayout {

	/** true while one window of the page fills it */
	public boolean isScaledToFull;

	public MultiViewLayout(Context context) {
		super(context);
	}

	/**
	 * Lays the windows out again at their normal size.
	 */
	public void resizeDragItemByNormalScreen() {
		requestLayout();
	}
}
