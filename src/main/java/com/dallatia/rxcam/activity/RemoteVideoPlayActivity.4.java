package com.dallatia.rxcam.activity;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;

public class RemoteVideoPlayActivity extends AppBaseFragment {

    int mViewPageWidthLand, mViewPageHeightLand, mLand;
    private float mRawX;
    // data source of live
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private int[] playSpeeds ;
    private DevicesManager mDevManager;
    private boolean isOpenAudio = false;
    private boolean isSetTimeBarWidth;
    private boolean isSync = false;
    private FrameLayout mLiveViewPagerLayout;
    private VideoViewerLayoutGroup mLiveViewPager;
    private FrameLayout progressbarInnerFrameLayout;

    private int mCurrPosition;
    private LinearLayout mPlaybackMenuTopLandLayout, mStreamtypetoolLayout, mPlaybackPlaytypeLayout, mTimeBarLayout,
            mPlaybackToolBarLayout, mPlaybackScreenLayout;
    private RelativeLayout mPlaybackMenuLandLayout;
    private ShowTimeProgressBar mShowTimeProgressBar;
    private Button mOriginBtn, mStretchBtn, mSixteenNineBtn, mFourThreeBtn;
    private TextView playbackSpeedText;
    private ButtonBGTextFlat mClearBtn, mBalanceBtn;
    View.OnClickListener onClickListener;

    private SCDevice mScDevice;
    /**
     * Tracks which tool panel is open: -1 for none, 0 from doSnapShot, 2 from showPlayTypeBtn and
     * 3 from showVideoScaleBtn. Opening one panel replaces the value of the previous one.
     */
    private int isShowBarType;
    private Handler mLiveHandler;
    private View parentView;

    private ButtonIcon mPlayTypeBtn, mRecordBtn, mSnapshotBtn, mVideoScaleBtn, mPauseBtn;

    /**
     * Returns true for type 1, or for type 6 with zero analog channels. Since && binds tighter
     * than ||, the login response is read only for type 6 and must be present for that type.
     */
    private boolean checkIsNVR(EyeHomeDevice eyeHomeDevice) {
        int type = AppUtil.getDeviceType(eyeHomeDevice);
        // a hybrid device counts as NVR only when it has no analog channels
        return type == 1 || type == 6 && eyeHomeDevice.getLoginRsp().getAnalogChNum() == 0;
    }


