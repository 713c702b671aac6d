package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the views, playback state flags, counters and timers for the remote video playback screen.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

    private static final int MAX_COUNT = 4;
    /**
     * The tag comes from the class's simple name, so renaming the class also changes the log tag.
     */
    private static final String TAG = RemoteVideoPlayActivity.class.getSimpleName();

    private ViewGroup container;
    private LayoutInflater inflater;
    private View parentView;
    private Dialog mWarningDialog;
    private ResideMenu resideMenu;
    private LayoutEffectManager mLayoutEffectManager;
    private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
    private TextView showDevInfoText;
    private TextView showChannelInfoText;
    private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
    private ShowTimeProgressBar mShowTimeProgressBar;
    private CalendarProgressBar mCalendarProgressBar;
    private FrameLayout progressbarInnerFrameLayout;
    private FrameLayout mLiveViewPagerLayout;

    private List<MultiViewLayout> mPageViews;
    private boolean isFromProgressPlaySuccessful;
    private Handler mLiveHandler;

    private TextView playbackSpeedText;
    private TimerTask mSCreenOnTask;
    private boolean isOnPauseBackground = false;
    /**
     * 回放视频时音频是否打开
     */
    private boolean isOpenAudio = false;
    private LinearLayout mTimeBarLayout;
    private LinearLayout mPlaybackToolBarLayout;
    private LinearLayout mPlaybackScreenLayout;
    private LinearLayout mPlaybackPlaytypeLayout;
    private LinearLayout progressLayout;
    private int mSelVideosNum;// 选择的回放视频的个数


    /**
     * This field is not final, so a new Timer can be assigned here after an earlier one has been
     * cancelled.
     */
    private Timer relayStopTimer;

    private ArrayList<PlayVideoData> mPlayVideoDataList;

    private ButtonIcon mListBtn;
    private ButtonBGTextFlat mClearBtn;
    private Button mStretchBtn,
            mSixteenNineBtn, mFourThreeBtn, mOriginBtn;

    private Bundle playVideoBundle;
    private int streamType_Radio;

    private List<ButtonIcon> toolLayoutsList;
    private ArrayList<View> viewList;
    private LayoutInflater mInflater;

    private boolean isFullScreen = false;
    private int countPlay = 0;
    private int countSyncPlay = 0;
    private float mRawX;
    private long pushPlayTime = 0L;
    /**
     * Like totalSeconds and mSCreenOnTimer, this final field has no initializer here, so every
     * constructor must set it exactly once.
     */
    private final int FLING_MIN_DISTANCE;
    /**
     * 判断当前是否为时间条显示状态
     */
    private int isShowBarType;
    private boolean isOnSnapShotAll;
    private boolean isPopToast;
    private SCDevice mScDevice;
    private boolean isPush;
    private boolean isSetTimeBarWidth;
    /**
     * 回放视频时播放状态 true:暂停或停止 false:继续或正常播放
     */
    private boolean isPlaybackToStop = true;
    private Calendar mCurrCalendar;
    private Date mCurrDate;
    /**
     * Because this field is static, one value is shared by all instances in the process. It keeps
     * its value after this fragment is destroyed, until some code sets it again.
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
     * 在实时回放时，因网络原因或者其他问题停止线程
     */
    private boolean isStopThread;

    private ButtonBGTextFlat mBalanceBtn;
    private VideoViewerLayoutGroup mLiveViewPager;
    private DataUpdater mDataUpdater;
    private int mCurrPageIndex;// current page index. start from 0 to mPages
    private int mOldCurrPosition;
    private int mCurrPosition;
    private DragGridViewAdapter mDragGridViewAdapter;

    private DevicesManager mDevManager;
    private int oldPage;
    private int oldShowViews;
    private int showViews;
    private int mTotalViews;
    private boolean isHaveOneChannelNoRight;

    /**
     * This final field must be assigned exactly once in every constructor and can never be
     * replaced. A java.util.Timer cannot schedule new tasks once it has been cancelled, so
     * cancelling this one ends screen-timeout scheduling for the rest of this object's life.
     */
    private final Timer mSCreenOnTimer;// 超时定时器
    private ArrayList<DisableDecodeData> disableDecodeChannelList;
    private Map<Integer, Long> playDate;
    private ViewPager mToolBarViewPager;
    private ButtonIcon mToolArrowLeftBtn, mToolArrowRightBtn;
    private LinearLayout mStreamtypetoolLayout;
    private RelativeLayout mPlaybackMenuLandLayout;
    private LinearLayout mPlaybackMenuTopLandLayout;

    View.OnClickListener onLivePlusImageBtnClickListener;
    View.OnTouchListener onLivePlusImageBtnTouchListener;
    View.OnClickListener onClickListener;
    Comparator<Integer> comparator;
    private ButtonIcon mVideoScaleBtn, mPauseBtn, mScaleBtn, mStopBtn, mRecordBtn, mPlayTypeBtn;
    private final int totalSeconds;
    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
    private int[] playSpeeds;
    private ButtonIcon mSnapshotBtn, mSoundBtn, mFastBtn, mSlowBtn, mReduceBtn, mStepBtn;
    private TimeBarUtil mTimeBarUtil;
    private List<VideoOneDayInfo> mVideoOneDayInfoList;
    private DBhelper mDBhelper;
    private int mNormalScreenWidth;
    private int mNormalScreenHeight;

    private TimerTaskManager mTimerTaskManager;

    // 实时计算播控栏及每个分屏视图的宽高
    int mViewPageWidthPort, mViewPageHeightPort, mViewPageWidthLand, mViewPageHeightLand, mLand;
    private int mPages;
}
