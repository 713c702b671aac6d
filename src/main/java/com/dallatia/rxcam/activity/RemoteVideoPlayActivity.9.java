package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	private Handler mLiveHandler;

	private TextView  showChannelInfoText;

	private TextView showDevInfoText, playbackSpeedText;

	private DevicesManager mDevManager;

	private DragGridViewAdapter mDragGridViewAdapter;

	private boolean  isOpenAudio = false;

	private boolean isSync = false;

	private int countPlay = 0;

	private int countSyncPlay = 0;

	private boolean isHaveOneChannelNoRight;

	private int[] playSpeeds;

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private int mCurrPosition;

	private int mTotalViews;
	
	private int mCurrPageIndex;

	private TimerTaskManager mTimerTaskManager;

	private SCDevice mScDevice;

	private int isShowBarType;

	private void startPlayVideo(PlayVideoData playVideoData,
			int startHour, int startMin, int startSec, boolean isRefresh) {
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		// Stays 0 when the device or its login response is absent.
		int mDevPlayBackCap=0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			mDevPlayBackCap =eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
		// Playback is requested only when isNotOnlyShowTime is set. Otherwise only counters and
		// messages are updated.
		if (playVideoData.isNotOnlyShowTime()) {
			// play until the end of the day (23:59:59)
			mScDevice.playStart(playVideoData.getDvrId(),
					playVideoData.getChannel(), playVideoData.getYear(),
					playVideoData.getMonth(), playVideoData.getDay(), startHour,
					startMin, startSec, 23,
					59, 59,
					isSync, playVideoData.getFlag(),
					playVideoData.getAlarmType(),mDevPlayBackCap,
					playVideoData.getPlaybackStreamType());
		}
		// This counter feeds playSync. Outside sync mode it is reset to 0 on every start.
		if (isSync) {
			countPlay += 1;
		} else {
			countPlay = 0;
		}

		playSync(playVideoData.isNotOnlyShowTime());

		int position = getPlayVideoDataPos(playVideoData.getDvrId(),
				playVideoData.getChannel(), playVideoData.getFlag());

		if (isRefresh) {
			// 204 is posted only when device, channel or date differ from the previous values and
			// the position equals mCurrPageIndex.
			if (playVideoData.getDvrId() != playVideoData.getOldDvrId()
					|| playVideoData.getChannel() != playVideoData
							.getOldChannel()
					|| playVideoData.getYear() != playVideoData.getOldYear()
					|| playVideoData.getMonth() != playVideoData.getOldMonth()
					|| playVideoData.getDay() != playVideoData.getOldDay()) {
				if (mLiveHandler != null) {
					if (position == mCurrPageIndex) {
						Message msg = mLiveHandler.obtainMessage();
						msg.what = 204;
						msg.arg1 = position;
						mLiveHandler.sendMessage(msg);
					}
				}
			}
		}
		if (playVideoData.isNotOnlyShowTime()) {
		}
		if (playVideoData.isNotOnlyShowTime()) {
			if (position == mCurrPosition) {
				PlayVideoData currPlayVideoData = getPlayVideoData(position);
				if (currPlayVideoData != null) {
					EyeHomeDevice dev = mDevManager
							.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int devType = AppUtil.getDeviceType(dev);
					int type = 0;
					// type is -1 with audio off and 0 with audio on. playMute below runs only with
					// audio on, so it always receives 0.
					if (!isOpenAudio) {
						type = -1;
					}
					 if (devType == 6) {
                         if (dev.getLoginRsp().getAnalogChNum() == 0) {
                             mLiveHandler.sendEmptyMessage(170);
                         } else {
                             mLiveHandler.sendEmptyMessage(169);
                             if (isOpenAudio) {
                                 mScDevice.playMute(playVideoData.getDvrId(),
                                         playVideoData.getChannel(), type);
                             }
                         }
                     } else if (devType == 1) {
                         mLiveHandler.sendEmptyMessage(170);
                     } else {
                         mLiveHandler.sendEmptyMessage(169);
                         if (isOpenAudio) {
                             mScDevice.playMute(playVideoData.getDvrId(),
                                     playVideoData.getChannel(), type);
                         }
                     }
				}
			}
		}
	}

	private void playSync(boolean isNotOnlyShowTime) {
		// In sync mode the stream starts together only after countPlay started channels reach
		// countSyncPlay, and then the counter restarts. Outside sync mode this never fires,
		// because isSync is false.
		if (countSyncPlay == countPlay && isSync) {
			if (isNotOnlyShowTime)
				mScDevice.startPlaySync();
			countPlay = 0;
		}
	}

	/**
	 * Returns -1 when no slot matches. Including the flag keeps an earlier open of the same device
	 * and channel from matching.
	 */
	public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
		int pos = -1;
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Returns null for a position outside the list, including -1.
	 */
	public PlayVideoData getPlayVideoData(int position) {
		PlayVideoData ret = null;
		if (mPlayVideoDataList.size() > position && position >= 0) {
			return mPlayVideoDataList.get(position);
		}
		return ret;
	}

	/**
	 * Returns the first slot with this device and channel, whatever its flag.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channel) {
		PlayVideoData ret = null;
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()) {
				ret = playVideoData;
				break;
			}
		}
		return ret;
	}

	public PlayVideoData getPlayVideoData(int dvrId, int channel, long flag) {
		PlayVideoData ret = null;
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				ret = playVideoData;
				break;
			}
		}
		return ret;
	}

	private void stopPreVideoView(int pos, boolean isPlay) {
		if (pos == mCurrPosition) {
			showDevInfoText.setText("");		
			showChannelInfoText.setText("");
			// Index 4 is the same speed index that resetLiveMiniView restores.
			String strSpeed = getSpeedInfo(4);
			playbackSpeedText.setText(strSpeed);
		}
		VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(pos);
		videoViewerLayout.hidePTZArrowTool();
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (playVideoData!=null) {
			playVideoData.setPlaySuccessful(false);
		}
		if (isPlay) {
			videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
		} else {
			videoViewerLayout.getVideoViewer().stopRefresh(-1, -1);
		}

		// 停止P2P连接
		EyeHomeDevice dev = null;
		// dev is looked up here, before dvrId is reset to -1 further down, because the stop calls
		// and the DDNS lookup need the old dvrId and channel.
		if ((playVideoData.isUsed() || playVideoData.isLoading())
				&& mScDevice != null) {
			dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int stopdvrId = playVideoData.getDvrId();
			int stopChannel = playVideoData.getChannel();
			if (playVideoData.isRecording()) {
				changeRecordState(pos, false);
			}
			if (mCurrPosition == pos) {
				mLiveHandler.sendEmptyMessage(170);
				mScDevice.playMute(stopdvrId, stopChannel, -1);
			}
			mScDevice.playStop(stopdvrId, stopChannel, false);
			if (dev != null && dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
				// Only the first mTotalViews slots are checked, so mTotalViews must not exceed the
				// list size. The DDNS timer task is removed only when no other used slot shares
				// this ddnsid, compared case-insensitively.
				for (int i = 0; i < mTotalViews; i++) {
					PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
					if (playVideoDataTemp.isUsed() && i != pos) {
						EyeHomeDevice otherDev = mDevManager
								.getEyeHomeDeviceByDvrID(playVideoDataTemp
										.getDvrId());
						if (otherDev.isUseDDNSid()) {
							if (ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
								usedDDSNIDCount++;
							}
						}
					}
				}
				if (usedDDSNIDCount == 0) {
					if (mTimerTaskManager.isTimerTaskExist(ddnsid)) {
						mTimerTaskManager.removeTimerTask(ddnsid);
					}
				}
			}
		}

		playVideoData.setUsed(false);
		// With isPlay set, the slot is left loading and played, so it stays busy while a new
		// stream starts.
		if (isPlay) {
			playVideoData.setLoading(true);
			playVideoData.setPlayed(true);
		} else {
			playVideoData.setLoading(false);
			playVideoData.setPlayed(false);
		}

		playVideoData.setChannel(-1);
		if (dev != null) {
			// Clearing the cached right makes checkUserAuthority fetch it again on the next start.
			dev.setUsrRight(null);
		}
		playVideoData.setDvrId(-1);
		playVideoData.setStop(true);
		setRemotePlayMsg(pos);
	}

	/**
	 * Order matters: the slot is stopped, any other slot showing the same device and channel is
	 * stopped, then the new identity is written. The flag is set from the current time so
	 * getPlayVideoDataPos can tell this open apart from earlier ones.
	 */
	private void playVideoAfterStopPreVideo(int pos, String deviceName,
			int channel, boolean isPlay, boolean isStopSameVideo,
			int streamType) {
		stopPreVideoView(pos, isPlay);
		if (isStopSameVideo) {
			checkAndStopSameVideoView(deviceName, channel);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		playVideoData.setChannel(channel);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setPlayed(true);
		playVideoData.setStop(false);
		playVideoData.setFlag(System.currentTimeMillis());
		// handleLiveStart sleeps while waiting for login and rights, so it runs on its own thread
		// and reports back through mLiveHandler.
		new Thread() {

			@Override
			public void run() {
				handleLiveStart(deviceName, channel, pos, isPlay, streamType);
				super.run();
			}

		}.start();
	}

	/**
	 * Only the first match is stopped. The target slot was just set to channel -1, so it does not
	 * match a valid channel.
	 */
	private void checkAndStopSameVideoView(String deviceName, int channel) {
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDeviceName().equalsIgnoreCase(
							deviceName)) {
				stopPreVideoView(i, false);
				break;
			}
		}
	}

	private void handleLiveStart(String deviceName, int channel, int view,
			boolean isPlay, int streamType) {
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
		int dvrId = dev.getDvrId();
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData!=null) {
			playVideoData.setPlaySuccessful(false);
		}
		playVideoData.setDvrId(dvrId);
		if (isPlay) {
			playVideoData.setUsed(true);
			if (mLiveHandler != null) {
				Message message = mLiveHandler.obtainMessage();
				message.what = 127;
				Bundle data = new Bundle();
				data.putInt("view", view);
				message.setData(data);
				mLiveHandler.sendMessage(message);
			}
		}
		if (isPlay) {
			// Polls every 500 ms until the device is logged in. It stops early only when the
			// slot's used flag is cleared, for example by stopPreVideoView, and otherwise keeps
			// waiting.
			while (true) {
				if (dev.isLogined()) {
					break;
				} else {
					if (!playVideoData.isUsed()) {
						return;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}

			checkUserAuthority(dev, view, dvrId, channel, playVideoData);

			// Only the first refused channel shows the toast, because isHaveOneChannelNoRight is
			// never cleared here.
			if (!AppUtil.checkChannelRight(dev, channel, 1)) {
				toastHideVideoView(view);
				if (!isHaveOneChannelNoRight) {
					toastChannelAuthorized();
				}
				playVideoData.setLoading(false);
				playVideoData.setUsed(false);
				isHaveOneChannelNoRight = true;
				return;
			}
			playVideoData.setPlaybackStreamType(streamType);

			if (view == mCurrPosition) {
				int type = 0;
				if (!isOpenAudio) {
					type = -1;
				}
				mScDevice.playMute(dvrId, channel, type);
			}
		}
	}

	private void checkUserAuthority(EyeHomeDevice dev, int view, int dvrId,
			int channel, PlayVideoData playVideoData) {
		if (dev.getUsrRight() == null) {
			UserRightParam right = getUserRight(dev.getDvrId());
			int count = 0;
			// Tries again until count reaches 10, with one 500 ms sleep per try, so about 5
			// seconds. Then it posts 128 with view, dvrId and channel and returns without setting
			// a right. It stops early if the slot is released while waiting.
			while (true) {
				if (count == 10) {
					if (mLiveHandler != null) {
						Message message = mLiveHandler.obtainMessage();
						message.what = 128;
						Bundle data = new Bundle();
						data.putInt("view", view);
						data.putInt("dvrId", dvrId);
						data.putInt("channel", channel);
						message.setData(data);
						mLiveHandler.sendMessage(message);
					}
					return;
				}
				count += 1;
				if (right != null) {
					// The right is cached on the device, so later starts skip this polling until
					// stopPreVideoView clears it.
					dev.setUsrRight(right);
					if (right.UserPlayBack == 0) {
						toastHideVideoView(view);
						toastUserAuthorized();
						playVideoData.setLoading(false);
						playVideoData.setUsed(false);
					}
					return;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (!playVideoData.isUsed()) {
						return;
					}
					right = getUserRight(dev.getDvrId());
				}
			}
		}
	}

	private void toastHideVideoView(int view) {
		if (mLiveHandler != null) {
			Message failMsg = mLiveHandler.obtainMessage();
			failMsg.what = 105;
			failMsg.arg1 = view;
			mLiveHandler.sendMessage(failMsg);
		}
	}

	private void toastChannelAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(107);
		}
	}

	private void toastUserAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(106);
		}
	}

	/**
	 * position must be valid, since the layout and data are used without null checks.
	 */
	public void stopPlayVideoView(int position, boolean isPopView,
			boolean isStop, boolean isResetData) {
		VideoViewerLayout vLayout = getVideoViewerLayout(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(),
				playVideoData.getChannel());

		if (isPopView) {
			vLayout.pushVideoViewer();
		}

		resetLiveMiniView(position, isStop, isResetData, false);
	}

	public VideoViewerLayout getVideoViewerLayout(int position) {
		VideoViewerLayout mVideoViewerLayout = null;
		if (mDragGridViewAdapter != null && position >= 0)
			mVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(position);
		return mVideoViewerLayout;
	}

	private void resetLiveMiniView(int position, boolean isStop,
			boolean isResetData, boolean isLoading) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData!=null) {
			playVideoData.setPlaySuccessful(false);
		}
		if (playVideoData != null) {
			if (playVideoData.isUsed() || playVideoData.isLoading()
					|| playVideoData.isPlayed()) {
				if (mCurrPosition == position) {
					mScDevice.playMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1);
				}
				// The relay timer task is removed only when this slot is the only one naming the
				// device.
				if (getLiveMiniViewByName(playVideoData.getDeviceName()) == 1) {
					EyeHomeDevice eyeHomeDevice = mDevManager
							.getEyeHomeDeviceByDevName(playVideoData
									.getDeviceName());
					if (eyeHomeDevice != null
							&& eyeHomeDevice.isUseDDNSid()) {
						// only p2p connect need stop timerTask
						if (eyeHomeDevice.getLoginType() == 1) {
							if (eyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay
									.getValue()) {
								removeRelayPlayTimerTask(eyeHomeDevice
										.getDdnsid());
							}
						}
					}
				}
				if (playVideoData.isRecording()) {
					stopRecord(playVideoData);
				}
				isShowBarType = -1;
				showOperationBtnInWindow();
				if (playVideoData.isUsed() || playVideoData.isLoading()
						|| playVideoData.isPlayed()) {
					mLiveHandler.sendEmptyMessage(170);
					mScDevice.playMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1);
					// 停止实时连接
					mScDevice.playStop(playVideoData.getDvrId(),
							playVideoData.getChannel(), isSync);
				}
				// A full reset clears identity, date and search state. Otherwise identity is kept,
				// and isLoading keeps the stop, used and loading flags unchanged.
				if (isResetData) {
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
					playVideoData
							.setPlaySpeedIndex(4);
					playVideoData.setPush(false);
				} else {
					if (!isLoading) {
						playVideoData.setStop(true);
						playVideoData.setUsed(false);
						playVideoData.setLoading(false);
					}
					playVideoData.setRecording(false);
					playVideoData
							.setPlaySpeedIndex(4);
					playVideoData.setPush(false);
				}
				// The flag is restored to true on every reset, whatever the caller passed earlier.
				playVideoData.setNotOnlyShowTime(true);
				if (playVideoData.isReopen()) {
					playVideoData.setReopen(false);
				}
				setRemotePlayMsg(position);
			}
		}
	}

	/**
	 * Counts slots by name, case-insensitively. deviceName must not be null.
	 */
	public int getLiveMiniViewByName(String deviceName) {
		int pos = 0;
		PlayVideoData playVideoData;
		int count = mPlayVideoDataList.size();
		for (int i = 0; i < count; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (deviceName.equalsIgnoreCase(playVideoData.getDeviceName())) {
				pos++;
			}
		}
		return pos;
	}

	/**
	 * A null or empty ddnsid is ignored.
	 */
	public void removeRelayPlayTimerTask(String ddnsid) {
		if (ddnsid != null && !ddnsid.equals("")) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	public void stopRecord(PlayVideoData playVideoData) {
		playVideoData.setRecording(false);
		mScDevice.playRecordStop(playVideoData.getDvrId(),
				playVideoData.getChannel());
	}

	/**
	 * Sync playback is stopped first. The name match here is case-sensitive, and only the first
	 * other matching slot is reset.
	 */
	private void stopExistLiveMiniView(String name, int channel, int position) {
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (position != i && name.equals(playVideoData.getDeviceName())
					&& channel == playVideoData.getChannel()) {
				stopPlayVideoView(i, false, true, true);
				break;
			}
		}
	}

	/**
	 * The old* fields are copied before they are overwritten. startPlayVideo compares them with
	 * the new values to decide whether the slot's device, channel or date changed.
	 */
	private void setPlayVideoData(PlayVideoData data, int viewid,
			boolean isNotOnlyShowTime) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewid);
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
		// When only the time is shown, the slot is not marked used and its pause state is kept.
		if (isNotOnlyShowTime) {
			playVideoData.setUsed(true);
		}
		playVideoData.setPlayed(true);
		playVideoData.setDvrId(data.getDvrId());

		playVideoData.setChannel(data.getChannel());
		playVideoData.setDeviceName(data.getDeviceName());

		playVideoData.setYear(data.getYear());
		playVideoData.setMonth(data.getMonth());
		playVideoData.setDay(data.getDay());

		playVideoData.setAlarmType(data.getAlarmType());

		playVideoData.setSingleFrame(false);
		playVideoData.setPlaybackStreamType(data.getPlaybackStreamType());

		if (isNotOnlyShowTime) {
			playVideoData.setPause(false);
		}
		playVideoData.setNotOnlyShowTime(isNotOnlyShowTime);
	}

	public int getAllVideoViewPlayedCount() {
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		int playedCount = 0;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					playedCount++;
				}
			}
		}
		return playedCount;
	}
	
	/**
	 * In sync mode all four slots are stopped regardless of isStopAll, then sync speed is set from
	 * playSpeeds[4]. The result is taken before any slot is stopped.
	 */
	public boolean stopPlayVideo(boolean isStopAll, int position) {
		boolean checkAllVideoViewIsPlayed;
		if (isSync) {
			mScDevice.stopPlaySync(true);
			checkAllVideoViewIsPlayed = checkAllVideoViewIsPlayed();
			for (int i = 0; i < 4; i++) {
				stopPlayVideo(i);
			}
			mScDevice.playFFSync(playSpeeds[4]);
		} else {
			if (isStopAll) {
				checkAllVideoViewIsPlayed = checkAllVideoViewIsPlayed();
				for (int i = 0; i < 4; i++) {
					stopPlayVideo(i);
				}
			} else {
				checkAllVideoViewIsPlayed = stopPlayVideo(position);
			}
		}
		return checkAllVideoViewIsPlayed;
	}
}
