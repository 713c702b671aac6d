/*
 * Inflates the delete bar layout into this LinearLayout and measures the delete button and its
 * background right away. This makes the button's natural width available through getmWidth before
 * the bar is laid out, and the getters expose the button and background to callers.
 */
package com.zalronex.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalronex.client.R;

public class DeleteBtnViewBar extends LinearLayout {
	private static final String TAG = DeleteBtnViewBar.class.getSimpleName();
	private Context context=null;
	private Button mLiveDelBtn;
	private View mDelBtnBg;
	private int mWidth;

	public DeleteBtnViewBar(Context context) {
		this(context, null);
	}

    public DeleteBtnViewBar(Context context,  AttributeSet attr) {
    	super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.delete_bar_framelayout, this, true);
        this.context = context;
        mLiveDelBtn = (Button) findViewById(R.id.live_delete_button);
        mDelBtnBg = findViewById(R.id.live_delete_button_background);
        
        // An UNSPECIFIED width spec lets the button report its own content width instead of a
        // width imposed by a parent.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = getResources().getDimensionPixelOffset(R.dimen.y17);
		mLiveDelBtn.measure(w, h);
		mDelBtnBg.measure(w, h);
        // Measured here in the constructor, so the value is ready as soon as the bar is created.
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
