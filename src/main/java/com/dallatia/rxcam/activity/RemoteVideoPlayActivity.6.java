package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	private DragGridViewAdapter mDragGridViewAdapter;

	private TextView showChannelInfoText;

	private TextView showDevInfoText;

	private int[] playSpeeds;

	private boolean isSync = false;

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private DevicesManager mDevManager;

	private SCDevice mScDevice;

	private TimeBarUtil mTimeBarUtil;

	private ButtonIcon mPauseBtn;

	private ShowTimeProgressBar mShowTimeProgressBar;

	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;

	private Calendar mCurrCalendar;

	private Date mCurrDate;

	private Handler mLiveHandler;

	private TimerTaskManager mTimerTaskManager;

	private Timer relayStopTimer;

	private Dialog mWarningDialog;

	private int mCurrPosition;

	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	private boolean isOpenAudio = false;

	public static boolean isOnLine = false;

	private ArrayList<DisableDecodeData> disableDecodeChannelList;
	private boolean isFromProgressPlaySuccessful;

	Comparator<Integer> comparator;

	private void refreshDialog(final String devName,final int channel) {
		StringBuffer message = new StringBuffer();
		boolean isExist = false;
		// 先将不能解析的通道添加到队列中
		for (DisableDecodeData disDecodeDate : disableDecodeChannelList) {
			if (devName.equals(disDecodeDate.getDeviceName())) {
				ArrayList<Integer> channels = disDecodeDate.getChannels();
				channels.add(channel);
				Collections.sort(channels, comparator);
				disDecodeDate.setChannels(channels);
				isExist = true;
			} 
		}
		if (!isExist) {
			DisableDecodeData disableDecodeData = new DisableDecodeData(
					devName, new ArrayList<Integer>()) ;

			ArrayList<Integer> channels = disableDecodeData.getChannels();
			channels.add(channel);
			Collections.sort(channels, comparator);
			disableDecodeData.setChannels(channels);
			disableDecodeChannelList.add(disableDecodeData);
		}
		for (DisableDecodeData disDecodeDate : disableDecodeChannelList) {
			message.append("[");
			message.append(disDecodeDate.getDeviceName());
			message.append(":");
			ArrayList<Integer> channels = disDecodeDate.getChannels();
			int size = channels.size();
			for (int i = 0; i < size; i++) {
				// Channels are shown 1-based; e.g. channels 0 and 2 give "[name:CH1,CH3]".
				message.append("CH" + (channels.get(i) + 1));
				if (i < size - 1) {
					message.append(",");
				}
			}
			message.append("]");
			message.append("\r\n");
		}
		message.append(getResources().getString(R.string.ids_stream_not_decode_playback));

		// An open dialog gets its message replaced instead of opening a second one.
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.setMessage(message.toString());
		} else {
			showDialog(message.toString());
		}
	}
	
	private void dismissDialog(){
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.dismiss();
			disableDecodeChannelList.clear();
		}
	}

	
	/**
	 * 重置当前显示控件状态
	 * 
	 */
	public void resetProgreeDrag(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}

	/**
	 * 单个回放初始化成功后
	 * 
	 * */
	private void progressPlaySuccessful(PlayVideoData object) {
		
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(),object.getFlag());
		if (position != -1) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			// Runs only on the first success of a used slot; later success reports are ignored.
			if (playVideoData.isUsed() && !playVideoData.isPlaySuccessful()) {
				
				playVideoData.setPlaySuccessful(true);
				if (playVideoData != null) {
					if (position == mCurrPosition) {
						// Set before the click so the listener can tell this click came from a
						// successful start.
						isFromProgressPlaySuccessful = true ;
						onDragMultiViewListener.itemPositionClick(position);
					}
					VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
					videoViewerLayout.getVideoViewer().playRefresh(object.getDvrId(), object.getChannel(),"");
					videoViewerLayout.getVideoViewer().updateFpsView(object.getDvrId(), object.getChannel(), 1);
					setRemotePlayMsgIsVisiable();
				}
				
				/*
				 * 是否更新设备名和通道名
				 */
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				String devName = dev.getDeviceName();
				if (devName != null && !devName.equals("")) {
					if(playVideoData.isUsed()) {
						StringBuffer devInfoText = new StringBuffer();
						StringBuffer chnInfoText = new StringBuffer();
						int AnalogChNum = 0;
						if (dev.getLoginRsp() != null) {
							// The analog channel count is passed only for device type 6; other
							// types use 0.
							if (AppUtil.getDeviceType(dev) == 6) {
								AnalogChNum = dev.getLoginRsp().getAnalogChNum();
							}
						}
						devInfoText.append(devName);
						chnInfoText.append(AppUtil.getChannelName(getActivity(),playVideoData.getChannel(),dev,AnalogChNum));
						
						// The RELAY or P2P tag is added only when a P2P type is set and the DDNS
						// id is used.
						if(dev.getP2pType()!=0&&dev.isUseDDNSid()) {
							int tunnelStatus = dev.getP2pConnectStatus();
								if(tunnelStatus==PlayInfo.NetTypeP2PRelay.getValue()) {
									chnInfoText.append(" [RELAY]");
								}else {
									chnInfoText.append(" [P2P]");
								}
						}
						if (showChannelInfoText!= null && showDevInfoText!= null) {
							showDevInfoText.setText(devInfoText);
							showChannelInfoText.setText(chnInfoText);
						}
					}else {
						if (showChannelInfoText!= null && showDevInfoText!= null) {
							showDevInfoText.setText("");
							showChannelInfoText.setText("");
						}
					}
				}
				if (playVideoData.isLoading()) {
					playVideoData.setLoading(false);
				}
				if (playVideoData.isStop()) {
					playVideoData.setStop(false);
				}
			}
		}
	}
	
	/**
	 * 单个回放初始化失败后
	 * */
	private void progressPlayFail(PlayVideoData object) {
		getPlayVideoData(object.getDvrId(), object.getChannel(),object.getFlag());
	}
	
	/**
	 * 刷新timebar的位置和数据
	 * 
	 */
	private void moveTo(){
		long totalWidth = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		// Scroll offset is whole seconds since the first time on the bar times the width of one
		// second; e.g. select 01:00:30.700, first 00:00:00 gives 3630 × getOneSecWidth(), and the
		// sub-second part is dropped.
		final int scrollX = (int) ((totalWidth / 1000) * mTimeBarUtil.getOneSecWidth());
		mTimeBarHorizontalScrollView.scrollTo(scrollX, 0);
		mShowTimeProgressBar.invalidate();
	}
	
	
	/**
	 * 刷新当前选中的视频播放控件时间条
	 * 
	 */
	private void refreshSelectVideoTimeBar(long timestamp,int position){
		if (position == mCurrPosition) {
			
			final PlayVideoData	playVideoData = getPlayVideoData(position);
			if (playVideoData==null||playVideoData.isDragingTimeBar()) {
				return ;
			}
			long currPlayTime = 0L;
			// Date.setTime takes milliseconds, so the incoming timestamp is treated as
			// microseconds.
			mCurrDate.setTime(timestamp / 1000);
			mCurrCalendar.setTime(mCurrDate);
			
			Calendar calendar = Calendar.getInstance();
			calendar.
			set(mCurrCalendar.get(Calendar.YEAR),
					mCurrCalendar.get(Calendar.MONTH),
					mCurrCalendar.get(Calendar.DAY_OF_MONTH), mCurrCalendar
							.get(Calendar.HOUR_OF_DAY), mCurrCalendar
							.get(Calendar.MINUTE), mCurrCalendar
							.get(Calendar.SECOND));
			currPlayTime = calendar.getTimeInMillis();
			long tempDate = 0 ;
			tempDate = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis()- currPlayTime) ;
			// Ignore times more than a day (86,399,000 ms) from the selected time, and moves of
			// 500 ms or less, so the bar does not jitter on every frame.
			if (tempDate > (86400 - 1) * 1000 ) {
				return ;
			}
			if (tempDate > 500 ) {
			} else {
				return ;
			}
			// Once the selected time has reached the stop time, the bar is no longer moved.
			if (mTimeBarUtil.getSelectTime().getTimeInMillis()>= mTimeBarUtil.getStopCalendar().getTimeInMillis()) {
				return ;
			}
			mTimeBarUtil.getSelectTime().setTimeInMillis(currPlayTime);
			mTimeBarUtil.getSelectTime().get(Calendar.HOUR_OF_DAY);
			Calendar calendarTemp = mTimeBarUtil.getSelectTime() ;
			if ((calendarTemp.get(Calendar.HOUR_OF_DAY)!= 0)||(calendarTemp.get(Calendar.MINUTE)!= 0 || calendarTemp.get(Calendar.SECOND)!=0)) {
				playVideoData.setStartTime(mTimeBarUtil.getSelectTime());
			}
			playVideoData.setStartTime(mTimeBarUtil.getSelectTime());	
	
			/*
			 * 刷新 timebar
			 */
			long totalWidth = mTimeBarUtil.getSelectTime()
					.getTimeInMillis()
					- mTimeBarUtil.getFirstTime()
							.getTimeInMillis();
			mTimeBarHorizontalScrollView
					.setRefresh(true);
			int scrollX = (int) ((totalWidth / 1000) * mTimeBarUtil
					.getOneSecWidth());

			mTimeBarHorizontalScrollView.scrollTo(scrollX, 0);
			mShowTimeProgressBar.invalidate();
		}
	}
	

	/**
	 * 拖动条上释放时触发
	 * 同步回放
	 * 
	 */
	public synchronized void dragStopToPlay(int currPosition) {
		// In sync mode every used and played slot of the four is restarted, and only after that is
		// the sync session reset and the record replay started for each of them.
		if (isSync) {
			
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				
				if(playVideoData.isUsed()&&playVideoData.isPlayed()){
					dragStopToPlayVideoView(i);
				} 
			}
			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();

			for (int i = 0; i < 4; i++) {
				PlayVideoData	playVideoData = getPlayVideoData(i);
				if(playVideoData.isUsed()&&playVideoData.isPlayed()){
					// 开始播放录像
					mScDevice.playReplayRecord(playVideoData.getDvrId(),
							playVideoData.getChannel());
				}
				
			}
		} else {
			dragStopToPlayVideoView(currPosition);
		}
	}

	/**
	 * 拖动条上释放时触发
	 * 异步回放
	 */
	public synchronized void dragStopToPlayVideoView(final int currPosition) {
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);

		// These resets run even when the slot is unused; speed index 4 is the one videoPlayFF
		// treats as normal playback.
		playVideoData.setProgressDrag(true) ;
		
		playVideoData.setDragingTimeBar(false);
		
		playVideoData.setLargeTimeCount(0);
	
		playVideoData.setPlayCount(90);
		
		playVideoData.setPlaySpeedIndex(4);
		
		playVideoData.setPause(false);
		
		playVideoData.setSingleFrame(false);
		
		playVideoData.setSpeedPlay(false);
		
		if(playVideoData.isUsed()) {
		setChannelMsg(currPosition);
		setRemotePlayMsg(currPosition);
		setCurrPauseIcon();
		// The current stream is stopped before a new one is started from the time picked on the
		// bar.
		mScDevice.playStop(playVideoData.getDvrId(),
				playVideoData.getChannel(), isSync);
		Calendar calendar = mTimeBarUtil.getSelectTime();
		
		// Hour, minute and second are read on this thread, so later bar moves do not change the
		// start sent by the worker thread; playback always runs to 23:59:59 of the same day.
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);// 小时
		final int min = calendar.get(Calendar.MINUTE);// 分
		final int sec = calendar.get(Calendar.SECOND);// 秒	
			new Thread() {
				public void run() {
					EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int mDevPlayBackCap = 0 ;
					if (dev != null) {
						if (dev.getLoginRsp() != null) {
							mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
						}
					} 
					mScDevice.playStart(playVideoData.getDvrId(),
							playVideoData.getChannel(), playVideoData.getYear(),
							playVideoData.getMonth(), playVideoData.getDay(),
							hour, min, sec, 23, 59, 59, isSync,
							playVideoData.getFlag(), playVideoData.getAlarmType(), 
							mDevPlayBackCap,playVideoData.getPlaybackStreamType());
					setSound(true);
					super.run();
				};
			}.start();
		}	

	}
	/*
	 * 重置播放控件状态
	 */
	private void resetMediaStatus() {
		mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
		mTimeBarHorizontalScrollView.scrollTo(0, 0);
	}
	
	/**
	 * 单帧播放
	 * 
	 */
	public int playSingleFrame() {
		if (isSync) {
			int result = 0;
			boolean isFirst = true;
			// playSingleFrameSync is sent once, before the first slot that is used and played; the
			// result is 1 if at least one slot stepped, else 0.
			for (int i = 0; i < 4; i++) {
				PlayVideoData	playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData == null) {
					continue;
				}
				if (!playVideoData.isPlayed() || !playVideoData.isUsed()) {
					continue;
				}
				if (isFirst) {
					mScDevice.playSingleFrameSync();
					isFirst = false;
				}
				int dvrId = playVideoData.getDvrId();
				int channel = playVideoData.getChannel();
				playVideoData.setPause(true);
				playVideoData.setSpeedPlay(false);
				playVideoData.setSingleFrame(true);
				mScDevice.playSingleFrame(dvrId, channel);
				if (mCurrPosition == i ) {
					if ( isOpenAudio) {
						// Audio of the current slot is muted (third argument 1) while stepping
						// frames.
						mScDevice.playMute(dvrId, channel, 1);
					}
				}
				result = 1;
			}
			return result;
		}else {
			return playSingleFrame(mCurrPosition);
		}
	}
	
	private int playSingleFrame(int currPosition) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData == null) {
			return 0;
		}
		if (!playVideoData.isPlayed() || 
				!playVideoData.isUsed() ) {
			return 0;
		}
		int dvrId = playVideoData.getDvrId();
		int channel = playVideoData.getChannel();
		if ((mCurrPosition ==currPosition )&&isOpenAudio ) {
			PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(currPlayVideoData.getDvrId());
			int devType = AppUtil.getDeviceType(dev);
			// Device type 1 is not muted here.
			if(devType != 1){				
				mScDevice.playMute(dvrId, channel, 1);
			}			
		}
		mScDevice.playSingleFrame(dvrId, channel);
		playVideoData.setSingleFrame(true);
		playVideoData.setPause(true);
		playVideoData.setSpeedPlay(false);
		return 1;
	}
	
	
	/**
	 * 重置一些操作
	 */
	private void progressManyOpteration(PlayVideoData object) {
		PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel(),object.getFlag());
		if(playVideoData != null) {
			int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(),object.getFlag());
			stopPlayVideo(position) ;
			resetMediaStatus();
			showToast(R.string.msg_mutex_playback);
		}
		
	}
	
	/**
	 * 视频渲染控制<br>
	 * 
	 */
	public void startRender(PlayVideoData object) {
		if(isOnLine && object!= null) {
			int view = getRenderView(object.getDvrId(), object.getChannel(),
					object.getFlag());
			
			// Only the four grid positions are rendered; -1 from getRenderView means no slot
			// matches.
			if( (view >= 0) && (view < 4)) {
					PlayVideoData	playVideoData = mPlayVideoDataList.get(view);
					if (playVideoData != null) {
						if(view == mCurrPosition){
							if (!playVideoData.isDragingTimeBar()) {
								// While a drag is in progress, message 210 is posted once with a
								// 500 ms delay, guarded by the progressDragRun flag; otherwise 209
								// is posted on every frame.
								if (playVideoData.isProgressDrag()) {
									if (!playVideoData.isProgressDragRun()) {
										Message msg = mLiveHandler.obtainMessage();
										msg.what = 210;
										msg.arg1 = view;
										mLiveHandler.sendMessageDelayed(msg, 500);
										playVideoData.setProgressDragRun(true);
									}
								} else {
									Message msg = mLiveHandler.obtainMessage();
									msg.what = 209;
									msg.arg1 = view;
									mLiveHandler.sendMessage(msg);
								}
							} 
						}
						// Frames are drawn only after the slot has reported a successful start.
						if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()) {
							//正常播放或暂停播放
							VideoViewerLayout currVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(view);
							currVideoViewerLayout.videoViewerDraw();
						}
					}
					
			}
		}

	}

	
	/***
	 * 获取视频渲染View位置
	 * @note dvrId、channel和flag决定当前渲染数据是否有效
	 */
	public int getRenderView(int dvrId, int channel,long flag) {
		int position = -1 ;
		int size = mPlayVideoDataList.size() ;
		for(int i = 0 ; i < size ; i++ ) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if( (playVideoData.getChannel() == channel) 
				&& (playVideoData.getDvrId() == dvrId)
				&& (playVideoData.getFlag() == flag) ) {
				position = i ;
				break ;
			}
		}
		return position ;
	}
	
	private void startRelayTimerTask(int dvrId,int position) {
		//启动10分钟的定时器
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
		if (dev == null) {
			return ;
		}
		if(dev.isUseDDNSid()) {
			int P2PConnectStatus = dev.getP2pConnectStatus();
			// At most one timer per ddnsid, and only for relay connections.
			if(P2PConnectStatus == PlayInfo.NetTypeP2PRelay.getValue() && !mTimerTaskManager.isTimerTaskExist(dev.getDdnsid())){
				final int finalPosition = position ;
				RalayStopTimerTask ralayTimerTask = new RalayStopTimerTask(dev.getDdnsid()) {
					@Override
					public void run() {
						String ddnsid = getDdnsid();
						if(mLiveHandler != null) {
							// The task runs on the Timer thread, so it only posts message 204 to
							// the handler, and only if its slot is still the current one when it
							// fires.
							if (finalPosition == mCurrPosition) {
								Message msg = mLiveHandler.obtainMessage();
								msg.what = 204;
								msg.arg1 = finalPosition;
								Bundle stopBundle = new Bundle();
								stopBundle.putString("ddnsid", ddnsid);
								msg.setData(stopBundle);
								mLiveHandler.sendMessage(msg);
							}
						}
					}
				};
				// 600000 ms is 10 minutes.
				relayStopTimer.schedule(ralayTimerTask, 600000L);
				showToast(R.string.msg_relay);
			}
		}
	}

	public Handler getHandler() {
		return mLiveHandler ;
	}
	
	/**
	 * 视频快进，快退
	 */
	public String videoPlayFF(boolean isFast) {
		String speedInfo = "";
		if(isSync) {
			int multiple = 0;
			// In sync mode each used slot has its speed index stepped without its own playFF call;
			// one playFFSync then uses the index of the last used and played slot, or index 0 if
			// none.
			for(int i = 0 ; i < 4 ; i++ ) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if(playVideoData.isUsed()) {
					speedInfo = videoPlayFF(isFast, i);
				}
				if(playVideoData != null) {
					if(playVideoData.isPlayed() && playVideoData.isUsed()) {
						multiple = playVideoData.getPlaySpeedIndex();
					}
				}
			}
			mScDevice.playFFSync(playSpeeds[multiple]);
		}else {
			speedInfo = videoPlayFF(isFast,mCurrPosition);
		}
		// In sync mode the returned text is that of the last used slot.
		return speedInfo;
	}
	
	public String videoPlayFF(boolean isFast,int currPosition) {
		String textFF = getSpeedInfo(4);
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0 ;
		if (dev != null) {
			if (dev.getLoginRsp() != null) {
				mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
			}
		} 
		if (playVideoData!= null) {
			if ((!playVideoData.isPlayed() ) || !playVideoData.isUsed() ) {
				return textFF;
			}
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			int multiple = playVideoData.getPlaySpeedIndex() ;
			if(isFast) {
				multiple = multiple + 1;

			} else {
				multiple = multiple - 1 ;
			}
			// An index outside playSpeeds is not stored: the text shows the slowest or fastest
			// speed, and a slot in single-frame mode is resumed at that speed.
			if(( -1 < multiple) && (multiple < playSpeeds.length)) {
				playVideoData.setPlaySpeedIndex(multiple);
				if(!isSync) {
					mScDevice.playFF(dvrId, channel, playSpeeds[multiple], mDevPlayBackCap);
				}
				if(currPosition == mCurrPosition) {
					getPlayVideoData(currPosition);
					
					int devType = AppUtil.getDeviceType(dev);
					if(devType != 1){
						// Audio is unmuted (0) only at index 4 with audio open; every other speed
						// is muted (1), and device type 1 is left as is.
						if(isOpenAudio && (multiple == 4) ){
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);					
						}else{
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
						}
					}
				
				}
				textFF = getSpeedInfo(multiple);
			} else if (multiple >= playSpeeds.length){
				textFF = getSpeedInfo(playSpeeds.length - 1);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel, playSpeeds[playSpeeds.length-1],mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			}else if (multiple <0) {
				textFF = getSpeedInfo(0);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel, playSpeeds[0],mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			}
			
			playVideoData.setSingleFrame(false);
			// Any index other than 4 counts as paused speed play; index 4 is normal play.
			if(multiple != 4) {
				playVideoData.setPause(true);
				playVideoData.setSpeedPlay(true);
			} else {
				playVideoData.setPause(false);
				playVideoData.setSpeedPlay(false);
			}
		}
		return textFF;
	}

}
