package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The badge that shows the count of unread alarm messages.
 */
public class AlarmMsgTextLayout extends LinearLayout {

	public AlarmMsgTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
