/*
 * Drives the live-view screen: an expandable device list, a paged grid of video windows run by the
 * shared PlayVideoViewerManager, a PTZ panel, and docked and full-screen toolbars whose paired
 * buttons get matching icons. onActivityCreated finds views in the host activity. onResume binds
 * the managers to this fragment's handler, rebuilds the pager, registers the manager with
 * DataUpdater, and queues a delayed window restore and a repeating screen-on check. onStop saves
 * window state, stops playback, unregisters the manager and clears the pager. Asynchronous results
 * arrive as Message codes, which ProcessHandler handles on the main thread while holding the
 * fragment weakly.
 */
package com.zalronex.client.hd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.zalronex.client.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.zalronex.client.hd.customadapter.ExpandableListAdapter;
import com.zalronex.client.hd.customwigdet.DragExpandableListView;
import com.zalronex.client.hd.customwigdet.PTZToolLayout;
import com.zalronex.client.hd.customwigdet.QPPopupDialog;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host activity's view hierarchy, including this fragment's inflated view, must hold every
 * view id used below, because each lookup goes through getActivity().findViewById and not through
 * the fragment's own view.
 */
public class LiveFragment extends Fragment {

    /** Tag */
    private static final String TAG = LiveFragment.class.getSimpleName();

    /** Device list data */
    private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();

    /** DragExpandableListView */
    private DragExpandableListView mDragExpandableListView = null;
    /** ExpandableListAdapter */
    private ExpandableListAdapter mExpandableListAdapter = null;
    /** RelativeLayout */
    private RelativeLayout mRxcamTitlebar, mMenuLayout;

    /** DataUpdater */
    private DataUpdater mDataUpdater;
    /** Instance DBhelper */
    private DBhelper mDBhelper;
    /** DevicesManager */
    private DevicesManager mDevicesManager;
    /** PlayVideoViewerManager */
    private PlayVideoViewerManager mLiveVideoViewerManager;
    /** DualTalkManager */
    private DualTalkManager mLiveDualTalkManager;
    /** SCDevice */
    private SCDevice mScDevice;
    /** The Handler of process msg */
    private Handler mHandler;
    /** BeepManager */
    private BeepManager mBeepManager;
    /** DragGridViewAdapter */
    private DragGridViewAdapter mDragGridViewAdapter;
    /** VideoViewerLayoutGroup */
    private VideoViewerLayoutGroup mLiveViewPager;
    /** FrameLayout */
    private FrameLayout mDeviceListFrameLayout;
    /** Width */
    private int mDeviceListFrameLayoutWidth, mPtzToolLayoutWidth;
    /** PTZToolLayout */
    private PTZToolLayout mPtzToolLayout;
    /** LinearLayout */
    private LinearLayout mLiveToolBar, mFullScreenLiveToolBar;
    /** Dialog */
    private Dialog mWarningDialog;
    /** ButtonIcon */
    private ButtonIcon mHideDeviceListBtn, mCaptureBtn, mPlayRecord, mQualityBtn, mFavoriteBtn,
            mStopOnePlayBtn, mStopAllPlayBtn, mSoundBtn, mPageModeBtn, mPrePageBtn,
            mNextPageBtn, mInFullPlayBtn, mHidePTZBtn, mDualTalkBtn;

    private ButtonIcon mFullScreenCaptureBtn, mFullScreenPlayRecord, mFullScreenQualityBtn,
            mFullScreenFavoriteBtn, mFullScreenStopOnePlayBtn, mFullScreenStopAllPlayBtn,
            mFullScreenSoundBtn, mFullScreenPageModeBtn, mFullScreenPrePageBtn,
            mFullScreenNextPageBtn, mOutFullPlayBtn, mFullScreenDualTalkBtn;

    /** TextView */
    private TextView mPageTextView, mFullScreenPageTextView;
    /** QPPopupDialog */
    private QPPopupDialog mPageModePopupWindow, mQualityPopupWindow;
    /** Whether the live view has been stopped */
    public static boolean isLiveToStop = true;
    /** Whether live audio is turned on */
    public static boolean isOpenAudio = false;
    /** Whether the manager is registered as data observer */
    private boolean isRegister = false;
    /**
     * Set only by playVideoByNotification while the fragment is not resumed. The next onResume
     * then skips the delayed restore and clears the flag.
     */
    private boolean isPush = false;

    /**
     * Tells showQualityPopupWindow which toolbar's quality button anchors the popup. The enter and
     * exit full-screen buttons set it.
     */
    private boolean isFullScreen = false;
    /**
     * When true, the next restore message 148 keeps the notification's window instead of restoring
     * the saved windows. Both message 148 and the push branch in onResume clear it.
     */
    private boolean isFromDevAdd;

    /**
     * One timer serves the fragment's whole life. Each onResume schedules a fresh task on it,
     * onStop cancels only that task, and onDestroy cancels the timer itself, after which a
     * java.util.Timer accepts no more tasks.
     */
    private Timer mSCreenOnTimer = new Timer();;

    private TimerTask mSCreenOnTask;

    /**
     * Number of grid items scanned by getOperationPos and setReplayBtnGone. The grid adapter must
     * return a VideoViewerLayout for every index from 0 to 35.
     */
    private int allWindowCount = 36;

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. The handler and the manager singletons must exist before initListView
     * and initDragView pass the manager on. initPlayTool must run before setDevListBtnIcon and
     * setPTZBtnIcon, which read the buttons it finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        mHandler = new ProcessHandler(this);

        // Both come from getInstance, so this fragment shares them with any other code that uses
        // the same singletons.
        mLiveVideoViewerManager = PlayVideoViewerManager.getInstance();
        mLiveDualTalkManager = DualTalkManager.getInstance();

