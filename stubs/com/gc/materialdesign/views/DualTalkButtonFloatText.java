/*
 * Small replacement for the third-party MaterialDesignLibrary DualTalkButtonFloatText, written for
 * this project: the floating text button shown on a video window while two-way talk is on.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class DualTalkButtonFloatText extends ButtonFloatText {

	public DualTalkButtonFloatText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
