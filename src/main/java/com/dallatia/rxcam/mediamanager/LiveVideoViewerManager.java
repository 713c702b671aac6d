package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * Turns the SDK's live callbacks into messages for the live screen's handler: 109 for a frame,
 * 15 when a stream opened, 16 when it failed to open (the SDK tries again, so the window shows
 * loading). Each carries PlayVideoData(dvrId, channel, flag) with the request's flag; the screen
 * matches it against its windows and drops a stale one. Other events are left to other observers.
 * Called on SDK threads; it only posts.
 */
public class LiveVideoViewerManager implements DataObserver {

	private Handler mHandler;

	public LiveVideoViewerManager(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		sendMessage(109, dvrId, channel, flag);
	}

	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
		if (type != Intents.PROCESS_LIVE_RESULT) {
			return;
		}
		if (data == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
			sendMessage(15, dvrId, channel, flag);
		} else if (data == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
			sendMessage(16, dvrId, channel, flag);
		}
	}

	private void sendMessage(int what, int dvrId, int channel, long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}
}
