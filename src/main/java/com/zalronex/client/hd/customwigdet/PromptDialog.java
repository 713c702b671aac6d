package com.zalronex.client.hd.customwigdet;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gc.materialdesign.views.Dialog;

/**
 * A confirm dialog of the tablet screens: title, message and two buttons, all string resources.
 * OK sends the message what to the handler, with arg1 the message resource (which question was
 * answered) and obj the caller's flag as a Boolean; cancel sends nothing.
 */
public class PromptDialog {

	private final FragmentActivity mActivity;
	private int mTitleRes, mMsgRes, mOkRes, mCancelRes, mWhat;
	private boolean mFlag;
	private Handler mHandler;

	public PromptDialog(FragmentActivity activity) {
		mActivity = activity;
	}

	public void setDialogInfo(int titleRes, int msgRes, int okRes, int cancelRes, int what,
			boolean flag, Handler handler) {
		mTitleRes = titleRes;
		mMsgRes = msgRes;
		mOkRes = okRes;
		mCancelRes = cancelRes;
		mWhat = what;
		mFlag = flag;
		mHandler = handler;
	}

	public void show() {
		final int what = mWhat;
		final int msgRes = mMsgRes;
		final Boolean flag = Boolean.valueOf(mFlag);
		final Handler handler = mHandler;
		Dialog dialog = new Dialog(mActivity, mActivity.getString(mTitleRes),
				mActivity.getString(mMsgRes), mActivity.getString(mCancelRes),
				mActivity.getString(mOkRes));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(what, msgRes, 0, flag));
				}
			}
		});
		dialog.show();
	}
}
