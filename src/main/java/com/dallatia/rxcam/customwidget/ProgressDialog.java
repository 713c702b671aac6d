/*
 * Builds a title-less dialog from the progress layout and keeps its ImageView; setMsgText lazily
 * adds one TextView to the image's parent, and the image's AnimationDrawable runs only between
 * onStart and onStop.
 */
package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * A dialog that shows the loading animation of layout progress, and a message beside it once
 * setMsgText has given one.
 */
public class ProgressDialog extends Dialog {

	private final ImageView mProgressView;
	private TextView mMsgView;

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);
		mProgressView = (ImageView) findViewById(R.id.progress);
	}

	public void setMsgText(int resId) {
		if (mMsgView == null) {
			mMsgView = new TextView(getContext());
			// The left padding is 8 dp: 8 times the density, so 24 px at density 3.0, truncated to
			// int.
			mMsgView.setPadding((int) (8 * getContext().getResources().getDisplayMetrics().density), 0, 0, 0);
			((ViewGroup) mProgressView.getParent()).addView(mMsgView);
		}
		mMsgView.setText(resId);
	}

	/**
	 * The image's drawable must be an AnimationDrawable, or this cast throws when the dialog
	 * starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		((AnimationDrawable) mProgressView.getDrawable()).start();
	}

	@Override
	protected void onStop() {
		((AnimationDrawable) mProgressView.getDrawable()).stop();
		super.onStop();
	}
}
