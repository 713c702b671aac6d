/*
 * Small replacement for the third-party SwipeMenuListView library, written for this project: one
 * menu item (background, icon, width in pixels).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class SwipeMenuItem {
	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** A drawable or colour resource. */
	public void setBackground(int resId) {
		mBackground = mContext.getResources().getDrawable(resId, mContext.getTheme());
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId, mContext.getTheme());
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	View newView(Context context) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setBackground(mBackground);
		view.setImageDrawable(mIcon);
		return view;
	}

	int getWidth() {
		return mWidth;
	}
}