    private void initLandView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mViewPageWidthLand = dm.widthPixels;
        mViewPageHeightLand = dm.heightPixels;
        // Emptying the old containers detaches mLiveViewPager and progressbarInnerFrameLayout,
        // because addView below throws IllegalStateException for a child that still has a parent.
        if (mLiveViewPagerLayout != null) {
            mLiveViewPagerLayout.removeAllViews();
        }
        if (mTimeBarLayout != null) {
            mTimeBarLayout.removeAllViews();
        }
        isSetTimeBarWidth = false;
        mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.remotevideoplay_view);

        // mLand stays 0 until the view pager layout has been measured once, so the first build
        // waits for a layout pass and later rebuilds apply the stored width at once.
        if (mLand == 0) {
            ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is never removed, so this check turns every layout after the
                    // first into a no-op.
                    if (mLand == 0) {
                        mLand = mLiveViewPagerLayout.getMeasuredWidth();
                        setViewPageLandWidthAndHeight();
                    }
                }
            });

        } else {
            setViewPageLandWidthAndHeight();
        }
        mLiveViewPagerLayout.addView(mLiveViewPager);
        mPlaybackMenuLandLayout = (RelativeLayout) parentView.findViewById(R.id.playback_menu_layout_land);
        mPlaybackMenuTopLandLayout = (LinearLayout) parentView.findViewById(R.id.playback_menu_top_land);
        mTimeBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_progressbar_layout);
        mTimeBarLayout.addView(progressbarInnerFrameLayout);
        mClearBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_clear_btn);
        mClearBtn.setOnClickListener(onClickListener);
        mBalanceBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_balanced_btn);
        mBalanceBtn.setOnClickListener(onClickListener);

        mShowTimeProgressBar.setLandOrPort(true);
        initPlayTool();
        changePlayToolBtnColor();
        setRemotePlayMsgIsVisiable();

    }

    private void setViewPageLandWidthAndHeight() {
        mLiveViewPagerLayout.requestLayout();
    }

    public void setTouchDown(float x) {

        mRawX = x;
    }

    public void setTouchUp(float pointX, float pointY) {

        // A tap is a horizontal move under 10 px from the touch-down x. Larger moves count as
        // drags and leave the landscape menu as it is.
        if (Math.abs(pointX - mRawX) < 10 && isOrientationLand()) {
            if (mPlaybackMenuLandLayout.isShown()) {

                Rect frameProgressbar = new Rect();
                Rect frameBottom = new Rect();
                mPlaybackMenuTopLandLayout.getHitRect(frameProgressbar);
                mPlaybackToolBarLayout.getHitRect(frameBottom);

                // Shift the touch y down by the status bar height to match the hit rects, and
                // clamp at 0 for touches over the status bar. For example, with a 24 px bar, y 10
                // gives 0 and y 124 gives 100.
                int hight = AppUtil.getStatusBarHeight(getActivity());
                int h = (int) (pointY - hight);
                if (h < 0) {
                    h = 0;
                }
                // Hide the menu only for taps outside both the top bar and the bottom toolbar, so
                // taps on the controls keep it open.
                if (!frameProgressbar.contains((int) pointX, h) && !frameBottom.contains((int) pointX, h)) {
                    mPlaybackMenuLandLayout.setVisibility(View.GONE);
                }
            } else {

                mPlaybackMenuLandLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * When a drag stops, audio is only reapplied and isOpenAudio is kept; otherwise the call
     * toggles it. Mute is sent only while the speed index is 4, with 0 when audio opens and 1 when
     * it closes. The message id then depends on checkIsNVR.
     */
    public void setSound(boolean isDragStop) {
        PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        if (isDragStop) {
            if (isOpenAudio) {

                if (playVideoData.getPlaySpeedIndex() == 4)
                    mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            }
        } else {
            if (!isOpenAudio) {
                isOpenAudio = true;
                if (playVideoData.getPlaySpeedIndex() == 4) {
                    mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);

                }
            } else {
                isOpenAudio = false;
                if (playVideoData.getPlaySpeedIndex() == 4) {
                    mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);

                }
            }
        }

        if (mLiveHandler != null) {
            EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            if (checkIsNVR(device)) {
                mLiveHandler.sendEmptyMessage(170);
            } else {
                mLiveHandler.sendEmptyMessage(130);
            }

        }
    }


    /**
     * Toggles the scale panel (state 3). In portrait it also swaps the time bar with the screen
     * layout, and opening it resets the other panel icons.
     */
    private void showVideoScaleBtn() {
        if (isShowBarType == 3) {
            if (isOrientationPort()) {
                mTimeBarLayout.setVisibility(View.VISIBLE);
                mPlaybackScreenLayout.setVisibility(View.GONE);
            }
            mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
            isShowBarType = -1;
        } else {

            if (isOrientationPort()) {
                mTimeBarLayout.setVisibility(View.GONE);
                mPlaybackScreenLayout.setVisibility(View.VISIBLE);
                mPlaybackPlaytypeLayout.setVisibility(View.GONE);
            }
            mStretchBtn.setVisibility(View.VISIBLE);
            mOriginBtn.setVisibility(View.VISIBLE);
            mFourThreeBtn.setVisibility(View.VISIBLE);
            mSixteenNineBtn.setVisibility(View.VISIBLE);
            mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
            mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
            mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
            mPlayTypeBtn.getIcon().setImageResource(R.drawable.live_video_turn);

            isShowBarType = 3;
        }


    }

    /**
     * Toggles the stream type panel (state 2). An empty or unused slot does nothing, and a device
     * without substream gets a 5000 ms toast instead.
     */
    private void showPlayTypeBtn(int position) {
        PlayVideoData playVideoData =getPlayVideoData(position);

        if (playVideoData == null || !playVideoData.isUsed()) {

        } else {
            EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

            if (!checkHasSubStreamType(device)) {
                CustomToast.makeText(getActivity(), getString(R.string.not_support_substream), 5000, 0).show();
            } else {
                if (isShowBarType == 2) {
                    if (isOrientationPort()) {
                        mTimeBarLayout.setVisibility(View.VISIBLE);
                        mPlaybackPlaytypeLayout.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        mStreamtypetoolLayout.setVisibility(View.GONE);
                    }
                    mPlayTypeBtn.getIcon().setImageResource(R.drawable.live_video_turn);

                    isShowBarType = -1;
                } else {

                    if (isOrientationPort()) {
                        mTimeBarLayout.setVisibility(View.GONE);
                        mPlaybackScreenLayout.setVisibility(View.GONE);
                        mPlaybackPlaytypeLayout.setVisibility(View.VISIBLE);
                    }
                    if (isOrientationLand()) {
                        mStreamtypetoolLayout.setVisibility(View.VISIBLE);
                    }
                    // The clear stream button is offered only when a single view is shown.
                    if (mLiveViewPager.getmShowViews() == 1) {
                        mClearBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearBtn.setVisibility(View.GONE);
                    }
                    mBalanceBtn.setVisibility(View.VISIBLE);
                    setBtnTextColorByStreamType(playVideoData.getStreamType());
                    mPlayTypeBtn.getIcon().setImageResource(R.drawable.live_video_turn_pre);
                    mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
                    mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
                    mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
                    isShowBarType = 2;
                }

            }
        }
    }

    /**
     * The play icon is shown whenever playback is not running, whether it is paused or stepping
     * single frames.
     */
    private void setCurrPauseIcon() {
        PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        if (playVideoData.isPause() || playVideoData.isSingleFrame()) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
        } else {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
        }
    }


    /**
     * The UI is updated only when the stop succeeds. After a stop-all, all four slots are
     * refreshed, and the current slot is always refreshed again.
     */
    private void clickStopPlayVideo(boolean isStopAll, int position) {

        if (stopPlayVideo(isStopAll, position)) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            if (isStopAll) {
                for (int i = 0; i < 4; i++) {
                    setRemotePlayMsg(i);
                }
            } else {
                setRemotePlayMsg(position);
            }
            setRemotePlayMsg(mCurrPosition);
            isShowBarType = -1;

            showOperationBtnInWindow();
        }

    }

    /**
     * A flag of -1 leaves the icon, speed text and speed-play flag unchanged.
     */
    private void clickPausePlayVideo(boolean isPlayAll, int position) {
        int flag = pausePlayVideo(isPlayAll);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int mDevPlayBackCap = 0;
        if (device != null && device.getLoginRsp() != null) {
            mDevPlayBackCap = device.getLoginRsp().getDevPlayBackCap();

        }
        if (flag == 1) {// pause
            mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
            String strSpeed = getString(R.string.msg_pause);
            playbackSpeedText.setText(strSpeed);
            playVideoData.setSpeedPlay(false);
            setRemotePlayMsg(position);
        } else if (flag == 0) {// play
            mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            playVideoData.setSpeedPlay(true);
            setRemotePlayMsg(position);
        }
    }

    /**
     * In sync mode one sync command drives all views, and the per-view loop only updates their
     * state, because with isSync set the per-view call skips the per-channel pause commands.
     */
    public int pausePlayVideo(boolean isPlayAll) {
        int flag = -1;
        if (isSync) {// synchronized playback
            flag = 0;
            // If any view is paused, all views resume (flag 0); if none is paused, all views pause
            // (flag 1).
            if (!checkAllVideoViewIsPause()) {// nothing paused yet, so pause
                flag = 1;
            }
            boolean isUse = checkAllVideoViewIsUsed();
            if (isUse) {
                // The speed is reset to playSpeeds[4] before pausing or resuming, matching the
                // speed index 4 that the per-view call stores.
                mScDevice.playFFSync(playSpeeds[4]);
                if (flag == 0) {
                    mScDevice.playResumeSync();
                } else {
                    mScDevice.playPauseSync();
                    flag = 1;
                }
            } else {
                // When no view is in use, no sync command is sent and 0 is reported.
                flag = 0;
            }
            // update the state of every view
            for (int i = 0; i < 4; i++) {
                pausePlayVideo(i);
            }
        } else {
            if (isPlayAll) {
                flag = 0;
                if (!checkAllVideoViewIsPause()) {// nothing paused yet, so pause
                    flag = 1;
                }
                for (int i = 0; i < 4; i++) {
                    pausePlayVideo(i);
                }
            } else {
                // A single-view toggle passes the per-view result through, including -1.
                flag = pausePlayVideo(mCurrPosition);
            }
        }
        return flag;
    }

    /**
     * Returns -1 when there is no video to toggle, 1 when it was paused, otherwise 0
     */
    public int pausePlayVideo(int currPosition) {
        PlayVideoData playVideoData = getPlayVideoData(currPosition);
        int flag = 0;
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (device != null && device.getLoginRsp() != null) {
            mDevPlayBackCap = device.getLoginRsp().getDevPlayBackCap();

        }
        // Views that have not played yet or are still loading are left untouched and report -1.
        if (playVideoData == null || !playVideoData.isPlayed() || playVideoData.isLoading()) {

            flag = -1;
        } else {

            playVideoData.setNotOnlyShowTime(true);
            if (playVideoData.isUsed()) {
                // Resume sets the speed, clears the pause and single-frame flags, then resumes.
                // Audio is reapplied from isOpenAudio only for the current view and for device
                // types other than 1.
                if (playVideoData.isPause()) {// paused: resume playback
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4],
                            mDevPlayBackCap);
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(false);
                    playVideoData.setSingleFrame(false);
                    mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
                    if (currPosition == mCurrPosition) {
                        getPlayVideoData(currPosition);
                        int type = AppUtil.getDeviceType(device);
                        if(type!=1) {
                            if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
                                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);

                            } else {
                                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);

                            }
                        }
                    }
                    flag = 0;
                } else {// playing: pause

                    if (!isSync) {
                        mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4],
                                mDevPlayBackCap);
                    }

                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(true);
                    playVideoData.setSingleFrame(false);
                    if (!isSync) {
                        mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
                    }
                    flag = 1;
                }

            } else {
                // A played view that is no longer in use is restarted through onViewStopDrag with
                // speed index 4 and reports 0.
                if (!isSync) {
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4],
                            mDevPlayBackCap);
                }

                playVideoData.setPlaySpeedIndex(4);
                playVideoData.setPause(false);
                onViewStopDrag(playVideoData, mCurrPosition, 1, true);
            }

        }
        return flag;

    }

    /**
     * Returns true if any view is paused
     */
    private boolean checkAllVideoViewIsPause() {
        // Returns at the first paused view; an empty list gives false.
        int size = mPlayVideoDataList.size();

        if (size > 0) {

            for (int i = 0; i < size; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPause()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns true if any view is in use
     */
    private boolean checkAllVideoViewIsUsed() {
        // Returns at the first used view; an empty list gives false.
        int size = mPlayVideoDataList.size();

        if (size > 0) {

            for (int i = 0; i < size; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isUsed()) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * Toggles the snapshot state between 0 and -1, resetting the other panel icons when opening.
     * showOperationBtnInWindow runs on both paths.
     */
    private void doSnapShot() {
        if (isShowBarType == 0) {

            isShowBarType = -1;
            mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
        } else {

            isShowBarType = 0;

            mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
            mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);


            mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);

        }
        showOperationBtnInWindow();
    }

}
