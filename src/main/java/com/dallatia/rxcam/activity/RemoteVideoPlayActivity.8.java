package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {
	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private VideoViewerLayoutGroup mLiveViewPager;

	private DragGridViewAdapter mDragGridViewAdapter;

	// the manager for playback video
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private DBhelper mDBhelper;
	private DataUpdater mDataUpdater;
	private DevicesManager mDevManager;
	private TimerTaskManager mTimerTaskManager;

	private TextView playbackSpeedText;
	private TextView showChannelInfoText;
	private TextView showDevInfoText;

	/** page count in live video play window */
	private int mPages;

	private int streamType_Radio;
	
	/**the synchronization of play information*/
	private boolean isSync = false;
	private int countSyncPlay = 0;
	private int countPlay = 0;
	
	private int isShowBarType;
	
	private boolean isHaveOneChannelNoRight;
	private boolean isPopToast;

	private SCDevice mScDevice;
	private Handler mLiveHandler;
	private boolean isRegister;
	private int oldPage;
	private int oldShowViews;
	private int showViews;
	private int mTotalViews;
	private int mCurrPosition;
	private int mCurrPageIndex;
	private int mSelVideosNum;
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
	
	/** start recording video and capture an image for every used view in the current page */
    private void startALLRecordState() {
    	
    	if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
    		CustomToast.makeText(getActivity(), getString(R.string.nostorage), 5000,0).show();
		}else {
	        int pos = 0;
			int currPageMaxVideoAmount = showViews;
			// One timestamp is taken before the loop, so every record saved by this call carries
			// the same time.
			String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
			for(int i = 0; i < currPageMaxVideoAmount; ++i){
				// The page offset is added to the view slot, so with mCurrPageIndex 4 and
				// showViews 4 the entries 4..7 are visited. Out-of-range positions are skipped.
				pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if ((playVideoData != null) && playVideoData.isUsed()){
						if (mScDevice != null) {
							final int dvrId = playVideoData.getDvrId();
							final int channel = playVideoData.getChannel();
						
							if(!playVideoData.isRecording()){
								// The flag is set before the worker threads start. A repeated call
								// sees it and skips this view, even if the device call has not
								// finished yet.
								playVideoData.setRecording(true);
								// File names use channel + 1, so channel 0 gives the label "1".
								String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
								final String imagepath = ApplicationAttr.getSnapshotImageDir()+imageName;
								
								String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel+1));
								final String videopath = ApplicationAttr.getRecordVideoDir()+videoName;
								new Thread(){
									public void run() {
										SCDevice.snapshot(dvrId, channel, imagepath,0);
										super.run();
									};
								}.start();
								
								new Thread(){
									public void run() {
										mScDevice.liveStartRecord(dvrId, channel, videopath);
									};
								}.start();
								
								// The row is saved right away, without waiting for the snapshot or
								// record thread to finish.
								mDBhelper.saveRecord(playVideoData.getDvrId(), playVideoData.getDeviceName(),playVideoData.getChannel(), videoName, imageName, time);
							}
						}
					}
				}
			}
			showOperationBtnInWindow();
		}
	}
	
	/**
	 * Stops recording on the used views of the current page, and hands each device stop call to
	 * its own thread.
	 */
	private void stopALLRecordState() {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			CustomToast.makeText(getActivity(), getString(R.string.nostorage), 5000,0).show();
		}
		else 
		{
	        int pos = 0;
			int currPageMaxVideoAmount = showViews;
			boolean isExist = false;
			for(int i = 0; i < currPageMaxVideoAmount; ++i){
				pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if ((playVideoData != null) && playVideoData.isUsed()) {
						if (mScDevice != null) {
							final int dvrId = playVideoData.getDvrId();
							final int channel = playVideoData.getChannel();
							if(playVideoData.isRecording()){
								playVideoData.setRecording(false);
								new Thread(){
									public void run() {
										mScDevice.liveStopRecord(dvrId, channel);
									};
								}.start();
								isExist = true;
							}
						}
					}
				}
				// Once isExist is set it stays true for the rest of the loop.
				if(isExist){
					showToast(R.string.record_done);
				}
			}
			showOperationBtnInWindow();
		}
	}

    
    private void showToast(int id){
    	CustomToast.makeText(getActivity(), id, 5000,0).show();
    }
	
	/**
	 * hide record or capture operation button in the playback video view window
	 */
	private void hideOperationBtnInWindow() {
		// Always walks adapter items 0..3, whatever the current page index is.
		for(int i = 0; i < 4; ++i){
			int pos = i;
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
			Button buttonIcon = videoViewLayout.getmOperationBtn();
			buttonIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * show record or capture image operation button in the playback video view window
	 */
	private void showOperationBtnInWindow() {
		for(int i = 0; i < 4; ++i){
			int pos = i;
			showOperationBtnInWindow(pos);
		}
	}
	
	/**
	 * show record or capture operation button in the playback video view window
	 */
	private void showOperationBtnInWindow(int pos) {
        VideoViewerLayout videoViewLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(pos);
        Button buttonIcon = videoViewLayout.getmOperationBtn();
        
        PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
        if (playVideoData.isUsed()) {
        	if(isShowBarType == 0 ||isShowBarType == 1) {
        		buttonIcon.setVisibility(View.VISIBLE);
        		if(isShowBarType == 1) 
        		{
        			if (playVideoData.isRecording()) 
					{
        				buttonIcon.setBackgroundResource(R.drawable.record_btn_pre_selector);
        		    } else 
        		    {
        		    	buttonIcon.setBackgroundResource(R.drawable.record_btn_selector);
        		    }
        		} 
        		else if(isShowBarType == 0)
        		{
        			buttonIcon.setBackgroundResource(R.drawable.snapshot_btn_selector);
        		}
			} else {
				buttonIcon.setVisibility(View.GONE);
			}
        } else {
        	buttonIcon.setVisibility(View.GONE);
        }
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registers the playback manager with the data updater only once, however many results
		// arrive.
		if(!isRegister){
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		if (data != null) {
			isHaveOneChannelNoRight = false;
			isPopToast = false;
			Bundle bundle = data.getExtras();
			bundle.getBoolean("isFavorite");
			int year = bundle.getInt("year");
			int month = bundle.getInt("month");
			int day = bundle.getInt("day");
			// Missing extras fall back to -1 for the alarm and stream type and to 1 for count.
			int alarmType = bundle.getInt("alarm_type", -1);
			streamType_Radio = bundle.getInt("streamtype", -1);
			int count = bundle.getInt("count", 1);
			ArrayList<ChildInfo> mSelList = bundle.getParcelableArrayList("sel_list");
			if (mSelList != null) {
				mSelVideosNum = mSelList.size();
			} else {
				// With no selection list, one channel is played, so the selected count is 1.
				mSelVideosNum = 1;
			}
			countSyncPlay = 0;
			countPlay = 0;
			if (mSelList == null) {
				int dvrId = bundle.getInt("dvrId");
				String deviceName = bundle.getString("devicename");
				int channel = bundle.getInt("channel");
				
				PlayVideoData playVideoData = new PlayVideoData();
				playVideoData.setDvrId(dvrId);
				playVideoData.setDeviceName(deviceName);
				playVideoData.setChannel(channel);
				playVideoData.setAlarmType(alarmType);
				playVideoData.setYear(year);
				playVideoData.setMonth(month);
				playVideoData.setDay(day);
				
				// Stream type 1 needs the device to support a sub stream. Otherwise a toast is
				// shown and nothing is played.
				if (streamType_Radio == 1) {
					if(!checkHasSubStreamType(mDevManager.getEyeHomeDeviceByDvrID(dvrId))) {
						CustomToast.makeText(getActivity(), getString(R.string.not_support_substream), 5000,0).show();
						return;
					}
					playVideoData.setPlaybackStreamType(1);
				}
				playVideoData.setPlaybackStreamType(streamType_Radio);

				if (isSync) {
					onViewStopDragSync(playVideoData, count, true);
				} else {
					onViewStopDrag(playVideoData, mCurrPosition, count, true);
				}
			} else {
				// In the list path every view is stopped first. In sync mode the list is not
				// played at all.
				stopAllPlayVideoViews();
				if (!isSync) {
					int size = mSelList.size();
					for (int i = 0; i < size; i++) {
						ChildInfo childInfo = mSelList.get(i);

						PlayVideoData playVideoData = new PlayVideoData();
						playVideoData.setDvrId(childInfo.getDvrId());
						playVideoData.setDeviceName(childInfo.getDeviceName());
						playVideoData.setChannel(childInfo.getChannel());
						playVideoData.setAlarmType(alarmType);
						playVideoData.setYear(year);
						playVideoData.setMonth(month);
						playVideoData.setDay(day);
						playVideoData.setPlaybackStreamType(streamType_Radio);
						
						// The i-th selected channel goes to view slot i.
						onViewStopDrag(playVideoData, i, count, true);
					}
				}
			}
		}
	}
	
	/**
	 * The device for data's dvrId must exist, because isLogined() is called without a null check.
	 * If the device is logged out, message 147 is posted for the target view, or for each of count
	 * views starting at the page offset. In sync mode only a count of 1 does anything.
	 */
	public void onViewStopDragSync(PlayVideoData data, int count, boolean isNotOnlyShowTime)
	{
		EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());	
		int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
		if (!eyeHomeDevice.isLogined()) {
			if (mLiveHandler != null) {
				if (count==1) {
					Message msg = mLiveHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = position;
					mLiveHandler.sendMessage(msg);

				} else if (count > 1) {
					for (int i = 0; i < count; i++) {
						Message msg = mLiveHandler.obtainMessage();
						msg.what = 147;
						msg.arg1 = mCurrPageIndex + i;
						mLiveHandler.sendMessage(msg);
					}
				}
			}
		} else {
			if (isSync) {
				if (count == 1) {
					{
						stopExistLiveMiniView(data.getDeviceName(), data.getChannel(), mCurrPosition);
						setPlayVideoData(data, position, isNotOnlyShowTime);
						// The played count is captured before the restart below. Each played view
						// among the first four is then restarted with its pause and drag flags
						// cleared, so all of them start again together.
						countSyncPlay = getAllVideoViewPlayedCount();
						countPlay = 0;
						stopPlayVideo(false, position);
						for (int i = 0; i < 4; i++) {
							PlayVideoData playVideoData = mPlayVideoDataList.get(i);
							if((playVideoData).isPlayed()){
								playVideoData.setPause(false);
								playVideoData.setProgressDrag(false);
								playVideoData.setProgressDragRun(false);
								onViewStopDrag(playVideoData,i,1,isNotOnlyShowTime);
							}
						}
					}
				} 
			}
		}
	}
	
	/**
	 * Stream type 0 switches to a single main-stream view and forces position to 0. Any other type
	 * uses four screens, but a single-view layout is kept if it is already showing.
	 */
	public void onViewStopDrag(PlayVideoData data, int position, int count, boolean isNotOnlyShowTime) {
		EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());	
		if (streamType_Radio == 0) {
        	mLiveViewPager.setmShowViews(1);
        	mLiveViewPager.setmScreenCount(1);
        	mLiveViewPager.setMainStream(true);
        	position = 0;
        	onDragMultiViewListener.itemPositionClick(0);
        	mLiveViewPager.requestLayout();
        }else {
        	if (mLiveViewPager.getmShowViews() !=1) {
        		mLiveViewPager.setmShowViews(4);
        	}
        	mLiveViewPager.setmScreenCount(4);
        	mLiveViewPager.requestLayout();
        	mLiveViewPager.setMainStream(false);
        }
		
		// A device that is unknown is treated like a logged-in one here. Only an existing device
		// that is logged out posts message 147.
		if (eyeHomeDevice != null && !eyeHomeDevice.isLogined()) {
			if(mLiveHandler != null){
				if(count == 1){
					Message msg = mLiveHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = position;
					mLiveHandler.sendMessage(msg);
				} else if (count > 1){
					for(int i = 0; i < count; ++i){
						Message msg = mLiveHandler.obtainMessage();
						msg.what = 147;
						msg.arg1 = mCurrPageIndex + i;
						mLiveHandler.sendMessage(msg);
					}
				}
			}
		}else {
			if(isNotOnlyShowTime) {
				int liveCounts = count;
				// At most four views are reset, because only four slots exist.
				if (liveCounts > 4) {
					liveCounts = 4;
				}
				for(int i = 0; i < liveCounts; ++i){
					int pos = i;
					int channum = 0;
					PlayVideoData playVideoData = null;
					// With one video, the target slot is position. With more, the slots run from 0
					// to liveCounts - 1.
					if (liveCounts == 1) {
						pos = position;
						channum = data.getChannel();
						playVideoData = getPlayVideoData(pos);
					
						if (playVideoData != null) {
							if (!playVideoData.isReopen() && playVideoData.isNotOnlyShowTime()) {
								if (liveCounts == 1) {
									stopExistLiveMiniView(data.getDeviceName(), channum,pos);
								}
								
							}
						}
					} else {
						playVideoData = getPlayVideoData(pos);
					}
					// getPlayVideoData must return non-null for every reset slot, because the
					// result is used without a check here.
					playVideoData.setPush(false);
					playVideoData.setPlayCount(10);
					playVideoData.setLoading(true);
					playVideoData.setDragingTimeBar(false);
					playVideoData.setProgressDrag(false);
					playVideoData.setProgressDragRun(false);
					playVideoData.setPlaySuccessful(false);
					VideoViewerLayout vLayout = getVideoViewerLayout(pos);
					vLayout.getVideoViewer().loadingRefresh(-1, -1, "");
				}
				
				if(count > 1){
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					// The slots left over after a multi-video start are stopped. For example, with
					// count 2 the views in slots 2 and 3 are stopped.
					for(int i = count; i < 4; ++i){
						PlayVideoData playVideoData = getPlayVideoData(i);
						if (playVideoData.isPlayed()) {
							if (playVideoData.isNotOnlyShowTime()) {
								stopPlayVideoView(i, false, true, true);
							}
						}
					}
				}
				
				resetMediaStatus();
				
				playVoide(data, position,liveCounts, isNotOnlyShowTime);
			} else {
				resetMediaStatus();
				playVoide(data, position,count, isNotOnlyShowTime);
			}
		}
	}


	/**
	 * check whether any played video view in the current page is stopped
	 */
	private boolean checkCurrPageVideoViewIsPause() {
		int size = mPlayVideoDataList.size();
		int currSize = mCurrPageIndex + showViews;
		if(size > 0 && size >= currSize) {
			for(int i = mCurrPageIndex; i < currSize; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.isPlayed() && playVideoData.isStop()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** progress the play favorite list of video*/
	private void progressFavoriteListPlay() {
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
			if (childInfos != null) {
				int count = childInfos.size();
				// Favourites always play on a single page that starts at index 0.
				oldPage = 0;
				showViews = getPageViews(count);
				oldShowViews = showViews;
				mPages = 1;
				mTotalViews = showViews*mPages;
				mCurrPageIndex = 0;
				setAllVideoViewsToNormalScreen();
				
				if(mLiveViewPager.getCurrentItem()!=0){
					mLiveViewPager.setCurrentItem(0);
				}
				
				if(count > mTotalViews){
					count = mTotalViews;
				}
				
				int showVideos = showViews;
				if(count < showViews){
					showVideos = count;
				}
				
				// Slots from count up to 3 are stopped so that no earlier video remains in them.
				for(int pos=count;pos<4;pos++){
					stopPreVideoView(pos, false);
				}
				
				for(int pos=0;pos<count;pos++){
					ChildInfo childInfo = childInfos.get(pos);
					EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDevName(childInfo
				    		.getDeviceName());
					
					// device type 2 plays with stream type 2
					int streamType = 1;
					if(eDevice != null && eDevice.getDeviceType() == 2){
						streamType = 2;
					}
					
					// A missing device, or a user without playback rights, stops the rest of the
					// list rather than skipping that entry.
					if(eDevice == null){
						return;
					}
					UserRightParam right = eDevice.getUsrRight();
					if (right!= null && right.UserPlayBack == 0) {
						toastUserAuthorized();
						return;
					}
					// Entries inside the page are started visibly. The remaining entries get false
					// for both flags.
					if (pos < showVideos) {
						playVideoAfterStopPreVideo(pos, childInfo.getDeviceName(), childInfo.getChannel() , true, true, streamType);
					} else {
						playVideoAfterStopPreVideo(pos, childInfo.getDeviceName(), childInfo.getChannel() , false, false, streamType);
					}
				}
			}
		}
	}
	
	/** progress the play  list of video*/
	private void progressPlayVideoList(ArrayList<ChildInfo> selList) {
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			int size = selList.size();
			if(size > 0){
				oldPage = 0;
				showViews = getPageViews(size);
				oldShowViews = showViews;
				mPages = 1;
				mTotalViews = showViews*mPages;
				mCurrPageIndex = 0;
				setAllVideoViewsToNormalScreen();
				
				if(mLiveViewPager.getCurrentItem()!=0){
					mLiveViewPager.setCurrentItem(0);
				}
				
				if(size > mTotalViews){
					size = mTotalViews;
				}
				
				int showVideos = showViews;
				if(size < showViews){
					showVideos = size;
				}
				
				stopAllLiveVideoViews(true);
				
				for(int pos=0;pos<size;pos++){
					ChildInfo childInfo = selList.get(pos);
					
					EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDvrID(childInfo.getDvrId());

					// Devices that are unknown or logged out are skipped. A missing playback right
					// ends the whole loop.
					if(eDevice  == null || !eDevice.isLogined()){
						continue;
					}
					
					int streamType = 1;
					if(eDevice != null && eDevice.getDeviceType() == 2){
						streamType = 2;
					}

					UserRightParam right = eDevice.getUsrRight();
					if (right!= null && right.UserPlayBack == 0) {
						toastUserAuthorized();
						return;
					}
					
					// At most four channels are started, even when the page layout holds more
					// views.
					if(pos >= 4){
						return;
					}
					
					if (pos < showVideos) {
						playVideoAfterStopPreVideo(pos, eDevice.getDeviceName(), childInfo.getChannel() , true, true, streamType);
					} else {
						playVideoAfterStopPreVideo(pos, eDevice.getDeviceName(), childInfo.getChannel() , false, false, streamType);
					}
				}
			}
		}
	}
	
	/**
	 * close all video preview
	 */
	private void stopAllLiveVideoViews(boolean isClose) {
		// The labels and relay timers are reset even when mScDevice is null. In that case no view
		// is actually stopped.
		showDevInfoText.setText("");
		showChannelInfoText.setText("");
		String strSpeed =getSpeedInfo(4);
		playbackSpeedText.setText(strSpeed);
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
        if (mScDevice != null) {
        	if(isSync){
        		// Sync playback is stopped before any single view is stopped.
        		mScDevice.stopPlaySync(true);
        	}
        	for (int i = 0; i < size; ++i) {
        		PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					stopLivePlay(i,isClose);
					setRemotePlayMsg(i);
				}

			}
        }
	}
	/**
	 * close every video preview except the given view
	 */
	private void stopAppointedLiveVideoViews(boolean isClose, int view) {
		if(showChannelInfoText !=null)
		{
			showChannelInfoText.setText("");
		}
		String strSpeed =getSpeedInfo(4);
		playbackSpeedText.setText(strSpeed);
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
        if (mScDevice != null) {
        	if(isSync){
        		mScDevice.stopPlaySync(true);
        	}
        	for (int i = 0; i < size; ++i) {
        		if(i != view)
        		{
	        		PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.isUsed()) {
						stopLivePlay(i,isClose);
					}
        		}
			}
        }
	}
	// stop all relay time task
	private void stopAllRelayTimerTask() {
		mTimerTaskManager.clearTimerTask();
	}
	
	/**
	 * get the number of video views in one page for the given video count
	 */
	private int getPageViews(int VideoAmount) {
		int views = 4;
		if (VideoAmount >= 0 && VideoAmount <= 4) {
			views = 4;
		} else if (4 < VideoAmount && VideoAmount <= 6) {
			views = 6;
		} else if (6 < VideoAmount && VideoAmount <= 8) {
			views = 8;
		} else if (8 < VideoAmount && VideoAmount <= 9) {
			views = 9;
		} else if (VideoAmount > 9) {
			views = 16;
		}
		return views;
	}	
}
