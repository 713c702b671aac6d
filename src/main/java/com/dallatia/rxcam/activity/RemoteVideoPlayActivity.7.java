package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

/**
 * 
 * UI of remote video play by device
 * 
 * 
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

	private LayoutInflater inflater;
	private ViewGroup container;

	private SCDevice mScDevice;

	private View parentView;
	private int mCurrPageIndex;
	private int mTotalViews;
	private int mPages;
	private int mCurrPosition;
	private int mOldCurrPosition;

	private VideoViewerLayoutGroup mLiveViewPager;
	private TextView showDevInfoText;
	private TextView showChannelInfoText;
	private TextView playbackSpeedText;

	private Handler mLiveHandler;
	private DragGridViewAdapter mDragGridViewAdapter;
	private List<MultiViewLayout> mPageViews;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	int mViewPageWidthPort;

	private ResideMenu resideMenu;
	public static boolean isOnLine = false;
	private final Timer mSCreenOnTimer;
	private boolean isOnPauseBackground = false;

	private TimerTaskManager mTimerTaskManager;
	private Timer relayStopTimer;

	private DevicesManager mDevManager;
	private DBhelper mDBhelper;
	private List<VideoOneDayInfo> mVideoOneDayInfoList;
	private int showViews;
	private int oldPage;
	private int oldShowViews;
	private boolean isSync = false;
	private TimeBarUtil mTimeBarUtil;

	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	/**
	 * Maps a speed index to its label. Each step doubles the speed, from 0 = x1/16 through 4 = x1
	 * up to 8 = x16. Any other index gives an empty string.
	 */
	private String getSpeedInfo(int multiple) {
		String strPeed = "";
		if (multiple == 0) {
			strPeed = "x1/16";
		} else if (multiple == 1) {
			strPeed = "x1/8";
		} else if (multiple == 2) {
			strPeed = "x1/4";
		} else if (multiple == 3) {
			strPeed = "x1/2";
		} else if (multiple == 4) {
			strPeed = "x1";
		} else if (multiple == 5) {
			strPeed = "x2";
		} else if (multiple == 6) {
			strPeed = "x4";
		} else if (multiple == 7) {
			strPeed = "x8";
		} else if (multiple == 8) {
			strPeed = "x16";
		}
		return strPeed;
	}

	@Override
	public void onDestroy() {
		if (mSCreenOnTimer != null) {
			mSCreenOnTimer.cancel();
		}
		stopAllPlayVideoViews();
		isOnLine = false;
		relayStopTimer.cancel();
		isOnPauseBackground = false;

		// startTimeBarRefresh checks mLiveHandler for null, so clearing it stops further 205 posts
		// from this fragment.
		mLiveHandler = null;
		resideMenu = null;
		clearmVideoOneDayInfoList();

		mLiveViewPager.removeAllViews();

		super.onDestroy();
	}

	public VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel,
			int year, int month, int day) {
		int size = mVideoOneDayInfoList.size();
		VideoOneDayInfo videoOneDayInfo;
		for (int i = 0; i < size; i++) {
			videoOneDayInfo = mVideoOneDayInfoList.get(i);
			// Entries that are null or have no hour data are ignored, both here and in
			// deleteSameExistVideoOneDayInfo.
			if (videoOneDayInfo == null
					|| videoOneDayInfo.getVideoHourOfDayInfoList().size() <= 0) {
				continue;
			}
			if (videoOneDayInfo.getDvrId() == dvrId
					&& videoOneDayInfo.getChannel() == channel
					&& videoOneDayInfo.getYear() == year
					&& videoOneDayInfo.getMonth() == month
					&& videoOneDayInfo.getDay() == day) {
				return videoOneDayInfo;
			}
		}
		return null;
	}

	/**
	 * Removes only the first matching entry. The loop breaks right after remove(), so the shifted
	 * indices and the stale size are never used.
	 */
	public void deleteSameExistVideoOneDayInfo(int dvrId, int channel,
			int year, int month, int day) {
		int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo == null
					|| videoOneDayInfo.getVideoHourOfDayInfoList().size() <= 0) {
				continue;
			}
			if (videoOneDayInfo.getDvrId() == dvrId
					&& videoOneDayInfo.getChannel() == channel
					&& videoOneDayInfo.getYear() == year
					&& videoOneDayInfo.getMonth() == month
					&& videoOneDayInfo.getDay() == day) {
				mVideoOneDayInfoList.remove(i);
				break;
			}
		}
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	public void clearmVideoOneDayInfoList() {
		mVideoOneDayInfoList.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is inflated again and attached to the same container. The text views are
		// therefore new, and the channel, speed and button state must be applied again below.
		container.removeAllViews();
		parentView = inflater.inflate(R.layout.remotevideoplay, container, true);
		if (isOrientationPort()) {
			initPortView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
					mViewPageWidthPort);
		} else {
			initLandView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
					mViewPageWidthPort);
		}

		setChannelMsg(mCurrPosition);
		setRemotePlayMsg(mCurrPosition);
		setCurrPauseIcon();
		showOperationBtnInWindow();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 返回当前是否竖屏
	 * 
	 * @return
	 */
	private boolean isOrientationPort() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * 返回当前是否横屏
	 * 
	 * @return
	 */
	private boolean isOrientationLand() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Updates the time bar only for the selected view, and only while it is used, played, not
	 * stopped and not being dragged.
	 */
	public void startTimeBarRefresh(final int position) {
		if (position == mCurrPosition) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			if (playVideoData.isDragingTimeBar()|| !playVideoData.isPlayed()||!playVideoData.isUsed()||playVideoData.isStop()) {
				return;
			}
			long timestamp;
			if (!isSync) {
				timestamp = mScDevice.getPlayTime(playVideoData.getDvrId(),
						playVideoData.getChannel());
			} else {
				timestamp = mScDevice.getPlayTimeSync();
			}
			// A negative play time means no time is available yet, so the bar is left alone.
			if (timestamp < 0) {
				return;
			}
		
			boolean isLarge = false;
			long currTime = TimeBarUtil.getTimeInMillis(timestamp);
			long selTime = mTimeBarUtil.getSelectTime().getTimeInMillis();
			// A gap under 3000 ms, or a negative one when playback is behind the selection, counts
			// as a normal step; a larger jump is only accepted once it has repeated getPlayCount()
			// times in a row.
			if (currTime-selTime<3000) {
				isLarge=true;
			}
			if ( !isLarge) {
				playVideoData.setLargeTimeCount(playVideoData.getLargeTimeCount()+1);
			}
			// time count
			if (playVideoData.getLargeTimeCount() == playVideoData
					.getPlayCount()) {
				isLarge = true;
				playVideoData.setLargeTimeCount(0);

			}
			// While the selection still sits on the bar's first time, any jump is accepted so the
			// bar can catch up to the first real frame.
			if (selTime==mTimeBarUtil.getFirstTime().getTimeInMillis()) {
				playVideoData.setLargeTimeCount(0);
				isLarge = true;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currTime);
			
			// A message is sent only when playback is more than 500 ms ahead of the selection. A
			// jump of 400 ms never moves the bar, but one of 2000 ms does.
			if (mLiveHandler != null && currTime > selTime
					&& currTime - selTime > 500 &&isLarge) {
				// In sync mode all four positions share one timestamp, so each gets its own 205
				// message carrying the same value.
				if (isSync) {
					for (int i = 0; i < 4; i++) {
						final int pos = i;
						final long time = timestamp;
						new Thread() {
							@Override
							public void run() {
								Message msg = mLiveHandler.obtainMessage();
								msg.what = 205;
								msg.arg1 = pos;
								Bundle data = new Bundle();
								data.putLong("timestamp", time);
								msg.setData(data);
								mLiveHandler.sendMessage(msg);
							}
						}.start();
					}
				} else {
					Message msg = mLiveHandler.obtainMessage();
					msg.what = 205;
					msg.arg1 = position;
					Bundle data = new Bundle();
					data.putLong("timestamp", timestamp);
					msg.setData(data);
					mLiveHandler.sendMessage(msg);
				}

			}

		}
	}

	public void progressReceive(String action, Bundle bundle) {

		if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
			initReusltData(bundle);
		} else if ("android.intent.action.SCREEN_ON".equals(action)) {
			// The speed label goes back to x1 only when the screen comes on after a background
			// pause.
			if (isOnPauseBackground) {
				isOnPauseBackground = false;
				String strSpeed = getSpeedInfo(4);
				playbackSpeedText.setText(strSpeed);
				setRemotePlayMsg(mCurrPosition);
			}
		} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
		}
	}

	private void setSelectedVideoViewsBGColor() {
		// The previously selected view gets setBgColor(true) and the current one gets
		// setBgColor(false). Either may be null when its position has no item.
		VideoViewerLayout oldLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(mOldCurrPosition);
		if (oldLayout != null) {
			oldLayout.setBgColor(true);
		}

		VideoViewerLayout currLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(mCurrPosition);
		if (currLayout != null) {
			currLayout.setBgColor(false);
		}

	}

	/**
	 * set current selected view msg
	 * 
	 * @param viewnum
	 */
	private void setChannelMsg(int viewnum) {
		if (viewnum < 0 || viewnum > mTotalViews) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData
				.getDvrId());

		if (dev == null || playVideoData == null) {
			if (viewnum == mCurrPosition && showDevInfoText != null
					&& showChannelInfoText != null
					&& playbackSpeedText != null) {

				showDevInfoText.setText("");
				showChannelInfoText.setText("");
				String strSpeed = getSpeedInfo(4);
				playbackSpeedText.setText(strSpeed);
				
			}
			return;
		}
		// Labels change only for the selected view. Calls for other positions have no visible
		// effect.
		if (viewnum == mCurrPosition) {
			if (playVideoData.isUsed()) {
				StringBuffer devInfoText = new StringBuffer();
				StringBuffer chnInfoText = new StringBuffer();
				playVideoData.getChannel();
				int AnalogChNum = 0;
				if (dev.getLoginRsp() != null) {
					// The analog channel count is taken only for device type 6 with a login
					// response. Otherwise 0 is passed.
					if (AppUtil.getDeviceType(dev) == 6) {
						AnalogChNum = dev.getLoginRsp().getAnalogChNum();
					}
				}

				devInfoText.append(playVideoData.getDeviceName());
				chnInfoText.append(AppUtil.getChannelName(getActivity(),
						playVideoData.getChannel(), dev, AnalogChNum));

				// The link tag is shown only for P2P devices that use a DDNS id. Any status other
				// than relay is shown as P2P.
				if (dev.getP2pType() != 0 && dev.isUseDDNSid()) {
					int tunnelStatus = dev.getP2pConnectStatus();
					if (tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue()) {
						chnInfoText.append(" [RELAY]");
					} else {
						chnInfoText.append(" [P2P]");
					}
				}
				showDevInfoText.setText(devInfoText);
				showChannelInfoText.setText(chnInfoText);

				// Speed play shows the speed even when paused. Otherwise, single frame takes
				// precedence over pause.
				if (playVideoData.isSpeedPlay()) {
					String strSpeed = getSpeedInfo(playVideoData
							.getPlaySpeedIndex());
					playbackSpeedText.setText(strSpeed);
				} else {
					if (playVideoData.isSingleFrame()) {
						playbackSpeedText.setText(R.string.msg_sing_fram);
					} else if (playVideoData.isPause()) {
						playbackSpeedText.setText(R.string.msg_pause);
					} else {
						String strSpeed = getSpeedInfo(playVideoData
								.getPlaySpeedIndex());
						playbackSpeedText.setText(strSpeed);
					}
				}

			} else {

				showDevInfoText.setText("");
				showChannelInfoText.setText("");
				String strSpeed = getSpeedInfo(4);
				playbackSpeedText.setText(strSpeed);

			}
		}
	}

	/**
	 * remove other pages mutilviews
	 */
	private void removeAllViewsInMultiViewLayout() {
		int size = mPageViews.size();
		// Starts at 1, so the first page keeps its views.
		for (int i = 1; i < size; i++) {
			mPageViews.get(i).removeAllViews();
		}
	}

	private void restoreLiveStatus() {
		FragmentActivity activity = getActivity();
		try {
			if (activity != null) {
				String data="";
				// data is always empty here, so this always switches to the four-view layout. Any
				// exception is swallowed.
				if ("".equals(data)) {
					selectedModeAndRefreshViews(4, false);
				}

			}
		} catch (Exception e) {

		}
	}

	private void selectedModeAndRefreshViews(final int showViews,
			boolean isUseOldStreamType) {
		setAllVideoViewsToNormalScreen();
		oldPage = 0;
		this.showViews = showViews;
		// The total slot count is pages times views per page. For example, 4 pages of 4 views
		// gives 16 slots.
		mTotalViews = mPages * showViews;
		mCurrPageIndex = 0;
		final int size = mTotalViews;
		if (mLiveViewPager.getCurrentItem() != 0) {
			mLiveViewPager.setCurrentItem(0);
		}

		int i;
		// Slots beyond the first page are stopped but keep their device and date, because isClose
		// is false.
		for (i = showViews; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed()) {
				boolean isClosePlayer = false;
				stopLivePlay(i, isClosePlayer);
			}
		}
		if (oldShowViews != showViews) {
			// When the view count changes, first-page slots that were playing but are no longer
			// used are replayed for their saved device, channel and date through
			// onActivityResult(3, 2, ...).
			for (i = 0; i < showViews; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (!playVideoData.isStop() && playVideoData.isPlayed()) {
					if (!playVideoData.isUsed()) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("devicename",
								playVideoData.getDeviceName());
						bundle.putInt("channel", playVideoData.getChannel());
						bundle.putInt("dvrId", playVideoData.getDvrId());
						bundle.putInt("year", playVideoData.getYear());
						bundle.putInt("month", playVideoData.getMonth());
						bundle.putInt("day", playVideoData.getDay());
						bundle.putInt("alarm_type",
								playVideoData.getAlarmType());
						bundle.putInt("count", 1);
						intent.putExtras(bundle);
						onActivityResult(3, 2, intent);
					}
				}
			}
		}

		oldShowViews = showViews;
		onDragMultiViewListener.itemPositionClick(0);
	}

	private void setAllVideoViewsToNormalScreen() {
		int size = mPageViews.size();
		for (int i = 0; i < size; i++) {
			MultiViewLayout multiViewLayout = mPageViews.get(i);
			if (multiViewLayout.isScaledToFull) {
				multiViewLayout.isScaledToFull = false;
				multiViewLayout.resizeDragItemByNormalScreen();
			}
		}
	}

	private void stopLivePlay(int stopView, boolean isClose) {
		// Labels are cleared and the speed reset to x1 only when the stopped view is the selected
		// one.
		if (stopView == mCurrPosition) {
			showDevInfoText.setText("");
			showChannelInfoText.setText("");
			String strSpeed = getSpeedInfo(4);
			playbackSpeedText.setText(strSpeed);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);
		EyeHomeDevice dev = null;
		dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		if ((playVideoData.isUsed() || playVideoData.isLoading())
				&& mScDevice != null) {
			int stopdvrId = playVideoData.getDvrId();
			int stopChannel = playVideoData.getChannel();
			// Recording is stopped before playStop so the record call still refers to an open
			// stream.
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}

			// Audio is muted only for the selected view, since only that view plays sound.
			if (mCurrPosition == stopView) {
				mLiveHandler.sendEmptyMessage(170);
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
			}
			mScDevice.playStop(stopdvrId, stopChannel, isSync);
			removeLiveAnimAndView(stopView, 0);
			// stop timer
			if (dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
				PlayVideoData playVideoDataTemp;
				for (int i = 0; i < mTotalViews; i++) {
					playVideoDataTemp = mPlayVideoDataList.get(i);
					if (playVideoDataTemp.isUsed() && i != stopView) {
						EyeHomeDevice otherDev = mDevManager
								.getEyeHomeDeviceByDvrID(playVideoDataTemp
										.getDvrId());
						if (otherDev.isUseDDNSid()
								&& ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
							usedDDSNIDCount += 1;
						}

					}
				}

				if (usedDDSNIDCount == 0) {
					if (mTimerTaskManager.isTimerTaskExist(ddnsid)) {
						mTimerTaskManager.removeTimerTask(ddnsid);
					}
				}
			}

			playVideoData.setUsed(false);
			playVideoData.setLoading(false);
		}
		// A full close empties the slot. Ids and channels become -1, dates become 0, and the speed
		// index becomes 4 (x1).
		if (isClose) {
			playVideoData.setDeviceName("");
			playVideoData.setDvrId(-1);
			playVideoData.setChannel(-1);
			playVideoData.setOldDvrId(-1);
			playVideoData.setOldChannel(-1);
			playVideoData.setStop(true);
			playVideoData.setPlayed(false);
			playVideoData.setUsed(false);
			playVideoData.setLoading(false);
			playVideoData.setRecording(false);
			playVideoData.setPause(false);
			playVideoData.setSingleFrame(false);
			playVideoData.setYear(0);
			playVideoData.setMonth(0);
			playVideoData.setDay(0);
			playVideoData.setOldYear(0);
			playVideoData.setOldMonth(0);
			playVideoData.setOldDay(0);
			playVideoData.setSearchChannelObjects(null);
			playVideoData.setPlaybackStreamType(-1);
			playVideoData.setOldStreamType(-1);
			playVideoData.setPosition(-1);
			playVideoData.setProgressDrag(false);
			playVideoData.setPlaySpeedIndex(4);
			playVideoData.setPush(false);
		}

		setRemotePlayMsg(stopView);
	}

	private void removeLiveAnimAndView(int view, int oldCount) {
		// With oldCount > 0, the first oldCount views are stopped and view is ignored. Otherwise
		// only view is stopped.
		if (oldCount > 0) {
			for (int i = 0; i < oldCount; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
						.getItem(i);
				videoViewerLayout.getVideoViewer().stopRefresh(
						playVideoData.getDvrId(), playVideoData.getChannel());
				videoViewerLayout.hidePTZArrowTool();
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(view);
			videoViewerLayout.getVideoViewer().stopRefresh(
					playVideoData.getDvrId(), playVideoData.getChannel());
			videoViewerLayout.hidePTZArrowTool();
		}

	}

	/**
	 * Toggles recording for a used view. Positions outside the list and unused views are ignored.
	 */
	private void changeRecordState(final int pos, boolean isShowMsg) {
		PlayVideoData playVideoData = null;
		if (mPlayVideoDataList.size() > pos && pos >= 0) {
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(pos);
			if (playVideoDataTemp.isUsed()) {
				playVideoData = playVideoDataTemp;
			}
		}
		if (playVideoData == null || mScDevice == null) {
			return;
		}
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage, nothing is recorded and a toast is shown.
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.nostorage);
			return;
		}
		final int dvrId = playVideoData.getDvrId();
		final int channel = playVideoData.getChannel();

		if (!playVideoData.isRecording()) {
			playVideoData.setRecording(true);
			showOperationBtnInWindow(pos);
			// File names use channel + 1, so channel 0 becomes "1".
			String imageName = AppUtil.getMediaFileName("IMAGE",
					String.valueOf(channel + 1));
			final String imagepath = ApplicationAttr.getSnapshotImageDir()
					+ imageName;
			String videoName = AppUtil.getMediaFileName("VIDEO",
					String.valueOf(channel + 1));
			final String videopath = ApplicationAttr.getRecordVideoDir()
					+ videoName;
			// The snapshot and the record start run on separate threads. The database row below is
			// written right away, without waiting for either thread.
			new Thread() {
				@Override
				public void run() {
					SCDevice.snapshot(dvrId, channel, imagepath, 0);
					super.run();
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					mScDevice.playRecordStart(dvrId, channel, videopath);
				}
			}.start();

			mDBhelper.saveRecord(playVideoData.getDvrId(),
					playVideoData.getDeviceName(), playVideoData.getChannel(),
					videoName, imageName, String.valueOf(Calendar.getInstance()
							.getTimeInMillis()));
		} else if (playVideoData.isRecording()) {
			playVideoData.setRecording(false);
			showOperationBtnInWindow(pos);
			new Thread() {
				@Override
				public void run() {
					mScDevice.playRecordStop(dvrId, channel);
				}
			}.start();
			// The "record done" toast is shown only when asked for. stopLivePlay stops silently.
			if (isShowMsg) {
				showToast(R.string.record_done);
			}
		}
	}

}
