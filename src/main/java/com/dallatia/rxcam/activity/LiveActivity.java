package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;
import com.gc.materialdesign.views.Slider;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomNumberPicker;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.MenuData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This type extends AppBaseFragment, so these fields live as long as one instance; only the static
 * fields below are shared by every instance and outlive any single one.
 */
public class LiveActivity extends AppBaseFragment {

	/**
	 * Built from getSimpleName, so the tag follows a rename of the class with no literal to keep
	 * in step.
	 */
	private static final String TAG = LiveActivity.class.getSimpleName();

	private DragGridViewAdapter mDragGridViewAdapter;

	/**
	 * Being public static final with a literal value, this is a compile-time constant: classes
	 * that read it copy the value 36 into their own code and have to be rebuilt if it changes.
	 */
	public static final int MAX_MINIVIEW_COUNT = 36;

	private DBhelper mDBhelper;

	private ViewPager mToolBarViewPager;

	private ButtonIcon mLivePlayTypeBtn;

	private ButtonIcon mLiveListBtn;
	private ButtonIcon mLivePlayScreenBtn;
	private ButtonIcon mCloudSetBtn;

	private ButtonIcon mCloudSpeedBtn;
	private ButtonIcon mLivePlaySoundBtn;

	private ButtonIcon mLiveSnapshotBtn;

	private ButtonIcon mLivePlayRecordBtn;

	private ButtonIcon mLiveDualTalkBtn;
	private ButtonIcon mLiveFavoriteBtn;
	private ButtonIcon mLivePlayCloudBtn;

	private ButtonIcon mLivePlayStopBtn;
	private ButtonIcon mLivePlayStopAllBtn;

	private ButtonIcon close_btn;

	private RepeatingImageButton mCloudArrowUpBtn;
	private RepeatingImageButton mCloudArrowRightBtn;
	private RepeatingImageButton mCloudArrowDownBtn;
	private RepeatingImageButton mCloudArrowLeftBtn;

	private RepeatingImageButton mCloudScaleFocusFarBtn;
	private RepeatingImageButton mCloudScaleFocusNearBtn;
	private RepeatingImageButton mCloudFocusFarBtn;
	private RepeatingImageButton mCloudFocusNearBnt;
	private RepeatingImageButton mCloudApertureOnBtn;
	private RepeatingImageButton mCloudApertureOffBtn;

	private ButtonIcon mShowSixteenWindowsBtn;
	private ButtonIcon mShowNineWindowsBtn;

	private ButtonIcon mShowSixWindowsBtn;
	private ButtonIcon mShowFourWindowsBtn;

	private ButtonIcon mToolArrowLeftBtn;

	private ButtonIcon mToolArrowRightBtn;

	private LiveVideoViewerManager mLiveVideoViewerManager;

	private int mChannelCount;

	private TextView mMsgText;

	private DualTalkManager mDualTalkManager;

