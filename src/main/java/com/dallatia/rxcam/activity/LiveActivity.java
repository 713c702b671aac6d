package com.dallatia.rxcam.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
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
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;
import com.gc.materialdesign.views.Slider;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomNumberPicker;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.DvrInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.MenuData;
import com.dallatia.rxcam.viewdata.NotificationInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import com.dallatia.rxcam.viewpage.PageIndicator;
import com.gc.materialdesign.views.DualTalkButtonFloatText;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This type extends AppBaseFragment, so these fields live as long as one instance; only the static
 * fields below are shared by every instance and outlive any single one.
 *
 * Live view fragment. It shows the video grid and switches between the tool panels: snapshot,
 * record, stream type, screen ratio and PTZ cloud.
 */
public class LiveActivity extends AppBaseFragment {

	private static final String TAG = LiveActivity.class.getSimpleName();

	/**
	 * Holds the VideoViewerLayout cells. Every getItem(i) in this class is cast to
	 * VideoViewerLayout, and the index i is the same absolute cell index used for
	 * mPlayVideoDataList.
	 */
	private DragGridViewAdapter mDragGridViewAdapter;

	/**
	 * Number of PlayVideoData slots created in onActivityCreated and the bound of the loops that
	 * touch every adapter cell, such as the aspect-ratio buttons. Cells from a device's channel
	 * count upward, to this limit, are stopped when a whole device is loaded.
	 */
	public static final int MAX_MINIVIEW_COUNT = 36;

	private DBhelper mDBhelper;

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

	private LiveVideoViewerManager mLiveVideoViewerManager;

	/**
	 * Taken from the "count" entry of the bundle in setPlayVideoBundle. onResume uses it as the
	 * grid size to highlight, but only when isFromDeviceAdd is set and no selection list came back
	 * from the picker.
	 */
	private int mChannelCount;

	private DualTalkManager mDualTalkManager;

	/**
	 * Toggled by the cloud button and read whenever a cell starts or gains focus, to show or hide
	 * that cell's PTZ arrows. onStop and onConfigurationChanged set it back to false.
	 */
	public static boolean isShowPTZTool = false;
	private ViewGroup container;
	private LayoutInflater inflater;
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
	/**
	 * Created in initHandler before any other setup, because the adapter, the view group, the
	 * device manager and the layout effect manager are all given this handler. onDestroy sets it
	 * to null, so every later post that checks for null is dropped.
	 */
	private ProcessHandler mLiveHandler;
	private LinearLayout mLiveListBtn_layout;
	private LinearLayout mLiveMenuBottomLand;
	private LinearLayout mLivePlayCloudBtn_layout;
	private LinearLayout mLivePlaySoundBtn_layout;
	private LinearLayout mLivePlayStopAllBtn_layout;
	private LinearLayout mLivePlayStopBtn_layout;
	private LinearLayout mLiveScreenLayout;
	private LinearLayout mLiveSnapButtonLayout;
	private LinearLayout mLiveTooLBarLayout;
	private LinearLayout mLiveToolBar;
	private RelativeLayout mLiveViewMenuLandLayout;
	private LinearLayout mLiveViewPageIndicatorLayout;
	private VideoViewerLayoutGroup mLiveViewPager;
	private FrameLayout mLiveViewPagerLayout;
	private Button mOriginBtn;
	private LinearLayout mPlayModeLayout;
	private LinearLayout mPlayType_layout;
	/**
	 * Raw x of the last touch-down, kept so setTouchUp can tell a tap (less than 20 px of
	 * horizontal movement) from a swipe.
	 */
	private float mRawX;
	/**
	 * The repeating task scheduled in onResume that posts message 225 every two seconds; onStop
	 * cancels it.
	 */
	private TimerTask mSCreenOnTask;
	private SCDevice mScDevice;
	/**
	 * Selection list returned by the picker under "sel_list". While it is non-null, onResume
	 * highlights a grid size equal to its length.
	 */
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
	/**
	 * Start-up request set by setPlayVideoBundle. playVideoForDeviceLogined and
	 * playVideoByNotification set it back to null once they have acted on it, so each request runs
	 * once.
	 */
	private Bundle playVideoBundle;
	private PTZCloudListener ptzCloudListener;
	private PTZController ptzController;
	private TextView ptzSpTextView;
	private Slider ptzspeexBar;
	private android.app.Dialog ptzspeexDialog;
	private ResideMenu resideMenu;
	private String videopath;


