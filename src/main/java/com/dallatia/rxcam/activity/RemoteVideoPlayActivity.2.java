package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Fragment for remote playback in a grid of video windows, with a time bar, speed steps, sound and
 * per-window picture scale.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {
	private boolean isOpenAudio = false;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private TimeBarUtil mTimeBarUtil;

	private boolean isPlaybackToStop = true;

	// 定义惯性滑动距离
	private final int FLING_MIN_DISTANCE = 10;
	private int isShowBarType = -1;

	private int mNormalScreenWidth = 0;
	private int mNormalScreenHeight = 0;

	private boolean isOnSnapShotAll = false;


	private TextView playbackSpeedText;

	private VideoViewerLayoutGroup mLiveViewPager;

	private Button mStretchBtn;
	private Button mOriginBtn;
	private Button mFourThreeBtn;
	private Button mSixteenNineBtn;


	// 设备控制
	private SCDevice mScDevice = null;
	private boolean isPush = false;

	private boolean isSetTimeBarWidth = false;

	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();

	private Handler mLiveHandler = null;
	private Timer relayStopTimer = new Timer();
	private boolean isRegister = false;
	private boolean isStopThread = true;

	private DevicesManager mDevManager;

	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();


	private int oldPage = 0;
	private DragGridViewAdapter mDragGridViewAdapter;
	private int oldShowViews = 4;
	private int showViews = 4;
	private int mPages = 1;

	// Live Video Params
	private int mTotalViews = 4;
	// 过去的播放窗口
	private int mOldCurrPosition = 0;

	// current Device position
	private int mCurrPosition = 0;
	// current page index
	private int mCurrPageIndex = 0;

	// 当前选中的通道数
	private int mSelVideosNum = -1;
	// 是否是进度条播放成功返回
	private boolean isFromProgressPlaySuccessful;
	// 屏幕唤醒中止
	private final Timer mSCreenOnTimer = new Timer();

	private ArrayList<DisableDecodeData> disableDecodeChannelList = new ArrayList<DisableDecodeData>();

	// 相同回放的时间
	private Map<Integer, Long> playDate = new HashMap<Integer, Long>();




    int mLand = 0;




    private List<ButtonIcon> toolLayoutsList = new ArrayList<ButtonIcon>();

    private ViewPager mToolBarViewPager;
    private ButtonIcon mPauseBtn;

    private LayoutEffectManager mLayoutEffectManager;




    /**
     * 打开回放通道选择界面
     */
    View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
    		isPlaybackToStop = false;
    		int requestCode = 2;
            Intent intent = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);
            Bundle bundle = new Bundle();
            // The same request code goes in the bundle and in startActivityForResult, so the
            // result handler has to check for 2.
            bundle.putInt("requestCode", requestCode);
            String dataList = getAllStopInfo();
            bundle.putString("dataList", dataList);

            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }
    };



    // 按下时选中对应的播放窗口
    View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // The view tag must be an Integer; a missing tag fails on unboxing.
                int viewTag = (Integer) v.getTag();
                int pos = getOperationPos(viewTag);
                onDragMultiViewListener.itemPositionClick(pos);
            }
            // Returning false lets the touch continue, so the window is selected on press and the
            // click listener still opens channel selection.
            return false;
        }
    };


    private ArrayList<View> viewList = new ArrayList<View>();



    int mViewPageWidthPort = 0;
    int mViewPageHeightPort = 0;
    int mViewPageWidthLand = 0;
    int mViewPageHeightLand = 0;





    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayVideoData pvd = getPlayVideoData(mCurrPosition);

            // With no play data for the selected window, every button is ignored, including the
            // toolbar arrows and the time-bar zoom.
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
					// false steps the speed slower and true steps it faster. The returned label is
					// shown, then the pause icon and playback info are refreshed for the current
					// window.
					String strSpeed = videoPlayFF(false);
					playbackSpeedText.setText(strSpeed);
					setCurrPauseIcon();
					setRemotePlayMsg(mCurrPosition);
                } else if (v.getId() == R.id.playback_play_fast_btn) {
					String strSpeed = videoPlayFF(true);
					playbackSpeedText.setText(strSpeed);
					setCurrPauseIcon();
					setRemotePlayMsg(mCurrPosition);
                } else if (v.getId() == R.id.playstep_btn) {

                    // Only a result of 1 counts as a stepped frame. The pause button then shows
                    // the play icon and the speed label shows single-frame mode.
                    int res = playSingleFrame();
                    if (res == 1) {
						mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
						playbackSpeedText.setText(R.string.msg_sing_fram);
						setRemotePlayMsg(mCurrPosition);
                    }
                } else if (v.getId() == R.id.device_arrow_left_btn) {
                    mToolBarViewPager.setCurrentItem(0);

                } else if (v.getId() == R.id.device_arrow_right_btn) {
                    mToolBarViewPager.setCurrentItem(1);
                } else if (v.getId() == R.id.scale_button) {
                    // The bar is re-initialised at the new zoom type and rebuilt before the scroll
                    // offset is computed, because that offset depends on the new start time and
                    // one-second width.
                    mTimeBarUtil.init(mTimeBarUtil.getPreviousType());
                    buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);

                    // Millisecond offset of the selected time from the bar start. It is cut to
                    // whole seconds before scaling by the one-second width, so 90,500 ms counts as
                    // 90 seconds. It must be read after buildTimeBar so it uses the rebuilt bar.
                    long selectTimeDiff = mTimeBarUtil.getSelectTime().getTimeInMillis()
                            - mTimeBarUtil.getStartTime().getTimeInMillis();

                    mTimeBarHorizontalScrollView.setRefresh(true);
                    mTimeBarHorizontalScrollView.scrollTo(
                            (int) (selectTimeDiff / 1000 * mTimeBarUtil.getOneSecWidth()), 0);
                } else if (v.getId() == R.id.reduce_button) {
                    mTimeBarUtil.init(mTimeBarUtil.getNextType());
                    buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);
                    long selectTimeDiff = mTimeBarUtil.getSelectTime().getTimeInMillis()
                            - mTimeBarUtil.getStartTime().getTimeInMillis();

                    mTimeBarHorizontalScrollView.setRefresh(true);
                    mTimeBarHorizontalScrollView.scrollTo(
                            (int) (selectTimeDiff / 1000 * mTimeBarUtil.getOneSecWidth()), 0);

                } else if (v.getId() == R.id.playback_videoscale_btn) {
                    hideOperationBtnInWindow();
                    showVideoScaleBtn();
                } else if (v.getId() == R.id.playback_video_stretch) {
                    // Applies the scale mode to adapter items 0 to 3, so the adapter needs at
                    // least four items. The modes are 0 stretch, 1 original, 2 for 4:3 and 3 for
                    // 16:9, and the matching button is then highlighted.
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
                    showPlayTypeBtn(mCurrPosition);
                }
                // Any handled button restarts the delay before the tool icons hide.
                mLayoutEffectManager.delayTimeAndHideIcon(v);
            }
        }
    };

    /**
     * Natural ascending order of Integer values; a null element throws.
     */
    Comparator<Integer> comparator = new Comparator<Integer>() {

        public int compare(Integer l, Integer r) {
            return l.compareTo(r);
        }
    };

    /**
     * Value is in milliseconds despite the name: 86,400,000 minus 1,000 gives 86,399,000, the
     * start of the last second of one day (23:59:59).
     */
    private final int totalSeconds = 86400 * 1000 - 1000;

    /**
     * Signed speeds, with negatives for reverse play. The normal speed 1 sits at index 4, the
     * index checked before unmuting.
     */
    private int[] playSpeeds = new int[]{-16, -8, -4, -2, 1, 2, 4, 8, 16};

    private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();


    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

        @Override
        public void itemPositionClick(int position) {
            // The previous position is saved before mCurrPosition is overwritten, so the old
            // window can be muted below.
            mOldCurrPosition = mCurrPosition;

            mLiveViewPager.getCurrentItem();

            mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
            mCurrPosition = position;

            setSelectedVideoViewsBGColor();
            setChannelMsg(mCurrPosition);
            setRemotePlayMsg(mCurrPosition);
            setCurrPauseIcon();

            // Mute and time-bar work runs only when the selection moves to another window. Tapping
            // the same window again does nothing unless a progress-bar play has just succeeded.
            if (mOldCurrPosition != mCurrPosition) {

                // mPlayVideoDataList must hold an entry for every window position, or get throws.
                PlayVideoData old = mPlayVideoDataList.get(mOldCurrPosition);
                if (old.isUsed() && old.isPlayed()) {
                    // The window losing focus is muted with -1 only if it is in use and playing.
                    mScDevice.playMute(old.getDvrId(), old.getChannel(), -1);
                }

                PlayVideoData curr = mPlayVideoDataList.get(mCurrPosition);
                setBtnTextColorByStreamType(curr.getStreamType());
                int currSpeed = curr.getPlaySpeedIndex();

                if (curr.isUsed()) {
                    // -1 mutes while audio is off; 0 selects the first audio stream while it is
                    // on.
                    int streamNum = !isOpenAudio ? -1 : 0;

                    EyeHomeDevice eyeDevice = mDevManager.getEyeHomeDeviceByDvrID(curr.getDvrId());
                    int devType = AppUtil.getDeviceType(eyeDevice);
                    // Type 6 sends 170 when the device reports no analog channels and 169
                    // otherwise. Type 1 always sends 170, other types send 169, and an unused
                    // window sends 170.
                    if (devType == 6) {
                        boolean isHaveAnalogCh =
                                (eyeDevice.getLoginRsp().getAnalogChNum() != 0) ? true : false;
                        if (!isHaveAnalogCh) {

                            mLiveHandler.sendEmptyMessage(170);
                        } else {
                            mLiveHandler.sendEmptyMessage(169);
                        }
                    } else if (devType == 1) {
                        mLiveHandler.sendEmptyMessage(170);
                    } else {
                        mLiveHandler.sendEmptyMessage(169);
                    }
                    // Index 4 of playSpeeds holds 1. Sound is switched on for the new window only
                    // at that index, so fast, slow or reverse play stays muted.
                    if (currSpeed == 4) {
                        mScDevice.playMute(curr.getDvrId(), curr.getChannel(), streamNum);
                    }
                } else {
                    mLiveHandler.sendEmptyMessage(170);
                }

                Calendar calendar = Calendar.getInstance();
                boolean isHaveVideo = false;
                // Only year, month and day are set, so the time-of-day fields keep the current
                // clock values. A window that is neither used nor stopped falls back to today with
                // no video.
                if (curr.isUsed() || curr.isStop()) {
                    calendar.set(Calendar.YEAR, curr.getYear());
                    // Calendar.MONTH is zero-based, so a stored month of 3 becomes 2 (March).
                    calendar.set(Calendar.MONTH, curr.getMonth() - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, curr.getDay());
                    isHaveVideo = true;
                }

                mTimeBarUtil.setStartDate(calendar);
                buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, isHaveVideo);

            } else {
                if (isFromProgressPlaySuccessful) {
                    PlayVideoData curr = mPlayVideoDataList.get(mCurrPosition);

                    Calendar calendar = Calendar.getInstance();
                    // Unlike the window-change branch, a stopped window here does not count, so
                    // its bar falls back to today.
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
                        if (devType == 6) {
                            boolean isHaveAnalogCh =
                                    (eyeDevice.getLoginRsp().getAnalogChNum() != 0) ? true : false;
                            if (!isHaveAnalogCh) {

                                mLiveHandler.sendEmptyMessage(170);
                            } else {
                                mLiveHandler.sendEmptyMessage(169);
                            }
                        } else if (devType == 1) {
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
                    // The flag is cleared so only the first same-window tap after a successful
                    // progress play rebuilds the bar.
                    isFromProgressPlaySuccessful = false;
                }
            }
        }

        @Override
        public void itemsCountChange(int pos) {
            // Only moves the current position; nothing is redrawn here.
            mCurrPosition = pos;
        }
    };


}
