package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dallatia.rxcam.R;

/**
 * The four PTZ direction buttons laid over a single video window (ids ptzarrowup_btn,
 * ptzarrowdown_btn, ptzarrowleft_btn, ptzarrowright_btn).
 */
public class PTZArrowToolLayout extends RelativeLayout {

	public PTZArrowToolLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ptz_arrow_tool, this, true);
	}
}
