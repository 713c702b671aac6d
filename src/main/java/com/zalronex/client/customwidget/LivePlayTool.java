/*
 * Inflates the livetool layout into itself when built from XML through the two-argument
 * constructor; built from code with only a context, it stays empty.
 */
package com.zalronex.client.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalronex.client.R;

public class LivePlayTool extends LinearLayout{
	
	public LivePlayTool(Context context){
		super(context);
	}
	
	public LivePlayTool(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.livetool, this, true);
	}


}
