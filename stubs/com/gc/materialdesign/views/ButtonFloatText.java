/*
 * Small replacement for the third-party MaterialDesignLibrary ButtonFloatText, written for this
 * project: a round floating button showing a short text.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ButtonFloatText extends TextView {

	/** Without an android:background the button gets a round blue one with white text. */
	public ButtonFloatText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		if (getBackground() == null) {
			ShapeDrawable oval = new ShapeDrawable(new OvalShape());
			oval.getPaint().setColor(0xFF1E88E5);
			setBackground(oval);
			setTextColor(Color.WHITE);
		}
	}
}