	/**
	 * Static and mutable, so every instance reads and writes the same flag, and creating a new
	 * instance does not reset it.
	 */
	public static boolean isShowPTZTool = false;
	private ViewGroup container;
	private LayoutInflater inflater;
	private boolean isHasOneChannelNoRight;
	private boolean isPopUserAuthorizedToast;
	private LinearLayout live_record_btlayout;
	private LinearLayout live_stream_layout;
	private Button mBalancedBtn;
	private ButtonIconText mBalancedBtn_land;
	private Button mCaptureAllBtn;
	private ButtonIconText mCaptureAllBtn_land;
	private Button mClearBtn;
	private ButtonIconText mClearBtn_land;
	private LinearLayout mCloudLayout;
	private DataUpdater mDataUpdater;
	private DevicesManager mDevManager;
	private Button mFluentBtn;
	private ButtonIconText mFluentBtn_land;
	private Button mFourThreeBtn;
	private ButtonIcon mGoBackCloudBtn;
	private PageIndicator mIndicator;
	private LayoutEffectManager mLayoutEffectManager;
	private LinearLayout mLiveDualTalkBtn_layout;
	private LinearLayout mLiveFavoriteBtn_layout;
	private ProcessHandler mLiveHandler;
	private LinearLayout mLiveListBtn_layout;
	private LinearLayout mLiveMenuBottomLand;
	private LinearLayout mLivePlayCloudBtn_layout;
	private LinearLayout mLivePlayRecordBtn_layout;
	private View mLivePlayRecordBtn_line;
	private LinearLayout mLivePlayScreenBtn_layout;
	private View mLivePlayScreenBtn_line;
	private LinearLayout mLivePlaySoundBtn_layout;
	private LinearLayout mLivePlayStopAllBtn_layout;
	private LinearLayout mLivePlayStopBtn_layout;
	private LinearLayout mLivePlayTypeBtn_layout;
	private View mLivePlayTypeBtn_line;
	private LinearLayout mLiveScreenLayout;
	private LinearLayout mLiveSnapButtonLayout;
	private LinearLayout mLiveSnapshotBtn_layout;
	private View mLiveSnapshotBtn_line;
	private LinearLayout mLiveTooLBarLayout;
	private LinearLayout mLiveToolBar;
	private RelativeLayout mLiveViewMenuLandLayout;
	private LinearLayout mLiveViewPageIndicatorLayout;
	private VideoViewerLayoutGroup mLiveViewPager;
	private FrameLayout mLiveViewPagerLayout;
	private Button mOriginBtn;
	private LinearLayout mPlayModeLayout;
	private LinearLayout mPlayType_layout;
	private float mRawX;
	private TimerTask mSCreenOnTask;
	private SCDevice mScDevice;
	private ArrayList<ChildInfo> mSelList;
	private ButtonIcon mShowEightWindowsBtn;
	private Button mSixteenNineBtn;
	private LinearLayout mSnapshotRecordLayout;
	private Button mStartRecordAllBtn;
	private ButtonIconText mStartRecordAllBtn_land;
	private Button mStopRecordAllBtn;
	private ButtonIconText mStopRecordAllBtn_land;
	private Button mStretchBtn;
	private TimerTaskManager mTimerTaskManager;
	private LinearLayout mToolBarLayout;
	private Dialog mWarningDialog;
	private CustomNumberPicker numberPicker0;
	private CustomNumberPicker numberPicker1;
	private CustomNumberPicker numberPicker2;
	private View parentView;
	private Bundle playVideoBundle;
	private PTZCloudListener ptzCloudListener;
	private PTZController ptzController;
	private TextView ptzSpTextView;
	private Slider ptzspeexBar;
	private android.app.Dialog ptzspeexDialog;
	private ResideMenu resideMenu;
	private String videopath;
	/**
	 * Final with no initializer here, so every constructor must assign it exactly once, and it
	 * cannot change afterwards.
	 */
	private final int FLING_MIN_DISTANCE;
	private int oldPage;
	private int oldShowViews;
	private int mSelPosInWindows;
	private int mPages;
	private int mTotalViews;
	private int mOldCurrPosition;
	private int mCurrPosition;
	private int mCurrPageIndex;
	private int isShowBarType;
	private int mViewPageWidthPort;
	private int mViewPageHeightPort;
	private int mViewPageWidthLand;
	private int mViewPageHeightLand;
	private int mLand;
	private boolean isOnLive;
	private boolean isOnSnapShotAll;
	private boolean isLiveToStop;
	private boolean isRegister;
	private boolean isPTZToolInit;
	private boolean isPTZDialogInit;
	private boolean isPush;
	private boolean isFullScreen;
	private boolean isOpenAudio;
	private boolean isOnPauseBackground;
	private int isGoingToBePlayOrStopNum;
	private boolean isStartPlayVideo;
	private Timer mRelayStopTimer;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private boolean isSecond;
	/**
	 * Final, so this Timer can never be swapped out. A java.util.Timer that has been cancelled
	 * rejects any further schedule call, so after a cancel this field stays unusable for the rest
	 * of the instance's life.
	 */
	private final Timer mSCreenOnTimer;
	private int oldPlayMode;
	private ArrayList<Integer> mPlayingPos;
	private boolean isFromDeviceAdd;
	/**
	 * Fields with no access modifier, like this one, are package-private: any class in
	 * com.dallatia.rxcam.activity can read or replace them.
	 */
	View.OnClickListener onLivePlusImageBtnClickListener;
	View.OnTouchListener onLivePlusImageBtnTouchListener;
	private List<LinearLayout> toolLayoutsList;
	private ArrayList<View> viewList;
	View.OnClickListener toolBarBtnonClickListener;
	private List<MenuData> mPlayModeList;
	View.OnClickListener playModeOnClickListener;
	View.OnClickListener snapshotRecordOnClickListener;
	private int oneShowViewPageIndex;
	private int ptzSpeed;
	/**
	 * Public, so code outside the package can read or overwrite this listener directly.
	 */
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
	View.OnTouchListener onLiveRefreshBtnTouchListener;
	View.OnClickListener onLiveRefreshBtnClickListener;

}
