package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	private boolean isOpenAudio = false;

	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private DevicesManager mDevManager;
	private int mTotalViews;
	private int mCurrPageIndex;
	private int mCurrPosition;
	private int mNormalScreenWidth;
	private int mNormalScreenHeight;
	private int oldPage;
	private int showViews;
	private int oldShowViews;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mPauseBtn;
	private ButtonIcon mVideoScaleBtn;
	private ButtonIcon mSoundBtn;
	private ButtonBGTextFlat mClearBtn;
	private ButtonBGTextFlat mBalanceBtn;
	private boolean isSync = false;
	private int[] 	playSpeeds;
	private SCDevice mScDevice;
	private int isShowBarType; // 0 snapshot; 1 record; 3 video scale
	private TimeBarUtil mTimeBarUtil;
	private CalendarProgressBar mCalendarProgressBar;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private ResideMenu resideMenu;
	private TextView playbackSpeedText;
	
	class PlayHourInfo{
		boolean hasTime = false;
		int startHour = 0;
		int startMin = 0;
		int startSec = 0;
	};
	
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	/**
	 * Returns 1 when at least one view was still playing, so the call pauses, and 0 when all were
	 * already paused, so it resumes. In sync mode it also returns 0 when any of the views is
	 * unused, and then no sync command is sent.
	 */
	public int pageViewPausePlayVideo(boolean isPlayAll, int position) {
		int pause;
		if(isSync){
			pause = 0;
			if(!checkAllVideoViewIsPause()){
				pause = 1;
			}
			
			if(checkAllVideoViewIsUsed()){
				// The sync speed is set to index 4, the normal speed also shown by
				// getSpeedInfo(4), before resuming or pausing, so a resumed sync session never
				// keeps an earlier fast or slow rate.
				mScDevice.playFFSync(playSpeeds[4]);
				if(pause == 0){
					mScDevice.playResumeSync();	
					
				}
				else{
					pause = 1;
					mScDevice.playPauseSync();
				}
			}
			else{
				pause = 0;
			}
			
			// The views are always toggled one by one for all four slots, even after a sync
			// command has been sent.
			for (int i = 0; i < 4; i++) {
				pausePlayVideo(i);
			}
		}
		else{
			if(isPlayAll){
				pause = 0;
				if(!checkAllVideoViewIsPause()){
					pause = 1;
				}
				
				for (int i = 0; i < 4; i++) {
					pausePlayVideo(i);
				}
			}
			else{
				pause =  pageViewPausePlayVideo(position);
			}
		}
		
		return pause;
	}

	/**
	 * Mode 1 pauses every view except mCurrPageIndex and makes sure that one plays. Mode 4 makes
	 * sure the first four views play. Any other count only updates the stored modes.
	 */
	private void selectedPageModeAndRefreshViews(int showViews, boolean isUseOldStreamType) {
		oldPage = 0;
		this.showViews = showViews;

		if(showViews == 1){
			for (int i = 0; i < mTotalViews; i++) {
				if(i == mCurrPageIndex){
					continue;
				}
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (!playVideoData.isPause()) {
					// Only views still playing are passed here, so each call changes the state of
					// a view that must be paused.
					pageViewClickPausePlayVideo(false, i);
				}
			}
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPageIndex);
			if (playVideoData.isPause()) {
				pageViewClickPausePlayVideo(false, mCurrPageIndex);
			}
		}

		if(showViews == 4){
			for (int i = 0; i < showViews; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPause()) {
					pageViewClickPausePlayVideo(false, i);
				}
			}
		}
		oldShowViews = showViews;
	}

	
	private void changePlayToolBtnColor() {
		// Type 0 also resets the record and scale icons. Types 1 and 3 change only their own icon,
		// and type 2 changes nothing.
		if(isShowBarType == 0)
		{
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot_pre);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		}else
			if(isShowBarType==1)
			{
				mRecordBtn.getIcon().setImageResource(R.drawable.liverecord_pre);
			}
		else
			if(isShowBarType==2)
			{
			}
			else
				if(isShowBarType==3)
				{
					mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale_on);
				}
	}

	private String getAllStopInfo() {
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(playVideoData.isUsed() && !playVideoData.isStop() && playVideoData.isPlayed()){
				data.append(playVideoData.getChannel() + ":");
				data.append(playVideoData.getDeviceName() + ":");
				// The filter above excludes stopped entries, so this field is always false. An
				// entry reads like "3:Front:false:2;" and the result is empty when nothing
				// qualifies.
				data.append(playVideoData.isStop() + ":");
				data.append(((i) + ";"));
			}
		}
		return data.toString().trim();
	}

    /**
     *  检查设备是否有辅码流
     */
	public boolean checkHasSubStreamType(EyeHomeDevice dev) {

		int pageControl = dev.getLoginRsp().getPageControl();
		// Bit 11 of the page-control word marks a sub stream; for example 0x0800 gives true and
		// 0x07FF gives false.
		return ((pageControl >> 11) & 0x01) == 1;
	}

	public void setBtnTextColorByStreamType(int streamType) {
		// Stream 0 highlights the clear button and stream 1 the balance button. Other values leave
		// both colors as they are.
		if(streamType == 0){
			mClearBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			mBalanceBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
		}else if(streamType == 1){
			mClearBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			mBalanceBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
		}
	}

	private void pauseOrPlayVideo(int position) {

		int flag = pausePlayVideo(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		// Stays 0 when the device or its login response is missing.
		int mDevPlayBackCap = 0;
		if(eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null){
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		// Any flag other than 0 or 1 leaves the buttons and text unchanged.
		if(flag == 1){ //pause
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);

			String strSpeed = getString(R.string.msg_pause);
			playbackSpeedText.setText(strSpeed);

			setRemotePlayMsg(position);
		}
		else if(flag == 0){ //play
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);

			mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			// After a resume the channel is unmuted again only while audio is switched on.
			if(isOpenAudio) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
			}

			String strSpeed = getSpeedInfo(4);
			playbackSpeedText.setText(strSpeed);

			setRemotePlayMsg(position);
		}
	}

	private void setRemotePlayMsgIsVisiable(){
		for (int i = 0; i < 4; i++) {
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
			// In portrait every overlay label is hidden. In landscape a used slot shows its speed,
			// single-frame or pause state, with normal speed as the fallback.
			if(isOrientationPort()) {
				videoViewerLayout.getVideoViewer().getmRemotePlayMsg().setVisibility(View.GONE);
			} else {
				TextView remotePlayMsg = videoViewerLayout.getVideoViewer().getmRemotePlayMsg();
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				if(dev == null || playVideoData == null){
					remotePlayMsg.setVisibility(View.GONE);
					continue;
				}

				if (playVideoData.isUsed()) {
					remotePlayMsg.setVisibility(View.VISIBLE);
					if(playVideoData.isSpeedPlay()) {
						String strSpeed = getSpeedInfo(playVideoData.getPlaySpeedIndex());
						remotePlayMsg.setText(strSpeed);
					} else if(playVideoData.isSingleFrame()) {
						remotePlayMsg.setText(R.string.msg_sing_fram);
					} else if(playVideoData.isPause()) {
						remotePlayMsg.setText(R.string.msg_pause);
					} else{
						String strSpeed = getSpeedInfo(4);
						remotePlayMsg.setText(strSpeed);
					}
				} else {
					remotePlayMsg.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setRemotePlayMsg(int position){
		VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
		TextView remotePlayMsg = videoViewerLayout.getVideoViewer().getmRemotePlayMsg();
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if(dev == null || playVideoData == null){
			remotePlayMsg.setVisibility(View.GONE);
			return;
		}

		// This method never makes the label visible. It only updates the text or hides it, so
		// visibility depends on setRemotePlayMsgIsVisiable.
		if (playVideoData.isUsed()) {
			if(playVideoData.isSpeedPlay()) {
				remotePlayMsg.setText(getSpeedInfo(playVideoData.getPlaySpeedIndex()));
			} else if(playVideoData.isSingleFrame()) {
				remotePlayMsg.setText(R.string.msg_sing_fram);
			} else if(playVideoData.isPause()) {
				remotePlayMsg.setText(R.string.msg_pause);
			} else{
				// Unlike the full refresh, the fallback shows the slot's own speed index rather
				// than index 4.
				remotePlayMsg.setText(getSpeedInfo(playVideoData.getPlaySpeedIndex()));
			}
		} else {
			remotePlayMsg.setVisibility(View.GONE);
		}
	}

	static class ProcessHandler extends Handler {
		/**
		 * The handler holds the fragment only weakly so that queued messages do not keep it alive.
		 * A message that arrives after it has been collected is logged and dropped.
		 */
		WeakReference<RemoteVideoPlayActivity>  mWeakReference;
		public ProcessHandler(RemoteVideoPlayActivity remoteVideoPlayActivity) {
			mWeakReference =new WeakReference<RemoteVideoPlayActivity>(remoteVideoPlayActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mWeakReference!=null)
			{                              
				RemoteVideoPlayActivity mRemoteVideoPlayActivity=  mWeakReference.get();
				if(mRemoteVideoPlayActivity==null)
				{
					CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-888");
					return ;
				}
			switch ((msg.what)) {
				case 109:
					PlayVideoData object = (PlayVideoData) msg.obj;
					if(object != null) {
						mRemoteVideoPlayActivity.startRender(object);
					}
					break;
				case 26:
					PlayVideoData obj = (PlayVideoData) msg.obj;
					if(obj != null){
						mRemoteVideoPlayActivity.progressPlaySuccessful(obj);
					}
					break;
				case 27:
					PlayVideoData objFail = (PlayVideoData) msg.obj;
					if(objFail != null){
						mRemoteVideoPlayActivity.progressPlayFail(objFail);
					}
					break;
				case 28:
					PlayVideoData playObj= (PlayVideoData) msg.obj;
					if(playObj != null){
						mRemoteVideoPlayActivity.progressManyOpteration(playObj);
					}
					break;
				case 105:
					mRemoteVideoPlayActivity.removeLiveAnimAndView(msg.arg1, 0);
					break;
				case 169:
					if(mRemoteVideoPlayActivity.isOpenAudio)
					{
						mRemoteVideoPlayActivity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
					}
					else
					{
						mRemoteVideoPlayActivity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
					}
					mRemoteVideoPlayActivity.mSoundBtn.setClick(true);
					break;
				case 170:
					mRemoteVideoPlayActivity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
					mRemoteVideoPlayActivity.mSoundBtn.setClick(false);
					break;
				case 123:
					mRemoteVideoPlayActivity.restoreLiveStatus();
					mRemoteVideoPlayActivity.setSelectedVideoViewsBGColor();
					break;
				case 135:
					mRemoteVideoPlayActivity.stopLivePlay(msg.arg1, true);
					break;
				case 147:
					mRemoteVideoPlayActivity.stopPlayVideoView(msg.arg1, false, true, true);
					mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
					break;
				case 153:
					int pos = mRemoteVideoPlayActivity.getOperationPos(msg.arg1);

					// Only types 0 (snapshot) and 1 (record) act on this message; any other bar
					// type ignores it.
					if(mRemoteVideoPlayActivity.isShowBarType == 0){
						mRemoteVideoPlayActivity.saveSnapshot(pos);
					}else if(mRemoteVideoPlayActivity.isShowBarType == 1){
						mRemoteVideoPlayActivity.changeRecordState(pos, true);
					}
					break;
				case 501:
					mRemoteVideoPlayActivity.showToast(R.string.msg_screenshot_save_succeed);
					break;
				case 106:
					mRemoteVideoPlayActivity.showToast(R.string.msg_no_authority);
					break;
				case 107:
					mRemoteVideoPlayActivity.showToast(R.string.channel_authority_limited);
					break;
				case 167:
					PlayVideoData data = (PlayVideoData) msg.obj;
					data = mRemoteVideoPlayActivity.getPlayVideoData(data.getDvrId(), data.getChannel(), data.getFlag());
					if (data != null) {
						mRemoteVideoPlayActivity.resetDialogHideTime();
						mRemoteVideoPlayActivity.refreshDialog(data.getDeviceName(), data.getChannel());
					}
					break;
				case 168:
					mRemoteVideoPlayActivity.dismissDialog();
					break;
				case 130:
				{
					//update sound status
					if(mRemoteVideoPlayActivity.isOpenAudio) {
						mRemoteVideoPlayActivity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
					} else {
						mRemoteVideoPlayActivity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
					}
					break;
				}
				case 602:
					mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
					break;
				case 204: {
					int position = msg.arg1;
					// Data comes from the current position, while the time bar is built for
					// msg.arg1.
					PlayVideoData playVideoData = mRemoteVideoPlayActivity.mPlayVideoDataList.get(mRemoteVideoPlayActivity.mCurrPosition);
					Calendar mStartDate = Calendar.getInstance();
					if (playVideoData.isUsed()) {
						mStartDate.set(Calendar.YEAR, playVideoData.getYear());
						// Calendar months start at 0, so a stored month of 3 becomes 2. For an
						// unused slot the start date stays at the current time.
						mStartDate.set(Calendar.MONTH, playVideoData.getMonth() - 1);
						mStartDate.set(Calendar.DAY_OF_MONTH, playVideoData.getDay());
					}
					mRemoteVideoPlayActivity.mTimeBarUtil.setStartDate(mStartDate);
					mRemoteVideoPlayActivity.buildTimeBar(position,
							mRemoteVideoPlayActivity.mNormalScreenWidth,
							mRemoteVideoPlayActivity.mNormalScreenHeight,
							playVideoData.isUsed());
					break;
				}
				case 210:
					mRemoteVideoPlayActivity.resetProgreeDrag(msg.arg1);
					break;
				case 202: {
					mRemoteVideoPlayActivity.mCalendarProgressBar.invalidate();
					mRemoteVideoPlayActivity.mShowTimeProgressBar.invalidate();
					break;
				}
				case 225: {
					int len = mRemoteVideoPlayActivity.mPlayVideoDataList.size();
					for (int i = 0; i < len; i++) {
						PlayVideoData mPlayVideoData = mRemoteVideoPlayActivity.mPlayVideoDataList.get(i);
						if(!mPlayVideoData.isStop()){
							mRemoteVideoPlayActivity.keepScreenOn(true);
							// Returning here leaves handleMessage as soon as one stream is not
							// stopped; the screen stays on only while some stream is still
							// running.
							return;
						}
					}
					mRemoteVideoPlayActivity.keepScreenOn(false);
					break;
				}
				case 208: {
					PlayVideoData playDateObj = (PlayVideoData) msg.obj;
					if (playDateObj != null) {
						mRemoteVideoPlayActivity.searchDayDetail(playDateObj);
					}
					break;
				}
				case 205: {
					Bundle bundle = msg.getData();
					long timestamp = bundle.getLong("timestamp");
					mRemoteVideoPlayActivity.refreshSelectVideoTimeBar(timestamp, msg.arg1);
					break;
				}
				case 209: {
					mRemoteVideoPlayActivity.startTimeBarRefresh(msg.arg1);
					break;
				}
				case 1001: {
					mRemoteVideoPlayActivity.dragStopToPlay(mRemoteVideoPlayActivity.mCurrPosition);
					break;
				}
				case 1002: {
					mRemoteVideoPlayActivity.getPlayVideoData(mRemoteVideoPlayActivity.mCurrPosition).setDragingTimeBar(true);
					break;
				}
				case 214: {
					mRemoteVideoPlayActivity.searchPlayTimeByChannel(msg.arg1);
					break;
				}
				case 2002:
                    if(mRemoteVideoPlayActivity.resideMenu != null) {
                        mRemoteVideoPlayActivity.resideMenu.openMenu(R.drawable.menu_live);
                    }
					break;
				case 10004: {
					// With arg1 of 0, obj is a LinearLayout whose first child is an ImageView.
					// Otherwise obj is the ImageView itself and arg2 is the drawable id to show.
					if(msg.arg1 == 0){
						LinearLayout linearLayout = (LinearLayout) msg.obj;
						linearLayout.setClickable(true);
						ImageView imageView = (ImageView) linearLayout.getChildAt(0);
						linearLayout.setBackgroundResource(R.drawable.imagebutton);
						imageView.setVisibility(View.VISIBLE);
					}else{
						ImageView imageView = (ImageView) msg.obj;
						imageView.setBackgroundResource(R.drawable.imagebutton);
						imageView.setImageResource(msg.arg2);
					}
					break;
				}
			}
		}
			else
			{
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-889");
			}
		}
	}

	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			if(state==1)
			{
				mLiveViewPager.getCurrentItem();
				// The page index is recorded when scroll state 1 is reported, before the new page
				// is selected.
				mCurrPageIndex=mLiveViewPager.getCurrPageIndex();
			}
		}

		@Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
			if(oldPage != position) {
				// The listener receives the index recorded when scrolling began, not the newly
				// selected position.
				onDragMultiViewListener.itemPositionClick(mCurrPageIndex);
            }
        }
	}
	
}
