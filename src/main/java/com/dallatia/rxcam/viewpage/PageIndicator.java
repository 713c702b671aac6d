package com.dallatia.rxcam.viewpage;

import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;

/**
 * A page indicator for VideoViewerLayoutGroup. It takes the group's page callbacks itself and
 * passes each one on to the listener set with setOnPageChangeListener.
 */
public interface PageIndicator extends VideoViewerLayoutGroup.OnPageChangeListener {
	void setViewPager(VideoViewerLayoutGroup view);

	void setCurrentItem(int item);

	void setOnPageChangeListener(VideoViewerLayoutGroup.OnPageChangeListener listener);

	/** Rebuilds the indicator after the page count changed. */
	void notifyDataSetChanged();
}
