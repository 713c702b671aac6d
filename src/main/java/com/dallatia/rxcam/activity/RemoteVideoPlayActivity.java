/*
 * Runs a four-window remote playback screen in which each slot's state lives in one PlayVideoData
 * and mCurrPosition marks the selected slot. Button clicks, time-bar drags and device callbacks
 * all reach the code as messages on ProcessHandler, which routes them to methods on the UI thread.
 * A start runs from onActivityResult to onViewStopDrag, then playVoide and startPlayVideo, which
 * checks rights, waits for login and posts 214. Message 214 runs searchDay, and its result comes
 * back as 208 to searchDayDetail, which merges the recording segments and calls playStart. In sync
 * mode countPlay and countSyncPlay let playSync start the shared session only once every expected
 * slot has started or failed. initPortView or initLandView rebuilds the layout for each
 * orientation, reusing the pager and time-bar views that initPageView created once.
 */
package com.dallatia.rxcam.activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the views, playback state flags, counters and timers for the remote video playback screen.
 *
 * Fragment for remote playback in a grid of video windows, with a time bar, speed steps, sound and
 * per-window picture scale.
 *
 * UI of remote video play by device
 *
 * Remote playback screen. Each slot's state lives in a PlayVideoData, and device calls go through
 * mScDevice. When isSync is set, countSyncPlay is decremented once on every path where a channel
 * fails to start, and playSync is then called.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

    private static final int MAX_COUNT = 4;
    private static final String TAG = RemoteVideoPlayActivity.class.getSimpleName();

    private ViewGroup container;
    private LayoutInflater inflater;
    private View parentView;
    private Dialog mWarningDialog;
    private ResideMenu resideMenu;
    private LayoutEffectManager mLayoutEffectManager;
    private TextView showChannelInfoText;

    private List<MultiViewLayout> mPageViews;

    private TextView playbackSpeedText;
    /**
     * Periodic task created in onResume that posts message 225 after one second and then every two
     * seconds, so the handler can keep the screen on while any slot is not stopped; onStop cancels
     * it.
     */
    private TimerTask mSCreenOnTask;
    /**
     * Set by onStop when it paused or stopped the slots for going to the background. It is cleared
     * in onActivityCreated and onDestroy, and by a SCREEN_ON broadcast in progressReceive;
     * onResume only replays a pending push bundle while it is false.
     */
    private boolean isOnPauseBackground = false;
    /**
     * 回放视频时音频是否打开
     */
    private boolean isOpenAudio = false;

    private ButtonIcon mListBtn;

    /**
     * Bundle handed in through setPlayVideoBundle. onResume passes it to initReusltData when a
     * push is pending, and initReusltData nulls the field once it has read it.
     */
    private Bundle playVideoBundle;
    /**
     * Stream type picked on the selection screen and read from the "streamtype" extra, -1 when
     * absent. A value of 0 makes onViewStopDrag collapse the grid to one main-stream view at slot
     * 0; any other value keeps the four-view grid.
     */
    private int streamType_Radio;
    private LayoutInflater mInflater;

    private boolean isFullScreen = false;
    /**
     * Number of sync-mode starts issued since the last reset. startPlayVideo increments it, and
     * playSync compares it with countSyncPlay and zeroes it once the shared session starts.
     */
    private int countPlay = 0;
    /**
     * Number of slots expected to start in sync mode. Every path where a slot fails to start
     * decrements it, so the two counters can still meet, e.g. 3 expected with one failure gives 2,
     * and the second successful start triggers startPlaySync.
     */
    private int countSyncPlay = 0;
    /**
     * Raw x from setTouchDown. setTouchUp compares the release point against it and treats a move
     * of under 10 pixels as a tap.
     */
    private float mRawX;
    /**
     * Millisecond time stored by setPushPlayTime. When it is positive searchDayDetail starts a
     * pushed slot at its hour, minute and second; otherwise the pushed slot starts at midnight.
     */
    private long pushPlayTime = 0L;
    /**
     * Keeps the no-playback-right toast (message 106) to one per selection batch; onActivityResult
     * resets it before each batch.
     */
    private boolean isPopToast;
    /**
     * 回放视频时播放状态 true:暂停或停止 false:继续或正常播放
     */
    private boolean isPlaybackToStop = true;
    /**
     * Static flag set once the fragment's views are built and cleared in onDestroy. startRender
     * drops every frame notification while it is false.
     */
    public static boolean isOnLine = false;
    /**
     * 是否进行播放同步
     */
    private boolean isSync = false;
    /**
     * 是否成功连上设备
     */
    private boolean isRegister;
    /**
     * Shared updater that onResume and onActivityResult register mPlaybackVideoViewerManager on;
     * onStop unregisters it, and isRegister keeps registration to once.
     */
    private DataUpdater mDataUpdater;
    private int mCurrPageIndex;// current page index. start from 0 to mPages
    /**
     * Keeps the channel-right toast (message 107) to one per batch. It is set whenever a channel
     * is refused and reset in onActivityResult.
     */
    private boolean isHaveOneChannelNoRight;
    private RelativeLayout mPlaybackMenuLandLayout;
    private LinearLayout mPlaybackMenuTopLandLayout;
    private TimeBarUtil mTimeBarUtil;
    private DBhelper mDBhelper;

    private TimerTaskManager mTimerTaskManager;


	// 定义惯性滑动距离
	private final int FLING_MIN_DISTANCE = 10;
	/**
	 * Which tool panel is open: 0 snapshot, 1 record, 2 stream type, 3 video scale, -1 none.
	 * Per-window operation buttons appear only for 0 and 1, and message 153 picks snapshot or
	 * record from this value.
	 */
	private int openToolPanel = -1;

	/**
	 * Measured size of the time-bar frame. initTimbar's layout listener captures it once per
	 * layout build, and every buildTimeBar call reuses it.
	 */
	private int mNormalScreenWidth = 0;
	private int mNormalScreenHeight = 0;

	/**
	 * Set while the capture-all thread in saveSnapshot runs, so a second capture-all request made
	 * before it finishes is skipped.
	 */
	private boolean isOnSnapShotAll = false;


	// 设备控制
	private SCDevice mScDevice = null;
	/**
	 * True while a pushed playback is pending; setPushPlayTime and setPlayVideoBundle set it.
	 * startPlayVideo hands it to slot 0 and clears it, and onResume's else branch also clears it.
	 */
	private boolean isPush = false;

	/**
	 * Reset to false on each layout rebuild, so initTimbar's global-layout listener measures the
	 * time bar once more and rebuilds it.
	 */
	private boolean isSetTimeBarWidth = false;

	/**
	 * Switched to UTC in initTimbar. refreshSelectVideoTimeBar reads the device time through it
	 * and copies the fields into a local calendar, so the time shows as wall-clock fields.
	 */
	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();

	/**
	 * ProcessHandler created in onActivityCreated and nulled in onDestroy. Worker threads check it
	 * for null before they post, so late results after destruction are dropped.
	 */
	private Handler mLiveHandler = null;
	/**
	 * Timer for the ten-minute relay tasks scheduled by startRelayTimerTask; onDestroy cancels it.
	 */
	private Timer relayStopTimer = new Timer();
    /**
     * 在实时回放时，因网络原因或者其他问题停止线程
     */
	private boolean isStopThread = true;

    // data source of live
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();


	/**
	 * Page the pager was last on; LivePageChangeListener compares new pages against it, and the
	 * grid resets put it back to 0.
	 */
	private int oldPage = 0;
	/**
	 * Grid size used by the last layout. selectedModeAndRefreshViews replays slots only when the
	 * new size differs from it.
	 */
	private int oldShowViews = 4;
	/* 九宫格显示的个数 */
	private int showViews = 4;
	/** page count in live video play window */
	private int mPages = 1;

	// Live Video Params
	private int mTotalViews = 4;
	// 过去的播放窗口
	private int mOldCurrPosition = 0;

	// current Device position
	private int mCurrPosition = 0;

	// 当前选中的通道数
	private int mSelVideosNum = -1;
	// 是否是进度条播放成功返回
	private boolean isFromProgressPlaySuccessful;
	// 超时定时器
	// 屏幕唤醒中止
	private final Timer mSCreenOnTimer = new Timer();

	/**
	 * One entry per device listing the channels it could not decode. refreshDialog folds the list
	 * into a single warning text, and dismissDialog empties it.
	 */
	private ArrayList<DisableDecodeData> disableDecodeChannelList = new ArrayList<DisableDecodeData>();

	// 相同回放的时间
	private Map<Integer, Long> playDate = new HashMap<Integer, Long>();




    /* 底部控制按钮集合 */
    private List<ButtonIcon> toolLayoutsList = new ArrayList<ButtonIcon>();
    /**
     * Play/pause button, shared by both orientations. Its icon is play_play while the selected
     * slot is paused, stopped or single-stepping, and play_pause while it plays.
     */
    private ButtonIcon mPauseBtn;




	/* 播放区域点击 */
    /**
     * 打开回放通道选择界面
     */
    View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
    		// Opening the selection screen must not pause the slots in onStop, so isPlaybackToStop
    		// is cleared here; the next onResume sets it back.
    		isPlaybackToStop = false;
    		int requestCode = 2;
            Intent intent = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", requestCode);
            // The encoded list of active slots lets the selection screen see which channels are
            // already playing.
            String dataList = getAllStopInfo();
            bundle.putString("dataList", dataList);

            intent.putExtras(bundle);
            // The chosen channels come back through onActivityResult under request code 2.
            startActivityForResult(intent, requestCode);
        }
    };



	/* 扩大播放区域 */
    // 按下时选中对应的播放窗口
    View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN selects the window. The tag on the touched plus button is matched
            // to a slot position, and returning false lets the click listener still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                int viewTag = (Integer) v.getTag();
                int pos = getOperationPos(viewTag);
                onDragMultiViewListener.itemPositionClick(pos);
            }
            return false;
        }
    };


    /* 播放控制栏集合 */
    private ArrayList<View> viewList = new ArrayList<View>();





    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button acts on the selected slot. When getPlayVideoData returns null for an
            // out-of-range position, the click is ignored and the hide delay below is not
            // restarted.
            PlayVideoData pvd = getPlayVideoData(mCurrPosition);

            if (pvd != null) {
                if (v.getId() == R.id.playback_stop_btn) {
                    clickStopPlayVideo(false, mCurrPosition);
                } else if (v.getId() == R.id.playback_pause_btn) {
                    clickPausePlayVideo(false, mCurrPosition);
                } else if (v.getId() == R.id.playback_snapshot_btn) {
                    doSnapShot();
                } else if (v.getId() == R.id.playback_record_btn) {
					doRecordPlaybackVideo();
                } else if (v.getId() == R.id.playback_sound_btn) {
                    setSound(false);
                } else if (v.getId() == R.id.playback_play_slow_btn) {
					// videoPlayFF moves one step down playSpeeds and returns the label, e.g. index
					// 4 (x1) steps to 3 (x1/2). The pause icon and window label are then refreshed
					// to match.
					String strSpeed = videoPlayFF(false);
					playbackSpeedText.setText(strSpeed);
					setCurrPauseIcon();
					setRemotePlayMsg(mCurrPosition);
                } else if (v.getId() == R.id.playback_play_fast_btn) {
					// Same as slow but one step up, e.g. index 4 (x1) steps to 5 (x2); at index 8
					// the index stays and the label stays x16.
					String strSpeed = videoPlayFF(true);
					playbackSpeedText.setText(strSpeed);
					setCurrPauseIcon();
					setRemotePlayMsg(mCurrPosition);
                } else if (v.getId() == R.id.playstep_btn) {

                    // playSingleFrame returns 1 only when at least one slot really stepped; only
                    // then the play icon and the single-frame text are shown.
                    int res = playSingleFrame();
                    if (res == 1) {
						mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
						playbackSpeedText.setText(R.string.msg_sing_fram);
						setRemotePlayMsg(mCurrPosition);
                    }
                } else if (v.getId() == R.id.device_arrow_left_btn) {
                    // The arrows page the portrait tool bar between its two pages built in
                    // initPlayTool.
                    mToolBarViewPager.setCurrentItem(0);

                } else if (v.getId() == R.id.device_arrow_right_btn) {
                    mToolBarViewPager.setCurrentItem(1);
                } else if (v.getId() == R.id.scale_button) {
                    // Switches the time bar to the previous scale type and rebuilds it, then
                    // scrolls so the selected time keeps its place: whole seconds after the start
                    // times the width of one second. E.g. 3600000 ms at 0.5 px per second scrolls
                    // to 1800.
                    mTimeBarUtil.init(mTimeBarUtil.getPreviousType());
                    buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);

                    long selectTimeDiff = mTimeBarUtil.getSelectTime().getTimeInMillis()
                            - mTimeBarUtil.getStartTime().getTimeInMillis();

                    mTimeBarHorizontalScrollView.setRefresh(true);
                    mTimeBarHorizontalScrollView.scrollTo(
                            (int) (selectTimeDiff / 1000 * mTimeBarUtil.getOneSecWidth()), 0);
                } else if (v.getId() == R.id.reduce_button) {
                    // Switches to the next scale type and recentres on the selected time, the same
                    // way as the scale button.
                    mTimeBarUtil.init(mTimeBarUtil.getNextType());
                    buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);
                    long selectTimeDiff = mTimeBarUtil.getSelectTime().getTimeInMillis()
                            - mTimeBarUtil.getStartTime().getTimeInMillis();

                    mTimeBarHorizontalScrollView.setRefresh(true);
                    mTimeBarHorizontalScrollView.scrollTo(
                            (int) (selectTimeDiff / 1000 * mTimeBarUtil.getOneSecWidth()), 0);

                } else if (v.getId() == R.id.playback_videoscale_btn) {
                    // The per-window snapshot and record buttons are hidden before the scale panel
                    // toggles, so the two panels do not show together.
                    hideOperationBtnInWindow();
                    showVideoScaleBtn();
                } else if (v.getId() == R.id.playback_video_stretch) {
                    // The aspect mode is applied to all four windows at once. Stretch sets
                    // renderer type 0, original 1, four-three 2 and sixteen-nine 3, and the
                    // matching button is highlighted.
                    for (int i = 0; i < 4; i++) {

                        ((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer()
                                .getGLView().getRenderer().setType(0);
                    }
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                } else if (v.getId() == R.id.playback_video_origin) {
                    for (int i = 0; i < 4; i++) {

                        ((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer()
                                .getGLView().getRenderer().setType(1);
                    }
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                } else if (v.getId() == R.id.playback_video_four_three) {
                    for (int i = 0; i < 4; i++) {

                        ((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer()
                                .getGLView().getRenderer().setType(2);
                    }
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                } else if (v.getId() == R.id.playback_video_sixteen_nine) {
                    for (int i = 0; i < 4; i++) {

                        ((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer()
                                .getGLView().getRenderer().setType(3);
                    }
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                } else if (v.getId() == R.id.playback_playtype_btn) {
                    // Toggles the stream-type panel for the selected slot; showPlayTypeBtn refuses
                    // empty slots and devices without a sub-stream.
                    showPlayTypeBtn(mCurrPosition);
                }
                // Restarts the auto-hide delay for the clicked control after any action on a valid
                // slot.
                mLayoutEffectManager.delayTimeAndHideIcon(v);
            }
        }
    };

    /**
     * Ascending integer order; refreshDialog uses it to keep each device's channel list sorted.
     */
    Comparator<Integer> comparator = new Comparator<Integer>() {

        public int compare(Integer l, Integer r) {
            return l.compareTo(r);
        }
    };

    /**
     * One day in milliseconds less one second: 86400 * 1000 - 1000 = 86399000.
     */
    private final int totalSeconds = 86400 * 1000 - 1000;

    /**
     * Speed steps indexed by a slot's play-speed index. Index 4 holds 1 (normal), indices 0 to 3
     * hold -16 to -2, and 5 to 8 hold 2 to 16; getSpeedInfo labels the same indices x1/16 up to
     * x16.
     */
    private int[] playSpeeds = new int[]{-16, -8, -4, -2, 1, 2, 4, 8, 16};

    /**
     * Cache of merged recording segments, one VideoOneDayInfo per device, channel and day.
     * getVideoOneDayInfosList fills it, and buildTimeBar reads it through
     * getExistVideoOneDayInfosList.
     */
    private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();


    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

        @Override
        public void itemPositionClick(int position) {
            // The previous slot is kept so its background and audio can be reset after the switch.
            mOldCurrPosition = mCurrPosition;

            mLiveViewPager.getCurrentItem();

            // The page index is re-read from the pager before the new slot is used.
            mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
            mCurrPosition = position;

            // Highlight, header text, per-window label and pause icon all follow the new
            // selection; each reads the updated mCurrPosition.
            setSelectedVideoViewsBGColor();
            setChannelMsg(mCurrPosition);
            setRemotePlayMsg(mCurrPosition);
            setCurrPauseIcon();

            // Only a real change of slot mutes the old one and rebuilds the time bar. Reselecting
            // the same slot does this only right after a successful start, through
            // isFromProgressPlaySuccessful.
            if (mOldCurrPosition != mCurrPosition) {

                PlayVideoData old = mPlayVideoDataList.get(mOldCurrPosition);
                if (old.isUsed() && old.isPlayed()) {
                    // The slot losing focus gets mute value -1, the same value the stop paths send
                    // for the selected slot.
                    mScDevice.playMute(old.getDvrId(), old.getChannel(), -1);
                }

                PlayVideoData curr = mPlayVideoDataList.get(mCurrPosition);
                setBtnTextColorByStreamType(curr.getStreamType());
                int currSpeed = curr.getPlaySpeedIndex();

                if (curr.isUsed()) {
                    // Becomes 0 when audio is on and -1 when it is off; it is only sent at normal
                    // speed below.
                    int streamNum = !isOpenAudio ? -1 : 0;

                    EyeHomeDevice eyeDevice = mDevManager.getEyeHomeDeviceByDvrID(curr.getDvrId());
                    int devType = AppUtil.getDeviceType(eyeDevice);
                    // Sets the sound button: message 170 disables it and 169 enables it with the
                    // on or off icon. A DEV_TYPE_MDVR device enables it only when it reports
                    // analog channels, and DEV_TYPE_NVR always disables it.
                    if (devType == Intents.DEV_TYPE_MDVR) {
                        boolean isHaveAnalogCh =
                                (eyeDevice.getLoginRsp().getAnalogChNum() != 0) ? true : false;
                        if (!isHaveAnalogCh) {

                            mLiveHandler.sendEmptyMessage(170);
                        } else {
                            mLiveHandler.sendEmptyMessage(169);
                        }
                    } else if (devType == Intents.DEV_TYPE_NVR) {
                        mLiveHandler.sendEmptyMessage(170);
                    } else {
                        mLiveHandler.sendEmptyMessage(169);
                    }
                    // Audio is routed only at index 4, normal speed; at any other speed the slot
                    // keeps its mute state.
                    if (currSpeed == 4) {
                        mScDevice.playMute(curr.getDvrId(), curr.getChannel(), streamNum);
                    }
                } else {
                    mLiveHandler.sendEmptyMessage(170);
                }

                Calendar calendar = Calendar.getInstance();
                boolean isHaveVideo = false;
                // The time bar takes the slot's date when the slot is used or stopped; otherwise
                // it shows today with no recording drawn.
                if (curr.isUsed() || curr.isStop()) {
                    calendar.set(Calendar.YEAR, curr.getYear());
                    // Calendar.MONTH counts from 0 while PlayVideoData keeps 1 to 12, hence the
                    // minus one, e.g. stored 3 becomes MARCH (2).
                    calendar.set(Calendar.MONTH, curr.getMonth() - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, curr.getDay());
                    isHaveVideo = true;
                }

                mTimeBarUtil.setStartDate(calendar);
                buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, isHaveVideo);

            } else {
                // Reached from progressPlaySuccessful, which sets the flag before reselecting the
                // current slot. The time bar is rebuilt for the new recording and the sound button
                // is set up.
                if (isFromProgressPlaySuccessful) {
                    PlayVideoData curr = mPlayVideoDataList.get(mCurrPosition);

                    Calendar calendar = Calendar.getInstance();
                    if (curr.isUsed()) {
                        calendar.set(Calendar.YEAR, curr.getYear());
                        calendar.set(Calendar.MONTH, curr.getMonth() - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, curr.getDay());
                    }

                    mTimeBarUtil.setStartDate(calendar);
                    boolean isHaveVideo = false;
                    if (curr.isUsed()) {
                        isHaveVideo = true;
                    }
                    buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, isHaveVideo);

                    int currSpeed = curr.getPlaySpeedIndex();
                    if (curr.isUsed()) {
                        int streamNum = !isOpenAudio ? -1 : 0;
                        EyeHomeDevice eyeDevice = mDevManager.getEyeHomeDeviceByDvrID(curr.getDvrId());
                        int devType = AppUtil.getDeviceType(eyeDevice);
                        if (devType == Intents.DEV_TYPE_MDVR) {
                            boolean isHaveAnalogCh =
                                    (eyeDevice.getLoginRsp().getAnalogChNum() != 0) ? true : false;
                            if (!isHaveAnalogCh) {

                                mLiveHandler.sendEmptyMessage(170);
                            } else {
                                mLiveHandler.sendEmptyMessage(169);
                            }
                        } else if (devType == Intents.DEV_TYPE_NVR) {
                            mLiveHandler.sendEmptyMessage(170);
                        } else {
                            mLiveHandler.sendEmptyMessage(169);
                        }
                        if (currSpeed == 4) {
                            mScDevice.playMute(curr.getDvrId(), curr.getChannel(), streamNum);
                        }
                    } else {
                        mLiveHandler.sendEmptyMessage(170);
                    }
                    // Cleared so later taps on the same slot do nothing.
                    isFromProgressPlaySuccessful = false;
                }
            }
        }

        @Override
        public void itemsCountChange(int pos) {
            // Keeps the selection on the slot the group reports after its item count changes.
            mCurrPosition = pos;
        }
    };



	private FrameLayout mLiveViewPagerLayout; /* 解码视频布局 */
	private LinearLayout mPlaybackScreenLayout; /* 拉伸，原始等工具栏 */
	private LinearLayout mPlaybackPlaytypeLayout; /* 放大，缩小，平均，清空等工具栏 */
	private DevicesManager mDevManager; /* 设备管理 */
	private VideoViewerLayoutGroup mLiveViewPager; /* 解码播放器 */
	private DragGridViewAdapter mDragGridViewAdapter; /* 9宫格（4宫格） */

	private LinearLayout mTimeBarLayout; /* 时间轴 */
	private FrameLayout progressbarInnerFrameLayout; /* 时间轴 */
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView; /* 时间轴 */
	private CalendarProgressBar mCalendarProgressBar; /* 时间轴 */
	private ShowTimeProgressBar mShowTimeProgressBar; /* 时间轴 */
	private LinearLayout progressLayout; /* 进度布局 */

	/* 控制条 */
	private LinearLayout mPlaybackToolBarLayout;
	private ButtonIcon mStopBtn;
	private ButtonIcon mPlayTypeBtn;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mSoundBtn;
	private ButtonIcon mSlowBtn;
	private ButtonIcon mFastBtn;
	private ButtonIcon mStepBtn;

	/** 设备与通道信息 */
	private TextView showDevInfoText;

	/** 切换设备 通道 **/
	private ButtonIcon mToolArrowLeftBtn;
	private ButtonIcon mToolArrowRightBtn;
	private ButtonIcon mVideoScaleBtn;

	/** 码流类型工具栏 */
	private LinearLayout mStreamtypetoolLayout;

	/** 放大，缩小，平均，清空等按钮 */
	private Button mStretchBtn; /* 拉伸。全屏显示 */
	private Button mOriginBtn; /* 原画显示 */
	private Button mFourThreeBtn; /* 4:3比例显示 */
	private Button mSixteenNineBtn; /* 16:9比例显示 */

	private ButtonBGTextFlat mClearBtn; /* 单屏显示 */
	private ButtonBGTextFlat mBalanceBtn; /* 平均显示 */

	private ViewPager mToolBarViewPager; /* 播放控制栏 */
	private ButtonIcon mScaleBtn; /* 放大按钮 */
	private ButtonIcon mReduceBtn; /* 缩小按钮 */

	/**
	 * 根据子项游标位置得到回放播放选中窗口的位置，找不到时返回-1
	 */
	public int getOperationPos(int tag) {

		// Scans the windows in adapter order and returns the first whose plus-button tag equals
		// the given tag. Message 153 and the touch listener use it to turn a button tag into a
		// slot.
		for (int i = 0; i < 36; i++) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(i);
			int channelnumtag = (Integer) (videoViewLayout.getVideoViewer().getmLivePlusImageBtn()
					.getTag());
			if (channelnumtag == tag)
				return i;
		}
		return -1;
	}

	/**
	 * 初始化竖屏
	 */
	private void initPortView() {

		// A view can have only one parent, so the reused pager and time-bar frame are detached
		// from the old containers before the new layout takes them.
		if (mLiveViewPagerLayout != null)
			mLiveViewPagerLayout.removeAllViews();

		if (mTimeBarLayout != null)
			mTimeBarLayout.removeAllViews();

		mTimeBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_progressbar_layout);
		mTimeBarLayout.addView(progressbarInnerFrameLayout);

		if (mPlaybackScreenLayout != null)
			mPlaybackScreenLayout.removeAllViews();
		mPlaybackScreenLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_screen_tool_layout);

		if (mPlaybackPlaytypeLayout != null)
			mPlaybackPlaytypeLayout.removeAllViews();
		mPlaybackPlaytypeLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_playtype_tool_layout);

		mLiveViewPagerLayout = (FrameLayout) parentView
				.findViewById(R.id.remotevideoplay_view);

		mStretchBtn = (Button) parentView
				.findViewById(R.id.playback_video_stretch);
		mStretchBtn.setOnClickListener(onClickListener);

		mOriginBtn = (Button) parentView
				.findViewById(R.id.playback_video_origin);
		mOriginBtn.setOnClickListener(onClickListener);

		mFourThreeBtn = (Button) parentView
				.findViewById(R.id.playback_video_four_three);
		mFourThreeBtn.setOnClickListener(onClickListener);

		mSixteenNineBtn = (Button) parentView
				.findViewById(R.id.playback_video_sixteen_nine);
		mSixteenNineBtn.setOnClickListener(onClickListener);

		mClearBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_clear_btn);
		mClearBtn.setOnClickListener(onClickListener);

		mBalanceBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_balanced_btn);
		mBalanceBtn.setOnClickListener(onClickListener);

		// The portrait pager size is measured once. The listener acts only while the width is
		// still 0, and later rebuilds use the stored value straight away.
		if (mViewPageWidthPort == 0) {
			ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (mViewPageWidthPort == 0) {
						mViewPageWidthPort = mLiveViewPagerLayout
								.getMeasuredWidth();
						mViewPageHeightPort = mLiveViewPagerLayout
								.getMeasuredHeight();

						setViewPagePortWidthAndHeight();
					}

				}
			});

		} else {
			setViewPagePortWidthAndHeight();
		}

		// The same pager instance is reattached, so the slots keep their decoders across
		// rotations.
		mLiveViewPagerLayout.addView(mLiveViewPager);

		// Tells the time overlay it is in portrait.
		mShowTimeProgressBar.setLandOrPort(false);

		initHeadListener();

		// Forces initTimbar's listener to measure the new time-bar size on the next layout.
		isSetTimeBarWidth = false;

		// initPlayTool must run before changePlayToolBtnColor and setRemotePlayMsgIsVisiable,
		// which use the buttons it looks up.
		initPlayTool();

		changePlayToolBtnColor();

		setRemotePlayMsgIsVisiable();
	}

	private void setViewPagePortWidthAndHeight() {
	}

	/**
	 * Looks up the playback controls for the current orientation and wires them to
	 * onClickListener. In portrait it lays them out over a two-page ViewPager, and it ends by
	 * setting the sound button through setButtonState.
	 */
	private void initPlayTool() {
		mPlaybackToolBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_tool_bar);

		// Cleared on every call so a rotation does not append the buttons a second time.
		toolLayoutsList.clear();

		mPauseBtn = (ButtonIcon) parentView.findViewById(R.id.playback_pause_btn);
		mPauseBtn.setOnClickListener(onClickListener);

		mStopBtn = (ButtonIcon) parentView.findViewById(R.id.playback_stop_btn);
		mStopBtn.setOnClickListener(onClickListener);

		mSnapshotBtn = (ButtonIcon) parentView
				.findViewById(R.id.playback_snapshot_btn);
		mSnapshotBtn.setOnClickListener(onClickListener);

		mRecordBtn = (ButtonIcon) parentView
				.findViewById(R.id.playback_record_btn);
		mRecordBtn.setOnClickListener(onClickListener);

		mSoundBtn = (ButtonIcon) parentView.findViewById(R.id.playback_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);

		mSlowBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_slow_btn);
		mSlowBtn.setOnClickListener(onClickListener);

		mFastBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_fast_btn);
		mFastBtn.setOnClickListener(onClickListener);

		mStepBtn = (ButtonIcon) parentView.findViewById(R.id.playstep_btn);
		mStepBtn.setOnClickListener(onClickListener);

		mPlayTypeBtn = (ButtonIcon) parentView
				.findViewById(R.id.playback_playtype_btn);
		mPlayTypeBtn.setOnClickListener(onClickListener);

		// Portrait has the arrows, info texts and scale button; landscape has a list button
		// instead.
		if (isOrientationPort()) {
			mToolArrowLeftBtn = (ButtonIcon) parentView
					.findViewById(R.id.device_arrow_left_btn);
			mToolArrowLeftBtn.setOnClickListener(onClickListener);

			mToolArrowRightBtn = (ButtonIcon) parentView
					.findViewById(R.id.device_arrow_right_btn);
			mToolArrowRightBtn.setOnClickListener(onClickListener);

			showDevInfoText = (TextView) parentView
					.findViewById(R.id.playback_devinfo_text);

			showChannelInfoText = (TextView) parentView
					.findViewById(R.id.playback_channelinfo_text);

			mVideoScaleBtn = (ButtonIcon) parentView
					.findViewById(R.id.playback_videoscale_btn);
			mVideoScaleBtn.setOnClickListener(onClickListener);
		} else {
			mListBtn = (ButtonIcon) parentView.findViewById(R.id.playback_list_btn);
			mListBtn.setOnClickListener(onClickListener);
		}

		playbackSpeedText = (TextView) parentView
				.findViewById(R.id.playback_Playff_text);

		/* 控制栏放入数组 */
		toolLayoutsList.add(mSlowBtn);
		toolLayoutsList.add(mPauseBtn);
		toolLayoutsList.add(mFastBtn);
		toolLayoutsList.add(mStepBtn);
		toolLayoutsList.add(mStopBtn);
		toolLayoutsList.add(mSnapshotBtn);
		toolLayoutsList.add(mRecordBtn);
		toolLayoutsList.add(mSoundBtn);
		// In portrait the scale button makes nine entries; landscape keeps eight.
		if (isOrientationPort())
			toolLayoutsList.add(mVideoScaleBtn);

		if (isOrientationPort())
			mPlaybackToolBarLayout.removeAllViews();

		/* 重新设置控制栏适配器 */
		int playToolBarSize = toolLayoutsList.size();

		// Portrait wraps the buttons in a new ViewPager each time, since the layout was
		// reinflated.
		if (isOrientationPort()) {
			viewList.clear();

			mToolBarViewPager = new ViewPager(getActivity());

			/* 反射：控制ViewPager切换速度 */
			try {
				// Reflection replaces ViewPager's private scroller with FixedScroller to change
				// the paging speed. If the field is missing or cannot be set, the default scroller
				// stays and the error is ignored.
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(),
						sInterpolator);
				mScroller.set(mToolBarViewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout view1 = new LinearLayout(getActivity());
			view1.setLayoutParams(layoutParams);

			LinearLayout view2 = new LinearLayout(getActivity());
			view2.setLayoutParams(layoutParams);

			viewList.add(view1);
			viewList.add(view2);

			// Slow, pause, fast, step and stop go on page one, followed by the right arrow when a
			// second page exists.
			for (int i = 0; i < 5; i++) {
				ButtonIcon buttonIcon = toolLayoutsList.get(i);
				buttonIcon.setVisibility(View.VISIBLE);
				view1.addView(buttonIcon);
			}

			if (playToolBarSize > 5) {
				mToolArrowRightBtn.setVisibility(View.VISIBLE);
				view1.addView(mToolArrowRightBtn);
			}

			if (playToolBarSize > 5) {
				mToolArrowLeftBtn.setVisibility(View.VISIBLE);
				view2.addView(mToolArrowLeftBtn);

				int i;
				// Page two starts with the left arrow and takes the rest, four buttons with the
				// nine portrait entries.
				for (i = 5; i < playToolBarSize; i++) {
					ButtonIcon buttonIcon = toolLayoutsList.get(i);
					buttonIcon.setVisibility(View.VISIBLE);
					view2.addView(buttonIcon);
				}

				// Pads page two with weight-1 spacers so its buttons match page-one widths: 9 - 5
				// = 4 buttons leaves 5 - 4 = 1 spacer.
				int secondPageButtons = playToolBarSize - 5;

				if (secondPageButtons > 0) {
					for (i = 0; i < 5 - secondPageButtons; i++) {
						LinearLayout vLayout = new LinearLayout(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
						vLayout.setLayoutParams(params);
						view2.addView(vLayout);
					}
				}
			}

			// Fixed two-page adapter over viewList. A page is added on instantiate and removed on
			// destroy, and a page matches its object by identity.
			PagerAdapter pagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return viewList.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(viewList.get(position));
				}

				@Override
				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(viewList.get(position));
					return viewList.get(position);
				}
			};

			mToolBarViewPager.setAdapter(pagerAdapter);
			mPlaybackToolBarLayout.addView(mToolBarViewPager);

			mScaleBtn = (ButtonIcon) parentView
					.findViewById(R.id.scale_button);
			mScaleBtn.setOnClickListener(onClickListener);

			mReduceBtn = (ButtonIcon) parentView
					.findViewById(R.id.reduce_button);
			mReduceBtn.setOnClickListener(onClickListener);

		} else {
			// In landscape the tool bar keeps its inflated children and is just made visible.
			mPlaybackToolBarLayout.setVisibility(View.VISIBLE);
		}

		mPlaybackToolBarLayout.requestLayout();

		mStreamtypetoolLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_streamtype_tool);

		// Gives the time-bar scroll view its background after each layout rebuild.
		mTimeBarHorizontalScrollView
				.setBackgroundResource(R.color.time_bar_bg);

		// The sound button depends on the selected slot's device, so it is set after the buttons
		// are bound.
		setButtonState();
	}

	/**
	 * 设置播放状态下时间轴上方播放按钮状态
	 */
	private void setButtonState() {
		// Reads the selected slot and its device to pick the sound-button state.
		PlayVideoData playVideoData = mPlayVideoDataList
				.get(mCurrPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData
				.getDvrId());
		int deviceType = AppUtil.getDeviceType(dev);
		// The button is disabled for device type 1 or an unused slot. Type 6 is disabled only with
		// no analog channels, like checkIsNVR; every other type is clickable with the icon from
		// isOpenAudio.
		if ( ( deviceType == 1) || !playVideoData.isUsed()) {
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
			mSoundBtn.setClickable(false);
		} else if (deviceType == 6) {
			if (dev.getLoginRsp().getAnalogChNum() == 0) {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
				mSoundBtn.setClickable(false);
			} else {
				if (isOpenAudio) {
					mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
				} else {
					mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
				}
				mSoundBtn.setClickable(true);
			}
		} else {
			if (isOpenAudio) {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
			} else {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
			}
			mSoundBtn.setClickable(true);
		}
	}

	/**
	 * Keeps mCurrPageIndex in step with paging and selects the window for a newly shown page.
	 */
	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the scroll state becomes 1, the page index is re-read.
			if (state == 1) {
				mLiveViewPager.getCurrentItem();
				mCurrPageIndex = mLiveViewPager.getCurrPageIndex();

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Selecting a page other than oldPage selects the window at mCurrPageIndex, so the
			// controls follow the visible page.
			if (oldPage != position) {
				onDragMultiViewListener.itemPositionClick(mCurrPageIndex);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// Inflated without attaching; onConfigurationChanged later reinflates into the same
		// container with attaching on.
		parentView = inflater.inflate(R.layout.remotevideoplay, container, false);

		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Exactly four slots are created, and most loops index 0 to 3 directly on that basis.
		for (int i = 0; i < 4; i++){
			mPlayVideoDataList
					.add(new PlayVideoData());
		}

		// The handler must exist before initDevice and initPageView, which give it to the
		// managers, the adapter and the pager.
		mLiveHandler = new ProcessHandler(this);

		initDevice();

		initPageView();

		if (isOrientationPort())
			initPortView();
		if (isOrientationLand())
			initLandView();

		// initTimbar attaches its listener to the time-bar frame from initPageView, so it runs
		// after the views are built.
		initTimbar();

		isOnLine = true;

		isPlaybackToStop = true;

		isOnPauseBackground = false;
		// Starts every visible window in renderer type 0, the stretch mode.
		for (int i = 0; i < showViews; i++) {
			((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer()
					.getGLView().getRenderer().setType(0);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initPageView() {
		// Builds the views that survive rotation: the pager with its grid adapter and the time-bar
		// stack. The orientation builders only reattach them.
		mPageViews = new ArrayList<MultiViewLayout>();

		// The adapter gets the plus-button listeners and the handler, so window taps and operation
		// buttons come back here.
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(),
				onLivePlusImageBtnTouchListener, onLivePlusImageBtnClickListener,
				mLiveHandler);
		/* 初始化回放控件 */
		mLiveViewPager = new VideoViewerLayoutGroup(getActivity(), mPlayVideoDataList, mLiveHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);

		// Puts the shared viewer group into remote-playback mode rather than live mode, with four
		// screens starting on page 0.
		mLiveViewPager.setRemotePlayType(true);
		mLiveViewPager.setLiveActivity(false);
		mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
		mLiveViewPager.setmScreenCount(4);
		mLiveViewPager.setCurrentItem(0);

		// Time-bar stack: a frame holding a horizontal scroll view with the calendar bar, and
		// ShowTimeProgressBar laid over it.
		progressbarInnerFrameLayout = new FrameLayout(getActivity());
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressbarInnerFrameLayout.setLayoutParams(layoutParam);
		progressbarInnerFrameLayout.setBackground(getResources().getDrawable(
				R.drawable.playback_playbar_bg));

		mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(
				getActivity());
		FrameLayout.LayoutParams horizontalScrollViewParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTimeBarHorizontalScrollView.setLayoutParams(horizontalScrollViewParam);
		LinearLayout mCalendarProgressBarLayout = new LinearLayout(getActivity());
		FrameLayout.LayoutParams mCalendarProgressBarLayoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCalendarProgressBarLayout.setLayoutParams(mCalendarProgressBarLayoutParam);
		mCalendarProgressBar = new CalendarProgressBar(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCalendarProgressBar.setLayoutParams(lp);
		mCalendarProgressBarLayout.addView(mCalendarProgressBar);
		mTimeBarHorizontalScrollView.addView(mCalendarProgressBarLayout);
		mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);

		mShowTimeProgressBar = new ShowTimeProgressBar(getActivity());
		mShowTimeProgressBar.setLayoutParams(horizontalScrollViewParam);
		progressbarInnerFrameLayout.addView(mShowTimeProgressBar);

		// Progress layout inflated from the activity's inflater without a parent.
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress, null);
	}

    // 实时计算播控栏及每个分屏视图的宽高
	int mViewPageWidthPort; /* ViewPager竖屏宽度 */
	int mViewPageHeightPort; /* ViewPager竖屏高度 */



    /**
     * Landscape size from display metrics. mLand holds the first measured width and stays 0 until
     * the landscape listener runs.
     */
    int mViewPageWidthLand, mViewPageHeightLand, mLand;

    /**
     * Picks the sound-button message in setSound: true means the button is disabled (170). It is
     * true for type 1, or for type 6 with zero analog channels, because && binds tighter than ||.
     */
    private boolean checkIsNVR(EyeHomeDevice eyeHomeDevice) {
        int type = AppUtil.getDeviceType(eyeHomeDevice);
        // a hybrid device counts as NVR only when it has no analog channels
        return type == 1 || type == 6 && eyeHomeDevice.getLoginRsp().getAnalogChNum() == 0;
    }


    /**
     * Landscape counterpart of initPortView: detaches and reattaches the shared views, takes its
     * size from display metrics and looks up the overlay menus that setTouchUp toggles.
     */
    private void initLandView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mViewPageWidthLand = dm.widthPixels;
        mViewPageHeightLand = dm.heightPixels;
        if (mLiveViewPagerLayout != null) {
            mLiveViewPagerLayout.removeAllViews();
        }
        if (mTimeBarLayout != null) {
            mTimeBarLayout.removeAllViews();
        }
        isSetTimeBarWidth = false;
        mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.remotevideoplay_view);

        // mLand is set once from the first measured width; later rotations call
        // setViewPageLandWidthAndHeight directly.
        if (mLand == 0) {
            ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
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

        // Tells the time overlay it is in landscape before the tool bar is rebuilt.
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

    /**
     * In landscape a tap, a horizontal move of under 10 pixels, toggles the overlay menu. When it
     * is showing, only a tap outside both the top bar and the tool bar hides it.
     */
    public void setTouchUp(float pointX, float pointY) {

        if (Math.abs(pointX - mRawX) < 10 && isOrientationLand()) {
            if (mPlaybackMenuLandLayout.isShown()) {

                Rect frameProgressbar = new Rect();
                Rect frameBottom = new Rect();
                mPlaybackMenuTopLandLayout.getHitRect(frameProgressbar);
                mPlaybackToolBarLayout.getHitRect(frameBottom);

                // Touch y is shifted up by the status-bar height to match the hit rectangles and
                // clamped at 0.
                int hight = AppUtil.getStatusBarHeight(getActivity());
                int h = (int) (pointY - hight);
                if (h < 0) {
                    h = 0;
                }
                if (!frameProgressbar.contains((int) pointX, h) && !frameBottom.contains((int) pointX, h)) {
                    mPlaybackMenuLandLayout.setVisibility(View.GONE);
                }
            } else {

                mPlaybackMenuLandLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * isDragStop true only reapplies the current audio after a seek; false toggles isOpenAudio.
     * Mute value 0 is sent when audio turns on and 1 when it turns off, each only at normal speed
     * (index 4).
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

        // The button is refreshed last: 170 disables it for checkIsNVR devices, and 130 sets the
        // on or off icon for others.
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
     * Toggles the aspect panel (openToolPanel 3). In portrait the panel takes the time bar's
     * place; opening it resets the snapshot, record and stream-type icons to their plain state.
     */
    private void showVideoScaleBtn() {
        if (openToolPanel == 3) {
            if (isOrientationPort()) {
                mTimeBarLayout.setVisibility(View.VISIBLE);
                mPlaybackScreenLayout.setVisibility(View.GONE);
            }
            mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
            openToolPanel = -1;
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

            openToolPanel = 3;
        }


    }

    /**
     * Toggles the stream-type panel (openToolPanel 2) for the slot. An empty slot does nothing,
     * and a device without a sub-stream gets a toast instead.
     */
    private void showPlayTypeBtn(int position) {
        PlayVideoData playVideoData =getPlayVideoData(position);

        if (playVideoData == null || !playVideoData.isUsed()) {

        } else {
            EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

            if (!checkHasSubStreamType(device)) {
                CustomToast.makeText(getActivity(), getString(R.string.not_support_substream), CustomToast.LENGTH_LONG, 0).show();
            } else {
                if (openToolPanel == 2) {
                    if (isOrientationPort()) {
                        mTimeBarLayout.setVisibility(View.VISIBLE);
                        mPlaybackPlaytypeLayout.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        mStreamtypetoolLayout.setVisibility(View.GONE);
                    }
                    mPlayTypeBtn.getIcon().setImageResource(R.drawable.live_video_turn);

                    openToolPanel = -1;
                } else {

                    if (isOrientationPort()) {
                        mTimeBarLayout.setVisibility(View.GONE);
                        mPlaybackScreenLayout.setVisibility(View.GONE);
                        mPlaybackPlaytypeLayout.setVisibility(View.VISIBLE);
                    }
                    if (isOrientationLand()) {
                        mStreamtypetoolLayout.setVisibility(View.VISIBLE);
                    }
                    // The clear button shows only in single-view mode; the balance button always
                    // shows.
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
                    openToolPanel = 2;
                }

            }
        }
    }

    /**
     * play_play stands for paused or single-stepping, play_pause for playing.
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
     * The controls update only when stopPlayVideo reports something was playing. Stop-all
     * refreshes all four window labels, then the selected one is refreshed and the panels are
     * closed.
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
            openToolPanel = -1;

            showOperationBtnInWindow();
        }

    }

    /**
     * Maps pausePlayVideo's result to the controls: 1 shows paused, 0 shows x1 and marks speed
     * play, -1 leaves the UI unchanged.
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
     * Sync mode picks the direction from all slots: if any slot is paused everything resumes (0),
     * otherwise everything pauses (1). E.g. one paused and one playing gives resume.
     */
    public int pausePlayVideo(boolean isPlayAll) {
        int flag = -1;
        if (isSync) {// synchronized playback
            flag = 0;
            if (!checkAllVideoViewIsPause()) {// nothing paused yet, so pause
                flag = 1;
            }
            boolean isUse = checkAllVideoViewIsUsed();
            // A single sync-level call applies the change; with no slot in use the result is 0 and
            // no device call is made.
            if (isUse) {
                mScDevice.playFFSync(playSpeeds[4]);
                if (flag == 0) {
                    mScDevice.playResumeSync();
                } else {
                    mScDevice.playPauseSync();
                    flag = 1;
                }
            } else {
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
                flag = pausePlayVideo(mCurrPosition);
            }
        }
        return flag;
    }

    /**
     * Returns -1 when there is no video to toggle, 1 when it was paused, otherwise 0
     */
    public int pausePlayVideo(int currPosition) {
        // Toggles one slot between paused and playing, resetting the speed to normal both ways.
        PlayVideoData playVideoData = getPlayVideoData(currPosition);
        int flag = 0;
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (device != null && device.getLoginRsp() != null) {
            mDevPlayBackCap = device.getLoginRsp().getDevPlayBackCap();

        }
        // Slots that were never played or are still loading return -1 and stay untouched.
        if (playVideoData == null || !playVideoData.isPlayed() || playVideoData.isLoading()) {

            flag = -1;
        } else {

            // Marks the slot for real playback, so a later start issues playStart instead of only
            // showing time.
            playVideoData.setNotOnlyShowTime(true);
            if (playVideoData.isUsed()) {
                // Resume path: normal speed is set before playResume, so the slot continues at x1.
                // Audio is reapplied only for the selected slot on a device other than type 1.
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

                    // Pause path: per-channel speed and pause calls are skipped in sync mode
                    // because the caller used the sync-level calls.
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
                // Played but no longer used, e.g. stopped with its data kept: onViewStopDrag
                // restarts it with count 1 at the selected slot, and the result stays 0.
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
        // Stops at the first paused slot; an empty list counts as none paused.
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
        // Stops at the first used slot; an empty list counts as none used.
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
     * Toggles the snapshot panel (openToolPanel 0); showOperationBtnInWindow then shows or hides a
     * snapshot button on each used window.
     */
    private void doSnapShot() {
        if (openToolPanel == 0) {

            openToolPanel = -1;
            mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
        } else {

            openToolPanel = 0;

            mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
            mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);


            mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);

        }
        showOperationBtnInWindow();
    }



	@Override
	public void onStop() {
		
		// Only acts when leaving the screen other than for the selection screen. Stopped slots are
		// fully stopped and playing slots paused, so onResume can resume them.
		if (isPlaybackToStop) {
			isStopThread = true;
			isOnPauseBackground = true;
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isStop()) {
					stopPlayVideo(i);
				} else if (mPlayVideoData.isUsed() && !mPlayVideoData.isPause()) {
					pausePlayVideo(i);
				}
			}

			if (mSCreenOnTask != null) {
				mSCreenOnTask.cancel();
			}
			openToolPanel = -1;
			showOperationBtnInWindow();
			// Unregistering the observer and clearing isRegister lets onResume register again.
			isRegister = false;
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		if (!isRegister) {
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		// A push that arrived while the fragment was not backgrounded is replayed from the stored
		// bundle.
		if (!isOnPauseBackground && isPush) {
			initReusltData(playVideoBundle);
		}

		// Normal return: message 123 after 100 ms restores the 4-view grid, every paused slot is
		// toggled back, and the screen-on poll restarts. Returning from the selection screen only
		// resets the flags here.
		if (isPlaybackToStop && !isPush) {
			if (mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 100);
			}
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPause()) {
					pauseOrPlayVideo(i);
				}
			}
			mSCreenOnTask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 225;
					mLiveHandler.sendMessage(message);
				}
			};
			mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
		} else {
			if (!isPlaybackToStop) {
				isPlaybackToStop = true;
			}
			if (isPush) {
				isPush = false;
			}
		}
	}

	/**
	 * A position from 0 up to showViews snapshots that one slot on a worker thread and saves a
	 * database row; message 501 then toasts success. Any other position captures every used slot
	 * on the page in one session.
	 */
	private void saveSnapshot(final int pos) {
		
		// Snapshots need external storage; unmountable, unmounted or removed storage gives a
		// toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
			showToast(R.string.nostorage);
		} else {
			if (pos >= 0 && pos < showViews) {
				final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
				if (playVideoData.isUsed() && mScDevice != null) {
					final String imagepath = AppUtil.getMediaFileName("IMAGE",
							String.valueOf(playVideoData.getChannel() + 1));
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();
					new Thread() {
						@Override
						public void run() {
							
							int ret = SCDevice
									.snapshot(dvrId,
											channel,
											ApplicationAttr
													.getSnapshotImageDir()
													+ imagepath, 0);
							if (ret > 0) {
								mDBhelper.savePicture(
										playVideoData.getDeviceName(),
										playVideoData.getChannel(), imagepath,
										String.valueOf(Calendar.getInstance()
												.getTimeInMillis()),
										playVideoData.getDvrId());
								if (mLiveHandler != null) {
									mLiveHandler
											.sendEmptyMessage(501);
								}
							}
						}
					}.start();
				}
			} else {
				if (!isOnSnapShotAll) {
					new Thread() {
						@Override
						public void run() {
							
							isOnSnapShotAll = true;
							SCDevice.snapshotCapture();
							// Positions start at mCurrPageIndex, and info is filled without gaps,
							// so gotPicnum counts only the used slots. All images share one
							// timestamp.
							int gotPicnum = 0, startPictureNum = mCurrPageIndex, upCount = 0;
							int snapViews = showViews;
							SnapshotInfo[] info = new SnapshotInfo[snapViews];
							for (int i = 0; i < snapViews; i++) {
								info[i] = new SnapshotInfo();
							}

							String time = String.valueOf(Calendar.getInstance()
									.getTimeInMillis());
							for (int i = startPictureNum; i < (startPictureNum + snapViews); i++) {
								PlayVideoData playVideoData = mPlayVideoDataList
										.get(i);
								if (playVideoData.isUsed() && mScDevice != null) {
									info[gotPicnum].dvrId = playVideoData
											.getDvrId();
									info[gotPicnum].channel = playVideoData
											.getChannel();
									info[gotPicnum].devName = playVideoData
											.getDeviceName();
									info[gotPicnum].imagepath = AppUtil
											.getMediaFileName("IMAGE",
													String.valueOf(i));
									info[gotPicnum].gotPic = true;
									gotPicnum++;
								}
							}
							for (int i = 0; i < snapViews; i++) {
								if (info[i].gotPic) {
									int ret = SCDevice
											.snapshot(info[i].dvrId,
													info[i].channel,
													ApplicationAttr
															.getSnapshotImageDir()
															+ info[i].imagepath,
													1);
									if (ret > 0) {
										mDBhelper.savePicture(info[i].devName,
												info[i].channel,
												info[i].imagepath, time,
												info[i].dvrId);
										upCount++;
									}
								}
							}
							// The capture session is released and the guard cleared whether or not
							// any snapshot succeeded; the toast needs at least one saved picture.
							SCDevice.releaseSnapshotCapture();
							isOnSnapShotAll = false;
							if (upCount > 0 && mLiveHandler != null) {
								mLiveHandler.sendEmptyMessage(501);
							}
						}
					}.start();
					// The calling thread sleeps 500 ms after starting the capture-all thread.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 录制视频，如果用户点击进入录制按钮，进行图标按钮展示 如果用户再次点击录制按钮，进行图标按钮隐藏
	 */
	private void doRecordPlaybackVideo() {
		
		// Toggles the record panel (openToolPanel 1); the per-window buttons then start or stop
		// recording through message 153.
		if (openToolPanel == 1) {
			openToolPanel = -1;
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
		} else {
			openToolPanel = 1;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		}
		showOperationBtnInWindow();
	}

	/**
	 * 显示设备、通道，进行录像搜索
	 */
	private void initReusltData(Bundle bundle) {
		
		// isStopThread is set first so an earlier login-wait thread from a previous call ends its
		// loop.
		isStopThread = true;
		final PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
		if (bundle != null) {
			// With push set, the selected slot takes the device name, channel, date and alarm type
			// from the bundle. A missing or zero play_time leaves today's date.
			isPush = bundle.getBoolean("push");
			if (isPush) {
				playVideoData.setDeviceName(bundle.getString("devicename"));
				playVideoData.setChannel(bundle.getInt("channel"));
				long playTime = bundle.getLong("play_time");
				Calendar calendar = Calendar.getInstance();
				if (playTime > 0) {
					calendar.setTimeInMillis(playTime);
				}
				playVideoData.setYear(calendar.get(Calendar.YEAR));
				// Calendar months count from 0, so one is added to store 1 to 12.
				playVideoData.setMonth(calendar.get(Calendar.MONTH) + 1);
				playVideoData.setDay(calendar.get(Calendar.DATE));
				playVideoData.setAlarmType(bundle.getInt("type"));
			}
			playVideoBundle = null;
		}

		if (showChannelInfoText != null) {
			StringBuffer devInfoText = new StringBuffer();
			StringBuffer ChnInfoText = new StringBuffer();
			if (bundle != null) {
				devInfoText.append(playVideoData.getDeviceName());
				ChnInfoText.append(getString(R.string.channel) + " ");
				final int channelIndex = playVideoData.getChannel();
				// Channels show 1-based and padded to two digits: index 3 shows 04, index 11 shows
				// 12.
				if (channelIndex >= 9) {
					ChnInfoText.append(channelIndex + 1);
				} else {
					ChnInfoText.append("0" + (channelIndex + 1));
				}
			}
			showDevInfoText.setText(devInfoText);
			showChannelInfoText.setText(ChnInfoText);
		}

		final EyeHomeDevice dev = mDevManager
				.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
		if (dev != null) {
			// The worker polls login every 500 ms until the device is logged in or isStopThread is
			// set elsewhere. It then posts 106 when the channel right is refused, or starts a day
			// search.
			new Thread() {
				@Override
				public void run() {
					isStopThread = false;
					while (!isStopThread) {
						if (!dev.isLogined()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						} else {
							UserRightParam usrRight = getUserRight(dev
									.getDvrId());
							if (usrRight != null
									&& !AppUtil.checkChannelRight(usrRight,
											playVideoData.getChannel(), 1)
									&& mLiveHandler != null) {
								mLiveHandler
										.sendEmptyMessage(106);
							} else {
								playVideoData.setDvrId(dev.getDvrId());
								// A fresh flag tags this search, so searchDayDetail can tell its
								// result from an older one.
								playVideoData.setFlag(System
										.currentTimeMillis());
								if (dev.isLogined()) {
									mScDevice.searchDay(
											playVideoData.getDvrId(),
											playVideoData.getChannel(), playVideoData.getYear(),
											playVideoData.getMonth(),
											playVideoData.getDay(),
											playVideoData.getAlarmType(),
											playVideoData.getFlag(),
											playVideoData.getPlaybackStreamType());
								}
								isStopThread = true;
							}
							break;
						}

					}
				}
			}.start();
		}
	}

	/**
	 * 初始化TimeBar,CalendarProgressBar设置世界标准时间, 初始化TimeBarHorizontalScrollView
	 * 监听GlobalLayout事件，设置TimeBar宽度
	 */
	private void initTimbar() {
		
		// Builds the time-bar helper with starting type 3 and shares it with both bars and the
		// scroll view, then sizes the bar on the first layout pass.
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mTimeBarUtil = new TimeBarUtil(3);
		mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
		mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);

		mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mLiveHandler,
				mTimeBarUtil);
		ViewTreeObserver vto = progressbarInnerFrameLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				// Runs on every layout but acts only once per build; the measured size feeds every
				// later buildTimeBar call.
				if (!isSetTimeBarWidth) {
					mNormalScreenWidth = progressbarInnerFrameLayout
							.getMeasuredWidth();
					mNormalScreenHeight = progressbarInnerFrameLayout
							.getMeasuredHeight();

					isSetTimeBarWidth = true;
					PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
					buildTimeBar(mCurrPosition, mNormalScreenWidth,
							mNormalScreenHeight,
							playVideoData.isUsed());

				}

			}

		});
	}

	private void initDevice() {
		
		// Each shared instance is fetched only if not held yet, so repeated calls keep the
		// existing ones. The viewer manager is always recreated, bound to the current handler.
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
			mDevManager.setPlayHandler(mLiveHandler);
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(
				mLiveHandler);
		// 和当前mLiveHandler绑定
		if (mTimerTaskManager == null) {
			mTimerTaskManager = TimerTaskManager.getInstance();
		}
		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, getActivity());
		}
	}

	/**
	 * Returns the rights only when the device call returns 0 or more; otherwise, or without a
	 * device object, null.
	 */
	private UserRightParam getUserRight(int dvrId) {
		UserRightParam param = null;
		if (mScDevice != null) {
			UserRightParam userRight = new UserRightParam();

			int ret = mScDevice.getUserRight(dvrId, userRight);
			if (ret >= 0) {
				param = userRight;
			}
		}
		return param;
	}

	/**
	 * 构建TimeBar，通过VideoOneDayInfo 的list画出时间轴
	 * 
	 * @param position
	 *            子孩子的位置
	 * @param width
	 *            TimeBar的宽度
	 * @param height
	 *            TimeBar的高度
	 * @param hasVideoTime
	 *            是否有录像时间,据此画出不同的时间轴
	 */
	private void buildTimeBar(int position, int width, int height,
			boolean hasVideoTime) {
		
		// 只处理当前选中的Position
		if (position == mCurrPosition) {
			// Calls for any slot other than the selected one are ignored, so background slots
			// never resize the bar.
			final PlayVideoData playVideoData = getPlayVideoData(position);
			if (playVideoData != null) {
				ViewGroup.LayoutParams params = mCalendarProgressBar
						.getLayoutParams();
				// TimeBarUtil turns the frame width into the full bar width for the current scale,
				// and the calendar bar is resized to it.
				mTimeBarUtil.setTimeBarWidth(width);
				params.width = (int) mTimeBarUtil.getmTimeBarWidth();
				params.height = height;
				mCalendarProgressBar.setLayoutParams(params);

				moveTo();
				mCalendarProgressBar.setHasVideoTime(hasVideoTime);
				final List<VideoOneDayInfo> list = getmVideoOneDayInfoList();
				// Cached segments are looked up on a worker thread; message 202 then redraws both
				// bars on the UI thread. Without segments the bar is just redrawn empty.
				if (hasVideoTime && list != null && list.size() > 0) {
					new Thread() {
						public void run() {
							
							VideoOneDayInfo videoOneDayInfo = getExistVideoOneDayInfosList(
									playVideoData.getDvrId(),
									playVideoData.getChannel(),
									playVideoData.getYear(),
									playVideoData.getMonth(),
									playVideoData.getDay());
							mCalendarProgressBar.init(videoOneDayInfo);

							if (mLiveHandler != null) {
								mLiveHandler.sendEmptyMessage(202);
							}
						}
					}.start();
				} else {
					mCalendarProgressBar.invalidate();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	
	
	/**
	 * Debounces the decode-warning dialog: each new warning moves its auto-dismiss (168) to five
	 * seconds after the latest one.
	 */
	private void resetDialogHideTime() {
		
		if (mLiveHandler != null) {
			mLiveHandler.removeMessages(168);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 168;
			mLiveHandler.sendMessageDelayed(msg, 5000);// 5秒后执行
		}
	}

	/**
	 * Binds the header: the next button opens the channel selection and the undo button opens the
	 * side menu with this handler.
	 */
	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.remoteplay_head);
		mHead.setTitle(R.string.home, R.string.title_menu_remote_play, 0,
				R.drawable.live_add_channel);

		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				gotoSelAllActivity();
			}

		});

		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.setmHandler(mLiveHandler);
				resideMenu.openMenu(R.drawable.menu_live);

			}
		});
	}

	/**
	 * 跳到选择窗口的界面
	 */
	private void gotoSelAllActivity() {
		
		// Request code 4 with fetchDevice 1 opens the selection screen in device-fetching mode;
		// isPlaybackToStop is cleared so onStop keeps playback running.
		isPlaybackToStop = false;
		Intent intent = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);
		Bundle fetch = new Bundle();
		int toFetch = 1;
		int requestCode = 4;
		fetch.putInt("fetchDevice", toFetch);
		fetch.putInt("requestCode", requestCode);
		String data = getAllStopInfo();
		fetch.putString("dataList", data);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The warning dialog cannot be cancelled by touch or back; only dismissDialog closes it.
	 */
	private void showDialog(String msg) {
		
		FragmentActivity activity = getActivity();
		mWarningDialog = new Dialog(activity,
				activity.getString(R.string.warning_dialog_title), msg, null,
				null);
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		mWarningDialog.show();
	}



	/**
	 * Adds the channel to its device's sorted list, or starts a new entry, then rebuilds the whole
	 * text. E.g. channels 0 and 2 give "[name:CH1,CH3]" followed by the localized warning.
	 */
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
				message.append("CH" + (channels.get(i) + 1));
				if (i < size - 1) {
					message.append(",");
				}
			}
			message.append("]");
			message.append("\r\n");
		}
		message.append(getResources().getString(R.string.ids_stream_not_decode_playback));

		// An open dialog is updated in place instead of stacking a second one.
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.setMessage(message.toString());
		} else {
			showDialog(message.toString());
		}
	}
	
	/**
	 * The channel list is emptied only when a visible dialog is closed.
	 */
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
		// Runs through message 210, 500 ms after the first frame that follows a seek, so time-bar
		// refreshes can resume.
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}

	/**
	 * 单个回放初始化成功后
	 * 
	 * */
	private void progressPlaySuccessful(PlayVideoData object) {
		
		// Handles message 26. The slot is found by device, channel and flag, so an older start
		// does not match, and only the first success of a start is processed.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(),object.getFlag());
		if (position != -1) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			if (playVideoData.isUsed() && !playVideoData.isPlaySuccessful()) {
				
				playVideoData.setPlaySuccessful(true);
				if (playVideoData != null) {
					// Reselecting the current slot with isFromProgressPlaySuccessful set rebuilds
					// its time bar and sound button.
					if (position == mCurrPosition) {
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
							if (AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
								AnalogChNum = dev.getLoginRsp().getAnalogChNum();
							}
						}
						devInfoText.append(devName);
						chnInfoText.append(AppUtil.getChannelName(getActivity(),playVideoData.getChannel(),dev,AnalogChNum));
						
						// Devices using a DDNS id with a P2P type get a connection tag: [RELAY] on
						// the relay status, else [P2P].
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
				// A started slot is no longer loading or stopped.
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
		// Handles message 27: looks the slot up by device, channel and flag and does nothing
		// further.
		getPlayVideoData(object.getDvrId(), object.getChannel(),object.getFlag());
	}
	
	/**
	 * 刷新timebar的位置和数据
	 * 
	 */
	private void moveTo(){
		// Scroll x is the whole seconds from the bar's first time to the selected time times one
		// second's width, e.g. 90 s at 2 px per second gives 180.
		long totalWidth = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		final int scrollX = (int) ((totalWidth / 1000) * mTimeBarUtil.getOneSecWidth());
		mTimeBarHorizontalScrollView.scrollTo(scrollX, 0);
		mShowTimeProgressBar.invalidate();
	}
	
	
	/**
	 * 刷新当前选中的视频播放控件时间条
	 * 
	 */
	private void refreshSelectVideoTimeBar(long timestamp,int position){
		// Handles message 205 for the selected slot only, moving the selected time to the device's
		// play time unless the user is dragging.
		if (position == mCurrPosition) {
			
			final PlayVideoData	playVideoData = getPlayVideoData(position);
			if (playVideoData==null||playVideoData.isDragingTimeBar()) {
				return ;
			}
			long currPlayTime = 0L;
			// The timestamp divided by 1000 is used as milliseconds; the UTC fields are then
			// copied into a local calendar.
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
			// Updates are skipped when the play time is a day or more away, within 500 ms of the
			// selection, or when the selection has reached the stop time. E.g. 10:00:00.000
			// against 10:00:00.400 is skipped.
			if (tempDate > (86400 - 1) * 1000 ) {
				return ;
			}
			if (tempDate > 500 ) {
			} else {
				return ;
			}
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
		// Handles message 1001 on drag release. In sync mode every used, played slot restarts at
		// the selected time, then the shared session is rebuilt and each slot's replay started.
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
		// Prepares one slot for a seek and restarts it at the time-bar selection.
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);

		// The drag flag makes startRender post 210 once instead of refreshing the bar, so the old
		// position does not snap back.
		playVideoData.setProgressDrag(true) ;
		
		playVideoData.setDragingTimeBar(false);
		
		playVideoData.setLargeTimeCount(0);
	
		// playCount 90 lets startTimeBarRefresh wait for 90 refreshes 3 s or more ahead before the
		// bar jumps, compared with 10 for a fresh start.
		playVideoData.setPlayCount(90);
		
		playVideoData.setPlaySpeedIndex(4);
		
		playVideoData.setPause(false);
		
		playVideoData.setSingleFrame(false);
		
		playVideoData.setSpeedPlay(false);
		
		if(playVideoData.isUsed()) {
		setChannelMsg(currPosition);
		setRemotePlayMsg(currPosition);
		setCurrPauseIcon();
		// The stop runs on the UI thread; the restart from the selected hour, minute and second to
		// 23:59:59 runs on a worker, which then reapplies the current audio.
		mScDevice.playStop(playVideoData.getDvrId(),
				playVideoData.getChannel(), isSync);
		Calendar calendar = mTimeBarUtil.getSelectTime();
		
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
		// Shows play_play and scrolls the time bar to its start.
		mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
		mTimeBarHorizontalScrollView.scrollTo(0, 0);
	}
	
	/**
	 * 单帧播放
	 * 
	 */
	public int playSingleFrame() {
		// Sync mode issues one sync-level frame step before the first eligible slot, then steps
		// and marks each used, played slot; the selected slot is muted when audio is on. Returns 1
		// if any slot stepped.
		if (isSync) {
			int result = 0;
			boolean isFirst = true;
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
	
	/**
	 * Steps one slot and marks it paused in single-frame mode; returns 0 when the slot was never
	 * played or is not in use.
	 */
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
		// Audio is muted during stepping for the selected slot, except on DEV_TYPE_NVR devices.
		if ((mCurrPosition ==currPosition )&&isOpenAudio ) {
			PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(currPlayVideoData.getDvrId());
			int devType = AppUtil.getDeviceType(dev);
			if(devType != Intents.DEV_TYPE_NVR){				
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
		// Handles message 28: the matching slot is stopped, the controls reset and the
		// msg_mutex_playback toast shown.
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
		// Handles message 109 for each rendered frame. Matches device, channel and flag against
		// slots 0 to 3, so frames of a replaced start are dropped.
		if(isOnLine && object!= null) {
			int view = getRenderView(object.getDvrId(), object.getChannel(),
					object.getFlag());
			
			if( (view >= 0) && (view < 4)) {
					PlayVideoData	playVideoData = mPlayVideoDataList.get(view);
					if (playVideoData != null) {
						// For the selected slot not being dragged, the first frame after a seek
						// schedules 210 once; otherwise every frame posts 209 to follow the play
						// time.
						if(view == mCurrPosition){
							if (!playVideoData.isDragingTimeBar()) {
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
						// Windows are drawn only for used slots whose start has succeeded.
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
		// Same lookup as getPlayVideoDataPos: the first slot matching device, channel and flag, or
		// -1.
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
	
	/**
	 * For a device using a DDNS id and connected through relay, with no task for that id yet,
	 * schedules 600000 ms (ten minutes). If the slot is still selected then, message 204 is posted
	 * with the id.
	 */
	private void startRelayTimerTask(int dvrId,int position) {
		//启动10分钟的定时器
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
		if (dev == null) {
			return ;
		}
		if(dev.isUseDDNSid()) {
			int P2PConnectStatus = dev.getP2pConnectStatus();
			if(P2PConnectStatus == PlayInfo.NetTypeP2PRelay.getValue() && !mTimerTaskManager.isTimerTaskExist(dev.getDdnsid())){
				final int finalPosition = position ;
				RalayStopTimerTask ralayTimerTask = new RalayStopTimerTask(dev.getDdnsid()) {
					@Override
					public void run() {
						String ddnsid = getDdnsid();
						if(mLiveHandler != null) {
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
		// Sync mode steps every used slot, then sends one sync speed taken from the last played,
		// used slot. With none, the index stays 0 and playSpeeds[0] is sent.
		String speedInfo = "";
		if(isSync) {
			int multiple = 0;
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
		return speedInfo;
	}
	
	/**
	 * Moves one slot's speed index one step and returns the label for the result. Outside 0 to 8
	 * the index stays and the label clamps to the end, e.g. index 8 plus one shows x16.
	 */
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
			// Slots not played or not used return the x1 label unchanged.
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
			if(( -1 < multiple) && (multiple < playSpeeds.length)) {
				playVideoData.setPlaySpeedIndex(multiple);
				// Per-channel speed calls are skipped in sync mode, where the caller sends one
				// sync call.
				if(!isSync) {
					mScDevice.playFF(dvrId, channel, playSpeeds[multiple], mDevPlayBackCap);
				}
				if(currPosition == mCurrPosition) {
					getPlayVideoData(currPosition);
					
					// For the selected slot on a device other than DEV_TYPE_NVR, audio is unmuted
					// only at index 4 with audio on; every other speed mutes.
					int devType = AppUtil.getDeviceType(dev);
					if(devType != Intents.DEV_TYPE_NVR){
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
				// At an edge a single-stepping slot is resumed at the edge speed, x16 or x1/16,
				// instead of moving further.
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
			
			// The pause flag follows the speed: any index but 4 marks the slot paused and
			// speed-playing, so labels show the speed; stepping back to 4 clears both.
			playVideoData.setSingleFrame(false);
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



	/**
	 * Labels indices of playSpeeds, 0 as x1/16 up to 8 as x16; any other index gives an empty
	 * string.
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
		// Timers are cancelled and the slots stopped before the handler is nulled, so stop paths
		// can still post.
		if (mSCreenOnTimer != null) {
			mSCreenOnTimer.cancel();
		}
		stopAllPlayVideoViews();
		isOnLine = false;
		relayStopTimer.cancel();
		isOnPauseBackground = false;

		mLiveHandler = null;
		resideMenu = null;
		clearmVideoOneDayInfoList();

		mLiveViewPager.removeAllViews();

		super.onDestroy();
	}

	/**
	 * Synchronized with getVideoOneDayInfosList, which writes the cache from a search result.
	 * Entries with no segments are skipped, and the first full match is returned, otherwise null.
	 */
	public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel,
			int year, int month, int day) {
		int size = mVideoOneDayInfoList.size();
		VideoOneDayInfo videoOneDayInfo;
		for (int i = 0; i < size; i++) {
			videoOneDayInfo = mVideoOneDayInfoList.get(i);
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
	 * Removes the first match; the loop breaks right after the removal.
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

	/**
	 * Handles rotation without recreating the fragment: reinflates into the same container and
	 * rebuilds the orientation views around the reused pager and time bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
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

		// The selected slot's header, label, pause icon and window buttons are restored on the new
		// views.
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
	 * Handles message 209 for the selected, playing slot. Reads the play time, per channel or from
	 * the sync session, and decides whether to move the time bar.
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
			if (timestamp < 0) {
				return;
			}
		
			boolean isLarge = false;
			long currTime = TimeBarUtil.getTimeInMillis(timestamp);
			long selTime = mTimeBarUtil.getSelectTime().getTimeInMillis();
			// A play time less than 3 s past the selection, or behind it, counts as close. Larger
			// gaps count up, and the bar jumps only when the count reaches playCount.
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
			// A selection still at the bar's first time always jumps, so a new start is shown at
			// once.
			if (selTime==mTimeBarUtil.getFirstTime().getTimeInMillis()) {
				playVideoData.setLargeTimeCount(0);
				isLarge = true;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currTime);
			
			// The bar moves only forward and only past 500 ms. E.g. selection 10:00:00 and play
			// 10:00:01.5 post 205; 10:00:05 waits for the count.
			if (mLiveHandler != null && currTime > selTime
					&& currTime - selTime > 500 &&isLarge) {
				// In sync mode message 205 is posted for all four slots, and
				// refreshSelectVideoTimeBar acts only on the selected one.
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

	/**
	 * The alarm-video action starts a pushed search. SCREEN_ON after backgrounding clears the flag
	 * and resets the speed label to x1.
	 */
	public void progressReceive(String action, Bundle bundle) {

		if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
			initReusltData(bundle);
		} else if ("android.intent.action.SCREEN_ON".equals(action)) {
			if (isOnPauseBackground) {
				isOnPauseBackground = false;
				String strSpeed = getSpeedInfo(4);
				playbackSpeedText.setText(strSpeed);
				setRemotePlayMsg(mCurrPosition);
			}
		} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
		}
	}

	/**
	 * setBgColor(true) is applied to the previous window and false to the new one.
	 */
	private void setSelectedVideoViewsBGColor() {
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
		// Only the selected slot writes the shared header and speed texts; other slots return
		// after the checks.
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
		if (viewnum == mCurrPosition) {
			if (playVideoData.isUsed()) {
				StringBuffer devInfoText = new StringBuffer();
				StringBuffer chnInfoText = new StringBuffer();
				playVideoData.getChannel();
				int AnalogChNum = 0;
				if (dev.getLoginRsp() != null) {
					if (AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
						AnalogChNum = dev.getLoginRsp().getAnalogChNum();
					}
				}

				devInfoText.append(playVideoData.getDeviceName());
				chnInfoText.append(AppUtil.getChannelName(getActivity(),
						playVideoData.getChannel(), dev, AnalogChNum));

				if (dev.getP2pType() != 0 && dev.isUseDDNSid()) {
					int tunnelStatus = dev.getP2pConnectStatus();
					if (tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue()) {
						chnInfoText.append(" [RELAY]");
					} else {
						chnInfoText.append(" [P2P]");
					}
				}
				if (showDevInfoText != null && showChannelInfoText != null) {
					showDevInfoText.setText(devInfoText);
					showChannelInfoText.setText(chnInfoText);
				}

				// The speed text takes speed play first, then single frame, then paused, then the
				// plain speed.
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

				if (showDevInfoText != null && showChannelInfoText != null) {
					showDevInfoText.setText("");
					showChannelInfoText.setText("");
				}
				String strSpeed = getSpeedInfo(4);
				playbackSpeedText.setText(strSpeed);

			}
		}
	}

	/**
	 * remove other pages mutilviews
	 */
	private void removeAllViewsInMultiViewLayout() {
		// Clears every page layout except the first.
		int size = mPageViews.size();
		for (int i = 1; i < size; i++) {
			mPageViews.get(i).removeAllViews();
		}
	}

	/**
	 * Runs on message 123 from onResume. data is set to "" just above, so the 4-view mode is
	 * always restored, and any exception is swallowed.
	 */
	private void restoreLiveStatus() {
		FragmentActivity activity = getActivity();
		try {
			if (activity != null) {
				String data="";
				if ("".equals(data)) {
					selectedModeAndRefreshViews(4, false);
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns to page 0 with the given grid size and stops slots beyond the first showViews.
	 */
	private void selectedModeAndRefreshViews(final int showViews,
			boolean isUseOldStreamType) {
		setAllVideoViewsToNormalScreen();
		oldPage = 0;
		this.showViews = showViews;
		// Total views are pages times views per page, e.g. 1 * 4 = 4.
		mTotalViews = mPages * showViews;
		mCurrPageIndex = 0;
		final int size = mTotalViews;
		if (mLiveViewPager.getCurrentItem() != 0) {
			mLiveViewPager.setCurrentItem(0);
		}

		int i;
		for (i = showViews; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed()) {
				boolean isClosePlayer = false;
				stopLivePlay(i, isClosePlayer);
			}
		}
		// When the grid size changes, slots that are played but not used are restarted by
		// replaying them through onActivityResult with a single-channel bundle.
		if (oldShowViews != showViews) {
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
		// Slot 0 is selected afterwards so the header and time bar follow.
		onDragMultiViewListener.itemPositionClick(0);
	}

	/**
	 * Window layouts scaled to full screen are put back to their grid size.
	 */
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

	/**
	 * Handles message 135 among others. Stops the slot's channel and drops the device's relay task
	 * when no other used slot shares its DDNS id.
	 */
	private void stopLivePlay(int stopView, boolean isClose) {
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
			// Recording is stopped before the channel, so the file is closed while the stream
			// still exists.
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}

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
		// isClose wipes the slot to its empty values: -1 ids, 0 dates, speed index 4.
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

	/**
	 * With a count above 0 the first that many windows stop refreshing; with 0 only the given
	 * view. Message 105 uses the single-view form.
	 */
	private void removeLiveAnimAndView(int view, int oldCount) {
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
	 * Toggles recording for one used slot and needs mounted storage. On start, a thumbnail
	 * snapshot and the recording run on two worker threads while the database row is written at
	 * once.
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
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.nostorage);
			return;
		}
		final int dvrId = playVideoData.getDvrId();
		final int channel = playVideoData.getChannel();

		if (!playVideoData.isRecording()) {
			playVideoData.setRecording(true);
			showOperationBtnInWindow(pos);
			String imageName = AppUtil.getMediaFileName("IMAGE",
					String.valueOf(channel + 1));
			final String imagepath = ApplicationAttr.getSnapshotImageDir()
					+ imageName;
			String videoName = AppUtil.getMediaFileName("VIDEO",
					String.valueOf(channel + 1));
			final String videopath = ApplicationAttr.getRecordVideoDir()
					+ videoName;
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
			if (isShowMsg) {
				showToast(R.string.record_done);
			}
		}
	}



	// the manager for playback video
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	
	/** start recording video and capture an image for every used view in the current page */
    private void startALLRecordState() {
    	
    	// Starts recording on every used slot of the current page, taking a thumbnail for each;
    	// all rows share one timestamp and each slot already recording is left alone.
    	if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
    		CustomToast.makeText(getActivity(), getString(R.string.nostorage), CustomToast.LENGTH_LONG,0).show();
		}else {
	        int pos = 0;
			int currPageMaxVideoAmount = showViews;
			String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
			for(int i = 0; i < currPageMaxVideoAmount; ++i){
				// Positions are offset by mCurrPageIndex, and the range check skips positions past
				// the list.
				pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if ((playVideoData != null) && playVideoData.isUsed()){
						if (mScDevice != null) {
							final int dvrId = playVideoData.getDvrId();
							final int channel = playVideoData.getChannel();
						
							if(!playVideoData.isRecording()){
								playVideoData.setRecording(true);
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
	 * Stops recording on every recording slot of the current page on worker threads, then
	 * refreshes the window buttons.
	 */
	private void stopALLRecordState() {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			CustomToast.makeText(getActivity(), getString(R.string.nostorage), CustomToast.LENGTH_LONG,0).show();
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
				if(isExist){
					showToast(R.string.record_done);
				}
			}
			showOperationBtnInWindow();
		}
	}

    
    /**
     * Shows a long custom toast for a string resource.
     */
    private void showToast(int id){
    	CustomToast.makeText(getActivity(), id, CustomToast.LENGTH_LONG,0).show();
    }
	
	/**
	 * hide record or capture operation button in the playback video view window
	 */
	private void hideOperationBtnInWindow() {
		// Hides the operation button on all four windows.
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
        // The window button is visible only for a used slot while the snapshot or record panel is
        // open. In record mode its background shows whether the slot is recording.
        VideoViewerLayout videoViewLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(pos);
        Button buttonIcon = videoViewLayout.getmOperationBtn();
        
        PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
        if (playVideoData.isUsed()) {
        	if(openToolPanel == 0 ||openToolPanel == 1) {
        		buttonIcon.setVisibility(View.VISIBLE);
        		if(openToolPanel == 1) 
        		{
        			if (playVideoData.isRecording()) 
					{
        				buttonIcon.setBackgroundResource(R.drawable.record_btn_pre_selector);
        		    } else 
        		    {
        		    	buttonIcon.setBackgroundResource(R.drawable.record_btn_selector);
        		    }
        		} 
        		else if(openToolPanel == 0)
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
		// Receives the selection screen's result (codes 2 and 4) and the replay from
		// selectedModeAndRefreshViews. The observer is registered here too, since onResume may not
		// have run yet.
		super.onActivityResult(requestCode, resultCode, data);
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
			// alarm_type and streamtype default to -1 and count to 1 when absent.
			int alarmType = bundle.getInt("alarm_type", -1);
			streamType_Radio = bundle.getInt("streamtype", -1);
			int count = bundle.getInt("count", 1);
			ArrayList<ChildInfo> mSelList = bundle.getParcelableArrayList("sel_list");
			if (mSelList != null) {
				// mSelVideosNum starts at the number of chosen channels; stopPlayByNoData counts
				// it down to toast when none of them has video.
				mSelVideosNum = mSelList.size();
			} else {
				mSelVideosNum = 1;
			}
			// Both sync counters are reset before a new batch starts.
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
				
				// Stream type 1 needs a device with a sub-stream; otherwise the batch ends with a
				// toast.
				if (streamType_Radio == 1) {
					if(!checkHasSubStreamType(mDevManager.getEyeHomeDeviceByDvrID(dvrId))) {
						CustomToast.makeText(getActivity(), getString(R.string.not_support_substream), CustomToast.LENGTH_LONG,0).show();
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
				// A list replaces everything: all slots stop, then channel i starts in slot i
				// (non-sync mode only).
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
						
						onViewStopDrag(playVideoData, i, count, true);
					}
				}
			}
		}
	}
	
	public void onViewStopDragSync(PlayVideoData data, int count, boolean isNotOnlyShowTime)
	{
		// Sync start of one channel into the slot found by device, channel and flag.
		EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());	
		int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
		// An offline device posts 147 per affected slot: the given slot for count 1, otherwise the
		// count slots from mCurrPageIndex.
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
						// The same channel is stopped elsewhere, the slot is filled, and
						// countSyncPlay is set to the number of played slots. Each played slot
						// then restarts through onViewStopDrag so the session starts once all have
						// reported.
						stopExistLiveMiniView(data.getDeviceName(), data.getChannel(), mCurrPosition);
						setPlayVideoData(data, position, isNotOnlyShowTime);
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
	 * Sets the grid from streamType_Radio, then either reports an offline device or marks the
	 * target slots loading and starts them through playVoide.
	 */
	public void onViewStopDrag(PlayVideoData data, int position, int count, boolean isNotOnlyShowTime) {
		EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());	
		// Stream type 0 uses one main-stream view, so the target is forced to slot 0 and selected.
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
				// At most four slots are prepared; one channel goes to the given position after
				// the same channel is stopped elsewhere.
				int liveCounts = count;
				if (liveCounts > 4) {
					liveCounts = 4;
				}
				for(int i = 0; i < liveCounts; ++i){
					int pos = i;
					int channum = 0;
					PlayVideoData playVideoData = null;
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
					playVideoData.setPush(false);
					// playCount 10 lets a fresh start jump the time bar after 10 refreshes 3 s or
					// more ahead.
					playVideoData.setPlayCount(10);
					playVideoData.setLoading(true);
					playVideoData.setDragingTimeBar(false);
					playVideoData.setProgressDrag(false);
					playVideoData.setProgressDragRun(false);
					playVideoData.setPlaySuccessful(false);
					VideoViewerLayout vLayout = getVideoViewerLayout(pos);
					vLayout.getVideoViewer().loadingRefresh(-1, -1, "");
				}
				
				// For a multi-channel batch, slots beyond the count are stopped and reset; sync
				// mode drops the old shared session first.
				if(count > 1){
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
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
		// True when any played slot on the current page is stopped; false when the page extends
		// past the list.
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
		// Plays the saved favourites. The grid size comes from getPageViews, surplus slots are
		// stopped, and each favourite starts in its slot.
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
			if (childInfos != null) {
				int count = childInfos.size();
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
					
					// An unknown device or one without playback right ends the loop, leaving later
					// favourites unstarted.
					if(eDevice == null){
						return;
					}
					UserRightParam right = eDevice.getUsrRight();
					if (right!= null && right.UserPlayBack == 0) {
						toastUserAuthorized();
						return;
					}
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
		// Plays a chosen list. Offline or unknown devices are skipped, a device without playback
		// right ends the loop, and no more than four slots are started.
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
		// Clears the header, drops every relay task and stops every used slot with isClose; sync
		// mode stops the shared session first.
		showDevInfoText.setText("");
		showChannelInfoText.setText("");
		String strSpeed =getSpeedInfo(4);
		playbackSpeedText.setText(strSpeed);
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
        if (mScDevice != null) {
        	if(isSync){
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
		// Like stopAllLiveVideoViews but keeps the given view playing and leaves the device text.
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
		// Drops every relay task held by the shared timer manager.
		mTimerTaskManager.clearTimerTask();
	}
	
	/**
	 * get the number of video views in one page for the given video count
	 */
	private int getPageViews(int VideoAmount) {
		// Grid size for a video count: up to 4 gives 4, 5 or 6 give 6, 7 or 8 give 8, 9 gives 9,
		// more give 16. E.g. 5 gives 6 and 10 gives 16; negative counts give 4.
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


	/**
	 * Called by searchDayDetail once the day's segments are known. Issues playStart from the start
	 * time to 23:59:59 only for real playback, then counts the start for sync mode.
	 */
	private void startPlayVideo(PlayVideoData playVideoData,
			int startHour, int startMin, int startSec, boolean isRefresh) {
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap=0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			mDevPlayBackCap =eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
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
		// In sync mode each start adds one to countPlay, and playSync starts the session when it
		// reaches countSyncPlay. E.g. 3 expected and one failure give 2, so the second start fires
		// it.
		if (isSync) {
			countPlay += 1;
		} else {
			countPlay = 0;
		}

		playSync(playVideoData.isNotOnlyShowTime());

		int position = getPlayVideoDataPos(playVideoData.getDvrId(),
				playVideoData.getChannel(), playVideoData.getFlag());

		// When the slot's source changed (device, channel or date differ from the old values) and
		// its position equals mCurrPageIndex, message 204 rebuilds the time bar.
		if (isRefresh) {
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
		// The selected slot gets its sound button and audio for the device type, the same rules as
		// itemPositionClick.
		if (playVideoData.isNotOnlyShowTime()) {
			if (position == mCurrPosition) {
				PlayVideoData currPlayVideoData = getPlayVideoData(position);
				if (currPlayVideoData != null) {
					EyeHomeDevice dev = mDevManager
							.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int devType = AppUtil.getDeviceType(dev);
					int type = 0;
					if (!isOpenAudio) {
						type = -1;
					}
					 if (devType == Intents.DEV_TYPE_MDVR) {
                         if (dev.getLoginRsp().getAnalogChNum() == 0) {
                             mLiveHandler.sendEmptyMessage(170);
                         } else {
                             mLiveHandler.sendEmptyMessage(169);
                             if (isOpenAudio) {
                                 mScDevice.playMute(playVideoData.getDvrId(),
                                         playVideoData.getChannel(), type);
                             }
                         }
                     } else if (devType == Intents.DEV_TYPE_NVR) {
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

	/**
	 * Starts the shared session once every expected slot has started or failed, then resets
	 * countPlay for the next batch.
	 */
	private void playSync(boolean isNotOnlyShowTime) {
		if (countSyncPlay == countPlay && isSync) {
			if (isNotOnlyShowTime)
				mScDevice.startPlaySync();
			countPlay = 0;
		}
	}

	/**
	 * Slot whose device, channel and flag all match, or -1. The flag tells apart restarts of the
	 * same channel.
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
	 * Returns null for any position outside the list instead of throwing.
	 */
	public PlayVideoData getPlayVideoData(int position) {
		PlayVideoData ret = null;
		if (mPlayVideoDataList.size() > position && position >= 0) {
			return mPlayVideoDataList.get(position);
		}
		return ret;
	}

	/**
	 * Ignores the flag; searchDayDetail uses it to find the slot and then compare flags.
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

	/**
	 * Like getPlayVideoDataPos but returns the slot object, or null.
	 */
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

	/**
	 * Stops a slot before reuse. isPlay true leaves it loading and played for the start that
	 * follows; false clears it. The device's cached rights are dropped so they are fetched again.
	 */
	private void stopPreVideoView(int pos, boolean isPlay) {
		if (pos == mCurrPosition) {
			showDevInfoText.setText("");		
			showChannelInfoText.setText("");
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
			// The relay task of a DDNS id is removed only when no other used slot is on the same
			// id.
			if (dev != null && dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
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
		if (isPlay) {
			playVideoData.setLoading(true);
			playVideoData.setPlayed(true);
		} else {
			playVideoData.setLoading(false);
			playVideoData.setPlayed(false);
		}

		playVideoData.setChannel(-1);
		if (dev != null) {
			dev.setUsrRight(null);
		}
		playVideoData.setDvrId(-1);
		playVideoData.setStop(true);
		setRemotePlayMsg(pos);
	}

	/**
	 * The slot's identity and a new flag are set on the calling thread; handleLiveStart then waits
	 * for login on a worker.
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
		new Thread() {

			@Override
			public void run() {
				handleLiveStart(deviceName, channel, pos, isPlay, streamType);
				super.run();
			}

		}.start();
	}

	/**
	 * Stops the first slot showing the same channel of a device with the same name, ignoring case.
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

	/**
	 * Worker-thread start: marks the slot used and posts 127, polls login every 500 ms while the
	 * slot stays used, checks rights, then sets stream type and audio.
	 */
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

			// A refused channel hides the window, toasts once per batch and frees the slot.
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

	/**
	 * Fetches user rights when none are cached: ten 500 ms waits at most, then message 128. Rights
	 * without playback hide the window and free the slot.
	 */
	private void checkUserAuthority(EyeHomeDevice dev, int view, int dvrId,
			int channel, PlayVideoData playVideoData) {
		if (dev.getUsrRight() == null) {
			UserRightParam right = getUserRight(dev.getDvrId());
			int count = 0;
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

	/**
	 * Posts 105 so the handler stops the window's refresh.
	 */
	private void toastHideVideoView(int view) {
		if (mLiveHandler != null) {
			Message failMsg = mLiveHandler.obtainMessage();
			failMsg.what = 105;
			failMsg.arg1 = view;
			mLiveHandler.sendMessage(failMsg);
		}
	}

	/**
	 * Posts 107, the channel-authority toast.
	 */
	private void toastChannelAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(107);
		}
	}

	/**
	 * Posts 106, the no-playback-right toast.
	 */
	private void toastUserAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(106);
		}
	}

	/**
	 * Stops the window's refresh, optionally hands the viewer back, then resets the slot through
	 * resetLiveMiniView.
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

	/**
	 * Null for negative positions or before the adapter exists.
	 */
	public VideoViewerLayout getVideoViewerLayout(int position) {
		VideoViewerLayout mVideoViewerLayout = null;
		if (mDragGridViewAdapter != null && position >= 0)
			mVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(position);
		return mVideoViewerLayout;
	}

	/**
	 * Stops the slot's device playback and recording and resets its state. isResetData wipes it;
	 * otherwise it is only marked stopped, keeping its identity so it can be restarted.
	 */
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
				// The relay task goes only when this is the last slot on that device name, the
				// device uses a DDNS id with login type 1, and it is on relay.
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
				openToolPanel = -1;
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
				playVideoData.setNotOnlyShowTime(true);
				if (playVideoData.isReopen()) {
					playVideoData.setReopen(false);
				}
				setRemotePlayMsg(position);
			}
		}
	}

	/**
	 * Counts the slots whose device name equals the argument, ignoring case; it returns a count,
	 * not a position.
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
	 * Null or empty ids are ignored.
	 */
	public void removeRelayPlayTimerTask(String ddnsid) {
		if (ddnsid != null && !ddnsid.equals("")) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	/**
	 * Clears the flag first, then stops the device recording.
	 */
	public void stopRecord(PlayVideoData playVideoData) {
		playVideoData.setRecording(false);
		mScDevice.playRecordStop(playVideoData.getDvrId(),
				playVideoData.getChannel());
	}

	/**
	 * Stops and resets the first other slot playing the same device and channel, so one channel
	 * never plays twice; sync mode drops the shared session first.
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
	 * The current source is copied into the old fields before being overwritten, so startPlayVideo
	 * can tell whether it changed.
	 */
	private void setPlayVideoData(PlayVideoData data, int viewid,
			boolean isNotOnlyShowTime) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewid);
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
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

	/**
	 * Counts slots marked played, whether or not they are in use.
	 */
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
	 * Sync mode always stops all four slots and resets the shared speed. The result says whether
	 * any slot was played.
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

    /**
     * Stops one played slot while keeping its data, sets normal speed and marks it paused. When it
     * is the selected slot, the selected time is reset.
     */
    public boolean stopPlayVideo(int currPosition) {
        boolean flag = false;
        mTimeBarHorizontalScrollView.scrollTo(0, 0);
        PlayVideoData playVideoData = getPlayVideoData(currPosition);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null && dev.getLoginRsp() != null)
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        if (playVideoData != null && playVideoData.isPlayed()) {
            if (!isSync)
                mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
            playVideoData.setPlaySpeedIndex(4);
            stopPlayVideoView(currPosition, false, true, false);
            playVideoData.setPause(true);
            playVideoData.setSingleFrame(false);
            flag = true;
            if (currPosition == mCurrPosition)
                mTimeBarUtil.resetSelectTime();
        }
        return flag;
    }

    /**
     * Skips data whose device id is not positive. Multi-channel starts go to consecutive slots
     * from mCurrPageIndex.
     */
    private void playVoide(PlayVideoData data, int position, int count, boolean isNotOnlyShowTime) {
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

    /**
     * Tries up to ten immediate rights fetches. Refusals stop the slot and toast once per batch,
     * and every failure path decrements countSyncPlay in sync mode and calls playSync.
     */
    private void startPlayVideo(PlayVideoData data, final int position, final boolean isNotOnlyShowTime) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        final EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        boolean isHasRight = true;
        UserRightParam right = getUsrRight(data.getDvrId());
        int count = 0;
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
                    if (mLiveHandler != null && !isPopToast)
                        mLiveHandler.sendEmptyMessage(106);
                    isPopToast = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                } else if (!AppUtil.checkChannelRight(eyeHomeDevice, data.getChannel(), 1)) {
                    stopPlayVideoView(position, false, true, true);
                    if (mLiveHandler != null && !isHaveOneChannelNoRight)
                        mLiveHandler.sendEmptyMessage(107);
                    isHaveOneChannelNoRight = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                } else {
                    // On success any old recording or playback in the slot is stopped before the
                    // new data is stored.
                    if (isNotOnlyShowTime && mCurrPosition == position && playVideoData.isRecording()) {
                        stopRecord(playVideoData);
                    }

                    if (isNotOnlyShowTime && playVideoData.isUsed()) {
                        mLiveHandler.sendEmptyMessage(170);

                        mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
                        mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
                    }
                    setPlayVideoData(data, position, isNotOnlyShowTime);
                    // A pending push is handed only to slot 0 and then cleared.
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
                return;
            }

        }
        // Reached when rights were never obtained: the slot reports a failed connection and counts
        // as a sync failure.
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
     * Same as getUserRight: rights on a return of 0 or more, otherwise null.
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

    /**
     * Handles message 214 by searching the slot's day.
     */
    private void searchPlayTimeByChannel(int position) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        if (playVideoData != null) {
            searchDay(position);

        }

    }

    /**
     * Removes the first cached day whose channel equals the argument.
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

    /**
     * Each search gets a new flag, and the result comes back as message 208 to searchDayDetail.
     */
    public void searchDay(int position) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        playVideoData.setFlag(System.currentTimeMillis());
        mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
                playVideoData.getMonth(), playVideoData.getDay(), playVideoData.getAlarmType(),
                playVideoData.getFlag(), playVideoData.getPlaybackStreamType());

    }

    /**
     * A result whose flag differs from the slot's current flag is stale and treated like no data.
     */
    public void searchDayDetail(PlayVideoData object) {
        PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel());
        if (playVideoData != null) {
            if (object.getFlag() != playVideoData.getFlag()) {
                stopPlayByNoData(object);
                if (isSync) {
                    countSyncPlay--;
                }
                playSync(true);
            } else {
                // Segments present: a pushed slot starts at the push time when positive, otherwise
                // at midnight; no segments stops the slot.
                VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, playVideoData, 3);
                if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
                    if (playVideoData.isPush()) {
                        Calendar calendar = Calendar.getInstance();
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
     * Merges the device's ordered segments into runs. A segment of the same type starting at most
     * one second after the run's end extends it, one ending no later than the run is skipped, and
     * any other starts a new run.
     */
    public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isUse, PlayVideoData playVideoData, int type) {
        VideoOneDayInfo info = null;
        int dvrId = playVideoData.getDvrId();
        int channel = playVideoData.getChannel();
        int year = playVideoData.getYear();
        int month = playVideoData.getMonth();
        int day = playVideoData.getDay();

        if (isUse) {
            // Example: 08:00:00-08:10:00 and 08:10:01-08:20:00 of one type merge into
            // 08:00:00-08:20:00, while a segment from 08:30:00 emits that run and starts a new
            // one.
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
                    // The run still open at the last segment is emitted, so a single segment
                    // yields one run.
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
                // The new result replaces any cached entry for the same device, channel and day; a
                // null search result leaves the cache unchanged and returns null.
                deleteSameExistVideoOneDayInfo(dvrId, channel, year, month, day);
                mVideoOneDayInfoList.add(info);
            }

        }

        return info;
    }

    /**
     * Stops and resets the slot, clears its time bar and counts the selection down; e.g. three
     * chosen channels without video toast on the third.
     */
    private void stopPlayByNoData(PlayVideoData object) {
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

    /**
     * Marks a pending push and stores its time for searchDayDetail.
     */
    public void setPushPlayTime(long pushPlayTime) {
        this.isPush = true;
        this.pushPlayTime = pushPlayTime;
    }

    /**
     * Stops every slot with any state, then resets the time bar to today with no recording drawn.
     */
    public void stopAllPlayVideoViews() {
        if (isSync) {
            mScDevice.stopPlaySync(true);
        }

        for (int i = 0; i < 4; i++) {
            PlayVideoData playVideoData = getPlayVideoData(i);
            if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
                stopPlayVideoView(i, false, true, true);
            }
        }

        Calendar startDate = Calendar.getInstance();
        mTimeBarUtil.setStartDate(startDate);
        buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, false);
    }

    /**
     * Stores the bundle and takes its push flag, false when absent.
     */
    public void setPlayVideoBundle(Bundle playVideoBundle) {
        this.playVideoBundle = playVideoBundle;
        isPush = playVideoBundle.getBoolean("push", false);
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window; message 225 drives it from the
     * two-second poll.
     */
    private void keepScreenOn(boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            if (getActivity() != null && getActivity().getWindow() != null)
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (getActivity() != null && getActivity().getWindow() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Same result mapping as clickPausePlayVideo; on resume it also restores normal speed and
     * unmutes when audio is on.
     */
    private void pageViewClickPausePlayVideo(boolean isPlayAll, int position) {
        int flag = pageViewPausePlayVideo(isPlayAll, position);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null && dev.getLoginRsp() != null)
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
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
     * Like pausePlayVideo(int) but without the device-type check on audio; -1 for slots loading or
     * never played.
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
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(false);
                    playVideoData.setSingleFrame(false);
                    mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
                    flag = 0;
                    if (currPosition == mCurrPosition) {
                        if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
                            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
                        } else {
                            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
                        }
                    }
                } else {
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
                onViewStopDrag(playVideoData, currPosition, 1, true);
            }
        }
        return flag;
    }

	
	/**
	 * Start-time holder with a presence flag and hour, minute and second fields.
	 */
	class PlayHourInfo{
		boolean hasTime = false;
		int startHour = 0;
		int startMin = 0;
		int startSec = 0;
	};

	/**
	 * Same direction rule as pausePlayVideo(boolean), but a single slot goes through
	 * pageViewPausePlayVideo(int).
	 */
	public int pageViewPausePlayVideo(boolean isPlayAll, int position) {
		int pause;
		if(isSync){
			pause = 0;
			if(!checkAllVideoViewIsPause()){
				pause = 1;
			}
			
			if(checkAllVideoViewIsUsed()){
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
	 * One-view mode pauses every slot but mCurrPageIndex and resumes that one; 4-view mode resumes
	 * every paused slot of the first four.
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

	
	/**
	 * Reapplies the open panel's highlighted icon after a layout rebuild.
	 */
	private void changePlayToolBtnColor() {
		if(openToolPanel == 0)
		{
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot_pre);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		}else
			if(openToolPanel==1)
			{
				mRecordBtn.getIcon().setImageResource(R.drawable.liverecord_pre);
			}
		else
			if(openToolPanel==2)
			{
			}
			else
				if(openToolPanel==3)
				{
					mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale_on);
				}
	}

	/**
	 * Encodes each slot that is used, not stopped and played as channel:name:stop:slot;, e.g.
	 * channel 2 in slot 0 gives "2:<name>:false:0;". The stop field is always false since stopped
	 * slots are filtered.
	 */
	private String getAllStopInfo() {
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(playVideoData.isUsed() && !playVideoData.isStop() && playVideoData.isPlayed()){
				data.append(playVideoData.getChannel() + ":");
				data.append(playVideoData.getDeviceName() + ":");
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

		// Tests bit 11 of the page-control word: 0x800 gives true, 0x7FF gives false.
		int pageControl = dev.getLoginRsp().getPageControl();
		return ((pageControl >> 11) & 0x01) == 1;
	}

	/**
	 * Type 0 highlights the clear button and 1 the balance button; other values leave both
	 * colours.
	 */
	public void setBtnTextColorByStreamType(int streamType) {
		if(streamType == 0){
			mClearBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			mBalanceBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
		}else if(streamType == 1){
			mClearBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			mBalanceBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
		}
	}

	/**
	 * Used by onResume to toggle a paused slot back. On resume it restores normal speed and
	 * unmutes when audio is on.
	 */
	private void pauseOrPlayVideo(int position) {

		int flag = pausePlayVideo(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if(eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null){
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		if(flag == 1){ //pause
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);

			String strSpeed = getString(R.string.msg_pause);
			playbackSpeedText.setText(strSpeed);

			setRemotePlayMsg(position);
		}
		else if(flag == 0){ //play
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);

			mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			if(isOpenAudio) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
			}

			String strSpeed = getSpeedInfo(4);
			playbackSpeedText.setText(strSpeed);

			setRemotePlayMsg(position);
		}
	}

	/**
	 * Portrait hides every per-window label. Landscape shows one for each used slot with a known
	 * device, using the same text order as setChannelMsg.
	 */
	private void setRemotePlayMsgIsVisiable(){
		for (int i = 0; i < 4; i++) {
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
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

	/**
	 * Updates the window label text; it only ever hides the label, and showing it comes from
	 * setRemotePlayMsgIsVisiable.
	 */
	private void setRemotePlayMsg(int position){
		VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
		TextView remotePlayMsg = videoViewerLayout.getVideoViewer().getmRemotePlayMsg();
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if(dev == null || playVideoData == null){
			remotePlayMsg.setVisibility(View.GONE);
			return;
		}

		if (playVideoData.isUsed()) {
			if(playVideoData.isSpeedPlay()) {
				remotePlayMsg.setText(getSpeedInfo(playVideoData.getPlaySpeedIndex()));
			} else if(playVideoData.isSingleFrame()) {
				remotePlayMsg.setText(R.string.msg_sing_fram);
			} else if(playVideoData.isPause()) {
				remotePlayMsg.setText(R.string.msg_pause);
			} else{
				remotePlayMsg.setText(getSpeedInfo(playVideoData.getPlaySpeedIndex()));
			}
		} else {
			remotePlayMsg.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs every posted message on the UI thread. The weak reference lets the fragment be
	 * collected while messages are pending; if it is gone, a marker is written through
	 * CrashHandler and the message dropped.
	 */
	static class ProcessHandler extends Handler {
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
			// Cases route device results (26, 27, 28, 208, 109), timed refreshes (205, 209, 210,
			// 225), sound-button states (169, 170, 130) and toasts to the methods above.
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
					// Stops the refresh of the window in arg1 after a refused start.
					mRemoteVideoPlayActivity.removeLiveAnimAndView(msg.arg1, 0);
					break;
				case 169:
					// Enables the sound button with the icon for the current audio state.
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
					// Disables the sound button.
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
					// Failed connection: the slot in arg1 is stopped and reset, then a toast is
					// shown.
					mRemoteVideoPlayActivity.stopPlayVideoView(msg.arg1, false, true, true);
					mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
					break;
				case 153:
					// A window's operation button takes a snapshot or toggles recording depending
					// on the open panel; other panels ignore it.
					int pos = mRemoteVideoPlayActivity.getOperationPos(msg.arg1);

					if(mRemoteVideoPlayActivity.openToolPanel == 0){
						mRemoteVideoPlayActivity.saveSnapshot(pos);
					}else if(mRemoteVideoPlayActivity.openToolPanel == 1){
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
					// The warning is shown only if the reported channel still matches a slot's
					// device, channel and flag.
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
					// Rebuilds the time bar from the selected slot's date; buildTimeBar ignores
					// the position in arg1 unless it is the selected one.
					PlayVideoData playVideoData = mRemoteVideoPlayActivity.mPlayVideoDataList.get(mRemoteVideoPlayActivity.mCurrPosition);
					Calendar mStartDate = Calendar.getInstance();
					if (playVideoData.isUsed()) {
						mStartDate.set(Calendar.YEAR, playVideoData.getYear());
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
					// Keeps the screen on while any slot is not stopped, and clears the flag once
					// all are stopped.
					int len = mRemoteVideoPlayActivity.mPlayVideoDataList.size();
					for (int i = 0; i < len; i++) {
						PlayVideoData mPlayVideoData = mRemoteVideoPlayActivity.mPlayVideoDataList.get(i);
						if(!mPlayVideoData.isStop()){
							mRemoteVideoPlayActivity.keepScreenOn(true);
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
					// Drag released on the time bar: restart playback at the selected time.
					mRemoteVideoPlayActivity.dragStopToPlay(mRemoteVideoPlayActivity.mCurrPosition);
					break;
				}
				case 1002: {
					// Drag started: the selected slot stops following the play time until release.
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
					// arg1 0 re-enables a layout button and shows its first child image; any other
					// value restyles an image view with the drawable in arg2.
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
	
}
