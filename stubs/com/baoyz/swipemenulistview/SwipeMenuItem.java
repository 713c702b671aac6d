/*
 * Small replacement for the third-party SwipeMenuListView library, written for this project: one
 * menu item (background, icon, title with its colour and size in sp, width in pixels).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SwipeMenuItem {
	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private int mWidth;
	private String mTitle;
	private int mTitleColor = 0xFF000000;
	private int mTitleSize;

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

	/**
	 * Only a string resource is taken here; the library's SwipeMenuItem also has setTitle(String).
	 */
	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	/** In sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	View newView(Context context) {
		if (mTitle != null) {
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setBackground(mBackground);
			title.setText(mTitle);
			title.setTextColor(mTitleColor);
			if (mTitleSize > 0) {
				title.setTextSize(mTitleSize);
			}
			title.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
			return title;
		}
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
