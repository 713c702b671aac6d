/*
 * Shows one dot per page of a VideoViewerLayoutGroup and keeps the dot of the current page
 * selected. setViewPager makes the indicator the group's page listener, so the group's callbacks
 * arrive here first. A page selection moves the dot, and every callback is then passed on to the
 * listener set with setOnPageChangeListener, if there is one.
 */
package com.dallatia.rxcam.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;

/**
 * A row of dots, one per page of the group; the dot of the current page is selected.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
	private VideoViewerLayoutGroup mViewPager;
	private VideoViewerLayoutGroup.OnPageChangeListener mListener;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setViewPager(VideoViewerLayoutGroup view) {
		mViewPager = view;
		// The indicator becomes the group's page listener, so code that needs the page callbacks
		// registers with this indicator instead.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		// 3 dp in pixels, truncated: a density of 2.0 gives 6.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mViewPager.getPageCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(R.drawable.perm_view_page);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			addView(icon, params);
		}
		selectIcon(mViewPager.getCurrentItem());
	}

	private void selectIcon(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			// An item outside 0 to count-1 leaves no dot selected.
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The dot is set here too, not only through the group's callback.
		selectIcon(item);
	}

	@Override
	public void setOnPageChangeListener(VideoViewerLayoutGroup.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The dot moves before the outside listener hears of the page.
		selectIcon(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