        initDevice();
        initListView();
        initDragView();
        initPlayTool();
        setDevListBtnIcon();
        setPTZBtnIcon();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * If the manager is still registered (no onStop since the last full resume), only the static
     * flag is cleared and setup is skipped. Otherwise progressStop, called from onStop, has
     * cleared isRegister and the full binding below runs again.
     */
    @Override
    public void onResume() {
        isLiveToStop = false;
        if (isRegister) {
            super.onResume();
            return;
        }

        // Routes the manager's status messages to this fragment's ProcessHandler.
        mLiveVideoViewerManager.init(mHandler, getActivity(), 0);
        mLiveVideoViewerManager.setSync(false);

        mLiveDualTalkManager.init(mHandler, getActivity(), mScDevice);

        // Runs before registration, so the pager and grid adapter are in place by the time the
        // manager becomes a DataUpdater observer.
        initPageView();

        // Registration is recorded in isRegister so that progressStop unregisters exactly once.
        if (!isRegister) {
            mDataUpdater.registerObserver(mLiveVideoViewerManager);
            isRegister = true;
        }

        // Re-reads the beep preferences and rebuilds the device list, so changes made while the
        // screen was away show up.
        mBeepManager.updatePrefs();
        getAllDevices();
        mExpandableListAdapter.notifyDataSetChanged();
        // The saved windows are restored 4 s after resume (4000 ms) unless a push notification
        // just opened a channel; in that case only the flags are reset.
        if (!isPush)
            mHandler.sendEmptyMessageDelayed(148, 1000 * 4);
        else {
            // A notification that arrived while the fragment was away has already started its
            // channel. No restore is queued, and both notification flags are reset for the next
            // resume.
            isPush = false;
            isFromDevAdd = false;
        }

        // The task runs on the timer's background thread, so it only posts message 225. The
        // window-flag change then happens on the main thread in ProcessHandler.
        mSCreenOnTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 225;
                mHandler.sendMessage(message);

            }
        };

        // First run after 1000 ms, then every 2000 ms until onStop cancels the task.
        mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 1000 * 2);

        super.onResume();
    }

    /**
     * Reloads the saved window list from the private preference file "live" under the key
     * "datalist". Returns early when the fragment is detached or the manager is no longer
     * registered, as after onStop. With no saved data it just selects window 0.
     */
    private void restoreLiveStatus() {
        if (getActivity() == null || !isRegister)
            return;

        SharedPreferences shared = getActivity().getSharedPreferences("live",
                Activity.MODE_PRIVATE);
        String data = shared.getString("datalist", "").trim();

        if (!("".equals(data))) {
            String[] dataArray = data.split(";");
            // split drops trailing empty strings. A stored value of ";;" gives an empty array, so
            // nothing is restored or selected; "a;b" gives two entries, which go to the manager.
            if (dataArray != null && dataArray.length > 0) {
                mLiveVideoViewerManager.restoreLiveStatus(dataArray);
                // After the restore, both page labels and the current window selection are
                // refreshed from the manager.
                mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
                mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
                mLiveVideoViewerManager.itemPositionClick(mLiveVideoViewerManager.getCurrPosition());
            }
        } else {
            mLiveVideoViewerManager.itemPositionClick(0);
        }

    }

    /**
     * Teardown order: cancel the screen-on task, save window state while the windows still play,
     * hide the per-window dual-talk and replay buttons, and reset dual talk. Then stop playback
     * and unregister through progressStop, empty the pager, drop the queued restore and close the
     * popups.
     */
    @Override
    public void onStop() {
        isLiveToStop = true;
        super.onStop();
        if (mSCreenOnTask != null) {
            mSCreenOnTask.cancel();
        }
        saveLiveStatus();
        setVideoViewButtonFloat(0);
        setReplayBtnGone();
        mLiveDualTalkManager.resetDualTalker();
        progressStop(false);
        // The next full onResume rebuilds these views in initPageView.
        mLiveViewPager.removeAllViews();
        // the restore onResume scheduled (148) belongs to that resume
        mHandler.removeMessages(148);
        dismissPopupWindows();
    }

    /**
     * Releases what lives for the whole fragment: the manager's pagers, the screen-on timer (which
     * cannot take new tasks once cancelled) and the beep manager.
     */
    @Override
    public void onDestroy() {
        mLiveVideoViewerManager.cleanViewPagers();
        if (mSCreenOnTimer != null) {
            mSCreenOnTimer.cancel();
        }
        if (mBeepManager != null) {
            mBeepManager.release();
        }
        super.onDestroy();
    }

    /**
     * Saves window state before stopping, so the save reflects the windows that were playing.
     * isExit selects the manager's exit variant of stop-all. Unregistering only while isRegister
     * is true makes repeated calls harmless. It also leaves isRegister false, which forces the
     * next onResume through full setup.
     */
    public void progressStop(boolean isExit) {
        saveLiveStatus();
        if (isExit) {
            mLiveVideoViewerManager.exitStopAllPlayVideoViews();
        } else {
            mLiveVideoViewerManager.stopAllPlayVideoViews();
        }
        mLiveVideoViewerManager.clearRelayPlayTimerTaskList();
        if (isRegister) {
            mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
            isRegister = false;
        }
    }

    /**
     * Each singleton is fetched only while its field is null, so a second call changes nothing.
     */
    private void initDevice() {
        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }

        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }

        // The DataUpdater is attached to SCDevice only when the field is first assigned.
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }

    }

    /**
     * Links three parties. The list view receives the manager, the adapter wraps the shared
     * mListGroups with its live-or-playback flag set to true, and the manager is handed the same
     * adapter.
     */
    private void initListView() {
        mDragExpandableListView = (DragExpandableListView) getActivity().findViewById(
                R.id.device_list_expandble);
        mDragExpandableListView.setPlayVideoViewerManager(mLiveVideoViewerManager);
        mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
        mExpandableListAdapter.setFlagLiveOrPlayback(true);
        mDragExpandableListView.setAdapter(mExpandableListAdapter);
        mLiveVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);
    }

    private void initDragView() {
        mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(R.id.rxcam_titlebar);
        mMenuLayout = (RelativeLayout) getActivity().findViewById(R.id.menu_layout);
        mDeviceListFrameLayout = (FrameLayout) getActivity().findViewById(
                R.id.live_devicelist_layout);
        // Usually 0 here if no layout pass has run yet. The click handlers read the width again
        // before using it.
        mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
        mPtzToolLayout = (PTZToolLayout) getActivity().findViewById(R.id.live_ptz_layout);
        mPtzToolLayout.setLiveVideoViewerManager(mLiveVideoViewerManager);
        mFullScreenLiveToolBar = (LinearLayout) getActivity()
                .findViewById(R.id.full_screen_live_tool_bar);
        mLiveToolBar = (LinearLayout) getActivity().findViewById(R.id.live_tool_bar);
    }

    /**
     * The close icon is shown only for GONE; VISIBLE and INVISIBLE both get the open icon.
     */
    private void setDevListBtnIcon() {
        if (mDeviceListFrameLayout.getVisibility() == View.GONE) {
            mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_close_device);
        } else {
            mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_open_device);
        }
    }

    /**
     * Same rule as setDevListBtnIcon, applied to the PTZ panel and its button.
     */
    private void setPTZBtnIcon() {
        if (mPtzToolLayout.getVisibility() == View.GONE) {
            mHidePTZBtn.getIcon().setImageResource(R.drawable.live_close_ptz);
        } else {
            mHidePTZBtn.getIcon().setImageResource(R.drawable.live_open_ptz);
        }
    }

    /**
     * Initial operator button on the drag bar.
     */
    private void initPlayTool() {
        // Every button in both toolbars shares onClickListener, which branches on the view id.
        // Most docked and full-screen pairs share one branch, so either button of a pair has the
        // same effect.
        mHideDeviceListBtn = (ButtonIcon) getActivity().findViewById(R.id.live_hide_devicelist_btn);
        mHideDeviceListBtn.setOnClickListener(onClickListener);

        mCaptureBtn = (ButtonIcon) getActivity().findViewById(R.id.live_capture_btn);
        mCaptureBtn.setOnClickListener(onClickListener);
        mPlayRecord = (ButtonIcon) getActivity().findViewById(R.id.live_record_btn);
        mPlayRecord.setOnClickListener(onClickListener);
        mQualityBtn = (ButtonIcon) getActivity().findViewById(R.id.live_quality_btn);
        mQualityBtn.setOnClickListener(onClickListener);
        mFavoriteBtn = (ButtonIcon) getActivity().findViewById(R.id.live_favorite_btn);
        mFavoriteBtn.setOnClickListener(onClickListener);
        mStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(R.id.live_stop_one_btn);
        mStopOnePlayBtn.setOnClickListener(onClickListener);
        mStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.live_stop_all_btn);
        mStopAllPlayBtn.setOnClickListener(onClickListener);
        mSoundBtn = (ButtonIcon) getActivity().findViewById(R.id.live_sound_btn);
        // This setClick(false) is undone by setClick(true) in handler case 169 and repeated by
        // case 170.
        mSoundBtn.setClick(false);
        mSoundBtn.setOnClickListener(onClickListener);
        mPageModeBtn = (ButtonIcon) getActivity().findViewById(R.id.live_page_mode_btn);
        mPageModeBtn.setOnClickListener(onClickListener);
        mPrePageBtn = (ButtonIcon) getActivity().findViewById(R.id.live_pre_page_btn);
        mPrePageBtn.setOnClickListener(onClickListener);
        mPageTextView = (TextView) getActivity().findViewById(R.id.live_page_textview);
        mNextPageBtn = (ButtonIcon) getActivity().findViewById(R.id.live_next_page_btn);
        mNextPageBtn.setOnClickListener(onClickListener);
        mInFullPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.in_fullplay_screen_btn);
        mInFullPlayBtn.setOnClickListener(onClickListener);
        mHidePTZBtn = (ButtonIcon) getActivity().findViewById(R.id.live_show_ptz_btn);
        mHidePTZBtn.setOnClickListener(onClickListener);
        mDualTalkBtn = (ButtonIcon) getActivity().findViewById(R.id.dual_talker_btn);
        mDualTalkBtn.setOnClickListener(onClickListener);

        mFullScreenCaptureBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_capture_btn);
        mFullScreenCaptureBtn.setOnClickListener(onClickListener);
        mFullScreenPlayRecord = (ButtonIcon) getActivity()
                .findViewById(R.id.fullscreen_live_record_btn);
        mFullScreenPlayRecord.setOnClickListener(onClickListener);
        mFullScreenQualityBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_quality_btn);
        mFullScreenQualityBtn.setOnClickListener(onClickListener);
        mFullScreenFavoriteBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_favorite_btn);
        mFullScreenFavoriteBtn.setOnClickListener(onClickListener);
        mFullScreenStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_stop_one_btn);
        mFullScreenStopOnePlayBtn.setOnClickListener(onClickListener);
        mFullScreenStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_stop_all_btn);
        mFullScreenStopAllPlayBtn.setOnClickListener(onClickListener);
        mFullScreenSoundBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_sound_btn);
        mFullScreenSoundBtn.setClick(false);
        mFullScreenSoundBtn.setOnClickListener(onClickListener);
        mFullScreenPageModeBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_page_mode_btn);
        mFullScreenPageModeBtn.setOnClickListener(onClickListener);
        mFullScreenPrePageBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_pre_page_btn);
        mFullScreenPrePageBtn.setOnClickListener(onClickListener);
        mFullScreenPageTextView = (TextView) getActivity().findViewById(
                R.id.fullscreen_live_page_textview);
        mFullScreenNextPageBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_next_page_btn);
        mFullScreenNextPageBtn.setOnClickListener(onClickListener);
        mOutFullPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.out_fullplay_screen_btn);
        mOutFullPlayBtn.setOnClickListener(onClickListener);
        mFullScreenDualTalkBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_dual_talker_btn);
        mFullScreenDualTalkBtn.setOnClickListener(onClickListener);

        // Single-window stop is hidden on both toolbars.
        mStopOnePlayBtn.setVisibility(View.GONE);
        mFullScreenStopOnePlayBtn.setVisibility(View.GONE);
        isOpenAudio = false;
        mSoundBtn.setVisibility(View.VISIBLE);
        mFullScreenSoundBtn.setVisibility(View.VISIBLE);
        // When checkIsNvr() is true, both sound buttons show the closed icon and are made
        // unclickable.
        if (mLiveVideoViewerManager.checkIsNvr()) {
            mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
            mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
            mSoundBtn.setClickable(false);
            mFullScreenSoundBtn.setClickable(false);
        } else {
            if (isOpenAudio) {
                mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
                mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
                mSoundBtn.setClickable(true);
                mFullScreenSoundBtn.setClickable(true);
            }
        }

    }

    /**
     * Shows the quality popup for a used window and does nothing otherwise. The popup is created
     * once, reused, and acted on only when it is not already showing. Opening it dismisses the
     * page-mode popup so only one popup is up. It anchors on the docked or full-screen quality
     * button according to isFullScreen, whatever v is. isAuto selects the auto-hiding variant, and
     * the data's stream type highlights the matching choice.
     */
    private void showQualityPopupWindow(boolean isAuto, PlayVideoData playVideoData, View v) {
        if (playVideoData == null || !playVideoData.isUsed()) {
            return;
        }
        if (mQualityPopupWindow == null)
            mQualityPopupWindow = new QPPopupDialog(getActivity(), mHandler,
                    R.layout.quality_dialog, 0);
        if (!mQualityPopupWindow.isShowing()) {
            if (mPageModePopupWindow != null)
                mPageModePopupWindow.dismiss();
            if (playVideoData == null) {
                playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                        .getCurrPosition());
            }
            ButtonIcon mQualityBtn;
            if (!isFullScreen) {
                mQualityBtn = this.mQualityBtn;
            } else {
                mQualityBtn = this.mFullScreenQualityBtn;
            }
            // bHide is true when the device type is anything but 2, or is 2 without snap-stream
            // ability. An unknown dvr id leaves it false. Handler case 188 applies the same rule.
            EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            boolean bHide = false;
            if (dev != null) {
                if (dev.getDeviceType() != 2) {
                    bHide = true;
                } else {
                    if (!dev.getDevAbility().isSnapStreamAbility()) {
                        bHide = true;
                    }
                }
            }
            if (isAuto) {
                mQualityPopupWindow.showAutoHideWindow(mQualityBtn, bHide);
            } else {
                mQualityPopupWindow.showWindow(mQualityBtn, bHide);
            }

            mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
        }
    }

    /**
     * Rebuilds the grid on every full resume. Old pager children are removed, a new
     * DragGridViewAdapter gets the handler and the replay-button touch listener, and the manager
     * binds both. The screen width in pixels becomes the pager's full-screen page width, which is
     * the slide distance when entering full screen.
     */
    private void initPageView() {
        // init view pager and drag gridview
        mLiveViewPager = (VideoViewerLayoutGroup) getActivity().findViewById(R.id.pager);
        mLiveViewPager.removeAllViews();
        mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), mHandler,
                onLiveRePlayImageBtnTouchListener);
        mLiveVideoViewerManager.initViewPager(mLiveViewPager, mDragGridViewAdapter);
        mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
        mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mLiveViewPager.setmFullViewPageWidth(metric.widthPixels);
    }

    /**
     * Creates a new non-cancelable warning dialog on each call. It closes only through
     * dismissDialog, which message 168 triggers 5 s after resetDialogHideTime.
     */
    private void showDialog() {
        FragmentActivity activity = getActivity();
        mWarningDialog = new Dialog(activity, activity.getString(R.string.warning_dialog_title),
                activity.getString(R.string.ids_stream_not_decode_live), null, null);
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.setCancelable(false);
        mWarningDialog.setStyle(1);
        mWarningDialog.show();
    }

    /**
     * Removing the pending 168 first means only the latest call's timer fires, 5 * 1000l = 5000 ms
     * after that call.
     */
    private void resetDialogHideTime() {
        if (mHandler != null) {
            mHandler.removeMessages(168);
            Message msg = mHandler.obtainMessage();
            msg.what = 168;
            mHandler.sendMessageDelayed(msg, 5 * 1000l);
        }

    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissDialog() {
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.dismiss();
        }
    }

    /**
     * Updates the popup's highlighted stream only for the selected window and only while the popup
     * is showing. Other positions are ignored.
     */
    private void refreshQualityPopupWindow(int position) {
        if (position == mLiveVideoViewerManager.getCurrPosition() && mQualityPopupWindow != null
                && mQualityPopupWindow.isShowing()) {
            PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(position);

            mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
        }
    }

    /**
     * The all-play button shows the open icon while at least one window on the current page is
     * paused, and the close icon otherwise.
     */
    private void refreshStopAllBtnIcon() {
        if (mLiveVideoViewerManager.isExistPauseVideoViewInCurrPage()) {
            mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
            mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
        } else {
            mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
            mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
        }
    }

    /**
     * The manager must hold data for this position, because isPause is called on it directly.
     */
    private void refreshStopBtnIcon(int position) {
        PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(position);

        if (playVideoData.isPause()) {
            mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
            mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
        } else {
            mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
            mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
        }
    }

    /**
     * Flag 0 gives the idle record icon; any other value gives the active one, on both toolbars.
     */
    private void setRecordBtnImage(int flag) {
        if (flag == 0) {
            mPlayRecord.getIcon().setImageResource(R.drawable.live_record);
            mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.live_record);
        } else {
            mPlayRecord.getIcon().setImageResource(R.drawable.live_play_record);
            mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.live_play_record);
        }
    }

    /**
     * Long toast from a string resource. Handler case 1 builds its own toast and passes 0 as the
     * last argument instead of 1.
     */
    private void showToast(int resId) {
        CustomToast.makeText(getActivity(), resId, CustomToast.LENGTH_LONG, 1).show();
    }

    /**
     * Reads the "ddnsid" string from the message bundle. A missing key gives null, which goes to
     * the manager unchanged.
     */
    private void stopRelayVideoViews(Bundle data) {
        String ddnsid = data.getString("ddnsid");
        mLiveVideoViewerManager.stopRelayPlayVideoInTask(ddnsid);
    }

    /**
     * Expects the bundle keys passwd, deviceName, channel, count, position and isNotOnlyShowTime;
     * missing ints read as 0 and missing booleans as false. The new password is stored through
     * updatePasswdByDeviceName first. Then onViewStopDrag reopens the channel at that position,
     * with -1 as its fifth argument.
     */
    private void updatePasswdSuccessful(Bundle data) {
        showToast(R.string.msg_change_password_success);
        String passwd = data.getString("passwd");
        String deviceName = data.getString("deviceName");
        int channel = data.getInt("channel");
        int count = data.getInt("count");
        int position = data.getInt("position");
        boolean isNotOnlyShowTime = data.getBoolean("isNotOnlyShowTime");
        mLiveVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
        mLiveVideoViewerManager.onViewStopDrag(deviceName, channel, count, position, -1,
                isNotOnlyShowTime);
    }

    private void refreshDeviceListView() {
        getAllDevices();
        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuild the device list groups, with a favorites group first when there are favorites.
     */
    private void getAllDevices() {
        // Cleared first so each call rebuilds the groups from scratch and entries never pile up.
        mListGroups.clear();

        EyeHomeDevice[] eyeHomeDevices = null;
        eyeHomeDevices = mDevicesManager.getAllDevices();
        // When the manager's cache returns null, the devices are read from the database and
        // inserted into the cache.
        if (eyeHomeDevices == null) {
            eyeHomeDevices = mDBhelper.getAllDevices();
            mDevicesManager.insertDevices(eyeHomeDevices);
        }
        if (eyeHomeDevices != null) {
            List<ChildInfo> listChilds = mDBhelper.loadFavoriteChannels(eyeHomeDevices);
            // The favorites group, id 0, is added only when at least one favorite channel exists,
            // so it sits at index 0 or not at all. Example: two devices plus favorites give three
            // groups, with favorites first.
            if (listChilds != null && listChilds.size() > 0) {
                GroupInfo listGroup = new GroupInfo(0, getString(R.string.title_favorites));
                listGroup.getListChilds().addAll(listChilds);
                listGroup.setFavorite(true);
                mListGroups.add(listGroup);
            }

            int size = eyeHomeDevices.length;
            for (int i = 0; i < size; i++) {
                String deviceName = eyeHomeDevices[i].getDeviceName();
                int channels = eyeHomeDevices[i].getChannelNum();
                int dvrID = eyeHomeDevices[i].getDvrId();
                GroupInfo listGroup = new GroupInfo(dvrID, deviceName);
                // Each device becomes a group keyed by its dvr id, even when it has no channel
                // rows.
                List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(deviceName, channels);
                if (childInfos != null && childInfos.size() > 0) {
                    listGroup.getListChilds().addAll(childInfos);
                }

                mListGroups.add(listGroup);
            }
        }

    }

    public void saveLiveStatus() {
        mLiveVideoViewerManager.saveLiveStatus();
    }

    // in fullscreen mode, click show or hide toolbar;
    private void setToolBarState() {
        // isShown is false if the toolbar or any ancestor is not visible, and in that case the
        // toolbar is made visible.
        if (mFullScreenLiveToolBar.isShown()) {
            mFullScreenLiveToolBar.setVisibility(View.GONE);
        } else {
            mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
        }
    }

    // process receive msg;
    public void progressReceive(Intent intent) {
        getAllDevices();
        Bundle data = intent.getExtras();
        int dvrId = data.getInt("dvrId");
        int status = data.getInt("status");
        if (status != PlayInfo.NetMsgLoginSuccess.getValue()) {
            int groupPos = -1;
            if (dvrId > 0) {
                groupPos = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
            }
            // The device position is shifted by one when the favorites group holds index 0.
            // Example: list [favorites, A, B] and position 1: group 1 is A, which is not a
            // favorite, but group 0 is, so group 2 collapses. Position 0 lands on the favorites
            // group itself and also moves to 1. An out-of-range position is collapsed without a
            // shift.
            if (groupPos > -1) {
                if (mListGroups != null && groupPos < mListGroups.size()) {
                    GroupInfo listGroup = mListGroups.get(groupPos);
                    if (listGroup.isFavorite())
                        groupPos++;
                    else if (groupPos > 0) {
                        listGroup = mListGroups.get(0);
                        if (listGroup.isFavorite())
                            groupPos++;
                    }
                }
                mDragExpandableListView.collapseGroup((groupPos));
            }
        }
        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Plays a pushed channel at once through the manager. Whether the fragment is resumed decides
     * how the pending or next restore treats it.
     */
    public void playVideoByNotification(String deviceName, String channel, boolean isPush,
            int pushType, boolean isFromDevAdd) {
        // Shown already, the restore onResume queued would replace this play: it is dropped.
        if (isResumed()) {
            mHandler.removeMessages(148);
        } else {
            // Not yet resumed, so the flags are left for onResume. There, isPush true skips
            // queuing the restore and clears both flags.
            this.isPush = isPush;
            this.isFromDevAdd = isFromDevAdd;
        }
        mLiveVideoViewerManager.playVideoByNotification(deviceName, channel, pushType);
    }

    // dismiss popupWindows
    private void dismissPopupWindows() {
        if (mPageModePopupWindow != null)
            mPageModePopupWindow.dismiss();
        if (mQualityPopupWindow != null)
            mQualityPopupWindow.dismiss();
    }

    /**
     * Flag 0 gives the idle dual-talk icon and any other value the active one, on both toolbars.
     */
    private void setDualTalkBtnImage(int flag) {
        if (flag == 0) {
            mDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talker);
            mFullScreenDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talker);
        } else {
            mDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talk_on);
            mFullScreenDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talk_on);
        }
    }

    /**
     * Flag 1 shows the floating dual-talk button on each of the first getAllVideoViewUsedCount
     * windows that has play data. Any other flag hides it on all of those windows, whether or not
     * they have data.
     */
    private void setVideoViewButtonFloat(int flag) {
        if (flag == 1) {
            int count = mLiveVideoViewerManager.getAllVideoViewUsedCount();
            VideoViewerLayout videoViewer;
            for (int i = 0; i < count; i++) {
                if (mLiveVideoViewerManager.getPlayVideoData(i) != null) {
                    videoViewer = mLiveVideoViewerManager.getVideoViewerLayout(i);
                    videoViewer.showDualTalkBtn();
                }
            }
        } else {
            int count = mLiveVideoViewerManager.getAllVideoViewUsedCount();
            VideoViewerLayout videoViewer;
            for (int i = 0; i < count; i++) {
                videoViewer = mLiveVideoViewerManager.getVideoViewerLayout(i);
                videoViewer.hideDualTalkBtn();
            }
        }
    }

    private void setFavoriteBtnImage(int flag) {
        if (flag == 0) {
            mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
            mFullScreenFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
        } else {
            mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite2);
            mFullScreenFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite2);
        }
    }

    /**
     * Flag 1 shows the window's replay button; anything else hides it.
     */
    private void setVideoViewPlayFloat(int flag, int position) {
        VideoViewerLayout videoViewer = mLiveVideoViewerManager.getVideoViewerLayout(position);
        ButtonIcon buttonIcon = videoViewer.getmReplayBtn();
        if (flag == 1) {
            buttonIcon.setVisibility(View.VISIBLE);
        } else {
            buttonIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Find the window whose replay button carries the given tag.
     *
     * @param tag replay button tag
     * @return window index, or -1 when none matches
     */
    public int getOperationPos(int tag) {
        VideoViewerLayout videoViewLayout;
        // Linear scan of the 36 grid items. Each replay button must carry an Integer tag, because
        // it is unboxed for the comparison.
        for (int i = 0; i < allWindowCount; i++) {
            videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
            if (((Integer) (videoViewLayout.getmReplayBtn().getTag())).intValue() == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hides the replay button on all 36 grid items, not only on the used windows.
     */
    private void setReplayBtnGone() {
        VideoViewerLayout videoViewLayout;
        for (int i = 0; i < allWindowCount; i++) {
            videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
            videoViewLayout.getmReplayBtn().setVisibility(View.GONE);
        }
    }

    public void refreshVideoStatus(int dvrId, int type) {
        mLiveVideoViewerManager.refreshVideoStatus(dvrId, type);
    }

    /**
     * A single listener for every toolbar button. It branches on the view id and keeps the paired
     * docked and full-screen icons in step.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Hiding the device list selects show type 2 and slides the pager by its normal width
            // plus the list width, e.g. 800 + 300 = 1100 px. Showing the list hides the PTZ panel,
            // selects show type 0 and slides by the normal width alone.
            if (id == R.id.live_hide_devicelist_btn) {
                // The width is captured before any visibility change, so it reflects the list as
                // it was last laid out.
                mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
                dismissPopupWindows();
                if (mDeviceListFrameLayout.isShown()) {
                    mDeviceListFrameLayout.setVisibility(View.GONE);
                    mLiveVideoViewerManager.setShowType(2);
                    int distanceX = mLiveViewPager.getmNormalViewPageWidth()
                            + mDeviceListFrameLayoutWidth;
                    mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
                } else {
                    mDeviceListFrameLayout.setVisibility(View.VISIBLE);
                    mPtzToolLayout.setVisibility(View.GONE);
                    mLiveVideoViewerManager.setShowType(0);
                    int distanceX = mLiveViewPager.getmNormalViewPageWidth();
                    if (mDeviceListFrameLayout.getWidth() != 0)
                        mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
                    else if (mHandler != null) {
                        // layout not measured yet, realign later
                        mHandler.sendEmptyMessage(171);
                    }
                }

                setDevListBtnIcon();
                setPTZBtnIcon();
            } else if (id == R.id.live_capture_btn || id == R.id.fullscreen_live_capture_btn) {
                mLiveVideoViewerManager.doSnapCapture(mBeepManager);
            } else if (id == R.id.live_record_btn || id == R.id.fullscreen_live_record_btn) {
                mLiveVideoViewerManager.doRecord();
            } else if (id == R.id.live_quality_btn || id == R.id.fullscreen_live_quality_btn) {
                // A second press closes the popup and restores the quality icon; otherwise the
                // popup opens for the selected window.
                if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
                    mQualityPopupWindow.dismiss();
                    mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn);
                } else {
                    PlayVideoData playVideoData = mLiveVideoViewerManager
                            .getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
                    showQualityPopupWindow(false, playVideoData, v);
                    // The icon and clear-button changes apply only to a used window, the same
                    // guard showQualityPopupWindow applies. The clear button is offered only while
                    // the pager shows a single view.
                    if (playVideoData != null && playVideoData.isUsed()) {
                        if (mLiveViewPager.getmShowViews() == 1) {
                            mQualityPopupWindow.getmClearButton().setVisibility(View.VISIBLE);
                        } else {
                            mQualityPopupWindow.getmClearButton().setVisibility(View.GONE);
                        }
                        mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn_on);
                        mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                    }
                }
            } else if (id == R.id.live_favorite_btn || id == R.id.fullscreen_live_favorite_btn) {
                mLiveVideoViewerManager.addViewToFavorite();
                mExpandableListAdapter.notifyDataSetChanged();
            } else if (id == R.id.live_stop_one_btn || id == R.id.fullscreen_live_stop_one_btn) {
                // Acts only on a window that has played. stopOrPlayOne returning true gives the
                // open icon and false the close icon. The all-play icon is recomputed because one
                // pause can change it.
                if (mLiveVideoViewerManager.isPlayedCurrVideoView()) {
                    if (mLiveVideoViewerManager.stopOrPlayOne()) {
                        mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
                        mFullScreenStopOnePlayBtn.getIcon()
                        .setImageResource(R.drawable.live_open_one);
                    } else {
                        mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
                        mFullScreenStopOnePlayBtn.getIcon().setImageResource(
                                R.drawable.live_close_one);
                    }
                    refreshStopAllBtnIcon();
                }
            } else if (id == R.id.live_stop_all_btn || id == R.id.fullscreen_live_stop_all_btn) {
                // Needs a played window on the current page. The all-play icon follows the result
                // of stopOrPlayAll, and the single-stop icon is recomputed for the selected
                // window, whose data must exist.
                if (mLiveVideoViewerManager.isExistPlayedVideoViewInCurrPage()) {
                    if (mLiveVideoViewerManager.stopOrPlayAll()) {
                        mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
                        mFullScreenStopAllPlayBtn.getIcon().setImageResource(
                                R.drawable.live_open_allplay);
                    } else {
                        mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
                        mFullScreenStopAllPlayBtn.getIcon().setImageResource(
                                R.drawable.live_close_allplay);
                    }
                    PlayVideoData playVideoData =
                            mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                                    .getCurrPosition());
                    if (playVideoData.isPause()) {
                        mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
                        mFullScreenStopOnePlayBtn.getIcon()
                        .setImageResource(R.drawable.live_open_one);
                    } else {
                        mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
                        mFullScreenStopOnePlayBtn.getIcon().setImageResource(
                                R.drawable.live_close_one);
                    }
                }
            } else if (id == R.id.live_page_mode_btn || id == R.id.fullscreen_live_page_mode_btn) {
                // Created once and reused. Opening it closes the quality popup and resets the
                // quality icon so only one popup is active. The mode buttons are highlighted from
                // the manager's current view count.
                if (mPageModePopupWindow == null)
                    mPageModePopupWindow = new QPPopupDialog(getActivity(), mHandler,
                            R.layout.page_mode_dialog, 0);
                if (!mPageModePopupWindow.isShowing()) {
                    if (mQualityPopupWindow != null)
                        mQualityPopupWindow.dismiss();
                    mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode_on);
                    mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn);
                    mPageModePopupWindow.showWindow(v, true);
                    mPageModePopupWindow.setModeBtnIconByMode(mLiveVideoViewerManager
                            .getShowViews());
                } else {
                    mPageModePopupWindow.dismiss();
                    mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                }
            } else if (id == R.id.live_pre_page_btn || id == R.id.fullscreen_live_pre_page_btn) {
                mLiveVideoViewerManager.gotoPrePage();
            } else if (id == R.id.live_next_page_btn || id == R.id.fullscreen_live_next_page_btn) {
                mLiveVideoViewerManager.gotoNextPage();
            } else if (id == R.id.in_fullplay_screen_btn) {
                // Entering full screen hides the list, the PTZ panel, the title bar, the menu and
                // the docked toolbar. It then slides the pager by the full page width, which
                // initPageView set from the screen width.
                isFullScreen = true;
                dismissPopupWindows();
                mLiveVideoViewerManager.showFullToolBar(true);
                mDeviceListFrameLayout.setVisibility(View.GONE);
                mPtzToolLayout.setVisibility(View.GONE);
                mRxcamTitlebar.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.GONE);
                mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
                mLiveToolBar.setVisibility(View.GONE);
                setDevListBtnIcon();
                setPTZBtnIcon();
                mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                        mLiveViewPager.getmFullViewPageWidth());

            } else if (id == R.id.out_fullplay_screen_btn) {
                // Leaving full screen brings back the device list, not the PTZ panel, and slides
                // by the normal page width. The PTZ icon is not touched here.
                isFullScreen = false;
                dismissPopupWindows();
                mLiveVideoViewerManager.showFullToolBar(false);
                mDeviceListFrameLayout.setVisibility(View.VISIBLE);
                mRxcamTitlebar.setVisibility(View.VISIBLE);
                mMenuLayout.setVisibility(View.VISIBLE);
                mFullScreenLiveToolBar.setVisibility(View.GONE);
                mLiveToolBar.setVisibility(View.VISIBLE);
                setDevListBtnIcon();
                mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                        mLiveViewPager.getmNormalViewPageWidth());
            } else if (id == R.id.live_show_ptz_btn) {
                // Mirrors the device-list toggle, with the PTZ panel taking the list's place.
                // Hiding the panel shows the list with show type 0; showing the panel hides the
                // list with show type 1.
                mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
                dismissPopupWindows();
                if (mPtzToolLayout.isShown()) {
                    mPtzToolLayout.setVisibility(View.GONE);
                    mDeviceListFrameLayout.setVisibility(View.VISIBLE);
                    mLiveVideoViewerManager.setShowType(0);
                    mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                            mLiveViewPager.getmNormalViewPageWidth());
                } else {

                    mPtzToolLayout.setVisibility(View.VISIBLE);
                    mPtzToolLayoutWidth = mPtzToolLayout.getWidth();
                    mDeviceListFrameLayout.setVisibility(View.GONE);
                    mLiveVideoViewerManager.setShowType(1);
                    // The slide shrinks by how much wider the PTZ panel is than the list. With
                    // normal width 800, PTZ 400 and list 300, it is 800 - (400 - 300) = 700 px. A
                    // PTZ width of 0, meaning not yet laid out, falls back to message 171.
                    int distanceX = mLiveViewPager.getmNormalViewPageWidth()
                            - (mPtzToolLayoutWidth - mDeviceListFrameLayoutWidth);

                    if (mPtzToolLayout.getWidth() != 0)
                        mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
                    else if (mHandler != null) {
                        mHandler.sendEmptyMessage(171);
                    }
                }

                setDevListBtnIcon();
                setPTZBtnIcon();

            } else if (id == R.id.live_sound_btn || id == R.id.fullscreen_live_sound_btn) {
                // Flips the static audio flag and both icons first, then applies the change to the
                // selected used window. liveMute gets 0 when audio is now on and -1 when it is
                // off. With no used window, only the icons and the flag change.
                if (isOpenAudio) {
                    mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
                    mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
                    isOpenAudio = false;
                } else {
                    mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
                    mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
                    isOpenAudio = true;
                }

                PlayVideoData playVideoData =
                        mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                                .getCurrPosition());
                if (playVideoData != null && playVideoData.isUsed()) {
                    mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(),
                            (isOpenAudio ? 0 : -1));
                }
            } else if (id == R.id.dual_talker_btn || id == R.id.fullscreen_dual_talker_btn) {
                // The selected window must have data. The device's login response decides: tag 0
                // posts message 164 for the not-supported toast, and 1 starts dual talk. Any other
                // value, or a missing device or response, does nothing.
                PlayVideoData playVideoData =
                        mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                                .getCurrPosition());
                EyeHomeDevice dev =
                        mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                if (dev != null && dev.getLoginRsp() != null) {
                    int ret = dev.getLoginRsp().getDualtalkShowTag();
                    if (ret == 0) {
                        // device does not support dual talk
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 164;
                            mHandler.sendMessage(msg);
                        }
                    } else if (ret == 1) {
                        mLiveDualTalkManager.doDualtalk(playVideoData.getDvrId());
                    }
                }
            }
        }

    };

    /** Toggles play/pause of the window whose replay button is pressed */
    View.OnTouchListener onLiveRePlayImageBtnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on ACTION_DOWN only. It maps the button's tag to a window index, toggles that
            // window and updates both stop icons.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int tag = (Integer) v.getTag();
                int pos = getOperationPos(tag);
                if (mLiveVideoViewerManager.stopOrPlayOne(pos)) {
                    mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
                    mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
                } else {
                    mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
                    mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
                }
                refreshStopAllBtnIcon();
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on the activity window. Nothing happens while the
     * fragment is detached.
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
     * A static nested class that holds only a WeakReference, so queued messages do not keep a
     * destroyed fragment alive. It is created in onActivityCreated on the main thread, so it uses
     * the main looper and every case can touch views directly.
     */
    static class ProcessHandler extends Handler {
        WeakReference<LiveFragment> mWeakReference;

        public ProcessHandler(LiveFragment liveView) {
            mWeakReference = new WeakReference<LiveFragment>(liveView);
        }

        @Override
        public void handleMessage(Message msg) {
            // getData creates an empty Bundle when the message carries none, so getInt on it reads
            // 0 for missing keys.
            Bundle updataData = msg.getData();
            int position;
            LiveFragment mLiveView = mWeakReference.get();
            // a message (the 4 s restore, a snapshot's toast) may arrive after Live has left
            if (mLiveView == null || mLiveView.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Open-stream success. The window is located by dvr id, channel and flag; a
                // negative position means no window holds that stream any more, and the message is
                // dropped. Otherwise the manager marks success and the stop, all-play and quality
                // indicators are refreshed.
                case 15:
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData != null) {
                        position =
                                mLiveView.mLiveVideoViewerManager.getPlayVideoDataPos(
                                        playVideoData.getDvrId(), playVideoData.getChannel(),
                                        playVideoData.getFlag());
                        Log.e(TAG,
                                "========>> NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS   position:  "
                                        + position);
                        if (position >= 0) {
                            mLiveView.mLiveVideoViewerManager
                            .processPlayVideoViewSuccessful(playVideoData);
                            mLiveView.refreshStopBtnIcon(mLiveView.mLiveVideoViewerManager
                                    .getCurrPosition());
                            mLiveView.refreshStopAllBtnIcon();
                            mLiveView.refreshQualityPopupWindow(position);
                        }
                    }
                    break;
                // Open-stream failure for the PlayVideoData in obj; a null obj is ignored.
                case 16:
                    PlayVideoData video = (PlayVideoData) msg.obj;
                    if (video != null) {
                        mLiveView.mLiveVideoViewerManager.processPlayVideoViewFail(video, true);
                    }
                    break;
                // Main-stream open failure. The toast is always shown. The popup switch below
                // happens only when the selected window is used and the quality popup exists; a
                // popup mode other than 0 or 1 changes nothing.
                case 1:
                    CustomToast.makeText(mLiveView.getActivity(),
                            mLiveView.getString(R.string.mainstream_open_failed), CustomToast.LENGTH_LONG,
                            0).show();
                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();
                    // After a main-stream failure on a used window, an existing popup switches to stream
                    // type 1 through message 140 when sub-streams are supported; otherwise it
                    // sends 166, which shows the not-supported toast.
                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()
                            && mLiveView.mQualityPopupWindow != null) {
                        if (mLiveView.mQualityPopupWindow.mode == 0) {
                            if (!mPlayVideoViewerManager
                                    .isSupportSubStream()) {
                                mLiveView.mQualityPopupWindow.sendMessage(
                                        -1, 166);
                            } else {
                                mLiveView.mQualityPopupWindow.setBtnTextColorByStreamType(1);
                                mLiveView.mQualityPopupWindow.sendMessage(
                                        1, 140);
                            }
                        } else if (mLiveView.mQualityPopupWindow.mode == 1){
                            mLiveView.mQualityPopupWindow.setBtnTextColorByStreamType(1);
                            mLiveView.mQualityPopupWindow.sendMessage(
                                    1, 140);
                        }
                    }
                    break;

                // Starts rendering for the PlayVideoData carried in obj.
                case 109:
                    PlayVideoData playVideoData2 = (PlayVideoData) msg.obj;
                    if (playVideoData2 != null) {
                        mLiveView.mLiveVideoViewerManager.startRender(playVideoData2);
                    }

                    break;
                case 135:
                    // arg1 is a window position; -1 means none, so nothing is stopped.
                    if (msg.arg1 != -1) {
                        mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, true, true,
                                true);
                    }
                    break;
                // Applies the stream type in arg1 to the selected window. Case 1 reaches this code
                // through the popup's sendMessage(1, 140).
                case 140:
                    mLiveView.mLiveVideoViewerManager.selectPlayVideoType(msg.arg1);
                    break;
                case 167:
                    // Shows the warning only when it is not already up, restarting the 5 s hide
                    // timer just before. While the warning is shown, repeated messages neither
                    // extend nor replace it.
                    if (mLiveView.mWarningDialog != null && mLiveView.mWarningDialog.isShowing()) {
                    } else {
                        mLiveView.resetDialogHideTime();
                        mLiveView.showDialog();
                    }

                    break;
                case 168:
                    mLiveView.dismissDialog();
                    break;
                // arg1 is the window whose stop icon and quality highlight are refreshed.
                case 145:
                    mLiveView.refreshStopBtnIcon(msg.arg1);
                    mLiveView.refreshQualityPopupWindow(msg.arg1);
                    break;
                case 174:
                    // Note the argument order: arg2 is the show flag and arg1 is the window
                    // position.
                    mLiveView.setVideoViewPlayFloat(msg.arg2, msg.arg1);
                    break;
                // Connection failure. Window arg1 is stopped with different flags than in case
                // 135, then a toast is shown.
                case 147:
                    mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, false, false,
                            true);
                    mLiveView.showToast(R.string.connect_fail);
                    break;
                case 108:
                    mLiveView.stopRelayVideoViews(msg.getData());
                    break;
                case 136:
                    mLiveView.updatePasswdSuccessful(msg.getData());
                    break;
                case 106:
                    mLiveView.showToast(R.string.msg_no_authority);
                    break;
                case 107:
                    mLiveView.showToast(R.string.channel_authority_limited);
                    break;
                // Favorites changed. The groups are rebuilt, so the favorites group appears,
                // changes size, or vanishes when empty; case 149 does the same.
                case 132:
                    mLiveView.showToast(R.string.msg_favorite_add);
                    mLiveView.refreshDeviceListView();
                    break;
                case 133:
                    mLiveView.showToast(R.string.msg_relay);
                    break;
                case 149:
                    mLiveView.showToast(R.string.msg_favorite_del);
                    mLiveView.refreshDeviceListView();
                    break;
                case 137:
                    mLiveView.mLiveVideoViewerManager
                    .refreshGridViewsAfterChangeWindowWidth(msg.arg1);
                    break;
                case 139:
                    mLiveView.setRecordBtnImage(msg.arg1);
                    break;
                // Snapshot saved. The overlay image of the window at bundle key position is
                // hidden; a missing key gives window 0.
                case 130:
                    mLiveView.showToast(R.string.msg_screenshot_save_succeed);
                    mLiveView.mLiveVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt(
                            "position"));
                    break;
                case 131:
                    mLiveView.showToast(R.string.no_sdcard);
                    break;
                // Page changed. Both page labels and the all-play icon follow the manager.
                case 146:
                    mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.mFullScreenPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.refreshStopAllBtnIcon();
                    break;
                // The layout mode in arg1 is applied only when it differs from the current view
                // count, but the labels are refreshed either way.
                case 141:
                    if (mLiveView.mLiveVideoViewerManager.getShowViews() != msg.arg1) {
                        mLiveView.mLiveVideoViewerManager.selectedModeAndRefreshViews(msg.arg1,
                                true, false, false);
                    }
                    mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.mFullScreenPageTextView
                    .setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    break;
                // Runs 4 s after a full resume. An isFromDevAdd set by a notification skips the
                // restore once. The flag is then cleared, and liveIsFavorite runs in both cases.
                case 148:
                    if (!mLiveView.isFromDevAdd) {
                        mLiveView.restoreLiveStatus();
                    }
                    mLiveView.isFromDevAdd = false;
                    mLiveView.mLiveVideoViewerManager.liveIsFavorite();
                    break;
                // arg1 is a dvr id. That device's windows are stopped before it is logged out;
                // negative values are ignored.
                case 125:
                    if (msg.arg1 > -1) {
                        mLiveView.mLiveVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
                        mLiveView.mScDevice.logoutDevice(msg.arg1);
                    }

                    break;
                case 134:
                    mLiveView.mLiveVideoViewerManager.stopAllPlayVideoViews();
                    break;
                case 172:
                    mLiveView.showToast(R.string.record_done);
                    break;
                case 173:
                    mLiveView.setFavoriteBtnImage(msg.arg1);
                    break;
                case 178:
                    position = msg.arg1;
                    VideoViewerLayout viewerLayout =
                            mLiveView.mLiveVideoViewerManager.getVideoViewerLayout(position);
                    viewerLayout.getmReplayBtn().setVisibility(View.GONE);
                    break;
                case 142:
                    mLiveView.setToolBarState();
                    break;
                // Fallback for the panel toggles when a panel width was 0. It slides by the
                // pager's own current width instead of a computed distance.
                case 171:
                    mLiveView.mLiveViewPager.setCurrentItem(
                            mLiveView.mLiveViewPager.getCurrentItem(),
                            mLiveView.mLiveViewPager.getWidth()
                            );
                    break;
                // Keeps mPlayingPos in line with the used state of the two windows in arg1 and
                // arg2. A used window's index is added once, and an unused one's index is removed.
                case 182:
                    PlayVideoData srcPlayVideoData =
                            mLiveView.mLiveVideoViewerManager.mPlayVideoDataList.get(msg.arg1);
                    PlayVideoData desPlayVideoData =
                            mLiveView.mLiveVideoViewerManager.mPlayVideoDataList.get(msg.arg2);
                    // Locks on the list object itself, so code that synchronizes on mPlayingPos in
                    // the same way sees both updates together.
                    synchronized (mLiveView.mLiveVideoViewerManager.mPlayingPos) {
                        if (!srcPlayVideoData.isUsed()) {
                            // Integer.valueOf makes this remove(Object). A plain int would call
                            // remove(int) and delete by index: remove(3) would drop the fourth
                            // entry instead of the value 3.
                            mLiveView.mLiveVideoViewerManager.mPlayingPos.remove(Integer.valueOf(msg.arg1));
                        } else {
                            if (!mLiveView.mLiveVideoViewerManager.mPlayingPos.contains(msg.arg1)) {
                                mLiveView.mLiveVideoViewerManager.mPlayingPos.add(msg.arg1);
                            }
                        }
                        if (!desPlayVideoData.isUsed()) {
                            mLiveView.mLiveVideoViewerManager.mPlayingPos.remove(Integer.valueOf(msg.arg2));
                        } else {
                            if (!mLiveView.mLiveVideoViewerManager.mPlayingPos.contains(msg.arg2)) {
                                mLiveView.mLiveVideoViewerManager.mPlayingPos.add(msg.arg2);
                            }
                        }
                    }
                    break;
                // arg1 picks the dual-talk toolbar icon, and arg2 controls the floating per-window
                // buttons, where 1 shows them.
                case 163:
                    mLiveView.setDualTalkBtnImage(msg.arg1);
                    mLiveView.setVideoViewButtonFloat(msg.arg2);
                    break;
                // Auto-hiding quality popup for the data in obj. The null anchor is never read,
                // because showQualityPopupWindow anchors on a toolbar button.
                case 10008:
                    playVideoData = (PlayVideoData) msg.obj;
                    mLiveView.showQualityPopupWindow(true, playVideoData, null);
                    break;
                case 164:
                    mLiveView.showToast(R.string.label_not_support_daul_talker);
                    break;
                case 165:
                    mLiveView.showToast(R.string.label_daul_busy);
                    break;
                case 166:
                    mLiveView.showToast(R.string.ids_stream_not_support);
                    break;
                case 225:
                    // keep the screen on while any window is still playing
                    int len = mLiveView.mLiveVideoViewerManager.mPlayVideoDataList.size();
                    // return leaves handleMessage at the first window that is not stopped. The
                    // flag is therefore cleared only when every window is stopped, including when
                    // the list is empty.
                    for (int i = 0; i < len; i++) {
                        if (!mLiveView.mLiveVideoViewerManager.getPlayVideoData(i).isStop()) {
                            mLiveView.keepScreenOn(true);
                            return;
                        }
                    }
                    mLiveView.keepScreenOn(false);
                    break;
                // Both 186 and 187 pass arg1 and arg2 to videoLoss on the VideoViewer in obj.
                case 186:
                    position = updataData.getInt("position");
                    VideoViewer viewer = (VideoViewer) msg.obj;
                    viewer.videoLoss(msg.arg1, msg.arg2);
                    break;
                case 187:
                    position = updataData.getInt("position");
                    viewer = (VideoViewer) msg.obj;
                    viewer.videoLoss(msg.arg1, msg.arg2);
                    break;
                // Same hide rule as in showQualityPopupWindow, applied here to the fluent button
                // of an existing popup. The data in obj must not be null.
                case 188:
                    playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData.isUsed()) {
                        EyeHomeDevice dev = mLiveView.mDevicesManager
                                .getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                        boolean bHide = false;
                        if (dev != null) {
                            if (dev.getDeviceType() != 2) {
                                bHide = true;
                            } else {
                                if (!dev.getDevAbility().isSnapStreamAbility()) {

                                    bHide = true;
                                }
                            }
                        }
                        if (mLiveView.mQualityPopupWindow != null) {
                            if (bHide) {
                                mLiveView.mQualityPopupWindow.getmFluentButton().setVisibility(
                                        View.GONE);
                            } else {

                                mLiveView.mQualityPopupWindow.getmFluentButton().setVisibility(
                                        View.VISIBLE);
                            }
                        }
                    }
                    break;

                // The clear button is shown (175) or hidden (176) only if the popup exists.
                case 175:
                    if (mLiveView.mQualityPopupWindow != null) {
                        mLiveView.mQualityPopupWindow.getmClearButton().setVisibility(View.VISIBLE);
                    }
                    break;
                case 176:
                    if (mLiveView.mQualityPopupWindow != null) {
                        mLiveView.mQualityPopupWindow.getmClearButton().setVisibility(View.GONE);
                    }
                    break;
                // The layout mode changed to arg1. Labels refresh, the page-mode popup highlights
                // the mode, and the clear button is offered only when arg1 is 1.
                case 157:
                    mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.mFullScreenPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    if (mLiveView.mPageModePopupWindow != null) {
                        mLiveView.mPageModePopupWindow.setModeBtnIconByMode(msg.arg1);
                    }
                    if (mLiveView.mQualityPopupWindow != null) {
                        if (msg.arg1 == 1) {
                            mLiveView.mQualityPopupWindow.getmClearButton().setVisibility(View.VISIBLE);
                        } else {
                            mLiveView.mQualityPopupWindow.getmClearButton().setVisibility(View.GONE);
                        }
                    }
                    break;
                // arg1 1 gives the active page-mode icon and anything else the idle one; only the
                // docked button is updated.
                case 158:
                    if (msg.arg1 == 1)
                        mLiveView.mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode_on);
                    else
                        mLiveView.mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                    break;
                // Requires the quality popup to exist, since it is used without a null check. The
                // clear button follows whether the pager shows one view.
                case 159:
                    if (mLiveView.mLiveViewPager.getmShowViews() == 1) {
                        mLiveView.mQualityPopupWindow.getmClearButton().setVisibility(View.VISIBLE);
                    } else {
                        mLiveView.mQualityPopupWindow.getmClearButton().setVisibility(View.GONE);
                    }
                    break;
                // arg1 1 gives the active quality icon and anything else the idle one; only the
                // docked button is updated.
                case 177:
                    if (msg.arg1 == 1)
                        mLiveView.mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn_on);
                    else
                        mLiveView.mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn);
                    break;
                // Re-enables sound. The icons follow the static isOpenAudio, and setClick(true)
                // undoes the setClick(false) from initPlayTool or case 170.
                case 169:
                    if (isOpenAudio) {
                        mLiveView.mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
                        mLiveView.mFullScreenSoundBtn.getIcon().setImageResource(
                                R.drawable.live_open_sound);

                    } else {
                        mLiveView.mSoundBtn.getIcon()
                        .setImageResource(R.drawable.live_close_sound);
                        mLiveView.mFullScreenSoundBtn.getIcon().setImageResource(
                                R.drawable.live_close_sound);
                    }
                    mLiveView.mSoundBtn.setClick(true);
                    mLiveView.mFullScreenSoundBtn.setClick(true);
                    break;
                // Disables sound on both toolbars with the disabled icon and setClick(false).
                case 170:
                    mLiveView.mSoundBtn.getIcon().setImageResource(R.drawable.live_sound_disable);
                    mLiveView.mFullScreenSoundBtn.getIcon().setImageResource(
                            R.drawable.live_sound_disable);
                    mLiveView.mSoundBtn.setClick(false);
                    mLiveView.mFullScreenSoundBtn.setClick(false);
                    break;
                default:
                    break;
            }
        }
    }
}
