/*
 * Inflates live_ptz_tool_land into itself as children, but only through the two-argument
 * constructor used by XML; the context-only constructor leaves it empty.
 */
package com.zalronex.client.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalronex.client.R;

public class LivePTZTool extends LinearLayout {

	public LivePTZTool(Context context) {
		super(context);
	}

	public LivePTZTool(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.live_ptz_tool_land, this, true);
	}

}
