package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

/**
 * A dialog that shows only the loading animation of layout progress.
 */
public class ProgressDialog extends Dialog {

	private final ImageView mProgressView;

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);
		mProgressView = (ImageView) findViewById(R.id.progress);
	}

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