    private ButtonIcon mLivePlayStopBtn;                    //结束预览
    private ViewPager mToolBarViewPager;                    //工具区切换的ViewPager
    private LinearLayout mLivePlayTypeBtn_layout;           //码流类型
    private LinearLayout mLivePlayScreenBtn_layout;         //画面比例
    private LinearLayout mLivePlayRecordBtn_layout;         //录像
    private LinearLayout mLiveSnapshotBtn_layout;           //拍照
    private final int FLING_MIN_DISTANCE = 20;
    /**
     * Page whose cells are currently streaming. When the view group settles on another page,
     * LivePageChangeListener stops the played cells of this page and starts those of the new one,
     * then stores the new page here.
     */
    private int oldPage = 0;
    /**
     * Grid size before the last mode change. selectedModeAndRefreshViews compares it with the new
     * size to decide whether cells must be stopped (shrinking) or restarted.
     */
    private int oldShowViews = 4;
	/**
	 * Fields with no access modifier, like this one, are package-private: any class in
	 * com.dallatia.rxcam.activity can read or replace them.
	 */
    View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the channel picker with request code 2 for the cell whose plus button was
            // tapped; that cell was already selected by the touch listener below on ACTION_DOWN.
            getOneChannel();
        }
    };
    /**
     * Selects the touched cell on ACTION_DOWN and returns false, so the click still fires
     * afterwards. A picker result for request code 2 with result code 2 falls into the last branch
     * of progressPlayVideo, which plays into mCurrPosition, so selecting first is what makes the
     * new stream land in the touched cell.
     */
    View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The view tag must be an Integer; getOperationPos finds the cell whose plus button
            // carries the same tag.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int viewId = (Integer) view.getTag();
                int pos = getOperationPos(viewId);
                onDragMultiViewListener.itemPositionClick(pos);
            }
            return false;
        }
    };
    //工具栏图标列表
    private List<LinearLayout> toolLayoutsList = new ArrayList<>();
    /**
     * Dispatches every tool bar button by view id. openToolPanel records which panel is open: -1
     * none, 0 snapshot, 1 record, 2 stream type, 3 screen ratio. Pressing the button of the open
     * panel closes it, and pressing another one switches to it.
     */
    View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mLayoutEffectManager.delayTimeAndHideIcon(view);

            // Stop/replay for the selected cell only. A used cell is stopped but keeps its device
            // and channel, and a cell that was played but is no longer used is started again.
            if (view.getId() == R.id.liveplaystop) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (playVideoData.isUsed()) {
                    // Sets pendingPlayOrStopCount to 1, so the next message 151 sends the video
                    // active request at once instead of counting down.
                    getPlayorStopVideoNum(true, true);
                    // Passing false keeps channel, device and the played flag, which is what lets
                    // the replay branch below restart the same stream later.
                    stopLivePlay(mCurrPosition, false);
                    playVideoData.setStop(true);
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
                } else if (playVideoData.isPlayed()) {
                    // pos is the selection's window on the current page. A negative result means
                    // the selection is not on this page, so nothing is replayed and the icon is
                    // left unchanged. The replay goes back into the selected list position.
                    int pos = mCurrPosition - mCurrPageIndex;
                    if (pos >= 0) {
                        getPlayorStopVideoNum(true, false);
                        playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), mCurrPosition);
                        mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn);
                    }

                }

                // The stop-all icon shows replay when any cell on the current page was played and
                // is now stopped.
                if (checkCurrPageVideoViewIsPause()) {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
                } else {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                }

            } else if (view.getId() == R.id.liveplaystopall) {
                // With nothing paused on the current page this stops everything; otherwise it
                // resumes the paused cells of this page.
                if (!checkCurrPageVideoViewIsPause()) {
                    // false keeps each cell's device, channel and played flag, and setStop(true)
                    // below marks them as stopped by the user, so the resume branch can find them.
                    stopAllLivePlay(false);
                    int size = mPlayVideoDataList.size();
                    for (int i = 0; i < size; i++) {
                        PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                        playVideoData.setStop(true);
                    }
                    // The played flags survive stopAllLivePlay(false), so the replay icon is shown
                    // whenever any cell had content before the stop.
                    if (checkAllVideoViewIsPlayed()) {
                        mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
                        showOperationBtnInWindow();
                    } else {
                        mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                    }
                } else {
                    int size = mPlayVideoDataList.size();
                    // Counts the cells on this page that are played but not used, which is the
                    // number of starts issued by the loop below; refreshVideoActive counts that
                    // many callbacks down.
                    getPlayorStopVideoNum(false, false);
                    for (int i = 0; i < size; i++) {
                        PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                        if (playVideoData.isPlayed() && playVideoData.isStop()) {
                            playVideoData.setStop(false);
                            // Cells outside the current page get their stop flag cleared but are
                            // not started here; the page change listener starts them when their
                            // page is shown.
                            boolean isView = (i >= mCurrPageIndex && i < (mCurrPageIndex + mLiveViewPager.getmShowViews())) ? true : false;
                            if (i < 0 || !isView) continue;
                            playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), i);
                        }
                    }
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                    showOperationBtnInWindow();
                }
                // Keeps the single stop icon in step with the selected cell after the bulk action.
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (playVideoData.isPlayed() && playVideoData.isStop()) {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
                } else {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn);
                }
            } else if (view.getId() == R.id.liveplaysnapshot) {
                // Snapshot panel. In portrait it replaces the tool bar with the snapshot/record
                // panel showing capture-all only; in landscape the snapshot bar replaces the tool
                // bar.
                if (openToolPanel == 0) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        mLiveToolBar.setVisibility(View.VISIBLE);
                        mLiveSnapButtonLayout.setVisibility(View.GONE);
                        live_stream_layout.setVisibility(View.GONE);
                    }
                    // Closing the panel also hides the per-cell operation buttons, through
                    // showOperationBtnInWindow at the end of this branch.
                    openToolPanel = -1;
                    mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLiveSnapshotBtn_line.setVisibility(View.GONE);
                } else {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.GONE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.VISIBLE);
                        mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));

                        mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                        mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                        mLiveSnapshotBtn_line.setVisibility(View.VISIBLE);
                        mLivePlayRecordBtn_line.setVisibility(View.GONE);
                        mLivePlayScreenBtn_line.setVisibility(View.GONE);

                        mCaptureAllBtn.setVisibility(View.VISIBLE);
                    }
                    if (isOrientationLand()) {
                        live_stream_layout.setVisibility(View.GONE);
                        mLiveSnapButtonLayout.setVisibility(View.VISIBLE);
                        mCaptureAllBtn_land.setVisibility(View.VISIBLE);
                        live_record_btlayout.setVisibility(View.GONE);
                        mLiveToolBar.setVisibility(View.GONE);

                    }
                    // The portrait snapshot panel shows only capture-all; record and stream
                    // buttons are hidden.
                    if (isOrientationPort()) {
                        mStartRecordAllBtn.setVisibility(View.GONE);
                        mStopRecordAllBtn.setVisibility(View.GONE);

                        mClearBtn.setVisibility(View.GONE);
                        mBalancedBtn.setVisibility(View.GONE);
                        mFluentBtn.setVisibility(View.GONE);
                        mStretchBtn.setVisibility(View.GONE);
                        mOriginBtn.setVisibility(View.GONE);
                        mFourThreeBtn.setVisibility(View.GONE);
                        mSixteenNineBtn.setVisibility(View.GONE);
                    }
                    openToolPanel = 0;

                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                }
                // Opening or closing this panel always ends PTZ mode, and refreshCloudStatus then
                // hides the arrows on the selected cell.
                LiveActivity.isShowPTZTool = false;
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.liveplaysrecord) {
                // Record panel, the same toggle as snapshot with panel code 1: per-cell buttons
                // turn into record buttons, and the record-all buttons replace capture-all.
                if (openToolPanel == 1) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        mLiveToolBar.setVisibility(View.VISIBLE);
                        mLiveSnapButtonLayout.setVisibility(View.GONE);
                        live_stream_layout.setVisibility(View.GONE);
                    }
                    openToolPanel = -1;
                    mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayRecordBtn_line.setVisibility(View.GONE);
                } else {
                    if (isOrientationPort()) {
                        mCloudLayout.setVisibility(View.GONE);
                        mToolBarLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.VISIBLE);
                        mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                        mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                        mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));

                        mLivePlayRecordBtn_line.setVisibility(View.VISIBLE);
                        mLiveSnapshotBtn_line.setVisibility(View.GONE);
                        mLivePlayTypeBtn_line.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        live_stream_layout.setVisibility(View.GONE);
                        mLiveSnapButtonLayout.setVisibility(View.VISIBLE);
                        mCaptureAllBtn_land.setVisibility(View.GONE);
                        live_record_btlayout.setVisibility(View.VISIBLE);
                        mLiveToolBar.setVisibility(View.GONE);
                    }
                    // The portrait record panel shows only the record-all buttons.
                    if (isOrientationPort()) {
                        mCaptureAllBtn.setVisibility(View.GONE);

                        mStartRecordAllBtn.setVisibility(View.VISIBLE);
                        mStopRecordAllBtn.setVisibility(View.VISIBLE);

                        mClearBtn.setVisibility(View.GONE);
                        mBalancedBtn.setVisibility(View.GONE);
                        mFluentBtn.setVisibility(View.GONE);
                        mStretchBtn.setVisibility(View.GONE);
                        mOriginBtn.setVisibility(View.GONE);
                        mFourThreeBtn.setVisibility(View.GONE);
                        mSixteenNineBtn.setVisibility(View.GONE);
                    }
                    openToolPanel = 1;

                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                }
                LiveActivity.isShowPTZTool = false;
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.liveplaylist) {
                // Opens the channel picker for a whole selection, with request code 4.
                getAllChannel();
            } else if (view.getId() == R.id.liveplaycloud || view.getId() == R.id.goback_liveplaycloud) {
                // In portrait the cloud tap always hides the snapshot/record panel. Either the tool
                // bar comes back or the cloud panel replaces it, depending on orientation.
                if (isShowPTZTool) {
                    mCloudLayout.setVisibility(View.GONE);
                    if (isOrientationPort()) {
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                        mToolBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLiveToolBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isOrientationPort()) {
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                        mToolBarLayout.setVisibility(View.GONE);
                    } else {
                        mLiveToolBar.setVisibility(View.GONE);
                    }
                    mCloudLayout.setVisibility(View.VISIBLE);
                }
                openToolPanel = -1;
                // The listener is created on the first cloud tap only. initCloudButton is called
                // again just below, so the repeating buttons get this listener; when the views
                // were first set up it was still null.
                if (!isPTZToolInit) {
                    isPTZToolInit = true;
                    ptzCloudListener = new PTZCloudListener();
                }
                LiveActivity.isShowPTZTool = !LiveActivity.isShowPTZTool;
                // Re-binds the PTZ buttons after the toggle, so the listener created above is
                // attached in both orientations.
                initCloudButton();
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.videosizebtn) {
                // Screen ratio panel, code 3. Opening it hides every per-cell operation button and
                // shows only the stretch, origin, 4:3 and 16:9 buttons.
                if (openToolPanel == 3) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                    }
                    mSnapshotRecordLayout.setVisibility(View.GONE);
                    mLiveScreenLayout.setVisibility(View.GONE);
                    mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayScreenBtn_line.setVisibility(View.GONE);
                    openToolPanel = -1;
                } else {
                    hideOperationBtnInWindow();
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.GONE);
                        mCloudLayout.setVisibility(View.GONE);
                    }
                    mSnapshotRecordLayout.setVisibility(View.GONE);
                    mLiveScreenLayout.setVisibility(View.VISIBLE);

                    mCaptureAllBtn.setVisibility(View.GONE);

                    mStartRecordAllBtn.setVisibility(View.GONE);
                    mStopRecordAllBtn.setVisibility(View.GONE);


                    mClearBtn.setVisibility(View.GONE);
                    mBalancedBtn.setVisibility(View.GONE);
                    mFluentBtn.setVisibility(View.GONE);
                    mStretchBtn.setVisibility(View.VISIBLE);
                    mOriginBtn.setVisibility(View.VISIBLE);
                    mFourThreeBtn.setVisibility(View.VISIBLE);
                    mSixteenNineBtn.setVisibility(View.VISIBLE);

                    mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                    mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
                    mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                    mLivePlayRecordBtn_line.setVisibility(View.GONE);
                    mLiveSnapshotBtn_line.setVisibility(View.GONE);
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                    mLivePlayScreenBtn_line.setVisibility(View.VISIBLE);

                    openToolPanel = 3;
                }

            } else if (view.getId() == R.id.playtype) {
                // Stream type panel, code 2. Nothing happens when the selected cell is not
                // streaming, so the panel cannot open on an empty cell.
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (!playVideoData.isUsed())
                    return;
                if (openToolPanel == 2) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                    } else {
                        live_stream_layout.setVisibility(View.GONE);
                    }
                    openToolPanel = -1;

                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                } else {
                    if (isOrientationPort()) {
                        mSnapshotRecordLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mToolBarLayout.setVisibility(View.GONE);
                    } else {
                        live_stream_layout.setVisibility(View.VISIBLE);
                    }


                    if (isOrientationPort()) {
                        mCaptureAllBtn.setVisibility(View.GONE);
                        mStartRecordAllBtn.setVisibility(View.GONE);
                        mStopRecordAllBtn.setVisibility(View.GONE);
                    }

                    // The clear (stream type 0) button is offered only when one view fills the
                    // grid; in multi-view mode only balanced, and fluent where the device allows
                    // it, are shown.
                    if (mLiveViewPager.getmShowViews() == 1) {
                        if (isOrientationPort()) {
                            mClearBtn.setVisibility(View.VISIBLE);
                            mBalancedBtn.setVisibility(View.VISIBLE);
                        } else {
                            mClearBtn_land.setVisibility(View.VISIBLE);
                            mBalancedBtn_land.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isOrientationPort()) {
                            mClearBtn.setVisibility(View.GONE);
                            mBalancedBtn.setVisibility(View.VISIBLE);
                        } else {
                            mClearBtn_land.setVisibility(View.GONE);
                            mBalancedBtn_land.setVisibility(View.VISIBLE);
                        }
                    }
                    if (isOrientationPort()) {
                        mStretchBtn.setVisibility(View.GONE);
                        mOriginBtn.setVisibility(View.GONE);
                        mFourThreeBtn.setVisibility(View.GONE);
                        mSixteenNineBtn.setVisibility(View.GONE);

                        mClearBtn.setTextColor(getResources().getColor(R.color.sel_channel_text_color));
                        mBalancedBtn.setTextColor(getResources().getColor(R.color.sel_channel_text_color));
                    }

                    openToolPanel = 2;

                    // In portrait, whether the fluent button is offered depends on the device of
                    // the selected cell.
                    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    if (isOrientationPort()) {
                        if (isHideFluentBtn(dev)) {
                            mFluentBtn.setVisibility(View.GONE);
                        } else {
                            mFluentBtn.setVisibility(View.VISIBLE);
                            mFluentBtn.setTextColor(getResources().getColor(R.color.sel_channel_text_color));
                        }
                    }

                    // Highlights the selected cell's current stream type on the buttons of the
                    // current orientation.
                    if (isOrientationPort()) {
                        setBtnTextColorByStreamType(playVideoData.getStreamType());
                    } else {
                        setBtnTextColorByStreamType_land(playVideoData.getStreamType());
                    }

                    mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    if (isOrientationPort()) {
                        mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
                    } else {
                        mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.start_live_color));
                    }
                    mLivePlayScreenBtn_line.setVisibility(View.GONE);
                    mLivePlayRecordBtn_line.setVisibility(View.GONE);
                    mLiveSnapshotBtn_line.setVisibility(View.GONE);
                    mLivePlayTypeBtn_line.setVisibility(View.VISIBLE);
                }
                LiveActivity.isShowPTZTool = false;
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.favorite) {
                progressActionFavorite();
            } else if (view.getId() == R.id.device_arrow_left_btn) {
                mToolBarViewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.device_arrow_right_btn) {
                mToolBarViewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.liveplaysound) {
                // Toggles audio for the selected cell only. liveMute gets 0 when audio is now on
                // and -1 when it is off, the same codes used when focus moves between cells.
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (playVideoData == null || !playVideoData.isUsed())
                    return;
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                LoginRsp loginRsp = dev.getLoginRsp();
                int audionum = loginRsp.getAudioNum();
                int channel = playVideoData.getChannel();
                // isOpenAudio is a fragment-wide flag: it is applied again to whichever cell gains
                // focus in onDragMultiViewListener.
                if (isOpenAudio) {
                    mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                    isOpenAudio = false;
                } else {
                    mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                    isOpenAudio = true;
                }
                if (playVideoData == null || !playVideoData.isUsed()) return;
                mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(),
                        isOpenAudio ? 0 : -1);
            }else if (view.getId() == R.id.livedualtalk) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                if (dev == null || dev.getLoginRsp() == null) {
                    return;
                }
                // getDualtalkShowTag 0 posts message 164, which shows the "not supported" toast.
                // Value 1 starts dual talk for a streaming cell, and every non-zero value
                // refreshes the per-cell dual talk buttons.
                int ret = dev.getLoginRsp().getDualtalkShowTag();
                if (ret == 0) {
                    if (mLiveHandler != null) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 164;
                        mLiveHandler.sendMessage(msg);
                    }
                }else {
                    if (ret == 1 && playVideoData != null && playVideoData.isUsed()) {
                        mDualTalkManager.doDualtalk(playVideoData.getDvrId());
                    }
                    showDualTalkBtnInWindow();
                }
            }
        }
    };
    /**
     * Icons of the grid size buttons, filled by initPlayModeToolBar. Entry i must describe child i
     * of mPlayModeLayout, because both loops that repaint the buttons pair them by index.
     */
    private List<MenuData> mPlayModeList = new ArrayList<MenuData>();
    /**
     * Each grid size button posts message 101 with the number of windows in arg1, so the regrid
     * runs from the handler. The loop marks the pressed button with its highlighted icon and
     * resets the rest.
     */
    View.OnClickListener playModeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                // change the number of shown windows to arg1
                msg.what = 101;
                if (view.getId() == R.id.show_four_windows) {
                    msg.arg1 = 4;
                } else if (view.getId() == R.id.show_six_windows) {
                    msg.arg1 = 6;
                } else if (view.getId() == R.id.show_eight_windows) {
                    msg.arg1 = 8;
                } else if (view.getId() == R.id.show_nine_windows) {
                    msg.arg1 = 9;
                } else if (view.getId() == R.id.show_sixteen_windows) {
                    msg.arg1 = 16;
                }
                // Assumes mPlayModeLayout holds exactly these buttons in the same order as
                // mPlayModeList; any other child would fail the ButtonIcon cast.
                int size = mPlayModeList.size();
                for (int i = 0; i < size; i++) {
                    MenuData menuData = mPlayModeList.get(i);
                    ButtonIcon buttonIcon = (ButtonIcon) mPlayModeLayout.getChildAt(i);
                    if (buttonIcon.getId() == view.getId()) {
                        buttonIcon.getIcon().setImageResource(menuData.getImagePre());
                    } else {
                        buttonIcon.getIcon().setImageResource(menuData.getImage());
                    }
                }
                mLiveHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Handles the buttons inside the snapshot/record/stream/ratio panels in both orientations,
     * because those layouts share view ids.
     */
    View.OnClickListener snapshotRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close_btn: {
                    openToolPanel = -1;
                    showOperationBtnInWindow();
                    mLiveToolBar.setVisibility(View.VISIBLE);
                    mLiveSnapButtonLayout.setVisibility(View.GONE);
                }
                break;
                case R.id.live_capture_all_btn: {
                    // Marks the per-cell snapshot buttons as pressed, then saveSnapshot(-1) takes
                    // the out-of-range path that snapshots every streaming cell of the page;
                    // message 501 later clears the pressed look.
                    setAllSnapshotPress(true);
                    saveSnapshot(-1);
                }
                break;
                // Renderer types follow these cases: 0 stretch, 1 origin, 2 four by three, 3
                // sixteen by nine. Each is applied to all 36 cells, not only to the current page,
                // so the choice holds after paging.
                case R.id.video_origin:
                    for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(1);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.video_stretch:
                    for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(0);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.video_four_three:
                    for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(2);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.video_sixteen_nine:
                    for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(3);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    break;
                case R.id.live_start_record_all_btn: {
                    startALLRecordState();
                }
                break;
                case R.id.live_stop_record_all_btn: {
                    stopALLRecordState();
                }
                break;
                // Stream type 0. Unsupported types only toast. The button colors are updated even
                // when the type is unchanged, but the stream is restarted only when
                // isChangeStreamType reports a difference; the balanced (1) and fluent (2) cases
                // below work the same way.
                case R.id.live_clear_btn: {
                    if (!isSupportMainStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType(0);
                    // resetPlayTypeInVideo restarts the selected cell through onActivityResult
                    // with the new type in "playtype".
                    if (isChangeStreamType(0)) {
                        resetPlayTypeInVideo(0, false);
                    }
                }
                break;
                case R.id.live_clear_btn_land: {
                    if (!isSupportMainStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType_land(0);
                    if (isChangeStreamType(0)) {
                        resetPlayTypeInVideo(0, false);
                    }
                }
                break;
                case R.id.live_balanced_btn: {
                    if (!isSupportSubStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType(1);
                    if (isChangeStreamType(1)) {
                        resetPlayTypeInVideo(1, false);
                    }
                }
                break;
                case R.id.live_balanced_btn_land: {
                    if (!isSupportSubStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType_land(1);
                    if (isChangeStreamType(1)) {
                        resetPlayTypeInVideo(1, false);
                    }
                }
                break;
                case R.id.live_fluent_btn: {
                    if (!isSupportSnapStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType(2);
                    if (isChangeStreamType(2)) {
                        resetPlayTypeInVideo(2, false);
                    }
                }
                break;
                case R.id.live_fluent_btn_land: {
                    if (!isSupportSnapStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType_land(2);
                    if (isChangeStreamType(2)) {
                        resetPlayTypeInVideo(2, false);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Read from the start-up bundle in onActivityCreated. onResume uses it to choose mChannelCount
     * as the grid size to highlight, then clears it.
     */
    private boolean isFromDeviceAdd = false;
    /**
     * Page selected while the grid shows a single view. It is saved and restored with the grid and
     * used by the page change listener to find the cell that was enlarged.
     */
    private int oneShowViewPageIndex = -1;
    /**
     * Both are absolute indexes into mPlayVideoDataList, not positions on the page;
     * onDragMultiViewListener keeps the previous one to mute and restyle the cell that lost focus.
     */
    private int mOldCurrPosition = 0, mCurrPosition = 0;
    /**
     * -1 none, 0 snapshot, 1 record, 2 stream type, 3 screen ratio. showOperationBtnInWindow shows
     * per-cell buttons only for 0 and 1.
     */
    private int openToolPanel = -1;


	/** The view pager's width in portrait. */
    private int mViewPageWidthPort = 0, mViewPageHeightPort = 0, mViewPageWidthLand = 0,
            mViewPageHeightLand = 0, mLand = 0;
    /**
     * isOnLive gates startRender and turns false in onDestroy. isLiveToStop is false while the
     * fragment opens its own picker, so onStop skips the teardown. isRegister tracks whether
     * mLiveVideoViewerManager is registered with the DataUpdater.
     */
    private boolean isOnLive = true, isOnSnapShotAll = false, isLiveToStop = true, isRegister = false;
    private boolean isPTZToolInit = false;

    private boolean isPTZDialogInit = false;
    /**
     * Set from the "push" entry of the start-up bundle; when true, onResume plays the
     * notification's channels instead of restoring saved state, then clears it.
     */
    private boolean isPush = false;
	// fix screen and full screen click item
    private boolean isFullScreen = false, isOpenAudio = false, isOnPauseBackground = false;
    /**
     * Set from a picker result; when true the clear button is hidden for the orientation in use.
     */
    private boolean isStartPlayVideo = false;
    /**
     * Runs the ten-minute relay stop tasks from startRelayTimerTask; onDestroy cancels it.
     */
    private Timer mRelayStopTimer = new Timer();

    /**
     * One entry per cell, 36 in all, created in onActivityCreated and emptied in onDestroy. Worker
     * threads read and change the entries while the main thread does too.
     */
    private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
    /**
     * Set by any result with data. The next onResume then posts message 162 so the grid size
     * buttons match the new grid.
     */
    private boolean isSecond = false;
    private final  Timer mSCreenOnTimer = new Timer();
    /**
     * Grid size last applied by selectedModeAndRefreshViews; a request for the same size is
     * ignored there.
     */
    private int oldPlayMode = 4;
    /**
     * Cells that have a started live stream, filled by the worker threads in handleLiveStart and
     * compacted by reSortAllWindow. Removal must go through Integer.valueOf so List.remove(Object)
     * deletes the value: remove(3) with an int would delete the element at index 3.
     */
    private List<Integer> mPlayingPos = Collections.synchronizedList(new ArrayList<Integer>());
	/** The position of the focused video view. */
    private int mSelPosInWindows = 0;                               //当前真实选择的位置,适用获取当前通道号
    /**
     * Page count returned by LiveViewPageAdapter.getCount. It is recomputed as ceil(80 / shown
     * views) on a regrid or whole-device load, e.g. 16 views give 5 pages and 6 views give 14.
     */
    private int mPages = 8;                                          //页数
	/** The total counts video view. */
    //一个页面上显示的画面总数
    private int mTotalViews = 32;

    /**
     * Selects the cell of the touched refresh button on ACTION_DOWN and returns false so its click
     * listener still runs.
     */
    View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int viewId = (Integer) view.getTag();
                int pos = getRefreshBtnPos(viewId);
                onDragMultiViewListener.itemPositionClick(pos);
            }
            return false;
        }
    };
    /**
     * PTZ speed sent with every direction, zoom, focus and iris command; the slider in the speed
     * dialog updates it, starting at 50.
     */
    private int ptzSpeed = 50;

    /**
     * Replays the cell of the tapped refresh button with its saved device and channel through
     * playVideo.
     */
    View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = (Integer) view.getTag();
            int pos = getRefreshBtnPos(viewId);
            refreshRelayModeVideo(pos);
        }
    };
    /**
     * Called by the view group when a cell is chosen; it updates the selection, moves audio and
     * PTZ arrows to the new cell and refreshes the sound and stop icons.
     */
    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

        @Override
        public void itemPositionClick(int position) {
            mOldCurrPosition = mCurrPosition;
            // Cell index relative to the current page, e.g. absolute cell 5 on page 1 of a
            // four-view grid gives 5 - 4 = 1. It is saved as "focusView".
            mSelPosInWindows = (position - mCurrPageIndex);
            mLiveViewPager.getCurrentItem();
            mCurrPosition = position;
            setSelectedVideoViewsBGColor();
            setChannelMsg(mCurrPosition);
            // Re-selecting the same cell only repaints the selection and the channel text; the
            // audio and icon work below runs only when focus moves.
            if (mOldCurrPosition != mCurrPosition) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mOldCurrPosition);
                if (playVideoData.isUsed() && playVideoData.isPlayed()) {
                    if (isFullScreen && isShowPTZTool) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mOldCurrPosition);
                        videoViewerLayout.hidePTZArrowTool();
                    }

                    // The cell that lost focus is always muted, so at most the selected cell plays
                    // sound.
                    mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
                }
                playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (openToolPanel == 2) {
                    setBtnTextColorByStreamType(playVideoData.getStreamType());
                    setBtnTextColorByStreamType_land(playVideoData.getStreamType());
                }
                // handler messages: 169 shows the audio button, 170 hides it
                if (playVideoData.isUsed()) {
                    if (isFullScreen && isShowPTZTool) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mCurrPosition);
                        videoViewerLayout.showPTZArrowTool();
                    }
                    // 0 unmutes and -1 mutes, matching the sound button's liveMute calls.
                    int opeartionMode = isOpenAudio ? 0 : -1;
                    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    int devType = AppUtil.getDeviceType(dev);
                    // An MDVR with no analog channels, and any NVR, get the sound button disabled
                    // (170) and are never unmuted here. Other devices get it enabled (169) and are
                    // unmuted when audio is on.
                    if (devType == Intents.DEV_TYPE_MDVR) {
                        LoginRsp loginInfo = dev.getLoginRsp();
                        if (loginInfo.getAnalogChNum() == 0) {
                            mLiveHandler.sendEmptyMessage(170);
                        } else {
                            mLiveHandler.sendEmptyMessage(169);
                            if (isOpenAudio) {
                                mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), opeartionMode);
                            }
                        }
                    } else if (devType == Intents.DEV_TYPE_NVR) {
                        mLiveHandler.sendEmptyMessage(170);
                    } else {
                        mLiveHandler.sendEmptyMessage(169);
                        if (isOpenAudio) {
                            mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), opeartionMode);
                        }
                    }
                } else {
                    mLiveHandler.sendEmptyMessage(170);
                }
                // A cell that was played but is no longer used shows the replay icon on the stop
                // button.
                if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
                } else {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn);
                }
                if (checkCurrPageVideoViewIsPause()) {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
                } else {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                }
            }
        }


        @Override
        public void itemsCountChange(int newCounts) {
            mCurrPosition = newCounts;
        }
    };
    /**
     * The two pages of the portrait tool bar, rebuilt by initPlayTool and served by its
     * PagerAdapter.
     */
    private ArrayList<View> viewList = new ArrayList<View>();



	// ---------------------------------------------------------------------------------------------
	// Fragment onCreateView Method
	// ---------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		// Kept so onConfigurationChanged can inflate the layout again into the same container.
		this.inflater = inflater;
		this.container = container;
		// attachToRoot is false here because the framework attaches the returned view;
		// onConfigurationChanged instead inflates with true after clearing the container itself.
		parentView = inflater.inflate(R.layout.live, container, false);
		return parentView;
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The 36 slots must exist before initPageView, because the view group is built with this
		// list.
		for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
			PlayVideoData playVideoData = new PlayVideoData();
			mPlayVideoDataList.add(playVideoData);
		}

		// The handler comes first: initDevice and initPageView both pass mLiveHandler on, and a
		// null handler would be stored in those objects.
		initHandler();
		initDevice();
		initPageView();
		if (isOrientationPort()) {
			initPortView();
		}
		if (isOrientationLand()) {
			initLandView();
		}

		isOnLive = true;
		isLiveToStop = true;
		isOnPauseBackground = false;

		// Built after the handler it reports to; it is registered as a DataUpdater observer in
		// onResume or onActivityResult, whichever runs first.
		mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);

		mDualTalkManager = DualTalkManager.getInstance();
		playVideoForDeviceLogined();

		for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
			((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView().getRenderer().setType(0);
		}

		// playVideoForDeviceLogined has already set playVideoBundle to null when a device name was
		// present, so this flag is read only for bundles without one.
		if (playVideoBundle != null) {
			isFromDeviceAdd = playVideoBundle.getBoolean("isFromDeviceAdd");
		}
	}



	private void initPortView() {

		// The view group and indicator survive rotation. They are removed from the old layouts
		// first, because a view with a parent cannot be added to another.
		if (mLiveViewPagerLayout != null) {
			mLiveViewPagerLayout.removeAllViews();
		}

		if (mLiveViewPageIndicatorLayout != null) {
			mLiveViewPageIndicatorLayout.removeAllViews();
		}

		mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.pager_layout);
		// Width and height are measured once, after the first layout pass; the listener stays
		// registered, but the width check makes later passes do nothing.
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

		// The same VideoViewerLayoutGroup instance is re-parented on each rotation, so cells and
		// their streams keep running across orientations.
		mLiveViewPagerLayout.addView(mLiveViewPager);

		mLiveViewPager.requestLayout();

		mLiveViewPageIndicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
		mLiveViewPageIndicatorLayout.addView((View) mIndicator);


		initHeadListener();
		initPlayTool();
		// Runs after initPlayTool, so this icon choice replaces the one setButtonState made; the
		// clickable state set there is kept.
		if (isOpenAudio) {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
		} else {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}

		initPlayModeToolBar();
		initSnapshotRecordBar();
		initCloudButton();
	}

	private void setViewPagePortWidthAndHeight() {

	}

	private void initLandView() {

		// In landscape the pager size is taken from the display metrics instead of a layout pass.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mViewPageWidthLand = metric.widthPixels;
		mViewPageHeightLand = metric.heightPixels;

		if (mLiveViewPagerLayout != null) {
			mLiveViewPagerLayout.removeAllViews();
		}

		if (mLiveViewPageIndicatorLayout != null) {
			mLiveViewPageIndicatorLayout.removeAllViews();
		}

		mLiveViewMenuLandLayout = (RelativeLayout) parentView.findViewById(R.id.liveview_menu_land);

		mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.pager_layout);
		// mLand records the first measured landscape width, so setViewPageLandWidthAndHeight runs
		// once from the listener and directly on later rotations.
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

		mLiveViewPager.requestLayout();

		mLiveViewPageIndicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
		mLiveViewPageIndicatorLayout.addView((View) mIndicator);


		// Message 124 hides the landscape menu after 8 seconds. The pending one is removed first,
		// so repeated rotations leave a single timeout.
		if (mLiveHandler != null) {
			mLiveHandler.removeMessages(124);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 124;
			mLiveHandler.sendMessageDelayed(msg, 8000L);
		}

		initPlayTool();
		if (isOpenAudio) {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
		} else {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}

		initPlayModeToolBar();
		initSnapshotRecordBar();
		initCloudButton();
	}

	private void setViewPageLandWidthAndHeight() {

		mLiveViewPagerLayout.requestLayout();
	}

	/**
	 * Called from outside this class with the raw x of a touch-down; setTouchUp compares against
	 * it.
	 */
	public void setTouchDown(float x) {
		mRawX = x;
	}

	/**
	 * In landscape a tap toggles the menu overlay. Only horizontal movement is tested, so a
	 * vertical drag of any length still counts as a tap.
	 */
	public void setTouchUp(float pointX, float pointY) {

		// 20 px is the tap limit, e.g. down at x 100 and up at x 115 is a tap, up at x 130 is not.
		if (Math.abs(pointX - mRawX) < 20 && isOrientationLand()) {

			if (mLiveViewMenuLandLayout.isShown()) {

				Rect frameProgressbar = new Rect();
				Rect frameBottom = new Rect();
				Rect frameStreamLayout = new Rect();

				mPlayModeLayout.getHitRect(frameProgressbar);
				mLiveMenuBottomLand.getHitRect(frameBottom);
				live_stream_layout.getHitRect(frameStreamLayout);

				// pointY is shifted up by the status bar height and clamped at 0 before the hit
				// test, e.g. pointY 30 with a 50 px bar tests y 0.
				int hight = AppUtil.getStatusBarHeight(getActivity());
				int h = (int) (pointY - hight);
				if (h < 0) {
					h = 0;
				}

				// Hide the menu only when the touch is outside all of its controls
				if (!frameBottom.contains((int) pointX, h)
						&& !frameProgressbar.contains((int) pointX, h)
						&& !frameStreamLayout.contains((int) pointX, h)

				) {

					mLiveViewMenuLandLayout.setVisibility(View.GONE);
				}

			} else {
				// A tap while the menu is hidden always shows it, wherever it lands.
				mLiveViewMenuLandLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Portrait only: binds the title bar's next button to the channel picker and its undo button
	 * to the side menu.
	 */
	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.live_head);
		mHead.setTitle(R.string.home, R.string.title_menu_live, 0,
				R.drawable.live_add_channel);

		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAllChannel();
			}
		});

		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The side menu comes from the host, which must be a MainActivity for this cast;
				// it is fetched on first use, and the live handler is handed to it before opening.
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity())
							.getResideMenu();
				}
				resideMenu.setmHandler(mLiveHandler);
				resideMenu.openMenu(R.drawable.menu_live);
			}
		});
	}

	// Number of views per page for the given channel count
	private int getPageViews(int channelCount) {
		// Maps a channel count to a grid size: 0 to 4 gives 4, 5 to 6 gives 6, 7 to 8 gives 8, 9
		// gives 9, above 9 gives 16, and negative counts keep the default of 4.
		int pageViews = 4;
		if (channelCount >= 0 && channelCount <= 4) {
			pageViews = 4;
		} else if (4 < channelCount && channelCount <= 6) {
			pageViews = 6;
		} else if (6 < channelCount && channelCount <= 8) {
			pageViews = 8;
		} else if (8 < channelCount && channelCount <= 9) {
			pageViews = 9;
		} else if (channelCount > 9) {
			pageViews = 16;
		}

		return pageViews;
	}

	/**
	 * Builds the cell adapter with the plus button listeners, then the view group that pages
	 * through the cells, then the page indicator that follows it.
	 */
	private void initPageView() {

		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLivePlusImageBtnTouchListener, onLivePlusImageBtnClickListener, mLiveHandler);

		mLiveViewPager = new VideoViewerLayoutGroup(getActivity(),
				mPlayVideoDataList, mLiveHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);

		mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);

		mLiveViewPager.setLiveActivity(true);

		mIndicator = new IconPageIndicator(getActivity());
		mIndicator.setViewPager(mLiveViewPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new LivePageChangeListener());

		mLiveViewPager.setCurrentItem(0);

		// The indicator is added here once; initPortView and initLandView clear this layout before
		// adding it again, so it is never added twice.
		mLiveViewPageIndicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
		mLiveViewPageIndicatorLayout.addView((View) mIndicator);
	}

	/**
	 * Each service is fetched only when still null, so calling this again keeps the existing
	 * instances.
	 */
	private void initDevice() {
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
			mDevManager.setPlayHandler(mLiveHandler);
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}

		if (mTimerTaskManager == null) {
			mTimerTaskManager = TimerTaskManager.getInstance();
		}

		// mScDevice must already be set, because the data updater is attached to it.
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}

		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, getActivity());
		}
	}

	/**
	 * A start-up bundle with a device name plays that whole device from channel 0 through the
	 * request and result code 4 path.
	 */
	public void playVideoForDeviceLogined() {
		if (playVideoBundle != null) {
			String name = playVideoBundle.getString("name");

			if (name != null && !name.equalsIgnoreCase("")) {
				// Saved state is wiped first, so the restore posted by onResume cannot replace
				// this device with the previous grid.
				cleanSharedPreferences();

				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("devicename", name);
				data.putInt("channel", 0);
				intent.putExtras(data);
				onActivityResult(4, 4, intent);

				playVideoBundle = null;
				// false makes the next onResume take its else branch, which resets the flag and
				// skips the restore message and the screen-on task.
				isLiveToStop = false;
			}
		}
	}

	/**
	 * Called from outside with a device event. Video-loss and channel-status events recheck video
	 * loss, device status reports recheck channel state, and a cell that recovers is played again
	 * once.
	 */
	public void refreshVideoStatus(int dvrId, int type) {
		if (mDevManager != null) {
			EyeHomeDevice eyeHomeDevice = mDevManager
					.getEyeHomeDeviceByDvrID(dvrId);

			boolean videoLostFlag;

			// The check helpers post messages 186 or 187, which draw the loss state on the cell,
			// so a cell still in loss gets redrawn on every event.
			if (type == PlayInfo.MsgVLossAlarm.getValue()
					|| type == PlayInfo.MsgRemoteCHStatusReq.getValue()) {
				for (int i = 0; i < mPlayVideoDataList.size(); i++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.getDvrId() == dvrId) {
						videoLostFlag = checkIsVideoLoss(eyeHomeDevice, i, playVideoData.getChannel());
						if (videoLostFlag) {
							playVideoData.setVideoLoss(true);
						} else {
							// Only a cell that was marked lost is replayed, so a healthy stream is
							// not restarted by repeated events.
							if (playVideoData.isVideoLoss()) {
								playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(),i);
								playVideoData.setVideoLoss(false);
							}
						}
					}
				}
			} else if (type == PlayInfo.MsgDevStatReport.getValue()) {

				// Same loop for device status reports, using channel state instead of video loss.
				for (int i = 0; i < mPlayVideoDataList.size(); i++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.getDvrId() == dvrId) {
						videoLostFlag = checkIsChannelOffline(eyeHomeDevice, i,playVideoData.getChannel());

						if (videoLostFlag) {
							playVideoData.setChannelOffline(true);
						} else {
							if (playVideoData.isChannelOffline()) {
								playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(),
										i);
								playVideoData.setChannelOffline(false);
							}
						}
					}
				}

			}

		}

	}


	
	//左右箭头工具栏图标
	private ButtonIcon mToolArrowLeftBtn, mToolArrowRightBtn;
	
	//工具栏图标按钮间的横线
	private View mLivePlayScreenBtn_line, mLivePlayRecordBtn_line, mLiveSnapshotBtn_line, 
				 mLivePlayTypeBtn_line;
	//工具栏横屏单独视图
	private LinearLayout  live_stream_layout,live_record_btlayout;
	
	/**
	 * 初始化视频预览播放工具栏
	 */

	private void initPlayTool(){
		// Rebuilds the tool bar for the current orientation on each call; the list is cleared
		// first because it is refilled from the newly inflated views.
		toolLayoutsList.clear();
		
		mLiveMenuBottomLand = (LinearLayout) parentView.findViewById(R.id.liveview_menu_bottom_land);
		mLiveToolBar = (LinearLayout) parentView.findViewById(R.id.livetool_layout);
		mLiveTooLBarLayout = (LinearLayout) parentView.findViewById(R.id.live_tool_bar);
		mLivePlayStopBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaystop_layout); 
		mLivePlayStopBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaystop);	
		mLivePlayStopAllBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaystopall_layout); 
		mLivePlayStopAllBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaystopall);	
		mLivePlaySoundBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaysound_layout); 
		mLivePlaySoundBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaysound);	
		mLivePlayScreenBtn_layout = (LinearLayout) parentView.findViewById(R.id.videosizebtn_layout); 
		mLivePlayScreenBtn = (ButtonIcon) parentView.findViewById(R.id.videosizebtn);
		mLivePlayScreenBtn_line = (View) parentView.findViewById(R.id.videosizebtn_line);
		mLiveSnapshotBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaysnapshot_layout); 
		mLiveSnapshotBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaysnapshot);
		mLiveSnapshotBtn_line = (View) parentView.findViewById(R.id.liveplaysnapshot_line);
		mLivePlayRecordBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaysrecord_layout); 
		mLivePlayRecordBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaysrecord);
		mLivePlayRecordBtn_line =  (View) parentView.findViewById(R.id.liveplaysrecord_line);
		mLiveListBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaylist_layout); 
		mLiveListBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaylist);
		mLivePlayCloudBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaycloud_layout); 
		mLivePlayCloudBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaycloud);
		mLivePlayTypeBtn_layout = (LinearLayout) parentView.findViewById(R.id.playtype_layout);
		mLivePlayTypeBtn = (ButtonIcon) parentView.findViewById(R.id.playtype);
		mLivePlayTypeBtn_line = (View) parentView.findViewById(R.id.liveplaytype_line);
		mLiveFavoriteBtn_layout = (LinearLayout) parentView.findViewById(R.id.favorite_layout);
		mLiveFavoriteBtn = (ButtonIcon) parentView.findViewById(R.id.favorite);		
		mLiveDualTalkBtn_layout = (LinearLayout) parentView.findViewById(R.id.livedualtalk_layout);
		mLiveDualTalkBtn = (ButtonIcon) parentView.findViewById(R.id.livedualtalk);
		mToolArrowLeftBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_left_btn);
		mToolArrowRightBtn =  (ButtonIcon) parentView.findViewById(R.id.device_arrow_right_btn);
		mCloudLayout = (LinearLayout) parentView.findViewById(R.id.liveplay_cloudtool);
		mLiveSnapButtonLayout = (LinearLayout) parentView.findViewById(R.id.liveplay_snapandrecord_button);
		mToolBarLayout = (LinearLayout) parentView.findViewById(R.id.toolbar_layout);
		mLiveScreenLayout = (LinearLayout) parentView.findViewById(R.id.live_screen_tool_layout);
		
		
		// The list button is in the bar only in landscape and the screen ratio button only in
		// portrait, so both orientations end with six entries.
		if (isOrientationLand()) {
			toolLayoutsList.add(mLiveListBtn_layout);			
		}
		toolLayoutsList.add(mLiveSnapshotBtn_layout);
		toolLayoutsList.add(mLivePlayRecordBtn_layout);
		toolLayoutsList.add(mLivePlayTypeBtn_layout);
		toolLayoutsList.add(mLivePlayStopAllBtn_layout);						 			
		toolLayoutsList.add(mLivePlaySoundBtn_layout);
	
		if (isOrientationPort()) {
			toolLayoutsList.add(mLivePlayScreenBtn_layout);
		}
			
		int playToolBarSize = toolLayoutsList.size();
		// Clears the bar before the button layouts are placed into new parents.
		mLiveTooLBarLayout.removeAllViews();
		
		if (isOrientationPort()) {
			
			viewList.clear();
			
			mToolBarViewPager = new ViewPager(getActivity());
			// replace the pager's scroller to control the page switch animation
			try{
				// Swaps ViewPager's private mScroller by reflection for a FixedScroller with
				// ease-in-out; if the field is missing or inaccessible the exceptions are
				// swallowed and the default scroller stays.
				Field mField;
				mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
				 
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
				mField.set(mToolBarViewPager, scroller);
				}catch(NoSuchFieldException e){
				}catch (IllegalArgumentException e){
				}catch (IllegalAccessException e){
				}
				 
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			
			 
			LinearLayout view1 = new LinearLayout(getActivity());
			view1.setLayoutParams(layoutParams);
			LinearLayout view2 = new LinearLayout(getActivity());
			view2.setLayoutParams(layoutParams);
			
			viewList.add(view1);
			viewList.add(view2);		
		
			int i;
			// Page one always takes the first five entries, which the list always has in portrait.
			for(i = 0; i < 5; i++){
				LinearLayout buttonIcon = toolLayoutsList.get(i);
				buttonIcon.setVisibility(View.VISIBLE);
				view1.addView(buttonIcon);	
			}
			
			
			// With six entries the right arrow closes page one, and page two starts with the left
			// arrow before the sixth entry.
			if (playToolBarSize > 5) {
				
				mToolArrowRightBtn.setVisibility(View.VISIBLE);
				view1.addView(mToolArrowRightBtn);
			}	
					
			if (playToolBarSize > 5) {
				mToolArrowLeftBtn.setVisibility(View.VISIBLE);
				view2.addView(mToolArrowLeftBtn);
				
				for(i = 5; i < playToolBarSize; i++){
					LinearLayout buttonIcon = toolLayoutsList.get(i);
					buttonIcon.setVisibility(View.VISIBLE);
					view2.addView(buttonIcon);
				}
				
				// fill the second page with empty slots so the buttons keep their width
				int secondPageButtons = playToolBarSize - 5;
				if (secondPageButtons > 0) {
					// Example: six entries give secondPageButtons = 1. Page two then gets the left
					// arrow, one button and four weight-1 spacers, matching page one's five buttons
					// plus arrow. Past ten entries, 5 - secondPageButtons goes negative and no spacer
					// is added.
					for (i = 0; i < (5-secondPageButtons); i++) {
						LinearLayout vLayout = new LinearLayout(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
						vLayout.setLayoutParams(params);
						view2.addView(vLayout);
					}
				}
			}
			
			// Serves the two prepared pages. The same view objects are returned, so
			// isViewFromObject can compare by identity.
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
			
			
			mLiveTooLBarLayout.addView(mToolBarViewPager);
			
		}else{
			// Landscape has no paging: all six entries go straight into the bar.
			mLiveTooLBarLayout.setVisibility(View.VISIBLE);
			int i;
			for(i = 0; i < playToolBarSize; i++){
				LinearLayout buttonIcon = toolLayoutsList.get(i);
				buttonIcon.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(buttonIcon);	
				
			}
			
		}
		
		mLiveTooLBarLayout.requestLayout();
		
		mMsgText = (TextView) parentView.findViewById(R.id.liveplay_msg_textview);
		mLivePlayStopBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayStopAllBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveSnapshotBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayScreenBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayRecordBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveListBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayCloudBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayTypeBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveFavoriteBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveDualTalkBtn.setOnClickListener(toolBarBtnonClickListener);
		
		// The arrow buttons only exist as pager controls in portrait.
		if (isOrientationPort()) {
			mToolArrowLeftBtn.setOnClickListener(toolBarBtnonClickListener);
			mToolArrowRightBtn.setOnClickListener(toolBarBtnonClickListener);
		}
		
		mLivePlaySoundBtn.setOnClickListener(toolBarBtnonClickListener);
		
		// Sets the sound and stop icons for the selected cell after the buttons are found.
		setButtonState();

	}
	/**
	 * Decides the sound button and stop icons from the selected cell and its device type.
	 */
	private void setButtonState(){
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		final int deviceType = AppUtil.getDeviceType(dev);
		
		// Type 6 with no analog channels and type 1 disable the sound button; other types leave it
		// clickable and show it on when audio is on.
		if (deviceType == 6) {
			if (dev.getLoginRsp().getAnalogChNum() == 0) {
				mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
				mLivePlaySoundBtn.setClickable(false);
			}else{
				if (isOpenAudio) {
					mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
				}
				mLivePlaySoundBtn.setClickable(true);
			}	
		}else if(deviceType == 1){
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
			mLivePlaySoundBtn.setClickable(false);
		}else{
			if (isOpenAudio) {
				mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
			}
			mLivePlaySoundBtn.setClickable(true);	
		}
		
		
		// A streaming selected cell ends with the sound-off icon whatever was chosen above; a cell
		// that was played but is not used shows replay on the stop button.
		if (playVideoData.isUsed()) {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}else {
			if(playVideoData.isPlayed()){
				mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
			}
		}
		
		// Stop-all shows replay when any cell anywhere was played and is now not used.
		if (checkAllVideoViewIsNotUsedAndPlayed()) {
			mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
		}else{
			mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
		}	
	}
	
	/**
	 * 初始化播放模式工具栏
	 */

	private void initPlayModeToolBar(){
		// Refilled on every rotation. The add order (4, 6, 8, 9, 16) must match the button order
		// in view_mode_layout, because the icon loops pair list entries with children by index.
		mPlayModeList.clear();
		
		mPlayModeLayout = (LinearLayout) parentView.findViewById(R.id.view_mode_layout);
		
		mShowFourWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_four_windows);
		mPlayModeList.add(new MenuData( R.id.show_four_windows,
										R.drawable.mode_4,
										R.drawable.mode_4_pre));
		mShowFourWindowsBtn.setOnClickListener(playModeOnClickListener);
	
		mShowSixWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_six_windows);
		mPlayModeList.add(new MenuData(R.id.show_six_windows,
									   R.drawable.mode_6,
									   R.drawable.mode_6_pre));
		mShowSixWindowsBtn.setOnClickListener(playModeOnClickListener);
		
		mShowEightWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_eight_windows);
		mPlayModeList.add(new MenuData(R.id.show_eight_windows,
									   R.drawable.mode_8,
									   R.drawable.mode_8_pre));
		mShowEightWindowsBtn.setOnClickListener(playModeOnClickListener);
	
		mShowNineWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_nine_windows);
		mPlayModeList.add(new MenuData(R.id.show_nine_windows,
									   R.drawable.mode_9,
									   R.drawable.mode_9_pre));
		mShowNineWindowsBtn.setOnClickListener(playModeOnClickListener);
		
		mShowSixteenWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_sixteen_windows);
		mPlayModeList.add(new MenuData(R.id.show_sixteen_windows,
										R.drawable.mode_16,
										R.drawable.mode_16_pre));
		mShowSixteenWindowsBtn.setOnClickListener(playModeOnClickListener);
		
		// Only the current grid size gets its highlighted icon here; the others keep the icon of
		// the fresh layout.
		switch(mLiveViewPager.getmShowViews()){
			case 4:
				mShowFourWindowsBtn.getIcon().setImageResource(R.drawable.mode_4_pre);
				break;
			case 6:
				mShowSixWindowsBtn.getIcon().setImageResource(R.drawable.mode_6_pre);
				break;
			case 8:
				mShowEightWindowsBtn.getIcon().setImageResource(R.drawable.mode_8_pre);
				break;
			case 9:
				mShowNineWindowsBtn.getIcon().setImageResource(R.drawable.mode_9_pre);
				break;
			case 16:
				mShowSixteenWindowsBtn.getIcon().setImageResource(R.drawable.mode_16_pre);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Both layouts reuse the capture and record ids with different classes, ButtonIconText in
	 * landscape and Button in portrait, so only the fields of the inflated orientation are set.
	 * The others keep references to views from an earlier inflation.
	 */
	private void initSnapshotRecordBar(){
		if (isOrientationLand()) {
			live_stream_layout = (LinearLayout) parentView.findViewById(R.id.live_stream_layout);
			mCaptureAllBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_capture_all_btn);
			mCaptureAllBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			mStartRecordAllBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_start_record_all_btn);
			mStartRecordAllBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			
			mStopRecordAllBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_stop_record_all_btn);
			mStopRecordAllBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			close_btn =  (ButtonIcon) parentView.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(snapshotRecordOnClickListener);
			
			
			live_record_btlayout = (LinearLayout) parentView.findViewById(R.id.live_record_btlayout);
			mClearBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_clear_btn_land);
			mClearBtn_land.setOnClickListener(snapshotRecordOnClickListener);
		    
			mBalancedBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_balanced_btn_land);
			mBalancedBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			mFluentBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_fluent_btn_land);
			mFluentBtn_land.setOnClickListener(snapshotRecordOnClickListener);
		}
		// Portrait also holds the stream and ratio buttons inside the same panel.
		if (isOrientationPort()) {
			mSnapshotRecordLayout = (LinearLayout) parentView.findViewById(R.id.live_snapshot_record_tool);
			
			mCaptureAllBtn = (Button) parentView.findViewById(R.id.live_capture_all_btn);
			mCaptureAllBtn.setOnClickListener(snapshotRecordOnClickListener);
			mStartRecordAllBtn = (Button) parentView.findViewById(R.id.live_start_record_all_btn);
			mStartRecordAllBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mStopRecordAllBtn = (Button) parentView.findViewById(R.id.live_stop_record_all_btn);
			mStopRecordAllBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mStretchBtn = (Button) parentView.findViewById(R.id.video_stretch);
			mStretchBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mOriginBtn = (Button) parentView.findViewById(R.id.video_origin);
			mOriginBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mFourThreeBtn = (Button) parentView.findViewById(R.id.video_four_three);
			mFourThreeBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mSixteenNineBtn = (Button) parentView.findViewById(R.id.video_sixteen_nine);
			mSixteenNineBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mClearBtn = (Button) parentView.findViewById(R.id.live_clear_btn);	
			mClearBtn.setOnClickListener(snapshotRecordOnClickListener);
			mBalancedBtn = (Button) parentView.findViewById(R.id.live_balanced_btn);
			mBalancedBtn.setOnClickListener(snapshotRecordOnClickListener);
			mFluentBtn = (Button) parentView.findViewById(R.id.live_fluent_btn);
			mFluentBtn.setOnClickListener(snapshotRecordOnClickListener);
		}	
	}
	


    // *********************是否继续发送视频请求包
	/** How many video view to play video of gone currpage. */
	private int pendingPlayOrStopCount;

	/***
	 * whether the current channel supports the main stream
	 * 
	 * @return boolean
	 */
	private boolean isSupportMainStream() {
		// Stream types are numbered 0 main, 1 sub and 2 snapshot stream, as passed to
		// checkSupportStreamType.
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		return mDevManager.checkSupportStreamType(videoData.getDvrId(), videoData.getChannel(),
				0);
	}

	/***
	 * whether the current channel supports the sub stream
	 * 
	 * @return boolean
	 */
	private boolean isSupportSubStream() {
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		return mDevManager.checkSupportStreamType(videoData.getDvrId(), videoData.getChannel(), 1);
	}

	/***
	 * whether the current channel supports the snapshot stream
	 * 
	 * @return boolean
	 */
	private boolean isSupportSnapStream() {
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		return mDevManager.checkSupportStreamType(videoData.getDvrId(), videoData.getChannel(), 2);
	}

	/***
	 * OnClick favorite button, then add and to be delete Favorites
	 */
	private void progressActionFavorite() {
		// Acts only on a streaming cell; it flips the favorite entry for its device and channel
		// and posts 132 or 149 for the matching toast.
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		if (videoData.isUsed()) {
			String devName = videoData.getDeviceName();
			int channel = videoData.getChannel();
			if (!mDBhelper.isFavorite(devName, channel)) {
				mDBhelper.saveFavorite(devName, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(132);
				}
			} else {
				mDBhelper.deleteFavorite(devName, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(149);
				}
			}
		}
	}

	/***
	 * get Plays or stops video num
	 * 
	 */
	protected void getPlayorStopVideoNum(Boolean isPlaySingle, Boolean isStop) {
		// Sets how many start callbacks refreshVideoActive counts down before sending the active
		// request. A single play or stop sets 1 and returns.
		pendingPlayOrStopCount = 0;
		if (isPlaySingle) {
			pendingPlayOrStopCount = 1;
			return;
		}
		// Restart case: counts cells on the current page that are played but not used, e.g. four
		// cells with two paused gives 2.
		if (!isStop) {
			for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
				int postion = i + mCurrPageIndex;
				PlayVideoData videoData = mPlayVideoDataList.get(postion);
				if (videoData.isPlayed()) {
					if (!videoData.isUsed()) {
						pendingPlayOrStopCount = pendingPlayOrStopCount + 1;
					}
				}
			}
		} else {
			// Shrink case: counts used, played cells from index shown views to the end, which are
			// about to be stopped. Callers reset mCurrPageIndex to 0 before this, so the first
			// page is exactly cells 0 to shown views minus 1.
			int size = mPlayVideoDataList.size();
			for (int i = mLiveViewPager.getmShowViews(); i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isPlayed()) {
					if (videoData.isUsed()) {
						pendingPlayOrStopCount = pendingPlayOrStopCount + 1;
					}
				}
			}
		}
	}

	/***
	 * check all live device view is play same stream.
	 * 
	 * @return the common stream type, or -1
	 */
	private int checkAllVideoIsUsedSameStream() {
		// Returns the stream type shared by every used cell, or -1 when no cell is used or two
		// used cells differ, e.g. types 1, 1, 2 give -1.
		int playType = -1;
		int size = mPlayVideoDataList.size();
		if (size > 1) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					if (playType == -1) {
						playType = videoData.getStreamType();
					} else if (playType != videoData.getStreamType()) {
						playType = -1;
						break;
					}
				}
			}
		} else {
			PlayVideoData videoData = mPlayVideoDataList.get(0);
			if (videoData.isUsed()) {
				playType = videoData.getStreamType();
			}
		}

		return playType;
	}

	private boolean checkAllVideoIsUsedFluStream() {
		// Returns true as soon as one used cell's device reports a device type other than 2; false
		// when none does.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(videoData.getDvrId());
					if (dev != null) {
						if (dev.getDeviceType() != 2) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/***
	 * check whether any view was played but is not in use.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsNotUsedAndPlayed() {
		// setButtonState uses this to show replay on the stop-all button.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (!videoData.isUsed()) {
					if (videoData.isPlayed()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/***
	 * check whether any view is in use.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsUsed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * check whether any used view is not recording.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsNotRecording() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					if (!videoData.isRecording()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/***
	 * check whether any view is played.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsPlayed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkCurrPageVideoViewIsPause() {
		// currSize is one past the last cell of the current page.
		int size = mPlayVideoDataList.size();
		int currSize = mCurrPageIndex + mLiveViewPager.getmShowViews();
		// When the page would reach past the list, e.g. page index 32 with 16 views needs 48 cells
		// out of 36, the method returns false without checking.
		if (size > 0 && size >= currSize) {
			for (int i = mCurrPageIndex; i < currSize; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isPlayed()) {
					if (videoData.isStop()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void initCloudButton() {
		// The back button of the cloud panel exists only in the landscape layout.
		if(isOrientationLand())
		{
			mGoBackCloudBtn=(ButtonIcon)parentView.findViewById(R.id.goback_liveplaycloud);
			mGoBackCloudBtn.setOnClickListener(toolBarBtnonClickListener);
		}
		mCloudSetBtn = (ButtonIcon) parentView.findViewById(R.id.cloudset_btn);
		mCloudArrowUpBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_up_btn);
		if (mCloudArrowUpBtn != null) {
			mCloudArrowUpBtn.setRepeatListener(ptzCloudListener);
		}
		mCloudArrowDownBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_down_btn);
		if (mCloudArrowDownBtn != null) {
			mCloudArrowDownBtn.setRepeatListener(ptzCloudListener);
		}
		mCloudArrowLeftBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_left_btn);
		if (mCloudArrowLeftBtn != null) {
			mCloudArrowLeftBtn.setRepeatListener(ptzCloudListener);
		}

		mCloudArrowRightBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_right_btn);
		if (mCloudArrowRightBtn != null) {
			mCloudArrowRightBtn.setRepeatListener(ptzCloudListener);
		}
		// Unlike the arrow buttons above, the zoom, focus and iris buttons are used without null
		// checks, so both layouts must contain them.
		mCloudScaleFocusNearBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudscalefocus_near_btn);
		mCloudScaleFocusNearBtn.setRepeatListener(ptzCloudListener);
		mCloudScaleFocusFarBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudscalefocus_far_btn);
		mCloudScaleFocusFarBtn.setRepeatListener(ptzCloudListener);
		mCloudFocusNearBnt = (RepeatingImageButton) parentView.findViewById(R.id.cloudfocus_near_btn);
		mCloudFocusNearBnt.setRepeatListener(ptzCloudListener);
		mCloudFocusFarBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudfocus_far_btn);
		mCloudFocusFarBtn.setRepeatListener(ptzCloudListener);
		mCloudApertureOnBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudaperture_on_btn);
		mCloudApertureOnBtn.setRepeatListener(ptzCloudListener);
		mCloudApertureOffBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudaperture_off_btn);
		mCloudApertureOffBtn.setRepeatListener(ptzCloudListener);
		mCloudSpeedBtn = (ButtonIcon) parentView.findViewById(R.id.cloudspeex_btn);

		if (mCloudSetBtn != null) {
			mCloudSetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PTZsetDialog();
				}
			});
		}

		if (mCloudSpeedBtn != null) {
			mCloudSpeedBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PTZspeexDialog();

				}
			});
		}

		// The PTZ controller and speed dialog are built once per fragment and need an attached
		// activity.
		if (!isPTZDialogInit && getActivity() != null) {
			isPTZDialogInit = true;
			initPTZDialog();

		}
	}

	/***
	 * Enter channel to set the page, and get one video channel.
	 * 
	 */
	public void getOneChannel() {
		// false keeps onStop from tearing down the grid while the picker is in front; the next
		// onResume resets it.
		isLiveToStop = false;
		int toFectch = 1;
		int requestCode = 2;
		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", toFectch);
		fetch.putInt("requestCode", requestCode);
		// Streaming cells are sent to the picker as "dataList", in the format built by
		// getAllStopInfo.
		String data = getAllStopInfo();
		fetch.putString("dataList", data);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/***
	 * Enter channel to set the page, and get all video channel.
	 */
	private void getAllChannel() {
		isLiveToStop = false;
		// Clears the once-per-batch permission toast flags, so the next batch can report missing
		// rights again.
		isHasOneChannelNoRight = false;
		isPopUserAuthorizedToast = false;
		int toFetch = 1;
		int requestCode = 4;
		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", toFetch);
		fetch.putInt("requestCode", requestCode);
		String data = getAllStopInfo();
		fetch.putString("dataList", data);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/***
	 * save player status
	 */
	private void saveLiveStatus() {
		// Nothing is written when no cell is streaming, so an idle grid leaves the old entry
		// untouched.
		if (checkAllVideoViewIsUsed()) {
			String data = getAllPlayedInfo();
			if (!data.equalsIgnoreCase("")) {
				SharedPreferences saveLiveContent = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
				Editor editor = saveLiveContent.edit();
				editor.putString("datalist", data);
				editor.putInt("currPosition", mCurrPosition);
				editor.putInt("showViews", mLiveViewPager.getmShowViews());
				editor.putBoolean("isScaledToFull", mLiveViewPager.isScaledToFull());
				editor.putInt("focusView", mSelPosInWindows);
				editor.putInt("playViewCount", mLiveViewPager.getmScreenCount());
				editor.putInt("oldShowViews", mLiveViewPager.getmOldShowViews());
				editor.putInt("currPage", mLiveViewPager.getCurrentItem());
				editor.putInt("oldPlayMode", oldPlayMode);
				editor.putInt("oneShowViewPageIndex", oneShowViewPageIndex);
				editor.putInt("mNormalViewPage", mLiveViewPager.getmNormalViewPage());
				editor.putInt("playtype", mPlayVideoDataList.get(mCurrPosition).getStreamType());
				editor.putBoolean("isOpenAudio", isOpenAudio);
				// commit writes synchronously, so the state is on disk before onStop goes on to
				// close the streams.
				editor.commit();
			}
		}
	}

	/***
	 * get played video info and save.
	 * 
	 */
	private String getAllPlayedInfo() {
		// Encodes all 36 cells in order as "channel:name:played:used:loss:offline:index;", e.g.
		// "2:cam:true:true:false:false:0;". Device names must not contain ':' or ';', because
		// restoreLiveStatus splits on them by position.
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData videodata = mPlayVideoDataList.get(i);
			data.append(videodata.getChannel() + ":");
			data.append(videodata.getDeviceName() + ":");
			data.append(videodata.isPlayed() + ":");
			data.append(videodata.isUsed() + ":");
			data.append(videodata.isVideoLoss() + ":");
			data.append(videodata.isChannelOffline() + ":");
			data.append(i + ";");
		}
		return data.toString().trim();
	}

	/***
	 * get info of the used views that are playing and not stopped.
	 * 
	 */
	private String getAllStopInfo() {
		// Lists only cells that are used, not stopped and played, as "channel:name:false:index;";
		// the stop field is false for every entry because of the filter.
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData videodata = mPlayVideoDataList.get(i);
			if (videodata.isUsed()) {
				if (!videodata.isStop()) {
					if (videodata.isPlayed()) {
						data.append(videodata.getChannel() + ":");
						data.append(videodata.getDeviceName() + ":");
						data.append(videodata.isStop() + ":");
						data.append(i + ";");
					}
				}
			}
		}
		return data.toString().trim();
	}

	/***
	 * restore pages and settings.
	 */
	private void restoreLiveStatus() {
		// Runs from message 123 a second after onResume. It reapplies the grid size and page,
		// fills the cells from the saved string and replays those that were streaming, lost or
		// offline, then erases the entry so a restore happens once.
		if (getActivity() != null) {
			SharedPreferences restoreLiveContent = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
			Editor editor = restoreLiveContent.edit();
			String data = restoreLiveContent.getString("datalist", "").trim();
			try {
				if (!"".equals(data)) {
					String dataArray[] = data.split(";");
					if (dataArray != null && dataArray.length > 0) {
						mCurrPosition = restoreLiveContent.getInt("currPosition", 0);
						mSelPosInWindows = restoreLiveContent.getInt("focusView", 0);
						// For a saved size other than 4, message 162 highlights the matching grid
						// button. A single-view grid highlights the size it was enlarged from.
						mLiveViewPager.setmShowViews(restoreLiveContent.getInt("showViews", 4));
						if (mLiveHandler != null && mLiveViewPager.getmShowViews() != 4) {
							Message message = mLiveHandler.obtainMessage();
							if (mLiveViewPager.getmShowViews() == 1) {
								message.arg1 = restoreLiveContent.getInt("oldShowViews", 0);
							} else {
								message.arg1 = mLiveViewPager.getmShowViews();
							}
							message.what = 162;
							mLiveHandler.sendMessage(message);
						}
						mSelPosInWindows = restoreLiveContent.getInt("focusView", 0);
						mPages = restoreLiveContent.getInt("pages", 8);
						oldPlayMode = restoreLiveContent.getInt("oldPlayMode", 4);
						mLiveViewPager.setmScreenCount(restoreLiveContent.getInt("playViewCount", 0));
						mLiveViewPager.setScaledToFull(restoreLiveContent.getBoolean("isScaledToFull", false));
						mLiveViewPager.setmOldShowViews(restoreLiveContent.getInt("oldShowViews", 0));
						mLiveViewPager.setmNormalViewPage(restoreLiveContent.getInt("mNormalViewPage", 0));
						mTotalViews = mLiveViewPager.getChildCount();
						oldShowViews = mLiveViewPager.getmShowViews();
						oneShowViewPageIndex = restoreLiveContent.getInt("oneShowViewPageIndex", -1);
						int currPage = restoreLiveContent.getInt("currPage", 0);
						isOpenAudio = restoreLiveContent.getBoolean("isOpenAudio", false);
						oldPage = currPage;
						mLiveViewPager.setCurrentItem(currPage, mViewPageWidthPort);
						// Page index is page times views, e.g. page 2 of a four-view grid starts
						// at cell 8.
						mCurrPageIndex = mLiveViewPager.getCurrentItem() * mLiveViewPager.getmShowViews();
						mLiveViewPager.requestLayout();
						mIndicator.notifyDataSetChanged();
						int size = dataArray.length;
						restoreLiveContent.getInt("playtype", -1);
						if (mPlayVideoDataList != null) {
							if (mPlayVideoDataList.size() >= size && mDevManager != null) {
								String[] dataValues;
								PlayVideoData videoData;
								// Field 6 of each entry names the target cell, and fields 0 to 5
								// are read by position; a short entry throws and lands in the
								// catch.
								for (int i = 0; i < size; i++) {
									dataValues = dataArray[i].split(":");
									videoData = mPlayVideoDataList.get(Integer.valueOf(dataValues[6]));
									videoData.setChannel(Integer.valueOf(dataValues[0]));
									videoData.setDeviceName(dataValues[1]);
									videoData.setPlayed(Boolean.valueOf(dataValues[2]));
									videoData.setUsedBeforeSaveStatus(Boolean.valueOf(dataValues[3]));
									videoData.setVideoLoss(Boolean.valueOf(dataValues[4]));
									videoData.setChannelOffline(Boolean.valueOf(dataValues[5]));
									videoData.setPosition(Integer.valueOf(dataValues[6]));
									videoData.setStop(false);
								}

								getPlayorStopVideoNum(false, false);
								// getAllPlayedInfo writes every cell in order, so entry i is cell
								// i and the restart uses the stored position for the view.
								for (int i = 0; i < size; i++) {
									videoData = mPlayVideoDataList.get(i);
									if (videoData.isUsedBeforeSaveStatus() || videoData.isVideoLoss() || videoData.isChannelOffline()) {
										playVideo(videoData.getDeviceName(), videoData.getChannel(), videoData.getPosition());
									}
								}
							}
						}
					}
				} else {
					mLiveViewPager.requestLayout();
				}
			} catch (Exception e) {
				// Any parse error discards the saved state.
				editor.clear();
				editor.commit();
			}
			// The entry is cleared after every attempt, including a successful one.
			editor.clear();
			editor.commit();
		}
	}

	/***
	 * clear the saved live status.
	 */
	private void cleanSharedPreferences() {
		// Removes the whole "live" entry, so the next restore finds nothing.
		if (getActivity() != null) {
			SharedPreferences restoreLiveContent = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
			Editor editor = restoreLiveContent.edit();
			editor.clear();
			editor.commit();
		}
	}

	/***
	 * play video
	 */
	private void playVideo(String devicename, int channel, int position) {
		// Replays a cell by building the same intent the picker would return, with request 3 and
		// result 2; with no "playtype" the stream type becomes -1 and progressPlayVideo picks the
		// device default. Positions outside the list are ignored.
		if (position >= 0 && position < mPlayVideoDataList.size()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("devicename", devicename);
			bundle.putInt("channel", channel);
			bundle.putInt("view", position);
			intent.putExtras(bundle);
			onActivityResult(3, 2, intent);
		}
	}



	public void playVideoByNotification() {
		// Only acts when the bundle came from a push notification. An empty channel plays the
		// whole device, push type 1 carries several channels in the channel string, and any other
		// type plays one channel in cell 0.
		if (playVideoBundle != null) {
			if (isPush) {
				int alarmIndex = playVideoBundle.getInt("alarmindex", -1);
				int pushType = playVideoBundle.getInt("pushType", -1);
				if (pushType < 0)
					return;
				String deviceName = playVideoBundle.getString("devicename");
				String channel = playVideoBundle.getString("channel");
				// The name is read again from the same bundle and sent on the whole-device path
				// with request and result code 4.
				if (channel == null || channel.equals("")) {
					Intent it = new Intent();
					Bundle data = new Bundle();
					deviceName = playVideoBundle.getString("devicename");
					data.putString("devicename", deviceName);
					it.putExtras(data);
					onActivityResult(4, 4, it);
				} else {
					// The channel string is split on "-" and each part converted to bytes and
					// merged into one array; each byte equal to '1' counts as a selected channel
					// and sets the grid size through AppUtil.getShowViews.
					if (pushType == 1) {
						String[] channelStr = AppUtil.String2StringsArr(
								channel, "-");
						int bytesNum = channelStr.length;
						byte[] channels = new byte[0];
						for (String str : channelStr) {
							channels = AppUtil.byteMerger(AppUtil
									.int2Bytes(Integer.parseInt(str)), channels);
						}
						int len = channels.length;
						int size = 0;
						for (int i = 0; i < len; i++) {
							if (channels[i] == '1') {
								size++;
							}
						}
						// The grid is changed only when at least one channel is selected.
						int count = AppUtil.getShowViews(size);
						if (size > 0) {
							selectedModeAndRefreshViews(count, false);
						}
						int index = 0;
						// Selected channels fill cells 0 upward. The first count of them start at
						// once and the rest are only recorded as played, with position index
						// modulo count, so they start when their page is shown.
						for (int i = 0; i < len; i++) {
							// 转16进制在通道的顺序是反的
							if (channels[bytesNum * 32 - i - 1] == '1')
							{
								if (index < count) {

									Intent it = new Intent();
									Bundle data = new Bundle();
									data.putString("devicename", deviceName);
									data.putInt("channel", i);
									data.putInt("view", index);
									it.putExtras(data);
									onActivityResult(3, 2, it);

								} else {
									PlayVideoData playVideoData = mPlayVideoDataList
											.get(index);
									playVideoData.setChannel(i);
									playVideoData.setDeviceName(deviceName);
									playVideoData.setPlayed(true);
									playVideoData.setPosition(index % count);
								}

								index++;
							}

						}
					} else {
						// Any other push type names one channel number, which plays in cell 0.
						int channelNum = Integer.parseInt(channel);
						Intent it = new Intent();
						Bundle data = new Bundle();
						data.putString("devicename", deviceName);
						data.putInt("channel", channelNum);
						data.putInt("view", 0);
						it.putExtras(data);
						onActivityResult(3, 2, it);
					}
				}
				// Cancels the posted notifications that match this device and channel, using the
				// device name as tag and each entry's alarm index as id.
				if (alarmIndex != -1) {
					for (NotificationInfo notificationInfo : PNotificationService.mNotificationInfoList) {
						if (notificationInfo.deviceName.equals(deviceName)
								&& java.util.Objects.equals(notificationInfo.channel, channel)) {
							NotificationManager notifyMng = (NotificationManager) getActivity()
									.getSystemService(
											Context.NOTIFICATION_SERVICE);
							notifyMng.cancel(deviceName,
									notificationInfo.alarmIndex);
						}
					}
				}
			}
			// Reached on every path except the early return for a negative push type.
			playVideoBundle = null;
		}
	}

	@Override
	public void onStop() {
		// Skipped while the fragment opens its own picker, so the grid keeps streaming until the
		// result comes back.
		if (isLiveToStop) {
			if (mSCreenOnTask != null) {
				mSCreenOnTask.cancel();
			}
			isOnPauseBackground = true;
			// Saving must come before stopAllLivePlay(true), which clears each cell's device,
			// channel, played and used flags; saved afterwards, no cell would be used and nothing
			// would be written.
			saveLiveStatus();
			if (checkAllVideoViewIsUsed()) {
				stopAllLivePlay(true);
			}

			setAllVideoViewsToNormalScreen();
			dismissPTZ();
			openToolPanel = -1;
			showOperationBtnInWindow();
			mDualTalkManager.resetDualTalker();
			showDualTalkBtnInWindow();
			// The viewer manager stops receiving stream data while the fragment is stopped;
			// onResume registers it again.
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
			isRegister = false;
			if (mToolBarLayout != null) {
				mToolBarLayout.setVisibility(View.VISIBLE);
			}
			if (mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
			}
			if (isOrientationPort()) {
				mSnapshotRecordLayout.setVisibility(View.GONE);
			}
			if (isOrientationLand()) {
				live_stream_layout.setVisibility(View.GONE);
			}
			isShowPTZTool = false;
			isFullScreen = false;
			isSecond = false;
			refreshCloudStatus();
		}
		super.onStop();

	}

	private void dismissPTZ() {
		// In portrait the arrows are drawn on the selected cell; in landscape the cloud panel
		// replaces the tool bar and is closed here.
		if (isOrientationPort()) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(mCurrPosition);
			if (isShowPTZTool) {
				videoViewLayout.hidePTZArrowTool();
			}
		} else {
			if (isShowPTZTool) {
				mLiveToolBar.setVisibility(View.VISIBLE);
				if (isOrientationLand()) {
					mCloudLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Dual talk is bound to this fragment's handler again on each resume.
		mDualTalkManager.init(mLiveHandler, getActivity(), mScDevice);

		// After a picker result, message 162 highlights the grid size that matches the new
		// content: the selection size, the device's channel count, or the current size.
		if (mLiveHandler != null && isSecond) {
			Message msg = mLiveHandler.obtainMessage();
			if (mSelList != null) {
				msg.arg1 = mSelList.size();
			} else if (isFromDeviceAdd) {
				msg.arg1 = mChannelCount;
			} else {
				msg.arg1 = mLiveViewPager.getmShowViews();
			}
			msg.what = 162;
			mLiveHandler.sendMessage(msg);
		}

		// onActivityResult may have registered the observer already, since it runs before onResume
		// when returning from the picker.
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		// A notification is played only on a fresh start, not when coming back from the
		// background.
		if (!isOnPauseBackground && isPush) {
			playVideoByNotification();
		}
		// The normal resume: restore the saved grid after one second and start the screen-on
		// check, first after one second, then every two seconds.
		if (isLiveToStop && !isPush) {
			if (mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 1000);
			}
			// Periodically checks whether the screen is on
			mSCreenOnTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 225;
					mLiveHandler.sendMessage(message);
				}
			};
			// The timer is final and shared for the fragment's lifetime; each resume adds one
			// task, and onStop cancels it.
			mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);

			isFromDeviceAdd = false;
		} else {
			// Return from the picker or a push start: the flags go back to their defaults, and no
			// restore is posted, so the new result is not overwritten.
			if (!isLiveToStop) {
				isLiveToStop = true;
			}
			if (isPush) {
				isPush = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Registers the observer here too, because this method is also called directly, before any
		// resume, from the start-up and replay paths.
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		if (data != null) {
			isSecond = true;
			Bundle bundle = data.getExtras();

			boolean isFavorite = bundle.getBoolean("isFavorite");
			String deviceName = bundle.getString("devicename");
			int channel = bundle.getInt("channel");
			int streamType = bundle.getInt("playtype", -1);
			int previousView = bundle.getInt("view");
			// The list stays in the field after this call; onResume reads its size.
			mSelList = bundle.getParcelableArrayList("sel_list");

			isStartPlayVideo = bundle.getBoolean("isStartPlayVideo");
			if (isStartPlayVideo) {
				if (isOrientationPort()) {
					mClearBtn.setVisibility(View.GONE);
				} else {
					mClearBtn_land.setVisibility(View.GONE);
				}
			}
			// A favorite result wins over a selection list, and a selection list wins over a
			// single device or channel.
			if (isFavorite) {
				progressFavoriteListPlay();
			} else if (mSelList != null && mSelList.size() > 0) {
				progressPlayVideoList(mSelList);
			} else {
				progressPlayVideo(streamType, deviceName, requestCode,
						resultCode, previousView, channel);
			}
			if (checkCurrPageVideoViewIsPause()) {
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn_replay);
			} else {
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn);
			}
		}
	}

	private void progressPlayVideo(int streamType, String deviceName,
			int requestCode, int resultCode, int previousView, int channel) {
		// The device may be null for an unknown name; getDefaultSupportStream then returns -1, and
		// the rest of the method is skipped.
		EyeHomeDevice eDevice = mDevManager
				.getEyeHomeDeviceByDevName(deviceName);
		// -1 means no type was asked for, so the device's default stream is used.
		if (streamType == -1) {
			streamType = getDefaultSupportStream(eDevice, channel);
		}
		if (eDevice != null) {
			if (eDevice.getLoginRsp() == null) {
				LoginRsp loginRsp = mDevManager.scDevice.getLoginRsp(eDevice
						.getDvrId());
				eDevice.setLoginRsp(loginRsp);
			}
			if (eDevice.getLoginRsp() != null) {
				eDevice.setChannelNum(eDevice.getLoginRsp().getChannelNum());
			}

			UserRightParam right = eDevice.getUsrRight();
			// A right of 0 for preview refuses the whole request with a toast.
			if (right != null && right.UserPreview == 0) {
				toastUserAuthorized();
			} else {
				// Whole device: the grid size follows the channel count, with 7 to 9 channels
				// using nine views, and mPages = ceil(80 / views). Online channels fill cells 0
				// upward; the first page starts at once and the rest are only prepared.
				if (resultCode == 4) {
					int count = eDevice.getChannelNum();
					oldPage = 0;
					int showViews;
					if (count > 6 && count <= 9) {
						showViews = getPageViews(9);
					} else {
						showViews = getPageViews(count);
					}
					oldPlayMode = showViews;
					oldShowViews = showViews;
					// e.g. 12 channels give getPageViews(12) = 16 views and ceil(80 / 16) = 5
					// pages.
					mPages = (int) Math.ceil(80.0 / showViews);
					mTotalViews = mLiveViewPager.getChildCount();
					mCurrPageIndex = 0;
					setAllVideoViewsToNormalScreen();
					mLiveViewPager.setmShowViews(showViews);
					mLiveViewPager.requestLayout();
					mLiveViewPager.setCurrentItem(0);
					if (count > mTotalViews) {
						count = mTotalViews;
					}
					int showVideos = showViews;
					int pos = 0;
					if (count < showViews) {
						showVideos = count;
					}
					// Cells past the device's channel count are cleared without closing the stream
					// data of the cells being filled.
					for (int i = count; i < MAX_MINIVIEW_COUNT; i++) {
						stopPreVideoView(i, false);
					}
					// Set to the page size, not to the number of channels actually started on the
					// first page.
					pendingPlayOrStopCount = showViews;

					// pos counts only online channels, so offline ones leave no gaps: with
					// channels 0, 1 and 3 online, cells 0, 1 and 2 get channels 0, 1 and 3.
					for (int i = 0; i < count; i++) {
						if (mDevManager.checkChannleIsOnline(
								eDevice.getDvrId(), i)) {
							if (pos < showVideos) {
								playVideoAfterStopPreVideo(pos, deviceName, i,
										true, true, streamType);
							} else {
								playVideoAfterStopPreVideo(pos, deviceName, i,
										false, false, streamType);
							}
							pos++;
						}
					}
					mLivePlayStopAllBtn.getIcon().setImageResource(
							R.drawable.livestopallbtn);
					mLivePlayStopBtn.getIcon().setImageResource(
							R.drawable.livestopbtn);
				} else if (resultCode == 2) {
					// Request 3 (replays and stream changes) stops any other cell showing the same
					// channel; request 4 leaves duplicates; any other request plays into the
					// selected cell.
					if (requestCode == 3) {
						playVideoAfterStopPreVideo(previousView, deviceName,
								channel, true, true, streamType);
					} else if (requestCode == 4) {
						playVideoAfterStopPreVideo(previousView, deviceName,
								channel, true, false, streamType);
					} else {
						playVideoAfterStopPreVideo(mCurrPosition, deviceName,
								channel, true, true, streamType);
						previousView = mCurrPosition;
					}
					mLivePlayStopAllBtn.getIcon().setImageResource(
							R.drawable.livestopallbtn);
					// The stop icon is reset only when the played cell is the selected one.
					if (previousView == mCurrPosition) {
						mLivePlayStopBtn.getIcon().setImageResource(
								R.drawable.livestopbtn);
					}
				}
				setChannelPlayCount();
				mIndicator.notifyDataSetChanged();
			}

		}
	}

	/**
	 * DVRs and every type other than MDVR and NVR default to sub stream 1. MDVRs and NVRs take the
	 * first supported of 2, 1, 0. The result is -1 with no device, no login information or no
	 * supported type.
	 */
	private int getDefaultSupportStream(EyeHomeDevice eDevice, int channel) {
		if (eDevice != null) {
			LoginRsp loginRsp = eDevice.getLoginRsp();
			if (loginRsp != null) {
				int devType = AppUtil.getDeviceType(eDevice);
				if (devType == Intents.DEV_TYPE_DVR || (devType != Intents.DEV_TYPE_MDVR && devType != Intents.DEV_TYPE_NVR)) {
					return 1;
				} else {
					if (mDevManager.checkSupportStreamType(eDevice.getDvrId(),
							channel, 2)) {
						return 2;
					} else if (mDevManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 1)) {
						return 1;
					} else if (mDevManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 0)) {
						return 0;
					}
				}
			}
		}
		return -1;
	}

	private void progressPlayVideoList(ArrayList<ChildInfo> selList) {
		// Plays the picker's selection in order, one item per cell; the grid size follows the
		// number of items as for a whole device, with mPages = ceil(32 / views), e.g. 5 items give
		// 6 views and 6 pages.
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			int count = selList.size();
			if (count > 0) {
				oldPage = 0;
				int showViews;
				if (count > 6 && count <= 9) {
					showViews = getPageViews(9);
				} else {
					showViews = getPageViews(count);
				}
				oldPlayMode = showViews;
				oldShowViews = showViews;
				mPages = (int) Math.ceil(32.0 / showViews);
				mTotalViews = mLiveViewPager.getChildCount();
				mCurrPageIndex = 0;
				setAllVideoViewsToNormalScreen();
				mLiveViewPager.setmShowViews(showViews);
				mLiveViewPager.requestLayout();
				mLiveViewPager.setCurrentItem(0);
				if (count > mTotalViews) {
					count = mTotalViews;
				}
				int showVideos = showViews;
				if (count < showViews) {
					showVideos = count;
				}
				// Every cell is closed before the selection is laid out, so cells past the
				// selection end up empty.
				stopAllLivePlay(true);
				pendingPlayOrStopCount = showVideos;
				for (int i = 0; i < count; i++) {
					ChildInfo childInfo = selList.get(i);
					EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
					if (eDevice != null) {
						// A device that is not logged in is skipped but still uses up its index,
						// so its cell stays empty.
						boolean isLogined = eDevice.isLogined();
						if (isLogined) {
							int streamType = getDefaultSupportStream(eDevice, i);
							if (eDevice.getLoginRsp() == null) {
								LoginRsp loginRsp = mDevManager.scDevice.getLoginRsp(eDevice.getDvrId());
								eDevice.setLoginRsp(loginRsp);
							}
							if (eDevice.getLoginRsp() != null) {
								eDevice.setChannelNum(eDevice.getLoginRsp().getChannelNum());
							}

							UserRightParam right = eDevice.getUsrRight();
							// One device without the preview right ends the whole batch here,
							// skipping the later items and the play count update at the end.
							if (right != null && right.UserPreview == 0) {
								toastUserAuthorized();
								return;
							}

							if (i >= MAX_MINIVIEW_COUNT) {
								break;
							}
							if (i < showVideos) {
								playVideoAfterStopPreVideo(i, eDevice
										.getDeviceName(), childInfo
										.getChannel(), true, true,
										streamType);
							} else {
								playVideoAfterStopPreVideo(i, eDevice
										.getDeviceName(), childInfo
										.getChannel(), false, false,
										streamType);
							}
						}
					}
				}
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn);
				mLivePlayStopBtn.getIcon().setImageResource(
						R.drawable.livestopbtn);
			}
		}

		setChannelPlayCount();

		mIndicator.notifyDataSetChanged();
	}

	private void progressFavoriteListPlay() {
		// Plays the stored favorite channels in the same way as a selection list, clearing the
		// cells past the list first.
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
			if (childInfos != null) {
				int count = childInfos.size();
				oldPage = 0;
				int showViews;
				if (count > 6 && count < 9) {
					showViews = getPageViews(9);
				} else {
					showViews = getPageViews(count);
				}
				oldPlayMode = showViews;
				oldShowViews = showViews;
				mPages = (int) Math.ceil(32.0 / showViews);
				mTotalViews = mLiveViewPager.getChildCount();
				mCurrPageIndex = 0;
				setAllVideoViewsToNormalScreen();
				mLiveViewPager.setmShowViews(showViews);
				mLiveViewPager.requestLayout();
				mLiveViewPager.setCurrentItem(0);
				if (count > mTotalViews) {
					count = mTotalViews;
				}
				int showVideos = showViews;
				if (count < showViews) {
					showVideos = count;
				}
				// Cells past the favorites are cleared one by one instead of closing everything,
				// unlike a selection list.
				for (int i = count; i < MAX_MINIVIEW_COUNT; i++) {
					stopPreVideoView(i, false);
				}
				pendingPlayOrStopCount = showVideos;
				for (int i = 0; i < count; i++) {
					ChildInfo childInfo = childInfos.get(i);
					EyeHomeDevice eDevice = mDevManager
							.getEyeHomeDeviceByDevName(childInfo
									.getDeviceName());
					int streamType = getDefaultSupportStream(eDevice, i);
					// An unknown device ends the batch at that entry.
					if (eDevice == null) {
						return;
					}
					if (eDevice.getLoginRsp() == null) {
						LoginRsp loginRsp = mDevManager.scDevice
								.getLoginRsp(eDevice.getDvrId());
						eDevice.setLoginRsp(loginRsp);
					}
					if (eDevice.getLoginRsp() != null) {
						eDevice
								.setChannelNum(eDevice.getLoginRsp()
										.getChannelNum());
					}

					UserRightParam right = eDevice.getUsrRight();
					if (right != null && right.UserPreview == 0) {
						toastUserAuthorized();
						return;
					}

					if (i < showVideos) {
						playVideoAfterStopPreVideo(i, childInfo
								.getDeviceName(),
								childInfo.getChannel(), true, true,
								streamType);
					} else {
						playVideoAfterStopPreVideo(i, childInfo
								.getDeviceName(), childInfo
								.getChannel(), false, false, streamType);
					}
				}
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn);
				mLivePlayStopBtn.getIcon().setImageResource(
						R.drawable.livestopbtn);
			}
		}

		setChannelPlayCount();
		mIndicator.notifyDataSetChanged();
	}

	private void checkAndStopSameVideoView(String deviceName, int channel) {
		// Stops the first other cell showing the same device (case-insensitive) and channel. The
		// caller has already cleared the target cell to channel -1, so the target itself never
		// matches.
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDeviceName().equalsIgnoreCase(
							deviceName)) {
				stopPreVideoView(i, false);
				break;
			}
		}
	}


	/**
	 * Keeps the channel-right toast to one per batch; getAllChannel clears it.
	 */
	private boolean isHasOneChannelNoRight = false;

	/**
	 * Keeps the user-right toast to one per batch. Once set, handleLiveStart returns after its
	 * check, and getAllChannel clears it.
	 */
	private boolean isPopUserAuthorizedToast = false;

	/**
	 * Runs on the worker thread started by playVideoAfterStopPreVideo. It records the device on
	 * the cell, and when isPlay is true marks the cell used, waits for login and rights, then
	 * starts the stream or records video loss or an offline channel. UI work is posted to the
	 * handler.
	 */
	private void handleLiveStart(String deviceName, int channel, int view, boolean isPlay, int streamType) {
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
		int devType = AppUtil.getDeviceType(dev);
		int dvrId = dev.getDvrId();
		if (mPlayVideoDataList == null || view < 0 || view >= mPlayVideoDataList.size()) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null) {
			// Each start clears the success flag, so processPlayVideoViewSuccessful handles the
			// first frame of this start once.
			playVideoData.setPlaySuccessful(false);
		}
		// The device id is stored even when isPlay is false, so prepared cells on later pages
		// already belong to their device.
		playVideoData.setDvrId(dvrId);
		if (!isPlay) {
			return;
		}
		// From here the cell counts as used; stopLivePlay or stopPreVideoView clearing this flag
		// is what ends the wait loops below.
		playVideoData.setUsed(true);
		if (mLiveHandler != null) {
			Message startMsg = mLiveHandler.obtainMessage();
			startMsg.what = 127;
			Bundle startBundle = new Bundle();
			startBundle.putInt("view", view);
			startMsg.setData(startBundle);
			mLiveHandler.sendMessage(startMsg);
		}
		while (true) {
			// wait for the device login as long as the view is still in use
			if (dev.getLoginRsp() == null || !dev.isLogined()) {
				// Polls every 500 ms without limit while the cell stays used; stopping the cell is
				// the only way out before login completes.
				if (!playVideoData.isUsed()) {
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				continue;
			}
			if (devType == -1) {
				devType = AppUtil.getDeviceType(dev);
			}
			// device types 6 and 1 need their channel status list first, waited for as the login is
			if ((devType == Intents.DEV_TYPE_MDVR || devType == Intents.DEV_TYPE_NVR) && dev.getChnStatusList().size() <= 0) {
				if (!playVideoData.isUsed()) {
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// Blocks for up to about five seconds while the user right is fetched; on failure it
			// posts message 128, which closes the cell.
			checkUserAuthority(dev, view, dvrId, channel, playVideoData);
			if (isPopUserAuthorizedToast) {
				return;
			}
			// Right code 0 is checked per channel; a refused channel is hidden and released, and
			// the toast shows once per batch.
			if (!AppUtil.checkChannelRight(dev.getUsrRight(), channel, 0)) {
				toastHideVideoView(view);
				if (!isHasOneChannelNoRight) {
					toastChannelAuthorized();
				}
				playVideoData.setLoading(false);
				playVideoData.setUsed(false);
				isHasOneChannelNoRight = true;
				return;
			}
			if (streamType == -1) {
				streamType = getDefaultSupportStream(dev, channel);
			}
			EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
			// A lost or offline channel gets no liveStart, but the cell is still added to
			// mPlayingPos and keeps its stream type, so it counts as playing for regridding.
			if (checkIsVideoLoss(eyeHomeDevice, view, channel)) {
				playVideoData.setVideoLoss(true);
			} else if (checkIsChannelOffline(eyeHomeDevice, view, channel)) {
				playVideoData.setChannelOffline(true);
			} else {
				mScDevice.liveStart(dvrId, channel, streamType, playVideoData.getFlag());
				playVideoData.setVideoLoss(false);
				playVideoData.setChannelOffline(false);
			}
			// Locks the synchronized list explicitly, because contains followed by add must not
			// interleave with other worker threads.
			synchronized (mPlayingPos) {
				if (!mPlayingPos.contains(view)) {
					mPlayingPos.add(view);
				}
			}
			playVideoData.setStreamType(streamType);
			// Sound handling applies only when the started cell is the selected one: no sound on
			// MDVRs without analog channels and on NVRs, otherwise the button is enabled and the
			// cell unmuted if audio is on.
			if (view == mCurrPosition) {
				int type = 0;
				if (!isOpenAudio) {
					type = -1;
				}
				if ((devType == Intents.DEV_TYPE_MDVR && dev.getLoginRsp().getAnalogChNum() == 0) || devType == Intents.DEV_TYPE_NVR) {
					if (mLiveHandler != null) {
						mLiveHandler.sendEmptyMessage(170);
					}
					return;
				}
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(169);
				}
				if (isOpenAudio) {
					mScDevice.liveMute(dvrId, channel, type);
				}
			}
			return;
		}
	}

	// polls the user right up to 10 times, then reports the failure to the handler
	private void checkUserAuthority(EyeHomeDevice dev, int view, int dvrId, int channel, PlayVideoData playVideoData) {
		// Each wait is 500 ms, and the loop ends early when the cell stops being used.
		UserRightParam urp = getUserRight(dev.getDvrId());
		int count = 0;
		while (count != 10) {
			count++;
			if (urp != null) {
				dev.setUsrRight(urp);
				if (urp.UserPreview == 0) {
					toastHideVideoView(view);
					if (!isPopUserAuthorizedToast) {
						toastUserAuthorized();
					}
					playVideoData.setLoading(false);
					playVideoData.setUsed(false);
					isPopUserAuthorizedToast = true;
				}
				return;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if (!playVideoData.isUsed()) {
				return;
			}
			urp = getUserRight(dev.getDvrId());
		}
		// Reached when no right arrived in time; message 128 shows the connection failure toast
		// and closes the cell.
		if (mLiveHandler != null) {
			Message failMsg = mLiveHandler.obtainMessage();
			failMsg.what = 128;
			Bundle failBundle = new Bundle();
			failBundle.putInt("view", view);
			failBundle.putInt("dvrId", dvrId);
			failBundle.putInt("channel", channel);
			failMsg.setData(failBundle);
			mLiveHandler.sendMessage(failMsg);
		}
	}

	/**
	 * The handler is bound to the main looper because onActivityCreated runs on the main thread.
	 */
	private void initHandler() {
		if (mLiveHandler == null) {
			mLiveHandler = new ProcessHandler(this);
		}
	}

	/**
	 * The flag is set from System.currentTimeMillis on each start, so matching it tells a callback
	 * for the current start from a late one for an earlier start of the same channel.
	 */
	public PlayVideoData getPlayVideoData(int eDvrId, int eChannel, long eFlag) {
		PlayVideoData MPlayVideoData = null;
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);

			if ((eDvrId == pvd.getDvrId()) && (eChannel == pvd.getChannel())
					&& (eFlag == pvd.getFlag())) {
				return pvd;
			}
		}
		return MPlayVideoData;
	}

	/**
	 * Without a flag, the first cell with this device and channel wins, even if the channel is
	 * shown twice.
	 */
	public PlayVideoData getPlayVideoData(int eDvrId, int eChannel) {
		PlayVideoData MPlayVideoData = null;
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if ((eDvrId == pvd.getDvrId()) && (eChannel == pvd.getChannel())) {
				return pvd;
			}
		}
		return MPlayVideoData;
	}

	/**
	 * Message 150 while scrolling in full screen: restarts the cell now in view with stream 0
	 * through the request 3, result 2 path, and stops the one scrolled away from while keeping its
	 * data.
	 */
	private void stopPrePlayCurrVideoByScrollFullView(int diff, int currPosition) {
		for (int i = 0, len =mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);

			if (i == currPosition) {
				if (playVideoData.isPlayed() && !playVideoData.isStop()) {
					// Only a cell that was played and not stopped by the user is restarted.
					progressPlayVideo(0,playVideoData.getDeviceName(), 3, 2, i,playVideoData.getChannel());
				}
			}
			if (i == diff) {
				if (playVideoData.isUsed()) {
					stopLivePlay(i, false);
				}
			}
		}
	
		setChannelPlayCount();
	}	

	/**
	 * Highlights the grid button for a size: 1 to 4 four, 5 to 6 six, 7 to 9 nine, above 9
	 * sixteen. Zero or less matches no button, so all show their normal icon; an argument of 8
	 * lights the nine-window button.
	 */
	private void changeLivePlayModeBtn(int playMode) {
		int BtnId = 0;
		if (playMode > 0 && playMode <= 4) {
        	BtnId = R.id.show_four_windows;
        } else if(4 < playMode && playMode <= 6) {
        	BtnId = R.id.show_six_windows;
        } else if(6 < playMode && playMode <= 9) {
        	BtnId = R.id.show_nine_windows;
        } else if(9 < playMode) {
        	BtnId = R.id.show_sixteen_windows;
        }
		
		int len = mPlayModeList.size();
		for (int i = 0; i < len; i++) {
			MenuData bd = mPlayModeList.get(i);
			ButtonIcon ibt = (ButtonIcon) mPlayModeLayout.getChildAt(i);
			if (ibt.getId() == BtnId) {
				ibt.getIcon().setImageResource(bd.getImagePre());
			} else {
				ibt.getIcon().setImageResource(bd.getImage());
			}
		}
	}

	/**
	 * Message 125: closes every streaming cell of one device before it is logged out.
	 */
	private void stopAllPlayByDvrId(int eDvrId) {
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if (pvd.isUsed()) {
				if (eDvrId == pvd.getDvrId()) {
					stopLivePlay(i, true);
				}
			}
		}
		setChannelPlayCount();
	}

	/**
	 * Messages 119 and 120 call this; the flag decides whether refreshVideoActive reports only the
	 * selected cell.
	 */
	private void showNextOrPreViewPager(boolean isFullScreen) {
	    this.isFullScreen = isFullScreen;
	    mIndicator.notifyDataSetChanged();
	    if (isFullScreen) {
	        mLiveViewPager.isScaledToFull = true;
	    } else {
	        mLiveViewPager.isScaledToFull = false;
	    }
	}

	private void setAllVideoViewsToNormalScreen() {
	}

	/**
	 * Message 15, a stream's first success. It runs once per start, only for a cell on the current
	 * page that is still used; it shows the per-cell buttons, clears the loading and stop flags,
	 * and draws either the loss state or the live picture.
	 */
	private void processPlayVideoViewSuccessful(PlayVideoData mPlayVideoData) {
		int reanderView = getRenderView(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), mPlayVideoData.getFlag());
		// Cells off the current page are ignored.
		if ((reanderView >= mCurrPageIndex) && (reanderView < mCurrPageIndex + mLiveViewPager.getmShowViews())
				&& (reanderView >= 0)) {
			PlayVideoData pvd = mPlayVideoDataList.get(reanderView);
			if (pvd.isUsed()) {
				// playSuccessful is reset by every stop and start, which is what limits this block
				// to once per start.
				if ((pvd.isPlaySuccessful() == false)) {
					VideoViewerLayout videoViewer = null;

					showOperationBtnInWindow(reanderView);
					showDualTalkBtnInWindow(reanderView);

					pvd.setPlaySuccessful(true);
					if (pvd.isLoading()) {
						pvd.setLoading(false);
					}
					if (pvd.isStop()) {
						pvd.setStop(false);
					}
					videoViewer = (VideoViewerLayout) mDragGridViewAdapter.getItem(reanderView);
					
					EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(
							pvd.getDvrId());
					// A lost channel shows the loss state instead of live video.
					if (checkIsVideoLoss(device, reanderView, pvd.getChannel())) {
						((VideoViewerLayout) mDragGridViewAdapter.getItem(reanderView)).getVideoViewer().videoLoss(
								pvd.getDvrId(), pvd.getChannel());
					} else {

						videoViewer.getVideoViewer().playRefresh(
															mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), null);
						videoViewer.getVideoViewer().updateFpsView(mPlayVideoData.getDvrId(),mPlayVideoData.getChannel(), 0);
						// PTZ arrows are shown only in single-view mode and hidden otherwise.
						if (isShowPTZTool) { // ptz tool
							if (mLiveViewPager.getmShowViews() == 1) {
								videoViewer.showPTZArrowTool();
							}
						} else {
							videoViewer.hidePTZArrowTool();
						}

						// change main stream or sub stream bt bg
						if(reanderView == mCurrPosition) {
							if (openToolPanel == 2) {
								int defaultStream = pvd.getStreamType();
								setBtnTextColorByStreamType(defaultStream);
								setBtnTextColorByStreamType_land(defaultStream);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Silently skipped while the fragment is detached. The last argument is 0 in portrait and 1 in
	 * landscape.
	 */
	private void showToast(int id) {
		if (isAdded()) {
			if (isOrientationPort()) {
				CustomToast.makeText(getActivity(), id, CustomToast.LENGTH_LONG, 0).show();
			}
			if (isOrientationLand()) {
				CustomToast.makeText(getActivity(), id, CustomToast.LENGTH_LONG, 1).show();
			}
		}
	}

	/**
	 * Message 167 shows this non-cancelable warning; resetDialogHideTime arranges for message 168
	 * to close it.
	 */
	private void showDialog() {     
		FragmentActivity activity = getActivity();
		mWarningDialog = new Dialog(activity, activity.getString(R.string.warning_dialog_title), activity.getString(R.string.ids_stream_not_decode_live), null, null);
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		mWarningDialog.show();
	}

	private void dismissDialog() {
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.dismiss();
		}
	}

	/**
	 * The pending 168 is removed first, so repeated warnings push the close back to five seconds
	 * after the last one.
	 */
	private void resetDialogHideTime() {
		if(mLiveHandler != null) {
			mLiveHandler.removeMessages(168);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 168;
			mLiveHandler.sendMessageDelayed(msg, 5000);
		}
	}

	/**
	 * Cell index of a stream, matched on device, channel and start flag; -1 when no cell matches.
	 */
	public int getRenderView(int dvrId, int channel, long flag) {
		int ret = -1;
		for (int i = 0, len = mPlayVideoDataList.size(); i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if ((pvd.getChannel() == channel) && (pvd.getDvrId() == dvrId) && pvd.getFlag() == flag) {
				return i;
			}
		}
		return ret;
	}

	// click the menu,goto full screen mode //then goto group screen
	private void selectedModeAndRefreshViewsInFullScreen(
	        int showViews, boolean isUseOldStreamType) {
	    // Message 101 in full screen: a new grid size stops the enlarged cell, leaves full screen
	    // and rebuilds the grid with each cell's old stream type.
	    if (showViews != oldPlayMode) {                
	        isFullScreen = false;
	        stopLivePlay(mCurrPosition, false);
	        selectedModeAndRefreshViews(showViews, isUseOldStreamType);
	    }                    
	}

	// click menu,fix screen mode
	// since all views are map together,change the show mode
	private void selectedModeAndRefreshViews(int showViews, boolean isUseOldStreamType) {
		// Applies a new grid size. Playing cells are compacted to the front, the group goes back
		// to page 0, cells beyond the new page size are stopped (data kept) when shrinking, and
		// played-but-idle cells on the new first page are started.
		setAllVideoViewsToNormalScreen();

		if(showViews != oldPlayMode){
			// reset Windows position
			reSortAllWindow();
			mLiveViewPager.setmShowViews(showViews);
			mLiveViewPager.requestLayout();
			oldPage = 0;
			oldPlayMode = showViews;
			// e.g. nine views give ceil(80 / 9) = 9 pages.
			mPages = (int) Math.ceil(80.0f / showViews);
			mTotalViews = mLiveViewPager.getChildCount();
			mCurrPageIndex = 0;
			mIndicator.notifyDataSetChanged();
			mLiveViewPager.setCurrentItem(0);         
			getPlayorStopVideoNum(false, true);
						
			// stop all extra showViews
			if (oldShowViews > showViews) {
				// Stopping with false keeps the cell's content, so these cells restart when their
				// page is shown.
				for (int i = showViews, len = mTotalViews; i < len; i++) {
					PlayVideoData pvd = mPlayVideoDataList.get(i);
					if (pvd.isPlayed()) {
						int index = (i / showViews) * showViews;
						stopLivePlay(i, false);
					}
				}
			}
			
			// Counts the restarts issued below for refreshVideoActive.
			getPlayorStopVideoNum(false, false);

			// restart the views of the new mode that had been playing
			if (oldShowViews != showViews) {
				for (int i = 0; i < showViews; i++) {
					PlayVideoData pvd = mPlayVideoDataList.get(i);
					// Cells already used keep running; only played cells that are not used and not
					// stopped by the user start, e.g. growing from 4 to 9 starts cells 4 to 8.
					if (!pvd.isStop()) {
						// if the PlayVideoData item is play,then play
						if (pvd.isPlayed() && !pvd.isUsed()) {
							Intent dragIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("devicename", pvd.getDeviceName());
							bundle.putInt("channel", pvd.getChannel());
							bundle.putInt("view", i);
							// The full-screen path asks for the stream type stored before the
							// switch, as set by resetPlayTypeInVideo.
							if (isUseOldStreamType) {
								bundle.putInt("playtype", pvd.getOldStreamType());
							} else {
								bundle.putInt("playtype", pvd.getStreamType());
							}
							dragIntent.putExtras(bundle);
							onActivityResult(3, 2, dragIntent);
						}
					}
				}
			}
			// set new oldShowViews
			oldShowViews = showViews;
			// Selecting cell 0 refreshes audio, icons and channel text for the new layout.
			onDragMultiViewListener.itemPositionClick(0);
		}
	}

	// 105 hides the view whose play was refused
	private void toastHideVideoView(int position) {
		if (mLiveHandler != null) {
			Message getUserRightFailMsg = mLiveHandler.obtainMessage();
			getUserRightFailMsg.what = 105;
			getUserRightFailMsg.arg1 = position;
			mLiveHandler.sendMessage(getUserRightFailMsg);
		}
	}

	/**
	 * Message 106 shows the no-authority toast.
	 */
	private void toastUserAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(106);
		}
	}

	/**
	 * Message 107 shows the channel-right toast.
	 */
	private void toastChannelAuthorized() {
		if(mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(107);
		}
	}

	// check if the device channel is in use in one of the first four views
	public boolean getUsedDeviceChannel(String deivicename, int channel) {
		for (int i = 0, len = 4; i < len; i++) {
			PlayVideoData pvd = mPlayVideoDataList.get(i);
			if (pvd.isUsed()) {
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(pvd.getDvrId());
				if (channel == pvd.getChannel() && deivicename.equals(dev.getDeviceName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the call fails with a negative code, so callers can poll again.
	 */
	private UserRightParam getUserRight(int dvrID) {
		UserRightParam urp = null;
		if (mScDevice != null) {
			UserRightParam outUserRight = new UserRightParam();
			int ret = mScDevice.getUserRight(dvrID, outUserRight);
			if (ret < 0) {
				urp = null;
			} else {
				urp = outUserRight;
			}
		}
		return urp;
	}

	/**
	 * Lets other classes post to this fragment's handler; the value is null after onDestroy.
	 */
	public Handler getHandler() {
		return mLiveHandler;
	}

	/**
	 * Message 129: for a device with login type 1 connected through the P2P relay, schedules one
	 * task per DDNS id that posts message 108 after 10 × 60 × 1000 = 600000 ms, stopping all its
	 * cells.
	 */
	private void startRelayTimerTask(int i) {
		// relay timer task
		PlayVideoData playVideoData = mPlayVideoDataList.get(i);
		if (playVideoData != null) {
			final EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			// Other login types and direct connections get no timer.
			if (eyeHomeDevice != null && (eyeHomeDevice.getLoginType() == 1)) {
				if (eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
					if (!mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid())) {
						RalayStopTimerTask relayTimerTask = new RalayStopTimerTask(eyeHomeDevice.getDdnsid()) {
							@Override
							public void run() {
								String ddnsID = getDdnsid();
								if (LiveActivity.this.mLiveHandler != null) {
									Message relayStopMsg = LiveActivity.this.mLiveHandler.obtainMessage();
									relayStopMsg.what = 108;
									Bundle tempBundle = new Bundle();
									tempBundle.putString("ddnsid", ddnsID);
									relayStopMsg.setData(tempBundle);
									LiveActivity.this.mLiveHandler.sendMessage(relayStopMsg);
								}
							}
						};
						// The task manager is keyed by DDNS id, so a second cell on the same id
						// adds no second timer or toast.
						mRelayStopTimer.schedule(relayTimerTask, 10 * 60 * 1000);
						mTimerTaskManager.insertTimerTask(relayTimerTask);
						CustomToast.makeText(getActivity(), R.string.msg_relay, CustomToast.LENGTH_LONG, 0).show();
					}
				}
			}
		}
	}

	/**
	 * Null or empty ids are ignored.
	 */
	private void stopRelayTimerTask(String ddnsid) {
		if (ddnsid != null && !"".equals(ddnsid)) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	private void stopAllRelayTimerTask() {
		mTimerTaskManager.clearTimerTask();
	}
	
	/**
	 * Message 108: closes every used cell among the first mTotalViews whose device has this DDNS
	 * id, compared case-insensitively.
	 */
	private void stopLivePlay(final String ddnsID) {
		if (mScDevice != null) {
			// to stop this ddnsid's all channel videos
			for (int i = 0; i < mTotalViews; i++) {
				PlayVideoData pvd = mPlayVideoDataList.get(i);
				if (pvd.isUsed()) {
					EyeHomeDevice eyeDevice = mDevManager.getEyeHomeDeviceByDvrID(pvd.getDvrId());	
					String ddnsID2 = eyeDevice.getDdnsid();
					if(ddnsID.equalsIgnoreCase(ddnsID2)){
						stopLivePlay(i, true);
					}														
				}
			}
		}
		setChannelPlayCount();
	}
	


	/**
	 * Stops one cell. A true isClose also empties it (channel -1, device -1, not played, no stream
	 * type); false keeps its content, so it can be resumed or restarted when its page shows again.
	 */
	private void stopLivePlay(int stopView, boolean isClose) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);
		mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		if ((playVideoData.isUsed() || playVideoData.isLoading())
				&& mScDevice != null) {
			int stopdvrId = playVideoData.getDvrId();
			int stopChannel = playVideoData.getChannel();
			// Recording is ended before the stream.
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}
			// Stopping the selected cell clears the channel text, disables the sound button and
			// mutes it.
			if (stopView == mCurrPosition) {
				if (mMsgText != null) {
					mMsgText.setText("");
				}
				mLiveHandler.sendEmptyMessage(170);
				mScDevice.liveMute(stopdvrId, stopChannel, -1);
			}
			mScDevice.liveStop(stopdvrId, stopChannel);
			removeLiveAnimAndView(stopView, 0);
			EyeHomeDevice dev = mDevManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			// The relay timer of this DDNS id is removed only when no other used cell shares it,
			// e.g. two cells on one id: stopping the first keeps the timer, stopping the second
			// removes it.
			if (dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
				for (int i = 0; i < mTotalViews; i++) {
					PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
					if (playVideoDataTemp.isUsed() && i != stopView) {
						EyeHomeDevice otherDev = mDevManager
								.getEyeHomeDeviceByDvrID(playVideoDataTemp.getDvrId());
						if (otherDev.isUseDDNSid()
								&& ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
							usedDDSNIDCount++;
						}
					}
				}
				if (usedDDSNIDCount == 0
						&& mTimerTaskManager.isTimerTaskExist(ddnsid)) {
					mTimerTaskManager.removeTimerTask(ddnsid);
				}
			}
			// Cleared after the count above, which skips this cell by index anyway.
			playVideoData.setUsed(false);
			playVideoData.setLoading(false);

			// Also resets the device's user right, so the next start fetches it again.
			if (isClose) {

				playVideoData.setChannel(-1);
				dev.setUsrRight(null);
				playVideoData.setDvrId(-1);

				playVideoData.setPlayed(false);
				playVideoData.setStreamType(-1);
				mPlayingPos.remove(Integer.valueOf(stopView));

			}

		}

		// Runs even for cells that were neither used nor loading, so prepared cells are emptied
		// too.
		if (isClose) {
			playVideoData.setUsed(false);
			playVideoData.setChannel(-1);
			playVideoData.setDvrId(-1);
			playVideoData.setPlayed(false);
			playVideoData.setStreamType(-1);
			mPlayingPos.remove(Integer.valueOf(stopView));

		}
		setChannelPlayCount();

	}

	/**
	 * Stops every stream, then clears the drawing of the first mTotalViews cells.
	 */
	private void stopAllLivePlay(boolean isClose) {
		stopAllLiveVideoViews(isClose);
		removeLiveAnimAndView(0, mTotalViews);


	}

	/**
	 * Stops every cell that is used, loading or in video loss; isClose also empties each cell and
	 * clears mPlayingPos.
	 */
	private void stopAllLiveVideoViews(boolean isClose) {
		if (mMsgText != null) {
			mMsgText.setText("");
		}
		// All relay timers are cancelled at once, as every stream stops.
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();

		if (mScDevice != null) {

			// Only a close clears mPlayingPos; a plain stop keeps it, so reSortAllWindow still
			// knows which cells had streams.
			if (isClose) {
				mPlayingPos.clear();

			}
			// Recordings are ended in a separate pass before any stream stops.
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed() && playVideoData.isRecording()) {
					changeRecordState(i, false);
				}
			}

			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null) {
					playVideoData.setPlaySuccessful(false);
				}
				// Cells in video loss are stopped as well, since their stop may have come without
				// a used flag.
				if (playVideoData.isUsed() || playVideoData.isLoading()
						|| playVideoData.isVideoLoss()) {
					int dvrId = playVideoData.getDvrId();
					int channel = playVideoData.getChannel();

					mLiveHandler.sendEmptyMessage(170);
					mScDevice.liveMute(dvrId, channel, -1);

					mScDevice.liveStop(dvrId, channel);

					playVideoData.setUsed(false);
					playVideoData.setVideoLoss(false);
				}
				playVideoData.setLoading(false);
				if (isClose) {
					playVideoData.setChannel(-1);
					playVideoData.setDvrId(-1);
					playVideoData.setPlayed(false);
				}
			}
		}
		setChannelPlayCount();

	}

	/**
	 * Message 119, entering full screen on one cell: stops every other cell and leaves the chosen
	 * one running. No cell is muted here.
	 */
	private void stopAppointedLiveVideoViews(boolean isClose, int view) {
		if (mMsgText != null) {
			mMsgText.setText("");
		}
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();

		if (mScDevice != null) {
			for (int i = 0; i < size; i++) {
				// Recording stops for every other cell.
				if (i != view) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.isUsed() && playVideoData.isRecording()) {
						changeRecordState(i, false);
					}
				}
			}

			for (int i = 0; i < size; i++) {
				if (i != view) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData != null) {
						playVideoData.setPlaySuccessful(false);
					}
					if (playVideoData.isUsed() || playVideoData.isLoading()) {
						int dvrId = playVideoData.getDvrId();
						int channel = playVideoData.getChannel();

						mScDevice.liveStop(dvrId, channel);
						playVideoData.setUsed(false);
					}
					playVideoData.setLoading(false);
					if (isClose) {
						playVideoData.setChannel(-1);

						playVideoData.setDvrId(-1);
						playVideoData.setPlayed(false);
						mPlayingPos.remove(Integer.valueOf(i));
					}
				}
			}
		}
		setChannelPlayCount();

	}

	/**
	 * Clears the target cell, optionally stops a duplicate of the same channel, stores the new
	 * device, channel and a fresh start flag, then leaves the blocking wait to a worker thread.
	 */
	private void playVideoAfterStopPreVideo(final int pos,
			final String deviceName, final int channel, final boolean isPlay,
			boolean isStopSameVideo, final int streamType) {
		// With isPlay the cell shows the loading animation and stays marked as played; without it
		// the cell is drawn as stopped.
		stopPreVideoView(pos, isPlay);

		// Must run after the target is cleared, so the target is not mistaken for the duplicate.
		if (isStopSameVideo) {
			checkAndStopSameVideoView(deviceName, channel);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);

		playVideoData.setChannel(channel);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setPlayed(true);
		playVideoData.setStop(false);
		// The new flag makes callbacks from the stream previously in this cell no longer match it.
		playVideoData.setFlag(System.currentTimeMillis());

		// handleLiveStart sleeps while waiting for login, so it must not run on the main thread.
		new Thread() {
			public void run() {
				handleLiveStart(deviceName, channel, pos, isPlay, streamType);
				super.run();
			}
		}.start();

	}

	/**
	 * Clears a cell before reuse: stops its stream and recording, releases its relay timer if
	 * unshared, and resets its fields. With isPlay it stays loading and played, waiting for the
	 * new start.
	 */
	private void stopPreVideoView(int pos, boolean isPlay) {

		if (pos == mCurrPosition) {
			if (mMsgText != null) {
				mMsgText.setText("");
			}
		}

		EyeHomeDevice dev = null;
		VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(pos);

		if (videoViewerLayout != null) {
			videoViewerLayout.hidePTZArrowTool();
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);

			if (playVideoData != null) {
				playVideoData.setPlaySuccessful(false);
			}

			// The picture changes first, before the stream fields are reset.
			if (isPlay) {
				videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
			} else {
				videoViewerLayout.getVideoViewer().stopRefresh(-1, -1);
			}

			if ((playVideoData.isUsed() || playVideoData.isLoading())
					&& mScDevice != null) {
				dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData
						.getDvrId());

				int stopdvrId = playVideoData.getDvrId();
				int stopChannel = playVideoData.getChannel();

				if (playVideoData.isRecording()) {
					changeRecordState(pos, false);
				}

				if (mCurrPosition == pos) {
					mLiveHandler.sendEmptyMessage(170);
					mScDevice.liveMute(stopdvrId, stopChannel, -1);
				}

				mScDevice.liveStop(stopdvrId, stopChannel);

				if (dev != null && dev.isUseDDNSid()) {
					String ddnsid = dev.getDdnsid();
					int usedDDSNIDCount = 0;
					for (int i = 0; i < mTotalViews; i++) {
						PlayVideoData playVideoDataTemp = mPlayVideoDataList
								.get(i);
						if (playVideoDataTemp.isUsed() && i != pos) {
							EyeHomeDevice otherDev = mDevManager
									.getEyeHomeDeviceByDvrID(playVideoDataTemp
											.getDvrId());
							if (otherDev.isUseDDNSid()
									&& ddnsid.equalsIgnoreCase(otherDev
											.getDdnsid())) {
								usedDDSNIDCount++;
							}
						}
					}
					if (usedDDSNIDCount == 0
							&& mTimerTaskManager.isTimerTaskExist(ddnsid)) {
						mTimerTaskManager.removeTimerTask(ddnsid);
					}
				}
			}
			playVideoData.setUsed(false);

			// isPlay keeps played true, so the cell counts in setChannelPlayCount while it loads.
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
			// playVideoAfterStopPreVideo sets the stop flag back to false right after this call.
			playVideoData.setStop(true);
			playVideoData.setVideoLoss(false);
			// Removal by value, through Integer.valueOf, not by index.
			if (mPlayingPos.contains(pos)) {
				mPlayingPos.remove(Integer.valueOf(pos));

			}
			setChannelPlayCount();
		}

	}

	/**
	 * With a count it animates the first shown-views cells from index 0, not the current page;
	 * without one it animates a single cell within the 36 slots. Message 16 uses the single form.
	 */
	private void startLiveAnim(int view, int count) {
		if (count > 0) {
			for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
				((VideoViewerLayout) mDragGridViewAdapter.getItem(i))
						.getVideoViewer().loadingRefresh(-1, -1, null);
			}
		} else {
			if (view >= 0 && view < MAX_MINIVIEW_COUNT) {
				((VideoViewerLayout) mDragGridViewAdapter.getItem(view))
						.getVideoViewer().loadingRefresh(-1, -1, null);
			}

		}

	}

	/**
	 * With a count it clears cells 0 to count minus 1; with 0 it clears the given cell. Each
	 * cleared cell also loses its PTZ arrows.
	 */
	private void removeLiveAnimAndView(int view, int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = ((VideoViewerLayout) mDragGridViewAdapter
						.getItem(i));
				videoViewerLayout.getVideoViewer().stopRefresh(
						playVideoData.getDvrId(), playVideoData.getChannel());
				videoViewerLayout.hidePTZArrowTool();
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = ((VideoViewerLayout) mDragGridViewAdapter
					.getItem(view));
			videoViewerLayout.getVideoViewer().stopRefresh(
					playVideoData.getDvrId(), playVideoData.getChannel());
			videoViewerLayout.hidePTZArrowTool();
		}
	}

	/**
	 * Message 109: draws a frame only for a cell on the current page that is still used, has
	 * succeeded, and is neither lost nor offline. After onDestroy nothing is drawn.
	 */
	public void startRender(PlayVideoData object) {

		if (isOnLive) {
			if (object == null) {
				return;
			}
			int view = getRenderView(object.getDvrId(), object.getChannel(),
					object.getFlag());

			// A frame for a cell on another page is dropped.
			if ((view != -1)
					&& (view >= mCurrPageIndex && view < (mCurrPageIndex + mLiveViewPager
							.getmShowViews()))) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(view);
				if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()
						&& !playVideoData.isVideoLoss()
						&& (!playVideoData.isChannelOffline())) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(view))
							.videoViewerDraw();
				}
			}
		}

	}

	/**
	 * Refreshes the operation button of each cell on the current page.
	 */
	private void showOperationBtnInWindow() {
		for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
			int pos = i + mCurrPageIndex;
			showOperationBtnInWindow(pos);
		}

	}

	/**
	 * Only streaming cells on the current page change; message 501 passes false after the snapshot
	 * completes.
	 */
	private void setAllSnapshotPress(boolean pressed) {
		for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
			int pos = mCurrPageIndex + i;
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(pos);
			Button buttonIcon = videoViewLayout.getmOperationBtn();
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
			if (playVideoData.isUsed()) {
				if (pressed) {
					buttonIcon.setBackgroundResource(R.drawable.snapshot_btn_pre);
				} else {
					buttonIcon.setBackgroundResource(R.drawable.snapshot_btn_selector);
				}

			}
		}
	}

	/**
	 * Hides the operation button of each cell on the current page, whatever its state.
	 */
	private void hideOperationBtnInWindow() {
		for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
			int pos = i + mCurrPageIndex;
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(pos);
			videoViewLayout.getmOperationBtn().setVisibility(View.GONE);
		}

	}

	/**
	 * A streaming cell without video loss shows the button only while the snapshot or record panel
	 * is open; the record panel shows the recording state. Every other case hides it.
	 */
	private void showOperationBtnInWindow(int pos) {
		VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(pos);
		if (videoViewLayout != null) {
			Button buttonIcon = videoViewLayout.getmOperationBtn();
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
			// Empty cells never show the button.
			if (playVideoData.isUsed()) {
				if (playVideoData.isVideoLoss()) {
					buttonIcon.setVisibility(View.GONE);
				} else {
					// bar type 0 shows the snapshot button, 1 the record button
					if (openToolPanel == 0 || openToolPanel == 1) {
						buttonIcon.setVisibility(View.VISIBLE);
						if (openToolPanel == 1) {
							if (playVideoData.isRecording()) {
								buttonIcon
										.setBackgroundResource(R.drawable.record_btn_pre_selector);
							} else {
								buttonIcon
										.setBackgroundResource(R.drawable.record_btn_selector);
							}
						} else if (openToolPanel == 0) {
							buttonIcon
									.setBackgroundResource(R.drawable.snapshot_btn_selector);
						}
					} else {
						buttonIcon.setVisibility(View.GONE);
					}
				}
			} else {
				buttonIcon.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Maps a plus button tag to its cell index; -1 when no cell carries the tag. Message 153 uses
	 * it for operation button taps.
	 */
	public int getOperationPos(int tag) {
		for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(i);
			if (((Integer) videoViewLayout.getVideoViewer()
					.getmLivePlusImageBtn().getTag()) == tag)
				return i;
		}
		return -1;

	}

	/**
	 * A valid position snapshots that streaming cell; any other position snapshots every streaming
	 * cell of the current page as one batch. Message 501 reports success.
	 */
	private void saveSnapshot(int pos) {
		// Goes ahead unless storage is unmountable, unmounted or removed, which is looser than the
		// MEDIA_MOUNTED check in changeRecordState.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTABLE)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
			// -1 is the capture-all call from the snapshot panel.
			if (pos >= 0 && pos < mPlayVideoDataList.size()) {
				final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
				if (playVideoData.isUsed() && mScDevice != null) {
					// Single shots are named by channel + 1, while batch shots are named by cell
					// index + 1, e.g. channel 0 shown in cell 5 gives "1" alone and "6" in a
					// batch.
					final String imagepath = AppUtil.getMediaFileName(
							"IMAGE", String.valueOf(playVideoData.getChannel() + 1));
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();

					new Thread() {
						public void run() {
							int ret = SCDevice.snapshot(dvrId, channel,
									ApplicationAttr.getSnapshotImageDir()
											+ imagepath, 0);
							if (ret > 0) {
								mDBhelper.savePicture(
										playVideoData.getDeviceName(),
										playVideoData.getChannel(), imagepath,
										String.valueOf(Calendar.getInstance()
												.getTimeInMillis()),
										playVideoData.getDvrId());
								if (mLiveHandler != null) {
									mLiveHandler.sendEmptyMessage(501);
								}
							}
						}
					}.start();
				}
			} else {
				// snapshot every playing view of the current page
				if (!isOnSnapShotAll) {

					// The busy flag is set inside the thread, so two taps close together can both
					// start a batch.
					new Thread() {
						public void run() {
							isOnSnapShotAll = true;
							SCDevice.snapshotCapture();
							int ret;
							int count = 0;
							int num = 0;
							int pageIndex = mCurrPageIndex;
							int snapViews = mLiveViewPager.getmShowViews();
							// Used cells are packed into the first num entries, so the second loop
							// skips the entries left with gotPic false.
							SnapshotInfo[] info = new SnapshotInfo[snapViews];
							for (int n = 0; n < snapViews; n++) {
								info[n] = new SnapshotInfo();
							}
							String time = String.valueOf(Calendar
									.getInstance().getTimeInMillis());

							for (int index = pageIndex; index < pageIndex
									+ snapViews; index++) {
								PlayVideoData playVideoData = mPlayVideoDataList
										.get(index);
								// Every picture of one batch shares a single timestamp in the
								// database.
								if (playVideoData.isUsed() && mScDevice != null) {

									info[num].dvrId = playVideoData.getDvrId();
									info[num].channel = playVideoData
											.getChannel();
									info[num].devName = playVideoData
											.getDeviceName();

									info[num].imagepath = AppUtil
											.getMediaFileName("IMAGE",
													String.valueOf(index + 1));

									info[num].gotPic = true;
									num++;

								}
							}
							// Only a snapshot that returns a positive value is saved and counted;
							// 501 is posted when at least one succeeded.
							for (int m = 0; m < snapViews; m++) {

								if (info[m].gotPic == true) {

									ret = SCDevice.snapshot(
											info[m].dvrId,
											info[m].channel,
											ApplicationAttr.getSnapshotImageDir()
													+ info[m].imagepath, 1);
									if (ret > 0) {
										mDBhelper.savePicture(
												info[m].devName,
												info[m].channel,
												info[m].imagepath, time,
												info[m].dvrId);
										count++;
									}
								}
							}
							// Releases the capture bracket opened by snapshotCapture, and only
							// then clears the busy flag.
							SCDevice.releaseSnapshotCapture();
							isOnSnapShotAll = false;
							if (count > 0) {
								if (mLiveHandler != null) {
									mLiveHandler.sendEmptyMessage(501);
								}
							}
						}
					}.start();
					// The main thread waits 500 ms after starting the batch.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		} else {
			showToast(R.string.nostorage);
		}
	}

	/**
	 * Toggles recording on a streaming cell. Starting saves a thumbnail and starts the recording
	 * on worker threads and writes the database entry at once; stopping ends it on a worker thread
	 * and, when isShowMsg is true, shows a toast.
	 */
	private void changeRecordState(int pos, boolean isShowMsg) {
		PlayVideoData playVideoData = null;
		if (mPlayVideoDataList.size() > pos && pos >= 0) {
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(pos);
			if (playVideoDataTemp.isUsed()) {
				playVideoData = playVideoDataTemp;
			}

		}

		if (playVideoData != null && mScDevice != null) {
			// Recording needs storage in the mounted state; anything else only toasts.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				CustomToast
						.makeText(getActivity(),
								getString(R.string.nostorage), CustomToast.LENGTH_LONG, 0)
						.show();
			} else {
				final int dvrId = playVideoData.getDvrId();
				final int channel = playVideoData.getChannel();
				// The flag is set before the worker threads start, so the operation button can
				// show the recording state straight away.
				if (!playVideoData.isRecording()) {
					playVideoData.setRecording(true);
					showOperationBtnInWindow(pos);

					final String imageName = AppUtil.getMediaFileName("IMAGE",
							String.valueOf(channel + 1));
					final String imagepath = ApplicationAttr
							.getSnapshotImageDir() + imageName;
					final String videoName = AppUtil.getMediaFileName("VIDEO",
							String.valueOf(channel + 1));
					final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;

					// Thumbnail and recording run on separate threads with no ordering between
					// them.
					new Thread() {
						public void run() {

							SCDevice.snapshot(dvrId, channel, imagepath, 0);

							super.run();
						}
					}.start();
					new Thread() {
						public void run() {
							mScDevice.liveStartRecord(dvrId, channel,
									videopath);
						}
					}.start();

					// The database entry is written at start, with the start time, before the
					// recording has produced data.
					mDBhelper.saveRecord(
							playVideoData.getDvrId(),
							playVideoData.getDeviceName(),
							playVideoData.getChannel(), videoName, imageName,
							String.valueOf(Calendar.getInstance()
									.getTimeInMillis()));

				} else if (playVideoData.isRecording()) {
					// Stop paths pass false, so bulk stops show no toast from here.
					playVideoData.setRecording(false);
					showOperationBtnInWindow(pos);
					new Thread() {
						public void run() {
							mScDevice.liveStopRecord(dvrId, channel);
						}
					}.start();

					if (isShowMsg) {
						showToast(R.string.record_done);
					}
				}
			}
		}

	}



	private TextView mMsgText;	//正在播放的通道名称
	/** The current position of View Pager. */
	private int mCurrPageIndex; //当前页面的第一个画面的索引

	/**
	 * 启动录像
	 */
	private void startALLRecordState() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			CustomToast.makeText(this.getActivity(),
					this.getString(R.string.nostorage), CustomToast.LENGTH_LONG, 0)
					.show();
		} else {
			// Taken once before the loop, for every entry of this batch.
			String time = String.valueOf(Calendar.getInstance()
					.getTimeInMillis());
			
			for (int i=0; i < mLiveViewPager.getmShowViews(); i++) {
				int pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					// Cells already recording are skipped, so a second tap does not start them
					// twice.
					if( playVideoData != null && playVideoData.isUsed() && !playVideoData.isVideoLoss()) {
						if (mScDevice == null) {
							continue;
						}
						
						final int dvrId = playVideoData.getDvrId();
						final  int channel = playVideoData.getChannel();
						if (playVideoData.isRecording()) {
							continue;
						} else {
							playVideoData.setRecording(true);
						}

						final String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
						final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
						final String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
						final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;
						new Thread() {
							public void run() {
								mScDevice.snapshot(dvrId, channel, imagepath, 0);
								super.run();
							}
						}.start();
						new Thread() {
							public void run() {
								mScDevice.liveStartRecord(dvrId,channel, videopath);
							}
						}.start();

						mDBhelper.saveRecord(playVideoData.getDvrId(),playVideoData.getDeviceName(), playVideoData.getChannel(), videoName, imageName, time );
					}
				}
			}
			showOperationBtnInWindow();
		}
	}


	/**
	 * 停止录像
	 */
	private void stopALLRecordState() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			CustomToast.makeText(this.getActivity(),
					this.getString(R.string.nostorage), CustomToast.LENGTH_LONG, 0)
					.show();
		} else {
			boolean isExist = false;
			for (int i=0; i < this.mLiveViewPager.getmShowViews(); i++) {
				int pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if( playVideoData == null || !playVideoData.isUsed()) {
						continue;
					}

					if (mScDevice != null) {
						final  int dvrId = playVideoData.getDvrId();
						final  int channel = playVideoData.getChannel();
						// Only cells that were recording are stopped, and isExist records that at
						// least one was.
						if (playVideoData.isRecording()) {
							playVideoData.setRecording(false);
							new Thread() {
								public void run() {
									mScDevice.liveStopRecord(dvrId, channel);
								}
							}.start();
							isExist = true;
						}
					}
				}
				if (isExist)
					showToast(R.string.record_done);
			}
			showOperationBtnInWindow();
		}
	}

	/**
	 * 刷新云台控制条状态.
	 */
	private void refreshCloudStatus() {
		VideoViewerLayout videoViewLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(mCurrPosition);
		if (!isShowPTZTool ) {
			videoViewLayout.hidePTZArrowTool();
		}
	}


	/**
	 * Fluent stays hidden unless the device reports type 2 and a snap stream ability; a null
	 * device hides it too.
	 */
	private boolean isHideFluentBtn(EyeHomeDevice dev) {
		if (dev == null || dev.getDeviceType() != 2 || dev.getDevAbility() == null || !dev.getDevAbility().isSnapStreamAbility()) {
			return true;
		}

		return false;
	}


	/** 切换不同的码流模式的时候改变字体颜色.
	  *	0 普清模式
	  * 1 均衡模式
	  * 2 流畅模式
	  */
	public void setBtnTextColorByStreamType( int streamType) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		if (playVideoData.isUsed()) {
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			boolean bHide = isHideFluentBtn(dev);
			
			if (bHide) {
				mFluentBtn.setVisibility(View.GONE);
			} else {
				mFluentBtn.setVisibility(View.VISIBLE);
			}
			
			// With fluent hidden, type 2 is shown on the balanced button.
			if ( streamType == 2) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				
				if (mFluentBtn.getVisibility() == View.VISIBLE) {
					mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
					mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));	
				} else {
					mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				}
			} else if (streamType == 1) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if( streamType == 0) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			}
		}
	}

	
	// Land
	public void setBtnTextColorByStreamType_land( int streamType) {

		if (!isOrientationPort()) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
			if (playVideoData.isUsed()) {
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				// Landscape marks the selection with list_transparent and the rest with black.
				boolean bHide = false;
				if (dev != null && (dev.getDeviceType() != 2 || dev.getDevAbility() == null || !dev.getDevAbility().isSnapStreamAbility())) {
					bHide = true;
				}

				if (bHide) {
					mFluentBtn_land.setVisibility(View.GONE);
				} else {
					mFluentBtn_land.setVisibility(View.VISIBLE);
				}

				// Type 2 falls back to balanced when fluent is hidden, as in portrait.
				if ( streamType == 2) {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					if (mFluentBtn_land.getVisibility() == View.VISIBLE) {
						mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
						mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					} else {
						mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					}
				} else if (streamType == 1) {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
				} else if( streamType == 0) {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
				} else {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
				}
			}
		}

	}


	/**
	 * 不同码流显示不同View
	 * @param type, 0:普清模式 1:均衡模式 2:流畅模式
	 */
	private void resetPlayTypeInVideo(int type, boolean isChangeAllChannel) {

		if (isChangeAllChannel) {
			int size = mPlayVideoDataList.size();
			PlayVideoData playVideoData = null;
			for (int i=0; i<size; i++) {
				playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", playVideoData.getDeviceName());
					bundle.putInt("channel", playVideoData.getChannel());
					bundle.putInt("view", i);
					bundle.putInt("playtype", type);
					intent.putExtras(bundle);
					onActivityResult(3, 2, intent);
					// The type is also kept as the old stream type, which the full-screen regrid
					// asks for.
					playVideoData.setOldStreamType(type);
				}
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("devicename", playVideoData.getDeviceName());
				bundle.putInt("channel", playVideoData.getChannel());
				bundle.putInt("view", mCurrPosition);
				bundle.putInt("playtype", type);
				intent.putExtras(bundle);
				onActivityResult(3, 2, intent);
				playVideoData.setOldStreamType(type);
			}
		}
	}
	
	/**
	 * 设置通道名称
	 * 
	 */
	private void setChannelMsg(final int viewnum) {
		if (  viewnum >= 0 && viewnum <= mTotalViews && mPlayVideoDataList.size() > 0 ) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if ( dev == null ) {
				if ( viewnum == mCurrPosition && mMsgText != null)
					mMsgText.setText("");
				return;
			}
			String devName = dev.getDeviceName();
			if (devName == null || devName.equals("")) {
				return;
			}
		
			// Other cells are checked but never change the text.
			if ( viewnum == mCurrPosition) {
				if (playVideoData.isUsed()) {
					StringBuffer currPlayText = new StringBuffer();
					int AnalogChNum = 0;
					if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
						AnalogChNum = dev.getLoginRsp().getAnalogChNum();
					}
					currPlayText.append(devName+"-");
					currPlayText.append(AppUtil.getChannelName(getActivity(), playVideoData.getChannel(), dev, AnalogChNum));
					// The tag follows the tunnel status: the relay value gives RELAY, every other
					// status gives P2P.
					if (dev.getP2pType() != 0 && dev.isUseDDNSid()) {
						int tunnelStatus = dev.getP2pConnectStatus();
						if ( tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue()) {
							currPlayText.append(" [RELAY]");
						} else {
							currPlayText.append(" [P2P]");
						}
					}
					if (mMsgText != null)
					mMsgText.setText(currPlayText);
				} else {
					if (mMsgText != null)
					mMsgText.setText("");
				}
			}
		}
	}

	public void setAllViewPageScrolling(boolean isViewPageScrolling) {

	}

	/**
	 * 改变选择窗口的背景
	 */
	private void setSelectedVideoViewsBGColor() {

		VideoViewerLayout oldLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(mOldCurrPosition);
		if (oldLayout != null)
			oldLayout.setBgColor(true);

		VideoViewerLayout currLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(mCurrPosition);
		if (currLayout != null)
			currLayout.setBgColor(false);

	}
	

	
	/**
	 * Runs when the configuration changes without the activity being rebuilt: the layout is
	 * inflated again and the shared view group, indicator and tool bars are moved into it for the
	 * new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Resets the view group's cells before they move to the new layout.
		mLiveViewPager.resetVideoView();
		
		container.removeAllViews();

		// attachToRoot is true this time, because the container was emptied and nothing else
		// attaches the new view.
		parentView = inflater.inflate(R.layout.live, container, true);

		if (isOrientationPort()) {
			initPortView();
			// Passing the width for the orientation lets the group scroll back to the same page.
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthPort);
			mIndicator.notifyDataSetChanged();
			setChannelMsg(mCurrPosition);
		} else {
			initLandView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthLand);
			mIndicator.notifyDataSetChanged();
		}

		// PTZ mode is turned off after rotation, and its arrows are reset on every cell.
		mDragGridViewAdapter.initPTZArrowTool();
		isShowPTZTool = false;
		refreshCloudStatus();

		// During dual talk, message 163 with arg1 1 sets the active dual talk icon on the new
		// button.
		if (mDualTalkManager.isDuakTalking() && mLiveHandler != null) {
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 163; // 重新显示对讲窗口
			msg.arg1 = 1;
			mLiveHandler.sendMessage(msg);
		}

		showDualTalkBtnInWindow();

		showOperationBtnInWindow();

		super.onConfigurationChanged(newConfig);
		
	}

	/**
	 * Square or undefined orientations make both this and isOrientationLand false, so branches
	 * testing each skip their work.
	 */
	private boolean isOrientationPort(){
		return this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand(){
		return this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE;
	}	
	
	
	private void removeAllViewsInMultiViewLayout() {

	}

	/**
	 * Preset dialog. The three pickers give the digits of the preset number, e.g. 0, 1, 5 form
	 * "015", which parses to 15. Delete, call and set each check right code 3 on the selected cell
	 * before sending.
	 */
	public void PTZsetDialog(){
		if ( mSelPosInWindows != -1 ) {
			final android.app.Dialog ptzsetDialog = new android.app.Dialog(getActivity(), R.style.dialog_style);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View ptzsetDialogView = inflater.inflate(R.layout.live_ptzset_dialog, null);
			ptzsetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mCloudSetBtn.getIcon().setImageResource(R.drawable.ptz_set_selector);
				}
			});

			ptzsetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					mCloudSetBtn.getIcon().setImageResource(R.drawable.ptz_set_pre_selector);
				}
			});
			
			numberPicker0 = (CustomNumberPicker) ptzsetDialogView.findViewById(R.id.numberPicker0);
			numberPicker1 = (CustomNumberPicker) ptzsetDialogView.findViewById(R.id.numberPicker1);
			numberPicker2 = (CustomNumberPicker) ptzsetDialogView.findViewById(R.id.numberPicker2);
			
			ButtonIconText ptzset_del = (ButtonIconText) ptzsetDialogView.findViewById(R.id.ptzset_del);
			ptzset_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The digits are concatenated as strings, so each picker contributes one digit
					// only while its value is below 10.
					String pointStr = String.valueOf(numberPicker0.getValue()) + String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());
					if (pointStr.length() == 0 || !AppUtil.checkStrIsNum(pointStr)) {
						return;
					}
					
					int point = Integer.parseInt(pointStr);
					
					PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
					if (playVideoData.isUsed()){
						EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int dvrId = dev.getDvrId();
						int channel = playVideoData.getChannel();
						// Without the right the toast shows and the dialog stays open; with an
						// empty cell nothing is sent but the dialog still closes.
						if( !AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3) ) {
							toastChannelAuthorized(); //无权限
							return ;
						} 
						ptzController.presetPoint(dvrId, channel, Intents.PTZ_DEL, point, 0); // 删除预置点
					} 
					
					ptzsetDialog.dismiss();
					
				}
			});
			
			ButtonIconText ptzset_call = (ButtonIconText) ptzsetDialogView.findViewById(R.id.ptzset_call);
			ptzset_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pointStr = String.valueOf(numberPicker0.getValue()) + String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());
					if (pointStr.length() == 0 || !AppUtil.checkStrIsNum(pointStr)) {
						return;
					}
					
					int point = Integer.parseInt(pointStr);
					
					PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
					if (playVideoData.isUsed()){
						EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int dvrId = dev.getDvrId();
						int channel = playVideoData.getChannel();
						if( !AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3) ) {
							toastChannelAuthorized(); //无权限
							return ;
						} 
						ptzController.presetPoint(dvrId, channel, Intents.PTZ_CALL, point, 0); // 调用预置点
					} 
					
					ptzsetDialog.dismiss();
				}
			});
			
			ButtonIconText ptzset_set = (ButtonIconText) ptzsetDialogView.findViewById(R.id.ptzset_set);
			ptzset_set.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pointStr = String.valueOf(numberPicker0.getValue()) + String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());
					if (pointStr.length() == 0 || !AppUtil.checkStrIsNum(pointStr)) {
						return;
					}
					
					int point = Integer.parseInt(pointStr);
					
					PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
					if (playVideoData.isUsed()){
						EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int dvrId = dev.getDvrId();
						int channel = playVideoData.getChannel();
						if( !AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3) ) {
							toastChannelAuthorized(); //无权限
							return ;
						} 
						ptzController.presetPoint(dvrId, channel, Intents.PTZ_SET, point, 0); // 设置预置点
					} 
					
					ptzsetDialog.dismiss();

				}
			});
			
			ptzsetDialog.setContentView(ptzsetDialogView);
			ptzsetDialog.setCanceledOnTouchOutside(true);
			ptzsetDialog.show();
		}
	}


	/**
	 * Shows the speed dialog built in initPTZDialog, unless it is already showing.
	 */
	public void PTZspeexDialog(){
		if ( mSelPosInWindows != -1 && !ptzspeexDialog.isShowing()) {
			ptzspeexDialog.show();
		}
	}



    /**
     * Creates the PTZ controller on the shared device object and the speed dialog once. The slider
     * starts at ptzSpeed and writes every change back to it.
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
                ptzspeexBar.setValue(ptzSpeed);
                ptzSpTextView.setText(String.valueOf(ptzSpeed));
            } else {
                ptzspeexBar.setValue(ptzSpeed);
                ptzSpTextView.setText(String.valueOf(ptzSpeed));
            }

            // The new speed applies to the next PTZ command; nothing is sent when the slider
            // moves.
            ptzspeexBar.setOnValueChangedListener(new Slider.OnValueChangedListener() {

                @Override
                public void onValueChanged(int value) {
                    ptzSpeed = value;
                    ptzSpTextView.setText(String.valueOf(ptzSpeed));
                }
            });
            // The speed button shows its pressed icon while the dialog is open.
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

    /**
     * Sends an up command for the selected cell at ptzSpeed after checking right code 3. flag is 1
     * when the button is released and 0 while it is held. Message 112 calls this with arg1 as the
     * flag, and the other directions below work the same.
     */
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

    /**
     * Down, also sent by message 113.
     */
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

    /**
     * Left, also sent by message 114.
     */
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

    /**
     * Right, also sent by message 115.
     */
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
     * Timers are cancelled first, so no task posts to the handler while the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (mRelayStopTimer != null) {
            mRelayStopTimer.cancel();
        }
        if (mSCreenOnTimer != null) {
            mSCreenOnTimer.cancel();
        }

        // Frames from callbacks still in flight are dropped by startRender from now on.
        isOnLive = false;
        mPlayVideoDataList.clear();
        isLiveToStop = false;
        // Later posts guarded by a null check are dropped.
        mLiveHandler = null;
        resideMenu = null;
        mLiveViewPager.removeAllViews();
        super.onDestroy();
    }

    /**
     * 刷新视频活跃度
     */
    private void refreshVideoActive() {
        int activeReq;
        if (!isFullScreen) {
            // Once the count is 1 it stays there, so every later 151 sends the mask until the
            // count is set again.
            if (pendingPlayOrStopCount == 1) {
                ArrayList<DvrInfo> usedDevInfoList = getUsedorPlayedDevInfo();
                for (DvrInfo dvrInfo : usedDevInfoList) {
                    int DvrId = dvrInfo.getDvrID();
                    if (DvrId < 0) {
                        continue;
                    }

                    // Bit n stands for channel n, e.g. channels 0, 2 and 5 give 1 + 4 + 32 = 37.
                    // The int mask covers channels 0 to 31, since Java takes shift counts modulo
                    // 32.
                    activeReq = 0;
                    ArrayList<Integer> channelList = dvrInfo.getChannelList();
                    for (int channel : channelList) {
                        activeReq |= 1 << channel;
                    }
                    mScDevice.sendVideoActiveReq(DvrId, activeReq);
                }
            } else {
                pendingPlayOrStopCount--;
            }

        } else {
            // Full screen reports only the enlarged cell.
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

    /**
     * Groups the current page's cells by device name, listing their channels.
     */
    private ArrayList<DvrInfo> getUsedorPlayedDevInfo() {
        ArrayList<DvrInfo> usedDevInfoList = new ArrayList<DvrInfo>();
        for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
            int index = i + mCurrPageIndex;
            PlayVideoData playVideoData = mPlayVideoDataList.get(index);
            // && binds tighter than ||, so this reads: used, or played and not stopped.
            if (playVideoData.isUsed() || playVideoData.isPlayed()
                    && !playVideoData.isStop()) {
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
     * Index of the entry with the same device name, or -1.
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
     * The bundle must not be null. Its "push" and "count" entries are read here, and the rest when
     * playback starts.
     */
    public void setPlayVideoBundle(Bundle playVideoBundle) {
        this.playVideoBundle = playVideoBundle;
        isPush = playVideoBundle.getBoolean("push", false);
        mChannelCount = playVideoBundle.getInt("count", 0);
    }

    /**
     * 0 shows the idle dual talk icon and any other value the active one.
     */
    private void setDualTalkBtnImage(int flag) {
        if (flag == 0) {
            mLiveDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talker);
        } else {
            mLiveDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talk_on);
        }
    }

    /**
     * Refreshes the dual talk marker of each cell on the current page.
     */
    private void showDualTalkBtnInWindow() {
        for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
            int pos = i + mCurrPageIndex;
            showDualTalkBtnInWindow(pos);
        }
    }

    /**
     * The marker is shown on streaming cells only while dual talk is active.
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
     * Counts played cells, including paused and prepared ones, and gives the count to the view
     * group, e.g. three streaming and two prepared give 5.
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

    /**
     * Replays a cell with its saved device and channel.
     */
    private void refreshRelayModeVideo(int viewNum) {
        PlayVideoData playVideoData = mPlayVideoDataList.get(viewNum);
        int pos = viewNum;
        if (pos >= 0) {
            playVideo(playVideoData.getDeviceName(),
                    playVideoData.getChannel(), pos);
        }
    }

    /**
     * Resets every cell's stream type and old stream type to its device's default stream.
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
     * True when the selected cell's stream type differs from the one asked for.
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
     * Moves playing cells to the front in ascending order, e.g. playing cells 2, 5 and 7 are
     * swapped into 0, 1 and 2, and the list becomes 0, 1, 2. The list lock is held throughout.
     */
    private void reSortAllWindow() {
        synchronized (mPlayingPos) {
            Collections.sort(mPlayingPos);
            int size = mPlayingPos.size();
            for (int i = 0; i < size; i++) {
                if (i != mPlayingPos.get(i)) {
                    mLiveViewPager.swapVideoViewer(mPlayingPos.get(i), i);
                    mPlayingPos.set(i, i);
                }
            }
        }
    }

    /**
     * Status entries are indexed by channel. A loss state of 1 posts message 186, which draws the
     * loss on that cell's viewer, and returns true. An empty list or out-of-range channel returns
     * false and posts nothing.
     */
    private boolean checkIsVideoLoss(EyeHomeDevice eyeHomeDevice, int pos, int channel) {
        boolean isVideoLoss = false;
        ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
        // Until the device has sent its channel status, every channel counts as not lost.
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
            // Empty or short status lists count as online.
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

    class PTZCloudListener implements RepeatingImageButton.RepeatListener {

        @Override
        public void onRepeat(ImageView view, boolean isClose) {
            // Called by the repeating buttons while held and once on release; isClose marks the
            // release, sent as flag 1. In landscape the release also schedules the icon to hide.
            PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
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
                    // Arrows go through dir_up and the other direction methods; zoom, focus and
                    // iris buttons call the PTZController method matched to their id directly.
                    int flag = 0;
                    if (isClose) {
                        flag = 1;
                    }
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



    /**
     * Pager adapter whose page count follows mPages.
     */
    class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
        private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();
        public final int[] ICONS = new int[] { R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page,
                R.drawable.perm_view_page, };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < list.size()) {
                ((VideoViewPager) container).removeView(list.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MultiViewLayout view = list.get(position);
            ((VideoViewPager) container).addView(view);
            return (Object) view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        public void setCount(int count) {
            mPages = count;
        }

        @Override
        public int getCount() {
            return mPages;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getIconResId(int index) {
            // Icons repeat every eight pages, e.g. page 9 uses ICONS[1].
            return ICONS[index % ICONS.length];
        }
    }

    /**
     * Reacts when a page settles: stops the cells of the page that was shown and starts the
     * played, not stopped cells of the new one. It also handles the return from a double-clicked
     * single view.
     */
    class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // only act once scrolling has come to rest
            if (state != 0) {
                return;
            }

            // mCurrPageIndex follows the settled page, e.g. page 2 of a four-view grid gives 8.
            int currPage = mLiveViewPager.getCurrentItem();
            PlayVideoData playVideoData = null;
            mCurrPageIndex = mLiveViewPager.getmShowViews() * currPage;

            // After a double click the range to restart comes from the enlarged cell's old page
            // times the old grid size, e.g. old page 2 with 4 views gives 8.
            if (mLiveViewPager.isDoubleClick()) {
                VideoViewerLayout oneVideoViewerLayout = null;

                if (oneShowViewPageIndex != -1) {
                    oneVideoViewerLayout = (VideoViewerLayout) mLiveViewPager.getChildAt(oneShowViewPageIndex);
                }

                if (oneVideoViewerLayout != null) {
                    // Without a stored single-view page, the index stays at the current page.
                    mCurrPageIndex = oneVideoViewerLayout.getOldPageIndex() * mLiveViewPager.getmOldShowViews();
                }

                if (mLiveViewPager.getmShowViews() == 1) {
                    changePlayStreamInVideo(1);
                }

                for (int i = 0; i < mLiveViewPager.getmOldShowViews(); i++) {
                    int index = i + mCurrPageIndex;

                    if (index < mPlayVideoDataList.size() && index >= 0) {
                        playVideoData = mPlayVideoDataList.get(index);
                    }

                    if (playVideoData != null) {
                        if (!playVideoData.isStop() && playVideoData.isPlayed()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("devicename", playVideoData.getDeviceName());
                            bundle.putInt("channel", playVideoData.getChannel());
                            bundle.putInt("playtype", playVideoData.getStreamType());
                            bundle.putInt("view", mCurrPageIndex + i);
                            intent.putExtras(bundle);
                            onActivityResult(3, 2, intent);
                        }

                        oldPage = mLiveViewPager.getmNormalViewPage();
                    }
                }
            }

            // A page change without a double click stops the old page's played cells, keeping
            // their content, and starts the new page's. e.g. paging 0 to 2 of a four-view grid
            // stops 0 to 3 and starts 8 to 11.
            if (oldPage != currPage && !mLiveViewPager.isDoubleClick()) {

                // Uses the current grid size for the old page, so the grid must not have changed
                // since that page was shown.
                for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
                    int index = i + (oldPage * mLiveViewPager.getmShowViews());
                    PlayVideoData playVideoData1 = mPlayVideoDataList.get(index);

                    VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mLiveViewPager.getChildAt(index);

                    if (playVideoData1.isPlayed()) {
                        stopLivePlay(index, false);
                    }

                    if (videoViewerLayout != null) {
                        videoViewerLayout.hidePTZArrowTool();
                    }
                }

                // Counts the starts issued by the next loop for refreshVideoActive.
                getPlayorStopVideoNum(false, false);

                for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
                    int index = i + (mCurrPageIndex);
                    PlayVideoData playVideoData1 = mPlayVideoDataList.get(index);

                    if (!playVideoData1.isStop() && playVideoData1.isPlayed()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", playVideoData1.getDeviceName());
                        bundle.putInt("channel", playVideoData1.getChannel());

                        // In single-view mode a paged-in cell always restarts on stream 1.
                        if (mLiveViewPager.getmShowViews() == 1) {
                            playVideoData1.setStreamType(1);
                        }

                        bundle.putInt("playtype", playVideoData1.getStreamType());

                        bundle.putInt("view", mCurrPageIndex + i);
                        intent.putExtras(bundle);
                        onActivityResult(3, 2, intent);
                    }
                }

                // Recorded only in the non-double-click path; the double-click path sets oldPage
                // from the group's normal page.
                oldPage = currPage;
            }

            // Keeps the indicator on the settled page.
            mIndicator.setCurrentItem(currPage);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // In single-view mode the page is also the enlarged cell, so it is remembered for the
            // double-click return.
            if (mLiveViewPager.getmShowViews() == 1) {
                oneShowViewPageIndex = position;
            }

            mCurrPageIndex = mLiveViewPager.getmShowViews() * position;

            // A new page selects its first cell, moving audio and icons there.
            if (oldPage != position) {
                onDragMultiViewListener.itemPositionClick(mCurrPageIndex);
            }
        }
    }

    // handler消息处理
    static class ProcessHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a destroyed fragment alive.
         */
        WeakReference<LiveActivity> mWeakReference;

        /**
         * Created on the main thread, so every message below is handled there.
         */
        public ProcessHandler(LiveActivity liveActivity) {
            mWeakReference = new WeakReference<LiveActivity>(liveActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                LiveActivity mLiveActivity = mWeakReference.get();

                // When the fragment has been collected the message is dropped and only a crash tag
                // is logged.
                if (mLiveActivity == null) {
                    CrashHandler.saveCrashInfo2File("LiveActivity-888");
                } else {
                    Bundle updataData = msg.getData();
                    VideoViewer viewer = null;
                    String ddnsid = "";
                    int view;
                    switch (msg.what) {
                        // Runs on the main thread; each case maps a code posted by this class, its
                        // workers or its helpers to a fragment method.
                        case 109:

                            PlayVideoData renderData = (PlayVideoData) msg.obj;
                            if (renderData != null) {
                                mLiveActivity.startRender(renderData);
                            }

                            break;
                        // A new grid size. In full screen it always rebuilds; otherwise only a
                        // size different from the group's current one is applied.
                        case 101:
                            if (mLiveActivity.isFullScreen) {
                                mLiveActivity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
                            } else {
                                if (mLiveActivity.mLiveViewPager.getmShowViews() != msg.arg1) {
                                    mLiveActivity.selectedModeAndRefreshViews(msg.arg1, false);
                                }
                            }
                            break;
                        case 102:
                            mLiveActivity.playVideoForDeviceLogined();
                            break;
                        // Entering full screen on cell arg1 stops every other cell; the clear
                        // (main stream) button is shown when the stream panel is open, since one
                        // view now fills the grid.
                        case 119:
                            mLiveActivity.showNextOrPreViewPager(true);
                            mLiveActivity.stopAppointedLiveVideoViews(false, msg.arg1);

                            if (mLiveActivity.openToolPanel == 2) {
                                if (mLiveActivity.isOrientationPort()) {
                                    mLiveActivity.mClearBtn.setVisibility(View.VISIBLE);
                                } else {
                                    mLiveActivity.mClearBtn_land.setVisibility(View.VISIBLE);
                                }

                            }
                            break;
                        // Leaving full screen hides the clear button again.
                        case 120:

                            mLiveActivity.showNextOrPreViewPager(false);

                            if (mLiveActivity.isOrientationPort()) {
                                mLiveActivity.mClearBtn.setVisibility(View.GONE);
                            } else {
                                mLiveActivity.mClearBtn_land.setVisibility(View.GONE);
                            }

                            break;
                        // Relay timer expiry: closes every cell on that DDNS id and drops its
                        // timer entry.
                        case 108:
                            if (updataData != null) {
                                ddnsid = updataData.getString("ddnsid");
                                if (ddnsid != null && !ddnsid.equals("")) {
                                    mLiveActivity.stopLivePlay(ddnsid);
                                    mLiveActivity.stopRelayTimerTask(ddnsid);
                                }
                            }
                            break;
                        // Main stream failed to open: after the toast the selected cell falls back
                        // to sub stream 1 when the channel supports it.
                        case 1:
                            CustomToast.makeText(mLiveActivity.getActivity(), mLiveActivity.getString(R.string.mainstream_open_failed), CustomToast.LENGTH_LONG, 0).show();

                            if (!mLiveActivity.isSupportSubStream()) {
                                mLiveActivity.showToast(R.string.ids_stream_not_support);
                            } else {
                                mLiveActivity.setBtnTextColorByStreamType(1);
                                mLiveActivity.setBtnTextColorByStreamType_land(1);

                                if (mLiveActivity.isChangeStreamType(1)) {
                                    mLiveActivity.resetPlayTypeInVideo(1, false);
                                }
                            }
                            break;
                        case 129:
                            mLiveActivity.startRelayTimerTask(msg.arg1);
                            break;
                        // No user right arrived in time: toast, then the cell is closed.
                        case 128:
                            view = updataData.getInt("view");

                            if (view >= 0) {
                                mLiveActivity.showToast(R.string.connect_fail);
                                mLiveActivity.stopLivePlay(view, true);
                            }
                            break;
                        case 135:
                            mLiveActivity.stopLivePlay(msg.arg1, true);
                            break;
                        case 106:
                            mLiveActivity.showToast(R.string.msg_no_authority);
                            break;
                        case 107:
                            mLiveActivity.showToast(R.string.channel_authority_limited);
                            break;
                        // A loading callback: the matching cell animates and is marked loading;
                        // stale flags find no cell and are ignored.
                        case 16:
                            PlayVideoData loadingData = (PlayVideoData) msg.obj;

                            if (loadingData != null) {
                                view = mLiveActivity.getRenderView(loadingData.getDvrId(), loadingData.getChannel(), loadingData.getFlag());

                                if (view >= 0) {
                                    mLiveActivity.startLiveAnim(view, 0);
                                    mLiveActivity.mPlayVideoDataList.get(view).setLoading(true);
                                }
                            }
                            break;
                        case 105:
                            mLiveActivity.removeLiveAnimAndView(msg.arg1, 0);
                            break;
                        case 164:
                            mLiveActivity.showToast(R.string.label_not_support_daul_talker);
                            break;
                        case 165:
                            mLiveActivity.showToast(R.string.label_daul_busy);
                            break;
                        case 169:
                            if (mLiveActivity.isOpenAudio) {
                                mLiveActivity.mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                            } else {
                                mLiveActivity.mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                            }
                            mLiveActivity.mLivePlaySoundBtn.setClick(true);
                            break;
                        case 170:
                            mLiveActivity.mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
                            mLiveActivity.mLivePlaySoundBtn.setClick(false);
                            break;
                        case 151:
                            mLiveActivity.refreshVideoActive();
                            break;
                        case 112:
                            mLiveActivity.dir_up(msg.arg1);
                            break;
                        case 113:
                            mLiveActivity.dir_down(msg.arg1);
                            break;
                        case 114:
                            mLiveActivity.dir_left(msg.arg1);
                            break;
                        case 115:
                            mLiveActivity.dir_right(msg.arg1);
                            break;
                        // After cells arg1 and arg2 change places, mPlayingPos is updated from
                        // each cell's used flag; the Integer casts remove by value.
                        case 182:
                            PlayVideoData srcPlayVideoData = mLiveActivity.mPlayVideoDataList.get(msg.arg1);
                            PlayVideoData desPlayVideoData = mLiveActivity.mPlayVideoDataList.get(msg.arg2);

                            synchronized (mLiveActivity.mPlayingPos) {
                                // 源数据播放状态
                                if (!srcPlayVideoData.isUsed()) {
                                    mLiveActivity.mPlayingPos.remove((Integer) msg.arg1);
                                } else {
                                    if (!mLiveActivity.mPlayingPos.contains(msg.arg1)) {
                                        mLiveActivity.mPlayingPos.add(msg.arg1);
                                    }
                                }

                                // 目标数据播放状态
                                if (!desPlayVideoData.isUsed()) {
                                    mLiveActivity.mPlayingPos.remove((Integer) msg.arg2);
                                } else {
                                    if (!mLiveActivity.mPlayingPos.contains(msg.arg2)) {
                                        mLiveActivity.mPlayingPos.add(msg.arg2);
                                    }
                                }
                            }

                            break;
                        // Keeps the screen on while any cell's stop flag is false, and lets it
                        // turn off otherwise.
                        case 225:
                            int len = mLiveActivity.mPlayVideoDataList.size();
                            boolean isPlaying = false;

                            for (int i = 0; i < len; i++) {
                                PlayVideoData mPlayVideoData = mLiveActivity.mPlayVideoDataList.get(i);

                                if (!mPlayVideoData.isStop()) {
                                    isPlaying = true;
                                    break;
                                }
                            }

                            mLiveActivity.keepScreenOn(isPlaying);
                            break;
                        // Closes all cells of device arg1, then logs the device out when arg1 is
                        // not negative.
                        case 125:
                            // 结束当前设备
                            mLiveActivity.stopAllPlayByDvrId(msg.arg1);

                            if (msg.arg1 > -1) {
                                mLiveActivity.mScDevice.logoutDevice(msg.arg1);
                            }
                            break;
                        case 150:
                            int stopPos = msg.arg1;
                            int playPos = msg.arg2;
                            mLiveActivity.stopPrePlayCurrVideoByScrollFullView(stopPos, playPos); // 播放当前现实，结束前一画面显示
                            break;
                        // A tap on a cell's operation button snapshots it with panel 0 open and
                        // toggles recording with panel 1; other panels ignore the tap.
                        case 153:
                            int pos = mLiveActivity.getOperationPos(msg.arg1);

                            if (mLiveActivity.openToolPanel == 0) {
                                mLiveActivity.saveSnapshot(pos);
                            } else if (mLiveActivity.openToolPanel == 1) {
                                mLiveActivity.changeRecordState(pos, true);
                            }
                            break;
                        case 501:
                            mLiveActivity.showToast(R.string.msg_screenshot_save_succeed);
                            mLiveActivity.setAllSnapshotPress(false);
                            break;
                        case 132:
                            mLiveActivity.showToast(R.string.msg_favorite_add);
                            break;
                        case 149:
                            mLiveActivity.showToast(R.string.msg_favorite_del);
                            break;
                        // The delayed restore from onResume, then the selection colors are
                        // repainted for the restored cell.
                        case 123:
                            mLiveActivity.restoreLiveStatus();
                            mLiveActivity.setSelectedVideoViewsBGColor();
                            break;
                        case 163:
                            mLiveActivity.setDualTalkBtnImage(msg.arg1);
                            break;
                        case 124:
                            if (mLiveActivity.mLiveViewMenuLandLayout != null) {
                                if (mLiveActivity.mLiveViewMenuLandLayout.isShown()) {
                                    mLiveActivity.mLiveViewMenuLandLayout.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 2002:
                            if (mLiveActivity.resideMenu != null) {
                                mLiveActivity.resideMenu.openMenu(R.drawable.menu_live);
                            }
                            break;
                        case 15:
                            PlayVideoData videoData = (PlayVideoData) msg.obj;

                            if (videoData != null) {
                                mLiveActivity.processPlayVideoViewSuccessful(videoData);
                            }

                            break;
                        case 162:
                            mLiveActivity.changeLivePlayModeBtn(msg.arg1);
                            break;
                        case 186:
                            updataData.getInt("position");
                            viewer = (VideoViewer) msg.obj;
                            viewer.videoLoss(msg.arg1, msg.arg2);
                            break;
                        case 187:
                            updataData.getInt("position");
                            viewer = (VideoViewer) msg.obj;
                            viewer.videoLoss(msg.arg1, msg.arg2);
                            break;
                        // The warning shows only while the PlayVideoData still matches a cell by
                        // device, channel and start flag.
                        case 167:
                            PlayVideoData dialogData = (PlayVideoData) msg.obj;
                            PlayVideoData currPlayVideoData = mLiveActivity.getPlayVideoData(dialogData.getDvrId(), dialogData.getChannel(), dialogData.getFlag());

                            if (currPlayVideoData != null) {
                                mLiveActivity.resetDialogHideTime();
                                mLiveActivity.showDialog();
                            }

                            break;
                        case 168:
                            mLiveActivity.dismissDialog();
                            break;
                        case 127:
                            int viewPos = updataData.getInt("view");

                            mLiveActivity.setChannelMsg(viewPos);
                            break;
                        // arg1 0 makes the layout in obj clickable again and shows its first child
                        // image; any other value sets the image in obj to resource arg2.
                        case 10004:
                            if (msg.arg1 == 0) {
                                LinearLayout linearLayout = (LinearLayout) msg.obj;
                                linearLayout.setClickable(true);
                                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                                linearLayout.setBackgroundResource(R.drawable.imagebutton);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                ImageView buttonImage = (ImageView) msg.obj;
                                buttonImage.setBackgroundResource(R.drawable.imagebutton);
                                buttonImage.setImageResource(msg.arg2);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                CrashHandler.saveCrashInfo2File("LiveActivity-889");
            }

        }
    }

    class RecordData { // 录像状态数据

        public RecordData(ImageView imageView) {
            this.imageView = imageView;
        }

        public ImageView imageView;
        public int position = -1;
    }

}
