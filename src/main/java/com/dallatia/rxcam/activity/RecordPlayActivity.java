/*
 * Plays one recorded video file from the app's record directory through SCMediaPlayer and draws
 * its frames into an OpenGLSurfaceView, with a seek bar, speed, step, sound, snapshot and
 * aspect-ratio controls. Frame callbacks arrive through the DataObserver methods, which call
 * startRender; that reads the player clock and posts a message to ProcessHandler, which moves the
 * seek bar on the handler's thread. onCreate must read the intent, build the views and create the
 * handler before initDevice and mediaStart, because both hand messages to that handler. The seek
 * bar listener, the refresh filter and a background reset thread share the seek fields mSeekFlag,
 * mCurrTime and mOldTime. A configuration change rebuilds the layout and re-attaches the same GL
 * view, leaving the player untouched.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered with DataUpdater in onResume and removed in onStop, so frame and play-info callbacks
 * reach it only between those two calls.
 */
public class RecordPlayActivity extends AppBaseActivity implements DataObserver {


    private final static String TAG = RecordPlayActivity.class.getSimpleName();

    /**
     * Pixel threshold for dispatchTouchEvent: a horizontal move between down and up of less than
     * 10 counts as a tap that toggles the landscape menu.
     */
    private final int FLING_MIN_DISTANCE = 10;
    // 播放器
    private SCMediaPlayer mSCMediaPlayer = null;
    //按住拖动标志
    private boolean isDraging;
    // 是否正在关闭
    private boolean isClose;
    // 视频时长文本
    private String mMediaDurationText = "00:00:00";
    /**
     * Recording length in the unit formatTime reads (thousandths of a second), which is the
     * player's range difference divided by 1000.
     */
    private int mMediaDuration;
    /**
     * Last known seek bar position. The code treats 10000 as the end of the bar: see mSeekrate and
     * viewInfoUpdate.
     */
    private int mUserDragProgress = 0;
    /**
     * Signed change between the new and the previous bar position, set in onProgressChanged: above
     * zero for a forward move, below zero for a backward one, and zero once refreshSeekBar or the
     * reset thread clears it.
     */
    private int mSeekFlag = 0;
    /**
     * Index into playSpeeds; 4 is the normal x1 speed and the value every reset returns to.
     */
    private int mPlaySpeedIndex = 4;
    /**
     * Relative to ApplicationAttr.getRecordVideoDir(); the two are joined in mediaStart.
     */
    private String mVideoPath = "";
    private String mDevName = "";
    /**
     * Start time text from the intent, shown only in portrait.
     */
    private String getTime = "";
    /**
     * Device id stored with each snapshot in the database; stays -1 when the intent carries no
     * extras.
     */
    private int mDvrID = -1;
    private int mChannel;
    private PlayButtonManager mPlayBtnManager = null;
    private Handler mHandler = null;
    // 后台标志位
    private boolean isOnPauseBackground = false;
    // 画面比例按钮显示标志
    private boolean isShowBtn = false;
    // 工具栏布局
    private LinearLayout mToolBarLayout;
    // 工具栏分页
    private ViewPager mToolBarViewPager;
    // 工具栏翻页按钮
    private ButtonIcon mToolArrowLeftBtn;
    private ButtonIcon mToolArrowRightBtn;
    // 工具栏按钮列表
    private List<ButtonIcon> toolLayoutsList = new ArrayList<>();
    // 显示view摆放
    private ArrayList<View> viewList = new ArrayList<>();
    // 状态信息
    private String playStateText;
    // 播放器状态
    private boolean isPlaying;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from
     * a swipe.
     */
    private float mRawX;
    public OpenGLSurfaceView mGLView;
    private FrameLayout mGLViewLayout;
    private LinearLayout mVideoPlaySeekBarLayout;
    // recordplay 布局
    private LinearLayout mRecordplayScreenLayout;
    // 播放进度条
    private SeekBar mSeekbar;
    // 播放进度时间戳
    private TextView mProgressTimeTextView;
    // 视频时长
    private TextView mDurationTextView;
    // 播放状态
    private TextView mLocalPlayStateTextView;
    // 播放开始时间
    private TextView mStartTimeText;
    // 播放按钮
    private ButtonIcon mPlayBtn;
    // 停止按钮
    private ButtonIcon mStopBtn;
    // 声音按钮
    private ButtonIcon mSoundBtn;
    // 快放按钮
    private ButtonIcon mFastBtn;
    // 慢放按钮
    private ButtonIcon mSlowBtn;
    // 单帧播放按钮
    private ButtonIcon mStepBtn;
    // 声音是否打开
    private boolean isAudioIsOpen;
    // 抓拍按钮
    private ButtonIcon mSnapshotBtn;
    // 画面比例按钮
    private ButtonIcon mVideoScaleBtn;
    // stretch按钮
    private Button mStretchBtn;
    // origin按钮
    private Button mOriginBtn;
    // 4:3按钮
    private Button mFourThreeBtn;
    // 16:9按钮
    private Button mSixteenNineBtn;

    /**
     * Shared DataUpdater instance, given to the player and also used to register this activity as
     * an observer.
     */
    private DataUpdater mDataUpdater;
    /**
     * Becomes true once a speed button leaves x1; the next play press then resets the speed
     * instead of resuming.
     */
    private boolean isPlayingFF = false;
    //本地回放的当前时间戳
    private long mCurrTime = 0;
    private final boolean PLAY = true;
    private final boolean NotPlay = false;


