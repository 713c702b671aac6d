/*
 * Small replacement for the third-party MaterialDesignLibrary ButtonIconText, written for this
 * project from what its callers use. A text button: a LinearLayout holding one TextView.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonIconText extends LinearLayout {
	private final TextView mTextView;

	/** The text comes from android:text, android:textColor and android:textSize. */
	public ButtonIconText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		mTextView = TextAttrs.newTextView(context, attrs);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTextView() {
		return mTextView;
	}
}
