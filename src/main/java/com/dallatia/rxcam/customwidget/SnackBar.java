package com.dallatia.rxcam.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.AlarmInfo;

/**
 * The alarm bar: shows one alarm (device, channel, message) at the bottom of the screen for a
 * few seconds while the screen below stays usable. A tap on it asks MainActivity to play the
 * alarm's video (local broadcast PLAY_ALARM_VIDEO) and closes it.
 */
public class SnackBar extends Dialog {

	private static final int SHOW_TIME_MS = 4000;

	private final Activity mActivity;
	private final AlarmInfo mAlarmInfo;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mDismissTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing() && !mActivity.isFinishing()) {
				dismiss();
			}
		}
	};

	public SnackBar(Activity activity, AlarmInfo alarmInfo) {
		super(activity, R.style.dialog_style);
		mActivity = activity;
		mAlarmInfo = alarmInfo;

		TextView textView = new TextView(activity);
		int padding = activity.getResources().getDimensionPixelOffset(R.dimen.x16);
		textView.setPadding(padding, padding, padding, padding);
		textView.setBackgroundResource(R.color.snackbar_bg);
		textView.setTextColor(activity.getResources().getColor(R.color.white));
		textView.setText(alarmInfo.getDeviceName() + "  " + channelNames() + "\n" + alarmInfo.getMsg());
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAlarmVideo();
				dismiss();
			}
		});
		setContentView(textView);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// touches outside the bar go to the screen below
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void show() {
		super.show();
		mHandler.removeCallbacks(mDismissTask);
		mHandler.postDelayed(mDismissTask, SHOW_TIME_MS);
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mDismissTask);
		super.dismiss();
	}

	/**
	 * The alarm's channels as the program names them ("Channel 02, Channel 03"), the ones the live
	 * screen opens: for push type 1 '-'-separated 32-bit masks (part k holds channels 32k to
	 * 32k + 31), otherwise one channel number; none for a whole-device alarm.
	 */
	private String channelNames() {
		String channel = mAlarmInfo.getChannel();
		if (channel == null || channel.equals("")) {
			return "";
		}
		if (mAlarmInfo.getPushType() != Intents.PUSH_TYPE_BD) {
			return AppUtil.getChannelName(mActivity, Integer.parseInt(channel), 0);
		}
		String[] masks = AppUtil.String2StringsArr(channel, "-");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < masks.length * 32; i++) {
			if ((Integer.parseInt(masks[i / 32]) >>> (i % 32) & 1) == 1) {
				names.append(names.length() > 0 ? ", " : "").append(AppUtil.getChannelName(mActivity, i, 0));
			}
		}
		return names.toString();
	}

	/** The extras MainActivity hands to the live (or playback) screen. */
	private void playAlarmVideo() {
		Bundle data = new Bundle();
		data.putBoolean("isPlayLive", mAlarmInfo.isPlayLive());
		data.putBoolean("push", true);
		data.putString("devicename", mAlarmInfo.getDeviceName());
		data.putInt("pushType", mAlarmInfo.getPushType());
		if (mAlarmInfo.isPlayLive()) {
			data.putString("channel", mAlarmInfo.getChannel());
		} else {
			// playback reads the channel as a number and the day from play_time
			data.putInt("channel", Integer.parseInt(mAlarmInfo.getChannel()));
			data.putLong("play_time", mAlarmInfo.getTime());
			data.putInt("type", mAlarmInfo.getAlarmType());
		}
		Intent intent = new Intent(Intents.ACTION_PLAY_ALARM_VIDEO);
		intent.putExtras(data);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
}
