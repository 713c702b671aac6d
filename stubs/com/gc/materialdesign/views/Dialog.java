/*
 * Small replacement for the third-party MaterialDesignLibrary Dialog, written for this project
 * from what its callers use: a title, a message and up to two buttons (cancel, accept). A null
 * button text hides that button. A button click closes the dialog, then calls its listener.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {
	private final TextView mTitleView;
	private final TextView mMessageView;
	private final ColorStateList mTitleColors;
	private View.OnClickListener mOnAcceptButtonClickListener;
	private View.OnClickListener mOnCancelButtonClickListener;

	public Dialog(Context context, String title, String message, String buttonCancelText, String buttonAcceptText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(19);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setText(title);
		mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		mTitleColors = mTitleView.getTextColors();
		root.addView(mTitleView);

		mMessageView = new TextView(context);
		mMessageView.setTextSize(15);
		mMessageView.setPadding(0, pad / 2, 0, pad / 2);
		mMessageView.setText(message);
		root.addView(mMessageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		buttons.addView(newButton(context, buttonCancelText, false));
		buttons.addView(newButton(context, buttonAcceptText, true));
		root.addView(buttons);
		setContentView(root);
	}

	private Button newButton(Context context, String text, final boolean accept) {
		Button button = new Button(context);
		button.setText(text);
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				View.OnClickListener listener = accept ? mOnAcceptButtonClickListener : mOnCancelButtonClickListener;
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return button;
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		mOnAcceptButtonClickListener = listener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener) {
		mOnCancelButtonClickListener = listener;
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}

	/** Style 1 is the warning look (red title); any other value the plain one. */
	public void setStyle(int style) {
		if (style == 1) {
			mTitleView.setTextColor(Color.RED);
		} else {
			mTitleView.setTextColor(mTitleColors);
		}
	}
}
