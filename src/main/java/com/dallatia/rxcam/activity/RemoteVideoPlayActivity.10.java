package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Remote playback screen. Each slot's state lives in a PlayVideoData, and device calls go through
 * mScDevice. When isSync is set, countSyncPlay is decremented once on every path where a channel
 * fails to start, and playSync is then called.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {
    private DevicesManager mDevManager;
    private SCDevice mScDevice;
    private boolean isOpenAudio = false;
    private boolean isSync = false;
    private int countSyncPlay = 0;
    private int mSelVideosNum;
    private boolean isPopToast;
    private boolean isHaveOneChannelNoRight;
    private ButtonIcon mPauseBtn;
    private int[] playSpeeds;
    private TextView playbackSpeedText;
    private int mNormalScreenWidth;
    private int mNormalScreenHeight;
    private int mCurrPageIndex;
    private int mCurrPosition;

    private TimeBarUtil mTimeBarUtil;
    private Bundle playVideoBundle;
    private boolean isPush;
    private long pushPlayTime = 0;
    private List<VideoOneDayInfo> mVideoOneDayInfoList;
    private Handler mLiveHandler;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;


    /**
     * Returns true as soon as any one entry is played, not only when all are. An empty list gives
     * false.
     */
    public boolean checkAllVideoViewIsPlayed() {
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPlayed()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean stopPlayVideo(int currPosition) {
        boolean flag = false;
        // The time bar is scrolled back to its start even when nothing is stopped.
        mTimeBarHorizontalScrollView.scrollTo(0, 0);
        PlayVideoData playVideoData = getPlayVideoData(currPosition);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null && dev.getLoginRsp() != null)
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        if (playVideoData != null && playVideoData.isPlayed()) {
            // In sync mode the per-channel speed is not sent to the device. Only the stored index
            // is reset to 4.
            if (!isSync)
                mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
            playVideoData.setPlaySpeedIndex(4);
            stopPlayVideoView(currPosition, false, true, false);
            playVideoData.setPause(true);
            playVideoData.setSingleFrame(false);
            flag = true;
            // The selected time is reset only when the stopped slot is the one currently selected.
            if (currPosition == mCurrPosition)
                mTimeBarUtil.resetSelectTime();
        }
        return flag;
    }

    private void playVoide(PlayVideoData data, int position, int count, boolean isNotOnlyShowTime) {
        // Nothing starts unless the dvr id is positive. With count > 1 the same data is started in
        // count consecutive slots from mCurrPageIndex, and position is ignored.
        if (data != null && data.getDvrId() > 0) {
            if (count == 1)
                startPlayVideo(data, position, isNotOnlyShowTime);
            else if (count > 1) {
                for (int i = 0; i < count; i++) {
                    startPlayVideo(data, mCurrPageIndex + i, isNotOnlyShowTime);
                }
            }
        }
    }

    private void startPlayVideo(PlayVideoData data, final int position, final boolean isNotOnlyShowTime) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        final EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        boolean isHasRight = true;
        UserRightParam right = getUsrRight(data.getDvrId());
        int count = 0;
        // Up to ten passes, run back to back without waiting, to get user rights. If none arrives,
        // control falls through to the failure tail below.
        while (count != 10) {
            count++;
            if (right == null)
                right = getUsrRight(data.getDvrId());
            else {
                eyeHomeDevice.setUsrRight(right);
                if (right.UserPlayBack == 0) {
                    isHasRight = false;
                }

                if (!isHasRight) {
                    stopPlayVideoView(position, false, true, true);
                    // isPopToast makes the no-playback-right message go out only once until the
                    // flag is cleared.
                    if (mLiveHandler != null && !isPopToast)
                        mLiveHandler.sendEmptyMessage(106);
                    isPopToast = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                } else if (!AppUtil.checkChannelRight(eyeHomeDevice, data.getChannel(), 1)) {
                    stopPlayVideoView(position, false, true, true);
                    // Same once-only rule for the channel-right message, through
                    // isHaveOneChannelNoRight.
                    if (mLiveHandler != null && !isHaveOneChannelNoRight)
                        mLiveHandler.sendEmptyMessage(107);
                    isHaveOneChannelNoRight = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                } else {
                    // Recording on the selected slot is stopped before its stream is replaced.
                    if (isNotOnlyShowTime && mCurrPosition == position && playVideoData.isRecording()) {
                        stopRecord(playVideoData);
                    }

                    // The old stream is muted and stopped before setPlayVideoData overwrites the
                    // slot.
                    if (isNotOnlyShowTime && playVideoData.isUsed()) {
                        mLiveHandler.sendEmptyMessage(170);

                        mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
                        mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
                    }
                    setPlayVideoData(data, position, isNotOnlyShowTime);
                    // Only slot 0 takes the pending push flag. It is cleared here, so it is used
                    // at most once.
                    if (isNotOnlyShowTime && position == 0) {
                        if (isPush) {
                            playVideoData.setPush(true);
                            isPush = false;
                        }
                    }
                    // 等待设备登录后再开始搜索录像，超时则报播放失败
                    new Thread() {
                        @Override
                        public void run() {
                            int count = 0;
                            // Polls login every 500 ms for up to ten tries, about 5 s. On timeout
                            // it reports 147 and settles the sync counter, but only when
                            // isNotOnlyShowTime. It stops early if the slot is no longer used.
                            while (true) {
                                if (count == 10) {
                                    if (isNotOnlyShowTime && mLiveHandler != null) {
                                        Message msg = mLiveHandler.obtainMessage();
                                        msg.what = 147;
                                        msg.arg1 = position;
                                        mLiveHandler.sendMessage(msg);
                                        if (isSync) {
                                            countSyncPlay--;
                                        }
                                        playSync(isNotOnlyShowTime);
                                    }
                                    break;
                                }
                                count++;
                                if (eyeHomeDevice.isLogined()) {
                                    if (mLiveHandler != null) {
                                        Message msg = mLiveHandler.obtainMessage();
                                        msg.what = 214;
                                        msg.arg1 = position;

                                        // Message 214 is posted one second after login is seen,
                                        // not at once.
                                        mLiveHandler.sendMessageDelayed(msg, 1000);
                                    }
                                    break;
                                } else {
                                    if (!playVideoData.isUsed()) {
                                        break;
                                    }
                                }
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                            }
                            super.run();
                        }
                    }.start();
                }
                // Once rights are obtained, every outcome has been handled above, so the failure
                // tail is skipped.
                return;
            }

        }
        // Reached only when no rights were obtained in ten passes.
        if (isNotOnlyShowTime && mLiveHandler != null) {
            Message msg = mLiveHandler.obtainMessage();
            msg.what = 147;
            msg.arg1 = position;
            mLiveHandler.sendMessage(msg);
        }
        if (isSync) {
            countSyncPlay--;
        }
        playSync(isNotOnlyShowTime);


    }


    /**
     * Returns null when there is no device object or when getUserRight returns a negative value.
     */
    public UserRightParam getUsrRight(int dvrId) {
        UserRightParam right = null;
        if (mScDevice != null) {
            UserRightParam userRight = new UserRightParam();
            int ret = mScDevice.getUserRight(dvrId, userRight);
            if (ret >= 0) {
                right = userRight;
            }
        }
        return right;
    }

    private void searchPlayTimeByChannel(int position) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        if (playVideoData != null) {
            searchDay(position);

        }

    }

    /**
     * Removes only the first entry whose channel equals the given position.
     */
    private void delSelectVideoOneDayInfo(int position) {
        int size = mVideoOneDayInfoList.size();
        int index = -1;
        VideoOneDayInfo videoOneDayInfo;
        for (int i = 0; i < size; i++) {
            videoOneDayInfo = mVideoOneDayInfoList.get(i);
            if (videoOneDayInfo.getChannel() == position) {
                index = i;
                break;
            }
        }
        if (index != -1 && index < size)
            mVideoOneDayInfoList.remove(index);
    }

    public void searchDay(int position) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        // The current time becomes this search's flag. searchDayDetail compares it with the flag
        // on the reply, so replies to older searches of the same slot are discarded.
        playVideoData.setFlag(System.currentTimeMillis());
        mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
                playVideoData.getMonth(), playVideoData.getDay(), playVideoData.getAlarmType(),
                playVideoData.getFlag(), playVideoData.getPlaybackStreamType());

    }

    public void searchDayDetail(PlayVideoData object) {
        PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel());
        if (playVideoData != null) {
            // A stale reply: the slot was searched again after this request was sent.
            if (object.getFlag() != playVideoData.getFlag()) {
                stopPlayByNoData(object);
                if (isSync) {
                    countSyncPlay--;
                }
                playSync(true);
            } else {
                VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, playVideoData, 3);
                if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
                    if (playVideoData.isPush()) {
                        Calendar calendar = Calendar.getInstance();
                        // A push with a time starts playback at that time of day. Without one it
                        // starts at 0:00:00.
                        if (pushPlayTime > 0) {
                            calendar.setTimeInMillis(pushPlayTime);
                            startPlayVideo(playVideoData, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);
                        } else {
                            startPlayVideo(playVideoData, 0, 0, 0, true);
                        }
                        playVideoData.setPush(false);
                    } else {
                        startPlayVideo(playVideoData, 0, 0, 0, true);

                    }
                } else {
                    stopPlayByNoData(object);
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(playVideoData.isNotOnlyShowTime());
                }
            }

        } else {
            stopPlayByNoData(object);
            if (isSync) {
                countSyncPlay--;
            }
            playSync(true);
        }
    }

    /**
     * Builds the day's recording segments from the device's search result. It replaces any stored
     * info for the same dvr, channel and date. Returns null when isUse is false or the device
     * returns null. An empty result still yields and stores an info with no segments, which
     * callers treat as no data. Synchronized because it mutates mVideoOneDayInfoList.
     */
    public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isUse, PlayVideoData playVideoData, int type) {
        VideoOneDayInfo info = null;
        int dvrId = playVideoData.getDvrId();
        int channel = playVideoData.getChannel();
        int year = playVideoData.getYear();
        int month = playVideoData.getMonth();
        int day = playVideoData.getDay();

        if (isUse) {
            // Records are walked in the order returned. searchDateTemp holds the segment being
            // grown.
            ArrayList<SearchChannelObject> days = mScDevice.searchDayDetail(dvrId, channel);
            if (days != null) {
                info = new VideoOneDayInfo(dvrId, channel, year, month, day);
                SearchChannelObject searchDateTemp = new SearchChannelObject();
                int size = days.size();
                for (int i = 0; i < size; i++) {
                    SearchChannelObject searchChannelObject = days.get(i);
                    int startSeconds;
                    int endSeconds;
                    int startSecondsTemp;
                    int endSecondsTemp;
                    if (i != 0) {
                        endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour,
                                searchDateTemp.endMin, searchDateTemp.endSec);
                        startSeconds = TimeBarUtil.getSecondes(searchChannelObject.startHour,
                                searchChannelObject.startMin, searchChannelObject.startSec);
                        endSeconds = TimeBarUtil.getSecondes(searchChannelObject.endHour,
                                searchChannelObject.endMin, searchChannelObject.endSec);
                        // A record ending at or before the current segment's end adds nothing.
                        if (endSecondsTemp >= endSeconds) {
                            // 已被当前时间段覆盖的记录直接跳过
                        } else if ((endSecondsTemp < startSeconds && endSecondsTemp + 1 != startSeconds) || searchDateTemp.type != searchChannelObject.type) {
                            if (endSeconds <= endSecondsTemp && searchDateTemp.type == searchChannelObject.type) {
                                continue;
                            }
                            startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour,
                                    searchDateTemp.startMin, searchDateTemp.startSec);
                            VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type, searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec,
                                    searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec, startSecondsTemp, endSecondsTemp);
                            info.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
                            searchDateTemp.type = searchChannelObject.type;
                            searchDateTemp.startHour = searchChannelObject.startHour;
                            searchDateTemp.startMin = searchChannelObject.startMin;
                            searchDateTemp.startSec = searchChannelObject.startSec;
                            searchDateTemp.endHour = searchChannelObject.endHour;
                            searchDateTemp.endMin = searchChannelObject.endMin;
                            searchDateTemp.endSec = searchChannelObject.endSec;
                        } else {
                            // Contiguous or overlapping and of the same type, so only the end
                            // moves.
                            searchDateTemp.endHour = searchChannelObject.endHour;
                            searchDateTemp.endMin = searchChannelObject.endMin;
                            searchDateTemp.endSec = searchChannelObject.endSec;
                        }
                    } else {
                        searchDateTemp.type = searchChannelObject.type;
                        searchDateTemp.startHour = searchChannelObject.startHour;
                        searchDateTemp.startMin = searchChannelObject.startMin;
                        searchDateTemp.startSec = searchChannelObject.startSec;
                        searchDateTemp.endHour = searchChannelObject.endHour;
                        searchDateTemp.endMin = searchChannelObject.endMin;
                        searchDateTemp.endSec = searchChannelObject.endSec;

                    }
                    // The last segment is never closed by a following record, so it is emitted
                    // here.
                    if (i == size - 1) {
                        startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour,
                                searchDateTemp.startMin, searchDateTemp.startSec);
                        endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour,
                                searchDateTemp.endMin, searchDateTemp.endSec);
                        VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type, searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec,
                                searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec, startSecondsTemp, endSecondsTemp);
                        info.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
                    }

                }
                deleteSameExistVideoOneDayInfo(dvrId, channel, year, month, day);
                mVideoOneDayInfoList.add(info);
            }

        }

        return info;
    }

    private void stopPlayByNoData(PlayVideoData object) {
        // The slot is found by dvr id, channel and flag, so a reply for an older search finds no
        // slot.
        int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
        if (position != -1) {
            stopPlayVideoView(position, false, false, true);
            buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, false);
            mSelVideosNum--;
            // 所有选中的通道都没有录像时提示
            if (mSelVideosNum == 0) {
                showToast(R.string.msg_pb_video_nofound);
            }
        }
    }

    public void setPushPlayTime(long pushPlayTime) {
        this.isPush = true;
        this.pushPlayTime = pushPlayTime;
    }

    public void stopAllPlayVideoViews() {
        // Sync playback is stopped before the individual slots.
        if (isSync) {
            mScDevice.stopPlaySync(true);
        }

        // Always walks four slots, regardless of the list size.
        for (int i = 0; i < 4; i++) {
            PlayVideoData playVideoData = getPlayVideoData(i);
            if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
                stopPlayVideoView(i, false, true, true);
            }
        }

        // The time bar restarts from the current date.
        Calendar startDate = Calendar.getInstance();
        mTimeBarUtil.setStartDate(startDate);
        buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, false);
    }

    public void setPlayVideoBundle(Bundle playVideoBundle) {
        this.playVideoBundle = playVideoBundle;
        // Without a "push" entry, isPush becomes false.
        isPush = playVideoBundle.getBoolean("push", false);
    }

    private void keepScreenOn(boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            // Guards against a fragment that has no activity or window.
            if (getActivity() != null && getActivity().getWindow() != null)
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (getActivity() != null && getActivity().getWindow() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void pageViewClickPausePlayVideo(boolean isPlayAll, int position) {
        int flag = pageViewPausePlayVideo(isPlayAll, position);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null && dev.getLoginRsp() != null)
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        // 1 means now paused: show the play icon and pause text. 0 means playing at speed index 4,
        // with audio reopened when enabled. Any other result leaves the controls unchanged.
        if (flag == 1) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
            String strSpeed = getString(R.string.msg_pause);
            playbackSpeedText.setText(strSpeed);
            setRemotePlayMsg(position);
        } else if (flag == 0) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
            mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
            if (isOpenAudio) {
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            }
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            setRemotePlayMsg(position);
        }

    }

    /**
     * Toggles pause for one slot. Returns 1 when paused, 0 when playing or restarted, and -1 when
     * the slot is loading, not played, or missing.
     */
    public int pageViewPausePlayVideo(int currPosition) {
        int flag = -1;
        PlayVideoData playVideoData = getPlayVideoData(currPosition);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null && dev.getLoginRsp() != null)
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        if (playVideoData != null && !playVideoData.isLoading() && playVideoData.isPlayed()) {
            playVideoData.setNotOnlyShowTime(true);
            if (playVideoData.isUsed()) {
                if (playVideoData.isPause()) {
                    // The speed is reset before resuming, so playback resumes at index 4.
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(false);
                    playVideoData.setSingleFrame(false);
                    mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
                    flag = 0;
                    // Audio is changed only for the selected slot. It is unmuted only when audio
                    // is on and the speed index is 4.
                    if (currPosition == mCurrPosition) {
                        if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
                            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
                        } else {
                            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
                        }
                    }
                } else {
                    // In sync mode pausing only updates the stored state. The device is not
                    // called.
                    if (!isSync)
                        mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(true);
                    playVideoData.setSingleFrame(false);
                    if (!isSync)
                        mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
                    flag = 1;
                }
            } else {
                if (!isSync)
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
                playVideoData.setPlaySpeedIndex(4);
                playVideoData.setPause(false);
                flag = 0;
                // A played but unused slot is restarted through the drag-stop path instead of
                // resumed.
                onViewStopDrag(playVideoData, currPosition, 1, true);
            }
        }
        return flag;
    }
}
