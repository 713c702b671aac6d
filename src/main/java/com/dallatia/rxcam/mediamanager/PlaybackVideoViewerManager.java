package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * Turns the SDK's playback callbacks into messages for the remote playback screen's handler: 109
 * for a frame, 26 stream opened, 27 open failed, 28 refused because the device is busy with other
 * playbacks, 208 a day search done. Each carries PlayVideoData(dvrId, channel, flag) with the
 * request's flag; the screen matches it against its windows and drops a stale one. Called on SDK
 * threads; it only posts.
 */
public class PlaybackVideoViewerManager implements DataObserver {

	private Handler mHandler;

	public PlaybackVideoViewerManager(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		sendMessage(109, dvrId, channel, flag);
	}

	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
		if (type == Intents.PROCESS_PLAYBACK_RESULT) {
			if (data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				sendMessage(26, dvrId, channel, flag);
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				sendMessage(27, dvrId, channel, flag);
			} else if (data == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				sendMessage(28, dvrId, channel, flag);
			}
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
			sendMessage(Intents.ACTION_SEARCH_DAY_DONE, dvrId, channel, flag);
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
