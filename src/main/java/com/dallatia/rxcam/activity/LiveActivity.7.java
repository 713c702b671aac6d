package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.MenuData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseFragment {
	public static boolean isShowPTZTool = false;

	// video views number
	private int mTotalViews;
	private int mPages;

	private boolean isHasOneChannelNoRight = false;

	/**************************************定时器***********************************************/
	private Timer mRelayStopTimer = null;
	private TimerTaskManager mTimerTaskManager;
	/***************************************播放***********************************************/
	private DevicesManager mDevManager;

	// record stop view
	private int oldPage;
	private int oldShowViews;
	private int oldPlayMode;

	private boolean isPopUserAuthorizedToast = false;

	private ArrayList<Integer> mPlayingPos;

	// fix screen and full screen click item
	private boolean isFullScreen = false;

	private ArrayList<PlayVideoData> mPlayVideoDataList = null;

	private SCDevice mScDevice;

	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private ProcessHandler mLiveHandler;
	private LinearLayout mPlayModeLayout;
	private int isShowBarType;

	private boolean isOpenAudio;
	private PageIndicator mIndicator;
	private int mCurrPosition;
	private int mCurrPageIndex;

	private List<MenuData> mPlayModeList;
	private Dialog mWarningDialog;
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	/**
	 * This sleeps in 500 ms steps until the device logs in, so it blocks the calling thread. It
	 * reaches the UI only through mLiveHandler messages.
	 */
	private void handleLiveStart(String deviceName, int channel, int view, boolean isPlay, int streamType) {
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
		int devType = AppUtil.getDeviceType(dev);
		int dvrId = dev.getDvrId();
		if (mPlayVideoDataList == null || view < 0 || view >= mPlayVideoDataList.size()) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		playVideoData.setDvrId(dvrId);
		// With isPlay false, this only clears the success flag and records dvrId. The view is not
		// marked used and nothing starts.
		if (!isPlay) {
			return;
		}
		// The view is marked used before any waiting. The login wait and the user-right poll both
		// end early once used is cleared, which is how a stop cancels a pending start.
		playVideoData.setUsed(true);
		if (mLiveHandler != null) {
			Message startMsg = mLiveHandler.obtainMessage();
			startMsg.what = 127;
			Bundle startBundle = new Bundle();
			startBundle.putInt("view", view);
			startMsg.setData(startBundle);
			mLiveHandler.sendMessage(startMsg);
		}
		// This loop ends only through a return. Each pass reads the login state again.
		while (true) {
			// wait for the device login as long as the view is still in use
			if (dev.getLoginRsp() == null || !dev.isLogined()) {
				if (!playVideoData.isUsed()) {
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// The type can read as -1 before login, so it is read again once logged in.
			if (devType == -1) {
				devType = AppUtil.getDeviceType(dev);
			}
			// device types 6 and 1 need their channel status list first
			if ((devType == 6 || devType == 1) && dev.getChnStatusList().size() <= 0) {
				continue;
			}
			// This stores the fetched right on dev, so the channel check below must come after it.
			// Once isPopUserAuthorizedToast is set, every later start returns here without
			// playing.
			checkUserAuthority(dev, view, dvrId, channel, playVideoData);
			if (isPopUserAuthorizedToast) {
				return;
			}
			if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 0)) {
				toastHideVideoView(view);
				// The channel toast is shown once, but each refused view is still hidden.
				if (!isHasOneChannelNoRight) {
					toastChannelAuthorized();
				}
				playVideoData.setLoading(false);
				playVideoData.setUsed(false);
				isHasOneChannelNoRight = true;
				return;
			}
			// A stream type of -1 means the channel's default supported stream.
			if (streamType == -1) {
				streamType = getDefaultSupportStream(dev, channel);
			}
			EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
			// Video loss wins over offline. liveStart runs only when neither applies, yet the view
			// is added to mPlayingPos in all three cases.
			if (checkIsVideoLoss(eyeHomeDevice, view, channel)) {
				playVideoData.setVideoLoss(true);
			} else if (checkIsChannelOffline(eyeHomeDevice, view, channel)) {
				playVideoData.setChannelOffline(true);
			} else {
				mScDevice.liveStart(dvrId, channel, streamType, playVideoData.getFlag());
				playVideoData.setVideoLoss(false);
				playVideoData.setChannelOffline(false);
			}
			if (!mPlayingPos.contains(view)) {
				mPlayingPos.add(view);
			}
			playVideoData.setStreamType(streamType);
			if (view == mCurrPosition) {
				int type = 0;
				if (!isOpenAudio) {
					type = -1;
				}
				// Device type 1, or type 6 with no analog channels, gets 170 and returns before
				// 169 and before muting.
				if ((devType == 6 && dev.getLoginRsp().getAnalogChNum() == 0) || devType == 1) {
					if (mLiveHandler != null) {
						mLiveHandler.sendEmptyMessage(170);
					}
					return;
				}
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(169);
				}
				if (isOpenAudio) {
					mScDevice.liveMute(dvrId, channel, type);
				}
			}
			return;
		}
	}

	// polls the user right up to 10 times, then reports the failure to the handler
	private void checkUserAuthority(EyeHomeDevice dev, int view, int dvrId, int channel, PlayVideoData playVideoData) {
		UserRightParam urp = getUserRight(dev.getDvrId());
		int count = 0;
		while (count != 10) {
			count++;
			if (urp != null) {
				dev.setUsrRight(urp);
				if (urp.UserPreview == 0) {
					toastHideVideoView(view);
					if (!isPopUserAuthorizedToast) {
						toastUserAuthorized();
					}
					playVideoData.setLoading(false);
					playVideoData.setUsed(false);
					isPopUserAuthorizedToast = true;
				}
				return;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if (!playVideoData.isUsed()) {
				return;
			}
			urp = getUserRight(dev.getDvrId());
		}
		if (mLiveHandler != null) {
			Message failMsg = mLiveHandler.obtainMessage();
			failMsg.what = 128;
			Bundle failBundle = new Bundle();
			failBundle.putInt("view", view);
			failBundle.putInt("dvrId", dvrId);
			failBundle.putInt("channel", channel);
			failMsg.setData(failBundle);
			mLiveHandler.sendMessage(failMsg);
		}
	}

	private void initHandler() {
		if (mLiveHandler == null) {
			mLiveHandler = new ProcessHandler(this);
		}
	}

	/**
	 * This returns the first view matching all three keys, or null.
	 */
	public PlayVideoData getPlayVideoData(int eDvrId, int eChannel, long eFlag) {
		PlayVideoData MPlayVideoData = null;
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);

			if ((eDvrId == pvd.getDvrId()) && (eChannel == pvd.getChannel())
					&& (eFlag == pvd.getFlag())) {
				return pvd;
			}
		}
		return MPlayVideoData;
	}

	/**
	 * The flag is ignored here, so the first view with this device and channel wins.
	 */
	public PlayVideoData getPlayVideoData(int eDvrId, int eChannel) {
		PlayVideoData MPlayVideoData = null;
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if ((eDvrId == pvd.getDvrId()) && (eChannel == pvd.getChannel())) {
				return pvd;
			}
		}
		return MPlayVideoData;
	}

	/**
	 * The view at currPosition is requested again only if it was played and not stopped. The view
	 * at diff is stopped only if it is in use. The channel count is refreshed once after both.
	 */
	private void stopPrePlayCurrVideoByScrollFullView(int diff, int currPosition) {
		for (int i = 0, len =mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);

			if (i == currPosition) {
				if (playVideoData.isPlayed() && !playVideoData.isStop()) {
					progressPlayVideo(0,playVideoData.getDeviceName(), 3, 2, i,playVideoData.getChannel());
				}
			}
			if (i == diff) {
				if (playVideoData.isUsed()) {
					stopLivePlay(i, false);
				}
			}
		}
	
		setChannelPlayCount();
	}	

	/**
	 * Play modes 1 to 4 select the four-window button, 5 to 6 the six, 7 to 9 the nine, and above
	 * 9 the sixteen; for example, 8 selects nine. Zero or below leaves BtnId 0, so no button is
	 * highlighted. Child i of mPlayModeLayout must match entry i of mPlayModeList.
	 */
	private void changeLivePlayModeBtn(int playMode) {
		int BtnId = 0;
		if (playMode > 0 && playMode <= 4) {
        	BtnId = R.id.show_four_windows;
        } else if(4 < playMode && playMode <= 6) {
        	BtnId = R.id.show_six_windows;
        } else if(6 < playMode && playMode <= 9) {
        	BtnId = R.id.show_nine_windows;
        } else if(9 < playMode) {
        	BtnId = R.id.show_sixteen_windows;
        }
		
		int len = mPlayModeList.size();
		for (int i = 0; i < len; i++) {
			MenuData bd = mPlayModeList.get(i);
			ButtonIcon ibt = (ButtonIcon) mPlayModeLayout.getChildAt(i);
			if (ibt.getId() == BtnId) {
				ibt.getIcon().setImageResource(bd.getImagePre());
			} else {
				ibt.getIcon().setImageResource(bd.getImage());
			}
		}
	}

	private void stopAllPlayByDvrId(int eDvrId) {
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if (pvd.isUsed()) {
				if (eDvrId == pvd.getDvrId()) {
					stopLivePlay(i, true);
				}
			}
		}
		setChannelPlayCount();
	}

	private void showNextOrPreViewPager(boolean isFullScreen) {
	    this.isFullScreen = isFullScreen;
	    mIndicator.notifyDataSetChanged();
	    if (isFullScreen) {
	        mLiveViewPager.isScaledToFull = true;
	    } else {
	        mLiveViewPager.isScaledToFull = false;
	    }
	}

	private void setAllVideoViewsToNormalScreen() {
	}

	/**
	 * The view must sit on the current page, in [mCurrPageIndex, mCurrPageIndex + shown views).
	 * For example, index 4 with 4 views covers views 4 to 7. Only the first success is handled,
	 * because later callbacks find isPlaySuccessful already true.
	 */
	private void processPlayVideoViewSuccessful(PlayVideoData mPlayVideoData) {
		int reanderView = getRenderView(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), mPlayVideoData.getFlag());
		if ((reanderView >= mCurrPageIndex) && (reanderView < mCurrPageIndex + mLiveViewPager.getmShowViews())
				&& (reanderView >= 0)) {
			PlayVideoData pvd = mPlayVideoDataList.get(reanderView);
			if (pvd.isUsed()) {
				if ((pvd.isPlaySuccessful() == false)) {
					VideoViewerLayout videoViewer = null;

					showOperationBtnInWindow(reanderView);
					showDualTalkBtnInWindow(reanderView);

					pvd.setPlaySuccessful(true);
					if (pvd.isLoading()) {
						pvd.setLoading(false);
					}
					if (pvd.isStop()) {
						pvd.setStop(false);
					}
					videoViewer = (VideoViewerLayout) mDragGridViewAdapter.getItem(reanderView);
					
					EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(
							pvd.getDvrId());
					if (checkIsVideoLoss(device, reanderView, pvd.getChannel())) {
						((VideoViewerLayout) mDragGridViewAdapter.getItem(reanderView)).getVideoViewer().videoLoss(
								pvd.getDvrId(), pvd.getChannel());
					} else {

						videoViewer.getVideoViewer().playRefresh(
															mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), null);
						videoViewer.getVideoViewer().updateFpsView(mPlayVideoData.getDvrId(),mPlayVideoData.getChannel(), 0);
						if (isShowPTZTool) { // ptz tool
							// PTZ arrows are shown only in the single-view layout.
							if (mLiveViewPager.getmShowViews() == 1) {
								videoViewer.showPTZArrowTool();
							}
						} else {
							videoViewer.hidePTZArrowTool();
						}

						// change main stream or sub stream bt bg
						if(reanderView == mCurrPosition) {
							if (isShowBarType == 2) {
								int defaultStream = pvd.getStreamType();
								setBtnTextColorByStreamType(defaultStream);
								setBtnTextColorByStreamType_land(defaultStream);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The toast's last argument differs between portrait and landscape. Nothing is shown while the
	 * fragment is not added.
	 */
	private void showToast(int id) {
		if (isAdded()) {
			if (isOrientationPort()) {
				CustomToast.makeText(getActivity(), id, 5000, 0).show();
			}
			if (isOrientationLand()) {
				CustomToast.makeText(getActivity(), id, 5000, 1).show();
			}
		}
	}

	/**
	 * The user cannot close this dialog by touch or back; only dismissDialog closes it.
	 */
	private void showDialog() {     
		FragmentActivity activity = getActivity();
		mWarningDialog = new Dialog(activity, activity.getString(R.string.warning_dialog_title), activity.getString(R.string.ids_stream_not_decode_live), null, null);
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		mWarningDialog.show();
	}

	private void dismissDialog() {
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.dismiss();
		}
	}

	/**
	 * Removing the pending 168 first keeps only one queued. Each call pushes the hide 5000 ms
	 * later.
	 */
	private void resetDialogHideTime() {
		if(mLiveHandler != null) {
			mLiveHandler.removeMessages(168);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 168;
			mLiveHandler.sendMessageDelayed(msg, 5000);
		}
	}

	/**
	 * This returns the first view matching dvrId, channel and flag, or -1.
	 */
	public int getRenderView(int dvrId, int channel, long flag) {
		int ret = -1;
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if ((pvd.getChannel() == channel) && (pvd.getDvrId() == dvrId) && pvd.getFlag() == flag) {
				return i;
			}
		}
		return ret;
	}

	// click the menu,goto full screen mode //then goto group screen
	private void selectedModeAndRefreshViewsInFullScreen(
	        int showViews, boolean isUseOldStreamType) {
	    // This acts only when the mode changes, and it stops the current view first.
	    if (showViews != oldPlayMode) {                
	        isFullScreen = false;
	        stopLivePlay(mCurrPosition, false);
	        selectedModeAndRefreshViews(showViews, isUseOldStreamType);
	    }                    
	}

	// click menu,fix screen mode
	// since all views are map together,change the show mode
	private void selectedModeAndRefreshViews(int showViews, boolean isUseOldStreamType) {
		setAllVideoViewsToNormalScreen();

		if(showViews != oldPlayMode){
			// reset Windows position
			reSortAllWindow();
			mLiveViewPager.setmShowViews(showViews);
			mLiveViewPager.requestLayout();
			oldPage = 0;
			oldPlayMode = showViews;
			// Pages are counted over 80 views. For example, 9 views gives ceil(8.89) = 9 pages, 16
			// gives 5 and 6 gives 14.
			mPages = (int) Math.ceil(80.0f / showViews);
			mTotalViews = mLiveViewPager.getChildCount();
			mCurrPageIndex = 0;
			mIndicator.notifyDataSetChanged();
			mLiveViewPager.setCurrentItem(0);         
			getPlayorStopVideoNum(false, true);
						
			// stop all extra showViews
			if (oldShowViews > showViews) {
				for (int i = showViews, len = mTotalViews; i < len; i++) {
					PlayVideoData pvd = mPlayVideoDataList.get(i);
					if (pvd.isPlayed()) {
						int index = (i / showViews) * showViews;
						stopLivePlay(i, false);
					}
				}
			}
			
			getPlayorStopVideoNum(false, false);

			// restart the views of the new mode that had been playing
			if (oldShowViews != showViews) {
				for (int i = 0; i < showViews; i++) {
					PlayVideoData pvd = mPlayVideoDataList.get(i);
					if (!pvd.isStop()) {
						// if the PlayVideoData item is play,then play
						if (pvd.isPlayed() && !pvd.isUsed()) {
							Intent dragIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("devicename", pvd.getDeviceName());
							bundle.putInt("channel", pvd.getChannel());
							bundle.putInt("view", i);
							if (isUseOldStreamType) {
								bundle.putInt("playtype", pvd.getOldStreamType());
							} else {
								bundle.putInt("playtype", pvd.getStreamType());
							}
							dragIntent.putExtras(bundle);
							onActivityResult(3, 2, dragIntent);
						}
					}
				}
			}
			// set new oldShowViews
			oldShowViews = showViews;
			onDragMultiViewListener.itemPositionClick(0);
		}
	}

	// 105 hides the view whose play was refused
	private void toastHideVideoView(int position) {
		if (mLiveHandler != null) {
			Message getUserRightFailMsg = mLiveHandler.obtainMessage();
			getUserRightFailMsg.what = 105;
			getUserRightFailMsg.arg1 = position;
			mLiveHandler.sendMessage(getUserRightFailMsg);
		}
	}

	private void toastUserAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(106);
		}
	}

	private void toastChannelAuthorized() {
		if(mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(107);
		}
	}

	// check if the device channel is in use in one of the first four views
	public boolean getUsedDeviceChannel(String deivicename, int channel) {
		for (int i = 0, len = 4; i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if (pvd.isUsed()) {
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(pvd.getDvrId());
				if (channel == pvd.getChannel() && deivicename.equals(dev.getDeviceName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This returns null when there is no mScDevice or the query returns a negative value.
	 */
	private UserRightParam getUserRight(int dvrID) {
		UserRightParam urp = null;
		if (mScDevice != null) {
			UserRightParam outUserRight = new UserRightParam();
			int ret = mScDevice.getUserRight(dvrID, outUserRight);
			if (ret < 0) {
				urp = null;
			} else {
				urp = outUserRight;
			}
		}
		return urp;
	}

	public Handler getHandler() {
		return mLiveHandler;
	}

	/**
	 * This applies only to login type 1 over a P2P relay, with one task per ddnsid. The task fires
	 * after 10 * 60 * 1000 = 600000 ms and posts 108 carrying the ddnsid. The toast appears only
	 * when a task is scheduled.
	 */
	private void startRelayTimerTask(int i) {
		// relay timer task
		PlayVideoData playVideoData = mPlayVideoDataList.get(i);
		if (playVideoData != null) {
			final EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if (eyeHomeDevice != null && (eyeHomeDevice.getLoginType() == 1)) {
				if (eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
					if (!mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid())) {
						RalayStopTimerTask relayTimerTask = new RalayStopTimerTask(eyeHomeDevice.getDdnsid()) {
							@Override
							public void run() {
								String ddnsID = getDdnsid();
								if (LiveActivity.this.mLiveHandler != null) {
									Message relayStopMsg = LiveActivity.this.mLiveHandler.obtainMessage();
									relayStopMsg.what = 108;
									Bundle tempBundle = new Bundle();
									tempBundle.putString("ddnsid", ddnsID);
									relayStopMsg.setData(tempBundle);
									LiveActivity.this.mLiveHandler.sendMessage(relayStopMsg);
								}
							}
						};
						mRelayStopTimer.schedule(relayTimerTask, 10 * 60 * 1000);
						mTimerTaskManager.insertTimerTask(relayTimerTask);
						CustomToast.makeText(getActivity(), R.string.msg_relay, 5000, 0).show();
					}
				}
			}
		}
	}

	/**
	 * A null or empty ddnsid is ignored.
	 */
	private void stopRelayTimerTask(String ddnsid) {
		if (ddnsid != null && !"".equals(ddnsid)) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	private void stopAllRelayTimerTask() {
		mTimerTaskManager.clearTimerTask();
	}
	
	/**
	 * The ddnsid comparison ignores case. Only the first mTotalViews entries are scanned.
	 */
	private void stopLivePlay(final String ddnsID) {
		if (mScDevice != null) {
			// to stop this ddnsid's all channel videos
			for (int i = 0; i < mTotalViews; i++) {
				PlayVideoData pvd = mPlayVideoDataList.get(i);
				if (pvd.isUsed()) {
					EyeHomeDevice eyeDevice = mDevManager.getEyeHomeDeviceByDvrID(pvd.getDvrId());	
					String ddnsID2 = eyeDevice.getDdnsid();
					if(ddnsID.equalsIgnoreCase(ddnsID2)){
						stopLivePlay(i, true);
					}														
				}
			}
		}
		setChannelPlayCount();
	}
	
}
