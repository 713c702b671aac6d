package com.dallatia.rxcam.activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.DualTalkButtonFloatText;
import com.gc.materialdesign.views.Slider;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.DvrInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class LiveActivity extends AppBaseFragment {

    private boolean isLiveToStop;
    private int mCurrPageIndex;

    private ArrayList<PlayVideoData> mPlayVideoDataList;

    private DragGridViewAdapter mDragGridViewAdapter;

    private VideoViewerLayoutGroup mLiveViewPager;

    private int mCurrPosition;

    // DualTalk control
    private DualTalkManager mDualTalkManager;
    private boolean isPush;
    private Bundle playVideoBundle;
    private ButtonIcon mLiveDualTalkBtn;

    private ArrayList<Integer> mPlayingPos;

    private boolean isFullScreen;

    private ProcessHandler mLiveHandler;

    private DevicesManager mDevManager;

    private LayoutEffectManager mLayoutEffectManager;

    private SCDevice mScDevice;

    private ResideMenu resideMenu;

    private boolean isOnLive;

    // *********************是否继续发送视频请求包
    private int isGoingToBePlayOrStopNum;

    private Timer mRelayStopTimer;

    private int mChannelCount;

    private final Timer mSCreenOnTimer;

    // ***************** code for PTZ
    private PTZController ptzController;

    private ButtonIcon mCloudSpeedBtn;
    private Slider ptzspeexBar;
    private TextView ptzSpTextView;
    private android.app.Dialog ptzspeexDialog;
    private int ptzSpeed;

    /**
     * The controller and the speed dialog are built once and reused. Later calls leave them as
     * they are.
     */
    private void initPTZDialog() {
        if (ptzController == null) {
            ptzController = new PTZController(mScDevice);
        }

        if (ptzspeexDialog == null) {
            ptzspeexDialog = new android.app.Dialog(getActivity(), R.style.dialog_style);
            View ptzspeexDialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.live_ptzspeex_dialog, null);
            if (ptzspeexBar == null) {
                ptzspeexBar = (Slider) ptzspeexDialogView.findViewById(R.id.ptzspeexseek);
                ptzSpTextView = (TextView) ptzspeexDialogView
                        .findViewById(R.id.ptz_speexseek_textview);
                // The slider and its label start from the current ptzSpeed, so reopening the
                // dialog shows the last chosen speed.
                ptzspeexBar.setValue(ptzSpeed);
                ptzSpTextView.setText(String.valueOf(ptzSpeed));
            } else {
                ptzspeexBar.setValue(ptzSpeed);
                ptzSpTextView.setText(String.valueOf(ptzSpeed));
            }

            ptzspeexBar.setOnValueChangedListener(new Slider.OnValueChangedListener() {

                @Override
                public void onValueChanged(int value) {
                    // ptzSpeed is read by every later PTZ command, so a new value applies from the
                    // next press.
                    ptzSpeed = value;
                    ptzSpTextView.setText(String.valueOf(ptzSpeed));
                }
            });
            // The speed button shows its pressed icon only while the dialog is open. Show and
            // dismiss switch the icon back and forth.
            ptzspeexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mCloudSpeedBtn.getIcon().setImageResource(R.drawable.ptz_speed_selector);
                }
            });

            ptzspeexDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    mCloudSpeedBtn.getIcon().setImageResource(R.drawable.ptz_speed_pre_selector);
                }
            });
            ptzspeexDialog.setContentView(ptzspeexDialogView);
            ptzspeexDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void dir_up(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionUp(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    private void dir_down(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionDown(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    private void dir_left(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionLeft(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    private void dir_right(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionRight(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    private void dir_left_down(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionLeftDown(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    private void dir_right_down(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionRightDown(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    private void dir_left_up(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionLeftUp(dvrId, channel, ptzSpeed, flag);
                }
            }
        }

    }

    private void dir_right_up(int flag) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.isUsed()) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int dvrId = dev.getDvrId();
            int channel = playVideoData.getChannel();
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                toastChannelAuthorized();
            } else {
                if (ptzController != null) {
                    ptzController.directionRightUp(dvrId, channel, ptzSpeed, flag);
                }
            }
        }
    }

    /**
     * Timers are cancelled first so their tasks do not run against the cleared list. With
     * mLiveHandler set to null, the status checks stop posting messages.
     */
    @Override
    public void onDestroy() {
        if (mRelayStopTimer != null) {
            mRelayStopTimer.cancel();
        }
        if (mSCreenOnTimer != null) {
            mSCreenOnTimer.cancel();
        }

        isOnLive = false;
        mPlayVideoDataList.clear();
        isLiveToStop = false;
        mLiveHandler = null;
        resideMenu = null;
        mLiveViewPager.removeAllViews();
        super.onDestroy();
    }

    /**
     * 刷新视频活跃度
     */
    private void refreshVideoActive() {
        // Sends each device a bitmask of the channels to keep active; for example, channels 0, 2
        // and 5 give 1 + 4 + 32 = 37. Java masks an int shift count to 5 bits, so a channel is
        // only given its own bit when it is in the range 0 to 31.
        int activeReq;
        if (!isFullScreen) {
            // Requests go out only when the counter equals 1. Any other value is decremented, and
            // that call sends nothing.
            if (isGoingToBePlayOrStopNum == 1) {
                ArrayList<DvrInfo> usedDevInfoList = getUsedorPlayedDevInfo();
                for (DvrInfo dvrInfo : usedDevInfoList) {
                    int DvrId = dvrInfo.getDvrID();
                    // A negative id marks a slot with no device behind it, so no request is sent
                    // for it.
                    if (DvrId < 0) {
                        continue;
                    }

                    activeReq = 0;
                    ArrayList<Integer> channelList = dvrInfo.getChannelList();
                    for (int channel : channelList) {
                        activeReq |= 1 << channel;
                    }
                    mScDevice.sendVideoActiveReq(DvrId, activeReq);
                }
            } else {
                isGoingToBePlayOrStopNum--;
            }

        } else {
            PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
            if (playVideoData.isUsed()) {
                int DvrId = playVideoData.getDvrId();
                if (DvrId < 0) {
                    return;
                }
                activeReq = 0;
                int channel = playVideoData.getChannel();
                activeReq |= 1 << channel;
                mScDevice.sendVideoActiveReq(DvrId, activeReq);
            }
        }
    }

    private ArrayList<DvrInfo> getUsedorPlayedDevInfo() {
        ArrayList<DvrInfo> usedDevInfoList = new ArrayList<DvrInfo>();
        // Only the windows on the current page are scanned, starting at mCurrPageIndex.
        for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
            int index = i + mCurrPageIndex;
            PlayVideoData playVideoData = mPlayVideoDataList.get(index);
            // By Java precedence, this reads isUsed() || (isPlayed() && !isStop()). A used slot is
            // included even when it is stopped.
            if (playVideoData.isUsed() || playVideoData.isPlayed()
                    && !playVideoData.isStop()) {
                // Slots are grouped by device name, so two slots on one device add their channels
                // to a single DvrInfo.
                int res = checkDevListIsHaveThisDev(playVideoData, usedDevInfoList);
                if (res < 0) {
                    DvrInfo dvrInfo = new DvrInfo();
                    dvrInfo.setDvrName(playVideoData.getDeviceName());
                    dvrInfo.setDvrID(playVideoData.getDvrId());
                    dvrInfo.channelList.add(playVideoData.getChannel());
                    usedDevInfoList.add(dvrInfo);
                } else {
                    DvrInfo dvrInfo = usedDevInfoList.get(res);
                    dvrInfo.channelList.add(playVideoData.getChannel());
                }
            }
        }
        return usedDevInfoList;
    }

    /**
     * Returns the index of the first entry with the same device name, or -1 when there is none. An
     * empty list always gives -1.
     */
    private int checkDevListIsHaveThisDev(PlayVideoData playVideoData,
                                          ArrayList<DvrInfo> usedDevInfoList) {
        for (int i = 0; i < usedDevInfoList.size(); i++) {
            if (playVideoData.getDeviceName()
                    .equals(usedDevInfoList.get(i).getDvrName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Missing keys fall back to false for "push" and 0 for "count".
     */
    public void setPlayVideoBundle(Bundle playVideoBundle) {
        this.playVideoBundle = playVideoBundle;
        isPush = playVideoBundle.getBoolean("push", false);
        mChannelCount = playVideoBundle.getInt("count", 0);
    }

    /**
     * Flag 0 shows the idle talk icon; any other value shows the talking icon.
     */
    private void setDualTalkBtnImage(int flag) {
        if (flag == 0) {
            mLiveDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talker);
        } else {
            mLiveDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talk_on);
        }
    }

    private void showDualTalkBtnInWindow() {
        for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
            int pos = i + mCurrPageIndex;
            showDualTalkBtnInWindow(pos);
        }
    }

    /**
     * The talk button is shown only when the slot is in use and a dual talk is running. Otherwise
     * it is hidden with GONE, so it takes no layout space.
     */
    private void showDualTalkBtnInWindow(int pos) {
        VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
                .getItem(pos);
        DualTalkButtonFloatText mDualTalkBtn = videoViewLayout.getmDualTalkBtn();
        PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
        if (playVideoData.isUsed() && mDualTalkManager.isDuakTalking()) {
            mDualTalkBtn.setVisibility(View.VISIBLE);
        } else {
            mDualTalkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the screen on or lets it turn off again.
     *
     * @param isKeepScreenOn
     * 是否保持屏幕常亮
     */

    private void keepScreenOn(boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Counts played slots across the whole list, not just the current page.
     */
    private void setChannelPlayCount() {
        int count = 0;
        for (int i = 0; i < mPlayVideoDataList.size(); i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            if (playVideoData.isPlayed()) {
                count++;
            }
        }
        mLiveViewPager.setmScreenCount(count);
    }

    public int getRefreshBtnPos(int tag) {
        int currTag;
        for (int i = 0; i < 32; i++) {
            VideoViewerLayout item = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
            currTag = 0;
            if (currTag == tag) {
                return i;
            }
        }
        return -1;
    }

    private void refreshRelayModeVideo(int viewNum) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(viewNum);
        int pos = viewNum;
        if (pos >= 0) {
            playVideo(playVideoData.getDeviceName(),
                    playVideoData.getChannel(), pos);
        }
    }

    /**
     * Both the stream type and the old stream type are set to the device default, so no pending
     * stream change is left behind.
     */
    private void changePlayStreamInVideo(int type) {
        int size = mPlayVideoDataList.size();
        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDevName(playVideoData
                    .getDeviceName());
            int defaultSupportStream = getDefaultSupportStream(eDevice, i);
            playVideoData.setStreamType(defaultSupportStream);
            playVideoData.setOldStreamType(defaultSupportStream);
        }
    }

    /**
     * Compares only against the window at mCurrPosition.
     */
    private boolean isChangeStreamType(int streamType) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
        if (playVideoData.getStreamType() != streamType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts the playing positions, then packs them into windows 0..size-1. For example, [5, 2, 7]
     * sorts to [2, 5, 7]; 2 swaps into 0, 5 into 1 and 7 into 2. After this, mPlayingPos holds
     * 0..size-1 in order.
     */
    private void reSortAllWindow() {
        Collections.sort(mPlayingPos);
        int size = mPlayingPos.size();
        for (int i = 0; i < size; i++) {
            if (i != mPlayingPos.get(i)) {
                mLiveViewPager.swapVideoViewer(mPlayingPos.get(i), i);
                mPlayingPos.set(i, i);
            }
        }
    }

    /**
     * Returns true when the channel's status reports a video-loss state of 1, and posts message
     * 186 for that window. It returns false when the status list is empty or the channel is out of
     * range.
     */
    private boolean checkIsVideoLoss(EyeHomeDevice eyeHomeDevice, int pos, int channel) {
        boolean isVideoLoss = false;
        ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
        if (chnStatusList.size() != 0
                && (channel >= 0 && channel < chnStatusList.size())) {
            RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(channel);
            DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
            if (devChnInfoData.getvLossState() == 1) {
                VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
                        .getItem(pos);
                if (mLiveHandler != null) {
                    Message message = mLiveHandler.obtainMessage();
                    message.what = 186;
                    Bundle data = new Bundle();
                    data.putInt("position", pos);
                    message.setData(data);
                    message.obj = videoViewerLayout.getVideoViewer();
                    message.arg1 = eyeHomeDevice.getDvrId();
                    message.arg2 = channel;
                    mLiveHandler.sendMessage(message);
                }
                // The result is true even when no handler is left to take the message, as after
                // onDestroy.
                isVideoLoss = true;
            }
        }
        return isVideoLoss;
    }

    /*
     * check channel is online or not
     */
    private boolean checkIsChannelOffline(EyeHomeDevice eyeHomeDevice, int pos, int channel) {
        boolean isOfflineChannel = false;
        ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
        if (chnStatusList.size() != 0
                && (channel >= 0 && channel < chnStatusList.size())) {
            RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(channel);
            DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
            if (devChnInfoData.getCurChnState() != 2) {
                VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
                        .getItem(pos);
                if (mLiveHandler != null) {
                    Message message = mLiveHandler.obtainMessage();
                    message.what = 187;
                    Bundle data = new Bundle();
                    data.putInt("position", pos);
                    message.setData(data);
                    message.obj = videoViewerLayout.getVideoViewer();
                    message.arg1 = eyeHomeDevice.getDvrId();
                    message.arg2 = channel;
                    mLiveHandler.sendMessage(message);
                }
                isOfflineChannel = true;
            }
        }
        return isOfflineChannel;
    }

    /**
     * Maps each held PTZ button to its command. isClose becomes flag 1, otherwise flag 0, and the
     * flag is passed to the controller unchanged.
     */
    class PTZCloudListener implements RepeatingImageButton.RepeatListener {

        @Override
        public void onRepeat(ImageView view, boolean isClose) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
            // In landscape, the release also starts the delayed hiding of the control icons.
            if (isClose) {
                if (isOrientationLand()) {
                    mLayoutEffectManager.delayTimeAndHideIcon(view);
                }
            }
            if (playVideoData.isUsed()) {
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData
                        .getDvrId());
                int dvrId = dev.getDvrId();
                int channel = playVideoData.getChannel();
                if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3)) {
                    toastChannelAuthorized();
                } else {
                    int flag = 0;
                    if (isClose) {
                        flag = 1;
                    }
                    // The direction buttons go through the dir_* methods, which check the channel
                    // right again. Zoom, focus and iris call the controller directly.
                    if (view.getId() == R.id.cloud_arrow_up_btn) {
                        dir_up(flag);
                    } else if (view.getId() == R.id.cloud_arrow_down_btn) {
                        dir_down(flag);
                    } else if (view.getId() == R.id.cloud_arrow_left_btn) {
                        dir_left(flag);
                    } else if (view.getId() == R.id.cloud_arrow_right_btn) {
                        dir_right(flag);
                    } else if (view.getId() == R.id.cloudscalefocus_near_btn) {
                        ptzController.cameraZoomin(dvrId, channel, ptzSpeed, flag);
                    } else if (view.getId() == R.id.cloudscalefocus_far_btn) {
                        ptzController.cameraZoomout(dvrId, channel, ptzSpeed, flag);
                    } else if (view.getId() == R.id.cloudfocus_near_btn) {
                        ptzController.cameraFocusNear(dvrId, channel, ptzSpeed, flag);
                    } else if (view.getId() == R.id.cloudfocus_far_btn) {
                        ptzController.cameraFocusFar(dvrId, channel, ptzSpeed, flag);
                    } else if (view.getId() == R.id.cloudaperture_on_btn) {
                        ptzController.cameraIrisClose(dvrId, channel, ptzSpeed, flag);
                    } else if (view.getId() == R.id.cloudaperture_off_btn) {
                        ptzController.cameraIrisOpen(dvrId, channel, ptzSpeed, flag);
                    }
                }
            }
        }
    }

}
