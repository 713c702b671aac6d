/*
 * Inflates live_snapandrecord_button_tool_land as its children when created with attributes, as
 * XML inflation does; the one-argument constructor adds no children.
 */
package com.zalronex.client.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalronex.client.R;

public class LiveSnapRecordButton extends LinearLayout{
	
	public LiveSnapRecordButton(Context context){
		super(context);
	}
	
	public LiveSnapRecordButton(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.live_snapandrecord_button_tool_land, this, true);
	}

}
