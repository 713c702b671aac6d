/*
 * Inflates a delete-button bar and measures the button up front, so its natural width is known
 * before any layout pass and can be read through getmWidth.
 */
package com.zalronex.client.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalronex.client.R;

public class DeleteBtnViewBar extends LinearLayout{
	
	private static final String TAG = DeleteBtnViewBar.class.getSimpleName();
	
	private Context context = null;
	private Button mLiveDelBtn;
	private View mDelBtnBg;
	private int mWidth;
	
	public DeleteBtnViewBar(Context context) {
		this(context, null);
	}

	public DeleteBtnViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.delete_bar_framelayout, this, true);
		this.context = context;
		mLiveDelBtn = (Button) findViewById(R.id.live_delete_button);
		mDelBtnBg = findViewById(R.id.live_delete_button_background);
		// An UNSPECIFIED width spec lets the button report its full content width; the background
		// view is measured with the same specs.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = getResources().getDimensionPixelOffset(R.dimen.y8);
		mLiveDelBtn.measure(w, h);
		mDelBtnBg.measure(w, h);
		// Cached once here, so later size changes to the button are not reflected.
		mWidth = mLiveDelBtn.getMeasuredWidth();
	}

	public int getmWidth() {
		return mWidth;
	}

	public Button getmLiveDelBtn() {
		return mLiveDelBtn;
	}

	public View getmDelBtnBg() {
		return mDelBtnBg;
	}

}
