/*
 * Small replacement for the third-party MaterialDesignLibrary ButtonIcon, written for this project
 * from what its callers use. An icon button: a LinearLayout whose first child is the icon.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ButtonIcon extends LinearLayout {
	private final ImageView mIcon;

	/** The icon is taken from android:src. */
	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		mIcon = new ImageView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
		mIcon.setImageDrawable(a.getDrawable(0));
		a.recycle();
		addView(mIcon, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getIcon() {
		return mIcon;
	}

	/** Enables or disables the button: a disabled one takes no clicks. */
	public void setClick(boolean click) {
		setEnabled(click);
		setClickable(click);
	}
}
