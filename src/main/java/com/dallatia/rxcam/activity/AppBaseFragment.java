package com.dallatia.rxcam.activity;

import android.support.v4.app.Fragment;

import com.dallatia.rxcam.customwidget.HeadLayout;

/**
 * Base of the side menu's fragments: each keeps its head bar, whose alarm icon MainActivity
 * refreshes when an alarm arrives.
 */
public class AppBaseFragment extends Fragment {

	protected HeadLayout mHead;

	public void refreshAlarmIcon() {
		if (mHead != null) {
			mHead.refreshAlarmIcon();
		}
	}
}