    private final boolean PAUSE = true;
    /**
     * Set by the step button. At either end of the speed range a further speed press resends the
     * extreme speed once and clears this flag.
     */
    private boolean isPlaystep = false;
    private LayoutEffectManager mLayoutEffectManager;
    /**
     * Player time read on the previous refresh. It lets repeated identical readings be skipped and
     * is copied into mOldTime when a drag starts.
     */
    private long mOldTimestamp;
    //开始拖动时的时间戳
    private long mOldTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (isOrientationLand()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.videoplay);

        // The GL view is created in code and only added to the container by the
        // orientation-specific init methods.
        mGLView = new OpenGLSurfaceView(this);
        mGLView.setConSume(true);
        mGLView.setRenderDevice(0, 0);

        // 初始化数据
        initData();

        if (isOrientationPort()) {
            // 初始化UI
            initPortraitView();
        }
        if (isOrientationLand()) {
            initLandscapeView();
        }
        // 初始化设备
        mHandler = new ProcessHandler(this);
        initDevice();
        //开始播放操作
        mediaStart();

        // Default render type 0 matches the stretch button in the aspect button row.
        mGLView.getRenderer().setType(0);

    }

    /**
     * Reads the playback target from the intent extras. Keys missing from the Bundle leave the
     * strings null and the ints 0; an intent without extras keeps the field defaults ("" and -1).
     */
    private void initData() {
        this.mPlayBtnManager = new PlayButtonManager();
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mVideoPath = bundle.getString("videopath");
                mDevName = bundle.getString("devicename");
                mChannel = bundle.getInt("channel");
                getTime = bundle.getString("time");
                mDvrID = bundle.getInt("deviceid");
            }
        }
    }

    /**
     * SCDevice is initialised every time. The player, and the DataUpdater it reports through, are
     * created only if they do not exist yet.
     */
    private void initDevice() {
        // 初始化设备
        SCDevice.getInstance().init();
        // 创建播放器
        if (mSCMediaPlayer == null) {
            mSCMediaPlayer = new SCMediaPlayer();
            if (mDataUpdater == null) {
                mDataUpdater = DataUpdater.getInstance();
            }
            mSCMediaPlayer.setDataUpdater(mDataUpdater);
        }

        if (mLayoutEffectManager == null) {
            mLayoutEffectManager = new LayoutEffectManager();
            // LayoutEffectManager gets the same handler that ProcessHandler uses, which is why
            // mHandler must already exist here.
            mLayoutEffectManager.init(mHandler, RecordPlayActivity.this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mRawX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                final int pointX = (int) ev.getX();
                final int pointY = (int) ev.getY();
                final float ax = Math.abs(pointX - mRawX);
                // Example: a press at x=100 and a release at x=105 give ax=5, which is below 10,
                // so this counts as a tap; a release at x=140 is a swipe and is ignored.
                if (ax < FLING_MIN_DISTANCE) {
                    if (isOrientationLand()) {
                        // With the menu shown, only a tap outside both the top bar and the bottom
                        // bar hides it. With the menu hidden, any tap shows it.
                        if (mMenuLandLayout.isShown()) {
                            final Rect frameSeekbar = new Rect();
                            final Rect frameBottom = new Rect();
                            mTopMenuLandLayout.getHitRect(frameSeekbar);
                            mBottomMenuLandLayout.getHitRect(frameBottom);

                            if (!frameSeekbar.contains(pointX, pointY) && !frameBottom.contains(pointX, pointY)) {
                                mMenuLandLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mMenuLandLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    // 竖屏方向
    private void initPortraitView() {
        mGLViewLayout = (FrameLayout) findViewById(R.id.videoplay_view);
        mVideoPlaySeekBarLayout = (LinearLayout) findViewById(R.id.videoplay_seekbar);
        mRecordplayScreenLayout = (LinearLayout) findViewById(R.id.recordplay_screen_tool_layout);
        mStretchBtn = (Button) findViewById(R.id.recordplay_video_stretch);
        mStretchBtn.setOnClickListener(onClickListener);
        mOriginBtn = (Button) findViewById(R.id.recordplay_video_origin);
        mOriginBtn.setOnClickListener(onClickListener);
        mFourThreeBtn = (Button) findViewById(R.id.recordplay_video_four_three);
        mFourThreeBtn.setOnClickListener(onClickListener);
        mSixteenNineBtn = (Button) findViewById(R.id.recordplay_video_sixteen_nine);
        mSixteenNineBtn.setOnClickListener(onClickListener);

        ViewTreeObserver vto = mGLViewLayout.getViewTreeObserver();
        // Records the container's measured size on every layout pass of its view tree.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewWidthPort = mGLViewLayout.getMeasuredWidth();
                mViewHeightPort = mGLViewLayout.getMeasuredHeight();
            }
        });

        // The container must not already hold the GL view; onConfigurationChanged empties the old
        // container before a new layout is set.
        mGLViewLayout.addView(mGLView);
        initView();
        initHeadListener();
    }

    /**
     * Used by both orientations and run again after every orientation change, so it finds the
     * buttons in the newly inflated layout and rebuilds the toolbar from scratch.
     */
    private void initView() {
        mToolBarLayout = (LinearLayout) findViewById(R.id.videoplay_menu);
        // Cleared first because the list would otherwise keep buttons from the previous layout
        // after a rotation.
        toolLayoutsList.clear();

        mSlowBtn = (ButtonIcon) findViewById(R.id.playslow_btn);
        mSlowBtn.setOnClickListener(onClickListener);
        mStopBtn = (ButtonIcon) findViewById(R.id.playstop_btn);
        mStopBtn.setOnClickListener(onClickListener);
        mPlayBtn = (ButtonIcon) findViewById(R.id.playplay_btn);
        mPlayBtn.setOnClickListener(onClickListener);
        mFastBtn = (ButtonIcon) findViewById(R.id.playfast_btn);
        mFastBtn.setOnClickListener(onClickListener);
        mStepBtn = (ButtonIcon) findViewById(R.id.playstep_btn);
        mStepBtn.setOnClickListener(onClickListener);
        mSoundBtn = (ButtonIcon) findViewById(R.id.sound_btn);
        mSoundBtn.setOnClickListener(onClickListener);
        mSnapshotBtn = (ButtonIcon) findViewById(R.id.snapshot_btn);
        mSnapshotBtn.setOnClickListener(onClickListener);

        // The page arrows and the scale button are looked up only in portrait; in landscape these
        // fields keep their old values and are not added to the toolbar.
        if (isOrientationPort()) {
            mToolArrowLeftBtn = (ButtonIcon) findViewById(R.id.device_arrow_left_btn);
            mToolArrowLeftBtn.setOnClickListener(onClickListener);
            mToolArrowRightBtn = (ButtonIcon) findViewById(R.id.device_arrow_right_btn);
            mToolArrowRightBtn.setOnClickListener(onClickListener);
            mVideoScaleBtn = (ButtonIcon) findViewById(R.id.recordplay_videoscale_btn);
            mVideoScaleBtn.setOnClickListener(onClickListener);

        }

        // The list order sets the toolbar order. In portrait the first five entries fill page one
        // of the pager and the rest go to page two.
        toolLayoutsList.add(mSlowBtn);
        toolLayoutsList.add(mPlayBtn);
        toolLayoutsList.add(mFastBtn);
        toolLayoutsList.add(mStopBtn);
        toolLayoutsList.add(mStepBtn);
        toolLayoutsList.add(mSnapshotBtn);
        toolLayoutsList.add(mSoundBtn);
        if (isOrientationPort()) {
            toolLayoutsList.add(mVideoScaleBtn);
        }

        // 填充控件
        mToolBarLayout.removeAllViews();
        final int playToolBarSize = toolLayoutsList.size();
        if (isOrientationPort()) {
            viewList.clear();
            mToolBarViewPager = new ViewPager(this);
            // Uses reflection to replace ViewPager's private mScroller with a FixedScroller that
            // uses an accelerate-decelerate interpolator for page changes. If the field is missing
            // or cannot be set, the exception is ignored and the default scroller stays.
            try {
                final Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
                final FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
                mScroller.set(mToolBarViewPager, scroller);
            } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            }

            // One params object with MATCH_PARENT in both directions, shared by both pages.
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final LinearLayout view1 = new LinearLayout(this);
            view1.setLayoutParams(layoutParams);

            final LinearLayout view2 = new LinearLayout(this);
            view2.setLayoutParams(layoutParams);

            viewList.add(view1);
            viewList.add(view2);

            // Page one takes the first five buttons; in portrait the list holds eight, so indices
            // 0 to 4 exist.
            for (int i = 0; i < 5; i++) {
                final ButtonIcon buttonIcon = toolLayoutsList.get(i);
                buttonIcon.setVisibility(View.VISIBLE);
                view1.addView(buttonIcon);
            }

            // With eight buttons in portrait this is true, so page one ends with the right arrow
            // and page two starts with the left arrow.
            if (playToolBarSize > 5) {
                mToolArrowRightBtn.setVisibility(View.VISIBLE);
                view1.addView(mToolArrowRightBtn);
            }

            if (playToolBarSize > 5) {
                mToolArrowLeftBtn.setVisibility(View.VISIBLE);
                view2.addView(mToolArrowLeftBtn);

                for (int i = 5; i < playToolBarSize; i++) {
                    final ButtonIcon buttonIcon = toolLayoutsList.get(i);
                    buttonIcon.setVisibility(View.VISIBLE);
                    view2.addView(buttonIcon);
                }

                // Fills page two with empty weighted spacers up to five slots. Example: 8 buttons
                // leave 3 for page two (snapshot, sound, scale), so 5 - 3 = 2 spacers follow them.
                // Both pages then hold six children, and the buttons line up in width.
                final int secondPageButtons = (playToolBarSize - 5);

                if (secondPageButtons > 0) {
                    for (int i = 0; i < (5 - secondPageButtons); i++) {
                        final LinearLayout vLayout = new LinearLayout(this);
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                        vLayout.setLayoutParams(params);
                        view2.addView(vLayout);
                    }

                }
            }

            // Adapter over the two fixed pages in viewList. The page view itself is the key
            // object, so isViewFromObject is an identity check. instantiateItem adds the stored
            // view and destroyItem removes it again.
            final PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    return viewList.size();
                }


                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    container.removeView(viewList.get(position));
                }

                // Keeps the default result, so pages are never treated as moved or removed when
                // the adapter is notified.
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
            mToolBarLayout.addView(mToolBarViewPager);
        } else {
            // 刷新控件
            mToolBarLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < playToolBarSize; i++) {
                final ButtonIcon buttonIcon = toolLayoutsList.get(i);
                buttonIcon.setVisibility(View.VISIBLE);
                mToolBarLayout.addView(buttonIcon);
            }
        }

        // Text views and the seek bar are looked up after the toolbar; the start time label exists
        // only in portrait and gets the intent's time text.
        mProgressTimeTextView = (TextView) findViewById(R.id.localplay_progresstime_text);
        if (isOrientationPort()) {
            mStartTimeText = (TextView) findViewById(R.id.localplay_starttime_text);
            mStartTimeText.setText(getTime);
        }
        mDurationTextView = (TextView) findViewById(R.id.localplay_duration_text);
        mLocalPlayStateTextView = (TextView) findViewById(R.id.localplay_state_text);
        mSeekbar = (SeekBar) findViewById(R.id.localplayseekbar);
        mSeekbar.setOnSeekBarChangeListener(seekBarListener);

        // 填充控制信息
        restoreOrientChangeStates();

    }

    /**
     * Landscape overlay: mMenuLandLayout is toggled by taps, and its top and bottom parts are the
     * regions hit-tested in dispatchTouchEvent.
     */
    private RelativeLayout mMenuLandLayout;
    private LinearLayout mBottomMenuLandLayout;
    private RelativeLayout mTopMenuLandLayout;

    // 横屏方向
    private void initLandscapeView() {
        mMenuLandLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        mTopMenuLandLayout = (RelativeLayout) findViewById(R.id.top_menu_layout);

        mBottomMenuLandLayout = (LinearLayout) findViewById(R.id.videoplay_menu);

        mGLViewLayout = (FrameLayout) findViewById(R.id.videoplay_view);

        ViewTreeObserver vto = mGLViewLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewWidthLand = mGLViewLayout.getMeasuredWidth();
                mViewHeightLand = mGLViewLayout.getMeasuredHeight();
            }
        });
        mGLViewLayout.addView(mGLView);
        initView();
    }

    //恢复横竖屏切换时保存的视频播放信息
    private void restoreOrientChangeStates() {
        if (isPlaying) {
            if (mSeekbar != null) {
                mSeekbar.setProgress(mUserDragProgress);
            }
            if (mDurationTextView != null) {
                mDurationTextView.setText(mMediaDurationText);
            }
            if (mProgressTimeTextView != null) {
                mProgressTimeTextView.setText(formatTime((int) (mSeekrate * mUserDragProgress)));
            }
            // setPlay(true) here does not change the state; it redraws the play icon on the new
            // button when the manager is in its play state.
            if (mPlayBtnManager.isPlay()) {
                mPlayBtnManager.setPlay(true);
            }
            if (isAudioIsOpen) {
                if (mSoundBtn != null) {
                    mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                }
            } else if (mSoundBtn != null) {
                mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
            }
            // Puts back the last status text, such as a speed label or "playing", that
            // setPlayMsgState stored.
            setPlayMsgState(playStateText);
        } else {
            if (mPlayBtnManager.isPlay()) {
                mPlayBtnManager.setPlay(true);
            }
        }
    }

    /**
     * Only the GL view is paused here; media playback is paused later, in onStop.
     */
    @Override
    protected void onPause() {
        mGLView.onPause();
        super.onPause();
    }

    // 初始化标题栏
    private void initHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.videoplay_head);
        if (mHead != null) {
            mHead.setTitle(R.string.undo, this.mDevName + "-" + getString(R.string.channel) + mChannel, null);
            mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The text is also kept in playStateText, so it can be restored after a rotation even while no
     * text view exists.
     */
    private void setPlayMsgState(String state) {
        playStateText = state;
        if (mLocalPlayStateTextView != null) {
            mLocalPlayStateTextView.setText(state);
        }
    }

    /**
     * Turns a playSpeeds index into its label. The labels pair index for index with playSpeeds, so
     * index 0 (value -16) shows "x1/16" and index 8 (value 16) shows "x16". An index outside 0 to
     * 8 gives an empty string.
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

    /**
     * Values passed to localPlayFF; index 4 (value 1) is normal speed.
     */
    private final int[] playSpeeds = {-16, -8, -4, -2, 1, 2, 4, 8, 16};

    /**
     * Moves the speed index one step up or down and returns the label to show. Within range it
     * sends the new speed, and sound is on only when the user enabled it and the speed is back at
     * x1 (0 turns sound on, 1 off, as the sound button uses them). Example: index 4 and slow gives
     * 3, localPlayFF(-2), muted, and "x1/2". Past either end the index stays, the extreme label is
     * returned, and the extreme speed is resent only after a step press.
     */
    private String videoPlayFF(boolean isFast) {
        String strSpeed = "";
        int multiple = mPlaySpeedIndex;
        if (isFast) {
            multiple++;
        } else {
            multiple--;
        }
        if (-1 < multiple && multiple < playSpeeds.length) {
            mPlaySpeedIndex = multiple;
            mSCMediaPlayer.localPlayFF(playSpeeds[multiple]);
            if (isAudioIsOpen && mPlaySpeedIndex == 4) {
                mSCMediaPlayer.localPlayMute(0);
            } else {
                mSCMediaPlayer.localPlayMute(1);
            }
            strSpeed = getSpeedInfo(multiple);
        } else if (multiple >= playSpeeds.length) {
            strSpeed = getSpeedInfo(playSpeeds.length - 1);
            if (isPlaystep) {
                mSCMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length - 1]);
                isPlaystep = false;
            }
        } else if (multiple < 0) {
            strSpeed = getSpeedInfo(0);
            if (isPlaystep) {
                mSCMediaPlayer.localPlayFF(playSpeeds[0]);
                isPlaystep = false;
            }
        }

        return strSpeed;
    }

    /**
     * Returns to x1 and unmutes only when the user has sound on; otherwise mute is left as it was.
     * Callers often overwrite the "x1" status right after.
     */
    private void resetPlaySpeed() {
        isPlayingFF = false;
        mPlaySpeedIndex = 4;
        mSCMediaPlayer.localPlayFF(playSpeeds[mPlaySpeedIndex]);
        if (isAudioIsOpen) {
            mSCMediaPlayer.localPlayMute(0);
        }
        setPlayMsgState(getSpeedInfo(mPlaySpeedIndex));
    }

    /**
     * The player is paused only while a file is playing. The button manager is put in play state
     * either way, so the next play press goes down the resume path.
     */
    private void mediaPause() {
        if (isPlaying && mSCMediaPlayer != null) {
            mSCMediaPlayer.localPlayPause();
            setPlayMsgState(getString(R.string.msg_pause));
        }
        if (!mPlayBtnManager.isPlay()) {
            mPlayBtnManager.setPlay(true);
        }
    }

    /**
     * Play-button handler that toggles by manager state. In play state with a changed speed, it
     * only resets to x1. While playing, it resumes and restores sound. After a stop, it starts the
     * file again. Once playing, the button switches to the pause icon. In pause state the press
     * pauses instead. onResume also calls this after onStop's mediaPause has put the manager in
     * play state.
     */
    private void mediaPlayResume() {
        if (mSCMediaPlayer == null) {
            return;
        }
        if (mPlayBtnManager.isPlay()) {
            if (isPlayingFF) {
                resetPlaySpeed();
                setPlayMsgState(getString(R.string.playing));
                mPlayBtnManager.setPause(true);
            } else {
                if (isPlaying) {
                    mSCMediaPlayer.localPlayResume();
                    if (isAudioIsOpen) {
                        mSCMediaPlayer.localPlayMute(0);
                    }
                }else{
                    mediaStart();
                }
                if (isPlaying) {
                    mPlayBtnManager.setPause(true);
                    setPlayMsgState(getString(R.string.playing));
                }
            }

        } else if (mPlayBtnManager.isPause()) {
            mediaPause();
        }

    }

    /**
     * Start and end of the recording from getLocalRange, in the player's clock unit. Both stay 0
     * if no range has been read, which gives a duration of 0.
     */
    long[] times = new long[2];

    /**
     * 播放成功，获取录像时间范围并显示时长
     **/
    private void processPlaySuccess() {
        ArrayList<Long> arrayList = mSCMediaPlayer.getLocalRange();
        if (arrayList != null) {
            times[0] = arrayList.get(0);
            times[1] = arrayList.get(1);
        }

        long duration = (times[1] - times[0]) / 1000;
        mMediaDuration = (int) duration;
        // Time per seek bar step, with 10000 steps covering the whole recording; 0 when the
        // duration is 0.
        mSeekrate = (float) mMediaDuration / 10000;
        mMediaDurationText = formatTime(mMediaDuration);

        if (mDurationTextView != null) {
            mDurationTextView.setText(mMediaDurationText);
        }

    }

    // 刷新播放进度
    private void refreshSeekBar(Bundle data) {
        final int timestamp = data.getInt("timestamp");
        if (mProgressTimeTextView != null) {
            mProgressTimeTextView.setText(formatTime(timestamp));
        }
        if (mSeekrate > 0) {
            final float currentProgess = timestamp / mSeekrate;
            if (mSeekbar != null && currentProgess != mSeekbar.getProgress()) {
                mUserDragProgress = (int) currentProgess;
                mSeekbar.setProgress(mUserDragProgress);
            }
        }
    }

    /**
     * 60000 and 3600000 are the limits at which formatTime moves from its seconds-only branch to
     * its minutes branch, and then to its hours branch.
     */
    private int microSeconds = 60 * 1000;
    private int microMinutes = 60 * 60 * 1000;

    /**
     * Formats thousandths of a second as zero-padded HH:MM:SS; zero or negative input gives
     * "00:00:00". Examples: 9000 gives "00:00:09"; 3725000 gives time 3725, hour 1, remainder 125,
     * minute 2, second 5, so "01:02:05". Hours above 99 print with more digits.
     */
    private String formatTime(int microTime) {
        String s = "";
        if (microTime <= 0) {
            s = "00:00:00";
        } else if (microTime < microSeconds) {
            int second = microTime / 1000;
            if (second < 10) {
                s += "00:00:0" + second;
            } else {
                s += "00:00:" + second;
            }
        } else if (microTime < microMinutes) {
            int time = microTime / 1000;
            int minute = time / 60;
            int second = time % 60;

            String minuteStr;
            String secondStr;
            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = String.valueOf(minute);
            }
            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = String.valueOf(second);
            }

            s = "00:" + minuteStr + ":" + secondStr;
        } else {
            int time = microTime / 1000;
            int hour = time / 3600;
            int remainMinutes = time - hour * 3600;
            int minute = remainMinutes / 60;
            int second = remainMinutes % 60;

            String hourStr, minuteStr, secondStr;
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = String.valueOf(hour);
            }
            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = String.valueOf(minute);
            }
            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = String.valueOf(second);
            }

            s = hourStr + ":" + minuteStr + ":" + secondStr;
        }

        return s;
    }

    /**
     * Starts the file from the beginning. A result above 0 counts as success: playback starts
     * muted with the sound-off icon, the screen is kept on, and the success message makes
     * processPlaySuccess read the duration later. Any other result posts the failure toast.
     * Nothing happens if the player has not been created.
     */
    private void mediaStart() {
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }
        if (mSCMediaPlayer != null) {
            // Lets frames show again; mediaStop sets this flag to true.
            mGLView.setClearFlag(false);
            final int result = mSCMediaPlayer.localStart(ApplicationAttr.getRecordVideoDir() + this.mVideoPath);
            if (result > 0) {
                isPlaying = true;
                keepScreenOn(isPlaying);
                setPlayMsgState(getString(R.string.playing));
                isAudioIsOpen = false;
                mSCMediaPlayer.localPlayMute(1);
                if (mSoundBtn != null) {
                    mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_SUCCESS);
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_FAIL);
                }
            }
        }

    }

    /**
     * Used by the stop button, at media end and in onDestroy. Speed is reset to x1 while the
     * player is still open, then playback stops, the GL view is told to clear, and the play flags
     * and keep-screen-on are dropped. The status and the play button are updated even when no
     * player exists.
     */
    private void mediaStop() {

        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }

        if (mSCMediaPlayer != null) {
            resetPlaySpeed();
            mSCMediaPlayer.localStop();
            mGLView.setClearFlag(true);
            isPlayingFF = false;
            isPlaying = false;
            keepScreenOn(isPlaying);
        }
        setPlayMsgState(getString(R.string.stop));
        mPlayBtnManager.setPlay(true);

    }

    /**
     * Each resume starts a new reset thread; assigning mResetThread makes any older thread leave
     * its loop, because each loop checks that it is still the current one. Playback resumes only
     * when onStop has marked the activity as backgrounded.
     */
    @Override
    protected void onResume() {
        application.addActivity(this);
        initBroadcastReceiver();
        // 注册事件
        mDataUpdater.registerObserver(this);

        isClose = false;
        mResetThread = new Thread(new ResetPlayDataRunnable());
        mResetThread.start();

        mGLView.onResume();
        if (isOnPauseBackground) {
            mediaPlayResume();
        }
        super.onResume();
    }

    /**
     * Latest player time in the player's clock unit; 0 means no time has been read yet.
     */
    long timestampTemp = 0;

    /**
     * Runs on the calling thread, once per rendered frame. It is skipped during a drag or when not
     * playing. It turns the player time into thousandths of a second since start and posts it to
     * the handler only when the seek filter allows it, the time is positive, and it differs from
     * the last reading. After a post, all seek state is cleared.
     */
    public void startTimeBarRefreshThread() {
        if (!isDraging && isPlaying) {
            mOldTimestamp = timestampTemp;
            timestampTemp = mSCMediaPlayer.getLocalTime();
            int timestamp;
            if (timestampTemp == 0) {
                timestamp = 0;
            } else {
                timestamp = (int) ((timestampTemp - times[0]) / 1000);
            }

            // After a forward seek (or none), a reading is used only once the player has reached
            // the seek target mCurrTime; with no seek, mCurrTime is 0 and every reading passes.
            // This keeps frames from before the seek from pulling the bar back.
            if (mSeekFlag >= 0) {
                if (timestampTemp >= mCurrTime || (mSeekFlag <= 0 && timestampTemp >= mCurrTime && timestampTemp <= mOldTime)) {

                    if (timestamp > 0 && mOldTimestamp != timestampTemp) {

                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR;
                            Bundle data = new Bundle();
                            data.putInt("timestamp", timestamp);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                        mSeekFlag = 0;
                        mCurrTime = 0;
                        mOldTime = 0;
                    }
                }
            } else if (mSeekFlag <= 0) {
                if ((timestampTemp >= mCurrTime && timestampTemp <= mOldTime)) {

                    if (timestamp > 0 && mOldTimestamp != timestampTemp) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR;
                            Bundle data = new Bundle();
                            data.putInt("timestamp", timestamp);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                        mSeekFlag = 0;
                        mCurrTime = 0;
                        mOldTime = 0;
                    }
                }
            }
        }
    }

    // 按钮点击处理
    View.OnClickListener onClickListener = new View.OnClickListener() {
        final int ON = 0;
        final int OFF = 1;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The arrows switch between the two toolbar pages, which exist only in portrait.
                case R.id.device_arrow_left_btn:
                    mToolBarViewPager.setCurrentItem(0);
                    break;
                case R.id.device_arrow_right_btn:
                    mToolBarViewPager.setCurrentItem(1);
                    break;
                // A speed change applies only while a file is playing. Any label other than "x1"
                // marks isPlayingFF; stepping back to x1 with these buttons does not clear it, so
                // the next play press still runs resetPlaySpeed.
                case R.id.playslow_btn:
                    if (isPlaying && mSCMediaPlayer != null) {
                        String speedStr = videoPlayFF(false);
                        if (!speedStr.equals("x1") && !isPlayingFF) {
                            isPlayingFF = true;
                        }
                        setPlayMsgState(speedStr);
                    }
                    // Puts the play button in play state so that its next press resets speed or
                    // resumes.
                    if (!mPlayBtnManager.isPlay()) {
                        mPlayBtnManager.setPlay(true);
                    }
                    // Every button case passes the pressed view to LayoutEffectManager, which
                    // received mHandler in initDevice; ProcessHandler's REFRASH_BUTTON_BACKGROUND
                    // case restores a button's look.
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playplay_btn:
                    mediaPlayResume();
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playstop_btn:
                    mediaStop();
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playfast_btn:
                    if (isPlaying && mSCMediaPlayer != null) {

                        String speedStr = videoPlayFF(true);
                        if (!speedStr.equals("x1") && !isPlayingFF) {
                            isPlayingFF = true;
                        }
                        setPlayMsgState(speedStr);
                    }

                    if (!mPlayBtnManager.isPlay()) {
                        mPlayBtnManager.setPlay(true);
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                // Toggles between the seek bar row and the aspect-ratio buttons row; the scale
                // icon is set only on the way back to the seek bar.
                case R.id.recordplay_videoscale_btn:
                    if (isShowBtn) {
                        mVideoPlaySeekBarLayout.setVisibility(View.VISIBLE);
                        mRecordplayScreenLayout.setVisibility(View.GONE);
                        mVideoScaleBtn.getIcon().setImageResource(
                                R.drawable.videoscale);
                        isShowBtn = false;
                    } else {
                        mVideoPlaySeekBarLayout.setVisibility(View.GONE);
                        mRecordplayScreenLayout.setVisibility(View.VISIBLE);
                        isShowBtn = true;
                    }
                    break;
                // The user's sound choice always flips, but the player's mute changes only at x1.
                // At other speeds playback stays muted, and videoPlayFF or resetPlaySpeed applies
                // the choice when speed returns to x1.
                case R.id.sound_btn:
                    if (mSCMediaPlayer != null) {
                        if (!isAudioIsOpen) {
                            isAudioIsOpen = true;
                            if (mPlaySpeedIndex == 4) {
                                mSCMediaPlayer.localPlayMute(0);
                            }
                            if (mSoundBtn != null) {
                                mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                            }
                        } else {
                            isAudioIsOpen = false;
                            if (mPlaySpeedIndex == 4) {
                                mSCMediaPlayer.localPlayMute(1);
                            }
                            if (mSoundBtn != null) {
                                mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                            }

                        }
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                // Mutes and advances one frame, then sets isPlaystep so that a speed press at
                // either end of the range resends a speed.
                case R.id.playstep_btn:
                    if (isPlaying && mSCMediaPlayer != null) {
                        mSCMediaPlayer.localPlayMute(1);
                        mSCMediaPlayer.localPlayStep();
                        isPlaystep = true;
                        setPlayMsgState(getString(R.string.msg_sing_fram));
                    }
                    if (!mPlayBtnManager.isPlay()) {
                        mPlayBtnManager.setPlay(true);
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                // Render types 0 to 3 follow the stretch, origin, 4:3 and 16:9 buttons; the
                // selected button gets the selection color and the other three get the default
                // color.
                case R.id.recordplay_video_stretch:
                    mGLView.getRenderer().setType(0);
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));

                    break;
                case R.id.recordplay_video_origin:
                    mGLView.getRenderer().setType(1);
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));

                    break;
                case R.id.recordplay_video_four_three:
                    mGLView.getRenderer().setType(2);
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));

                    break;
                case R.id.recordplay_video_sixteen_nine:
                    mGLView.getRenderer().setType(3);
                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));

                    break;
                // Snapshot of render device 0 and channel 0 (the values set on the GL view in
                // onCreate). A result above 0 counts as success: the file name is stored in the
                // database with channel minus one and the current time in milliseconds, and a
                // toast is shown.
                case R.id.snapshot_btn:
                    if (mSCMediaPlayer != null) {
                        final String path = AppUtil.getMediaFileName("IMAGE", String.valueOf(mChannel));
                        if (SCDevice.snapshot(0, 0, ApplicationAttr.getSnapshotImageDir() + path, 0) > 0) {
                            final DBhelper dbhelper = DBhelper.getInstance(RecordPlayActivity.this);
                            dbhelper.savePicture(mDevName, mChannel - 1, path, String.valueOf(Calendar.getInstance().getTimeInMillis()), mDvrID);
                            CustomToast.makeText(RecordPlayActivity.this, getString(R.string.msg_screenshot_save_succeed), CustomToast.LENGTH_LONG, Toast.LENGTH_SHORT).show();
                        }
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fires for user drags and also for setProgress calls from code, since fromUser is not
     * checked. The shown time label follows the bar in both cases.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int time = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Example: moving from 5000 to 6000 gives mSeekFlag 1000 (forward); a refreshSeekBar
            // update gives 0, because mUserDragProgress was set first.
            mSeekFlag = progress - mUserDragProgress;
            mUserDragProgress = progress;
            time = (int) (mSeekrate * mUserDragProgress);//拖动位置对应的播放时间
            if (mProgressTimeTextView != null) {
                mProgressTimeTextView.setText(formatTime(time));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks refresh posts while dragging, and keeps the last played position for the
            // backward-seek window.
            isDraging = true;
            mOldTime = mOldTimestamp;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts the bar position back to the player clock. Example: 5000 × 36 × 1000 +
            // times[0] = times[0] + 180,000,000. After the seek, speed returns to x1, and if
            // playing the button shows pause.
            mCurrTime = (long) (mSeekrate * mUserDragProgress * 1000) + times[0];
            mSCMediaPlayer.localSeek(mCurrTime);
            resetPlaySpeed();
            if (mPlayBtnManager.isPlay() && isPlaying) {
                mPlayBtnManager.setPause(true);
            }
            isDraging = false;

        }
    };

    /**
     * Thousandths of a second per seek bar step; set in processPlaySuccess.
     */
    private float mSeekrate;
    int mViewWidthPort = 0, mViewHeightPort = 0;
    int mViewWidthLand = 0, mViewHeightLand = 0;

    /**
     * Both orientation checks read the current resources configuration, so after a rotation they
     * already report the new orientation.
     */
    private boolean isOrientationPort() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isOrientationLand() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Rebuilds the whole layout for the new orientation without touching the player, so playback
     * continues. The GL view is first removed from the old container so it can be added to the new
     * one. Full screen is set for landscape and cleared for portrait, and initView's restore step
     * fills the new views from the stored fields.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mGLViewLayout.removeAllViews();
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.videoplay);
            initPortraitView();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.videoplay);
            initLandscapeView();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * volatile so that a running reset thread sees when onResume replaces it and leaves its loop.
     */
    private volatile Thread mResetThread;

    // 重置播放数据
    class ResetPlayDataRunnable implements Runnable {

        @Override
        public void run() {
            // Clears the seek state every 1.5 s, so the timestamp filter in
            // startTimeBarRefreshThread cannot hold back progress updates for good when the target
            // is never reached. Loops until onStop sets isClose or onResume replaces it with a
            // new one.
            while (!isClose && Thread.currentThread() == mResetThread) {
                try {
                    // An interrupt only prints a stack trace; the loop keeps running until isClose
                    // is set or the thread is replaced.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mSeekFlag != 0) {
                    mSeekFlag = 0;
                }
                if (mCurrTime != 0) {
                    mCurrTime = 0;
                }
                if (mOldTime != 0) {
                    mOldTime = 0;
                }
            }

        }
    }


    /**
     * isClose stops the reset thread and the time polling in startRender. Marking the activity as
     * backgrounded makes the next onResume call mediaPlayResume, and mediaPause leaves the button
     * in play state, so that call takes the resume path.
     */
    @Override
    protected void onStop() {
        isClose = true;
        // 卸载事件
        mDataUpdater.unRegisterObserver(this);
        this.isOnPauseBackground = true;
        mediaPause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);

        // Stops playback before the GL view is dropped; the player is stopped but not released
        // here.
        mediaStop();

        mGLView.onPause();
        mGLView = null;

        // With the handler null, later mediaStart or viewInfoUpdate calls skip their posts because
        // of their null checks.
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Does nothing when either id is -1. Otherwise it updates the progress (unless closing) and
     * then draws a frame; viewUpdate always passes 0, 0.
     */
    public void startRender(int deviceId, int channel) {
        if (deviceId != -1 && channel != -1) {
            if (!isClose) {
                startTimeBarRefreshThread();
            }
            if (mGLView != null) {
                mGLView.DrawFrame();
            }
        }
    }

    @Override
    public void viewUpdate(int dvrId, int channel, long flag) {
        startRender(0, 0);
    }

    @Override
    public void viewInfoUpdate(int type, int data, int reserve, int dvrId,
                               int channel, long flag) {
        // 播放结束
        if (type == PlayInfo.PlayMsgMediaEnd.getValue()) {
            if (mSeekbar != null) {
                mSeekbar.setProgress(10000);
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_END);
            }
        }
    }

    /**
     * Tracks what the play button does next. isplaybtn true means the next press plays or resumes
     * (play icon); setPause clears it and shows the pause icon, so the next press pauses. Nothing
     * ever sets ispausebtn false, and it starts true. After onCreate starts playback the state is
     * play=false and pause=true, so the first press pauses.
     */
    class PlayButtonManager {

        boolean isplaybtn = false;
        boolean ispausebtn = true;

        public boolean isPlay() {
            return isplaybtn;
        }

        public void setPlay(boolean play) {
            isplaybtn = play;
            if (mPlayBtn != null) {
                mPlayBtn.getIcon().setImageResource(R.drawable.play_play);
            }
        }

        public boolean isPause() {
            return this.ispausebtn;
        }

        public void setPause(boolean pause) {
            ispausebtn = pause;
            isplaybtn = false;
            if (mPlayBtn != null) {
                mPlayBtn.getIcon().setImageResource(R.drawable.play_pause);

            }
        }

    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window, keeping the screen awake only while a file
     * is playing.
     */
    private void keepScreenOn(final boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            if (this.getWindow() != null) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            if (this.getWindow() != null) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Static, with a weak reference, so that queued messages do not keep a finished activity
     * alive. It uses the looper of the thread that created it, which is the main thread here since
     * onCreate creates it. If the activity is gone, only a crash note is written.
     */
    static class ProcessHandler extends Handler {
        WeakReference<RecordPlayActivity> mWeakReference;

        public ProcessHandler(RecordPlayActivity videoPlayActivity) {
            mWeakReference = new WeakReference<RecordPlayActivity>(videoPlayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                final RecordPlayActivity mVideoPlayActivity = mWeakReference.get();
                if (mVideoPlayActivity == null) {
                    CrashHandler.saveCrashInfo2File("VideoPlayActivity-888");
                } else {
                    switch (msg.what) {
                        case Intents.ACTION_LOCAL_PLAY_SUCCESS:// 播放成功
                            mVideoPlayActivity.processPlaySuccess();
                            break;
                        case Intents.ACTION_LOCAL_PLAY_FAIL: // 播放失败
                            CustomToast.makeText(mVideoPlayActivity, mVideoPlayActivity.getString(R.string.play_fail), CustomToast.LENGTH_LONG, Toast.LENGTH_SHORT).show();
                            break;
                        case Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR: // 刷新播放进度
                            mVideoPlayActivity.refreshSeekBar(msg.getData());
                            break;

                        case Intents.ACTION_LOCAL_PLAY_END: // 播放结束
                            mVideoPlayActivity.mediaStop();
                            break;
                        // arg1 0 means obj is a layout whose first child is its icon: it becomes
                        // clickable again, gets its background back, and shows the icon. Any other
                        // arg1 means obj is an ImageView that gets its background and the image
                        // resource from arg2.
                        case Intents.REFRASH_BUTTON_BACKGROUND: // 恢复按钮图标
                            switch (msg.arg1) {
                                case 0:
                                    LinearLayout linearLayout = (LinearLayout) msg.obj;
                                    linearLayout.setClickable(true);
                                    ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                                    linearLayout.setBackgroundResource(R.drawable.imagebutton);
                                    imageView.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ImageView v = (ImageView) msg.obj;
                                    v.setBackgroundResource(R.drawable.imagebutton);
                                    v.setImageResource(msg.arg2);
                                    break;
                            }
                            break;
                    }
                }
            } else {
                CrashHandler.saveCrashInfo2File("VideoPlayActivity-889");
            }
        }
    }

    class OrientInfo {
        String duration;
        int progress;
        String progressTime;
        int playState;
    }

}
