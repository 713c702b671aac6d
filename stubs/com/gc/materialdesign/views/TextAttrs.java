/*
 * Part of the small replacement for the third-party MaterialDesignLibrary, written for this
 * project: builds the inner TextView of the text buttons from the button's XML attributes.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

final class TextAttrs {
	/* obtainStyledAttributes needs the ids in ascending order. */
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text };

	private TextAttrs() {
	}

	static TextView newTextView(Context context, AttributeSet attrs) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		if (a.hasValue(0)) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
		}
		ColorStateList color = a.getColorStateList(1);
		if (color != null) {
			textView.setTextColor(color);
		}
		textView.setText(a.getText(2));
		a.recycle();
		return textView;
	}
}
