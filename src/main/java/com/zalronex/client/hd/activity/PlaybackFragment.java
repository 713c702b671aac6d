/*
 * Drives a recorded-video playback screen. The user picks device channels in an expandable list
 * and a day on a calendar, and the recordings play in a grid of video windows with time bars and a
 * normal and a full-screen toolbar. Most work is delegated to the shared PlayVideoViewerManager;
 * it and the other widgets report back by posting numbered messages to ProcessHandler, which
 * updates buttons, speed text, time bars, dialogs and the keep-screen-on flag. onActivityCreated
 * binds views and singletons. The first onResume (isRegister false) initialises the manager and
 * grid and registers with DataUpdater, and progressStop, run from onDestroyView, undoes that
 * registration. Two java.util.Timer loops post periodic messages: one for keep-screen-on checks
 * and one to release the channel-time search lock.
 */
package com.zalronex.client.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;
import com.zalronex.client.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.zalronex.client.hd.customadapter.ExpandableListAdapter;
import com.zalronex.client.hd.customwigdet.DragExpandableListView;
import com.zalronex.client.hd.customwigdet.QPPopupDialog;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;
import com.zalronex.client.hd.timebar.TimeBarsLayout;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackFragment extends Fragment {

    private static final String TAG = PlaybackFragment.class.getSimpleName();

    /**
     * Device groups shown in the expandable list. The same list object is handed to
     * ExpandableListAdapter in initListView, so getAllDevices clears and refills it in place and
     * then only needs notifyDataSetChanged for the adapter to see the new contents.
     */
    private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
    private CalendarLayout mCalendarLayout;
    private CalendarView mCalendarView;
    private TextView mCalendarTextView;
    private CheckBox mPlaybackSyncCheckBox;
    private Button mPlaySearchChannelsTimeBtn;
    private LinearLayout mListLinearLayout;
    private LinearLayout mPlaybackViewScreen;
    private RelativeLayout mMenuLayout;
    private LinearLayout mFullScreenPlaybackToolBar;
    private LinearLayout mPlaybackToolBar;

    private QPPopupDialog mQualityPopupWindow;

    private DragExpandableListView mDragExpandableListView = null;

    private ExpandableListAdapter mExpandableListAdapter = null;

    private ButtonIcon mHideDeviceListBtn;
    private ButtonIcon mPlaybackStartBtn;
    private ButtonIcon mPlaybackPauseBtn;
    private ButtonIcon mPlaybackStopBtn;
    private ButtonIcon mPlaybackCaptureBtn;
    private ButtonIcon mPlaybackRecordBtn;
    private ButtonIcon mPlaybackFlowBtn;
    private ButtonIcon mPlaybackFastBtn;
    private ButtonIcon mPlaybackNextFrameBtn;
    private ButtonIcon mPlaybackPlayAllBtn;
    private ButtonIcon mPlaybackStopAllBtn;
    private ButtonIcon mInFullPlayBtn;
    private ButtonIcon mPlaybackSoundBtn;
    private ButtonIcon mScaleBtn;
    private ButtonIcon mReduceBtn;
    private TextView mPlaybackSpeedTextView;
    private ButtonIcon mHideTimeBarBtn;
    private ButtonIcon mPlaybackPlayTypeBtn;

    private ButtonIcon mFullScreenPlaybackStartBtn;
    private ButtonIcon mFullScreenPlaybackPauseBtn;
    private ButtonIcon mFullScreenPlaybackStopBtn;
    private ButtonIcon mFullScreenPlaybackCaptureBtn;
    private ButtonIcon mFullScreenPlaybackRecordBtn;
    private ButtonIcon mFullScreenPlaybackFlowBtn;
    private ButtonIcon mFullScreenPlaybackFastBtn;
    private ButtonIcon mFullScreenPlaybackNextFrameBtn;
    private ButtonIcon mFullScreenPlaybackPlayAllBtn;
    private ButtonIcon mFullScreenPlaybackStopAllBtn;
    private ButtonIcon mOutFullPlayBtn;
    private ButtonIcon mFullScreenPlaybackSoundBtn;
    private TextView mFullScreenPlaybackSpeedTextView;
    private ButtonIcon mFullScreenHideTimeBarBtn;
    private ButtonIcon mFullScreenPlaybackPlayTypeBtn;

    /**
     * Shared singleton obtained in onActivityCreated. It owns the per-window PlayVideoData list,
     * so this fragment reads window state from it rather than keeping its own copy.
     */
    private PlayVideoViewerManager mPlaybackVideoViewerManager;
    private VideoViewerLayoutGroup mPlaybackViewPager;
    private TimeBarsLayout mTimeBarsLayout;// 进度条

    /**
     * Tells the global layout listener whether the time bar width has been measured yet.
     * progressStop resets it to false, so the next layout pass measures and builds the time bar
     * again.
     */
    private boolean isSetTimeBarWidth = false;

    /**
     * Layout mode as assigned in this class: 0 with the device list shown, 1 after the device list
     * is hidden, 2 in full screen (entered by button or by a notification playback).
     */
    private int mScreenType = 0;
    private RelativeLayout mTimeBarRelativeLayout;
    private DevicesManager mDevicesManager;

    private RelativeLayout mRxcamTitlebar;

    /**
     * ProcessHandler created in onActivityCreated before any init method runs, because the time
     * bar, grid adapter, manager and quality popup are all given this handler and post their
     * results to it.
     */
    private Handler mHandler;

    private SCDevice mScDevice;
    private DBhelper mDBhelper;
    private int mNormalScreenWidth;

    private DragGridViewAdapter mDragGridViewAdapter;
    private BeepManager mBeepManager;
    private DataUpdater mDataUpdater;

    public String mSelDeviceName;
    /**
     * True between the first-time setup in onResume and progressStop. It selects which onResume
     * branch runs, guards DataUpdater registration against doubling, and gates showToast(int) so
     * resource toasts are dropped while unregistered.
     */
    private boolean isRegister = false;

    private TimerTask mSCreenOnTask;
    /**
     * Lock for the "search channels time" button: set when a search starts, cleared by message 218
     * (the search result) or by message 223 from the search timer, so further clicks are ignored
     * in between.
     */
    private boolean isSearchingTime = false;
    private Timer mSearchTimer;

    /**
     * Search type passed to searchDays when message 220 arrives; the month-change listener passes
     * 1 instead.
     */
    private int mRecordType = 255;
    private Dialog mWarningDialog;

    /**
     * Created once with the fragment and only cancelled in onDestroy; onResume and onStop cancel
     * just the TimerTask, so the timer itself can be scheduled again.
     */
    private Timer mSCreenOnTimer = new Timer();

    /**
     * Per-device channels collected for the warning dialog by refreshDialog; emptied only when
     * dismissDialog closes a showing dialog.
     */
    private ArrayList<DisableDecodeData> disableDecodeChannelList = new ArrayList<DisableDecodeData>();
    /**
     * Set by progressManyOpteration after it stops a device's windows; the next message 27 sees
     * it, clears it and skips the failure handling for that one message.
     */
    public boolean isPlayMutex;
    long lastClick;
    private boolean isFullScreen = false;

    public PlaybackFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.playback_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mHandler = new ProcessHandler(this);
        mPlaybackVideoViewerManager = PlayVideoViewerManager.getInstance();

        initDevice();// 需要先初始化
        initListView();// 然后是list
        initDragView();
        initPlayTool();
        // Must come after initPlayTool, because it sets the icon of mHideDeviceListBtn, which
        // initPlayTool looks up; initListView must also have run, because the icon depends on
        // mListLinearLayout visibility.
        setDevListBtnIcon();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Return from a stopped state with the fragment still registered: restart both timer loops
        // and resume every window that onStop paused. The start buttons switch to the pause icon
        // when any window is resumed.
        if (isRegister) {
            super.onResume();
            // A cancelled java.util.Timer cannot be scheduled again, so startSearchTimeTask
            // creates a new Timer after this cancel.
            mSearchTimer.cancel();
            startSearchTimeTask();
            // A cancelled TimerTask cannot be rescheduled either; startScreenOnTask builds a new
            // task and puts it on the long-lived mSCreenOnTimer.
            mSCreenOnTask.cancel();
            startScreenOnTask();
            int len = mPlaybackVideoViewerManager.mPlayVideoDataList.size();
            for (int i = 0; i < len; i++) {
                if (mPlaybackVideoViewerManager.getPlayVideoData(i).isPause()) {
                    mPlaybackVideoViewerManager.resumePlayVideo(i);
                    mPlaybackStartBtn.getIcon().setImageResource(
                            R.drawable.playback_pause);
                    mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                            R.drawable.playback_pause);
                }
            }
        } else {
            // First-time (or post-progressStop) setup. The manager is initialised with the handler
            // before initPageView, because initPageView hands the grid to the manager;
            // registration and the time bar build then happen once, guarded by isRegister.
            mPlaybackSyncCheckBox.setChecked(false);
            mPlaybackVideoViewerManager.init(mHandler, getActivity(), 1);
            initPageView();
            // 注册
            if (!isRegister) {
                mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
                mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
                isRegister = true;
            }
            mBeepManager.updatePrefs();
            // Reloads the device list before the adapter is refreshed, so the list shows current
            // devices from DevicesManager or, failing that, the database.
            getAllDevices();
            mExpandableListAdapter.notifyDataSetChanged();

            // 初始化默认选中第一个
            mPlaybackVideoViewerManager.itemPositionClick(0);

            // Speed index 4 is the value this class shows whenever no window speed applies, for
            // example after a stop or for an unplayed window.
            String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
            setSpeedText(strSpeed);
            startSearchTimeTask();
            startScreenOnTask();
            super.onResume();
        }

    }

    @Override
    public void onStop() {
        mSearchTimer.cancel();
        if (mSCreenOnTask != null) {
            mSCreenOnTask.cancel();
        }

        // Before pausing, the manager is told stream type 1 with false as its second argument,
        // unlike the stream buttons, which pass true.
        mPlaybackVideoViewerManager.isPlaybackMainstream(1, false);
        int len = mPlaybackVideoViewerManager.mPlayVideoDataList.size();
        // Windows that are already stopped are stopped for good. Used ones are paused, because
        // onResume only resumes windows whose data reports isPause().
        for (int i = 0; i < len; i++) {
            if (mPlaybackVideoViewerManager.getPlayVideoData(i).isStop()) {
                mPlaybackVideoViewerManager.stopPlayVideo(i);
            } else if (mPlaybackVideoViewerManager.getPlayVideoData(i).isUsed()) {
                mPlaybackVideoViewerManager.pausePlayVideo(i);
            }
        }
        dismissPopupWindows();
        super.onStop();
    }

    /*
     * 销毁所有视图及数据
     */
    @Override
    public void onDestroyView() {
        // Clears the grid's child views, then progressStop(false) unregisters from DataUpdater and
        // stops all windows, so the next onResume goes through the first-time branch.
        mPlaybackViewPager.removeAllViews();
        progressStop(false);
        mPlaybackSyncCheckBox.setSelected(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Null checks cover a fragment destroyed before onActivityCreated created the beep
        // manager; the timer field is set at construction.
        if (mSCreenOnTimer != null) {
            mSCreenOnTimer.cancel();
        }
        if (mBeepManager != null) {
            mBeepManager.release();
        }
        super.onDestroy();
    }

    /**
     * Tears down playback state. The isExit flag chooses between the manager's exit-time stop and
     * its normal stop-all. After either, the relay timer tasks are cleared and the manager's
     * window list is destroyed. Resetting isSetTimeBarWidth and isRegister makes the next layout
     * pass and the next onResume rebuild from scratch.
     */
    public void progressStop(boolean isExit) {
        isSetTimeBarWidth = false;
        if (isRegister) {
            mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
            isRegister = false;
        }

        if (isExit) {
            mPlaybackVideoViewerManager.exitStopAllPlayVideoViews();
        } else {
            mPlaybackVideoViewerManager.stopAllPlayVideoViews();
        }
        mPlaybackVideoViewerManager.clearRelayPlayTimerTaskList();
        mPlaybackVideoViewerManager.destroyList();
    }

    /**
     * 初始化设备
     */
    private void initDevice() {
        // Each singleton is fetched only when its field is still null, so calling this again after
        // a view recreation keeps the existing instances.
        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }

        // The updater is attached to SCDevice only on the call that first fetches it, which keeps
        // SCDevice wired to the same updater instance the fragment later registers the manager
        // with.
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }

    }

    /**
     * 初始化列表，日历等
     */
    private void initListView() {

        // Binds the calendar, list, stream buttons and time bar from the activity's view tree; the
        // views come from getActivity(), so this needs the layout inflated in onCreateView to be
        // attached already, as it is by onActivityCreated.
        mCalendarLayout = (CalendarLayout) getActivity().findViewById(
                R.id.mycalendar);
        mCalendarView = mCalendarLayout.getMainView();
        mCalendarView.setMonthChangeListener(onMonthChangeListener);
        mCalendarLayout.setDayClickListener(OnDayClickListener);
        mCalendarTextView = (TextView) getActivity()
                .findViewById(R.id.month);
        // Title is month text, month suffix, year, year suffix; onMonthChangeListener rebuilds it
        // the same way when the month changes.
        mCalendarTextView.setText(AppUtil.getEnglishMonth(mCalendarView.getMonth())
                + getString(R.string.month) + mCalendarView.getYear()
                + getString(R.string.year));

        // 同步播放checkbox按钮
        mPlaybackSyncCheckBox = (CheckBox) getActivity().findViewById(
                R.id.playback_sync_checkbox);
        mPlaybackSyncCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

        mPlaySearchChannelsTimeBtn = (Button) getActivity().findViewById(
                R.id.playback_search_channels_time);
        mPlaySearchChannelsTimeBtn.setOnClickListener(onClickListener);

        mPlaybackViewScreen = (LinearLayout) getActivity().findViewById(
                R.id.playback_view_screen);

        mListLinearLayout = (LinearLayout) getActivity().findViewById(
                R.id.list_linearlayout);

        // 设备，通道列表
        mDragExpandableListView = (DragExpandableListView) getActivity()
                .findViewById(R.id.playback_devicelist_expandble);
        mDragExpandableListView.setPlayVideoViewerManager(mPlaybackVideoViewerManager);
        // 适配器
        mExpandableListAdapter = new ExpandableListAdapter(getActivity(),
                mListGroups);
        // Passes false to setFlagLiveOrPlayback on the adapter, which this playback screen uses.
        mExpandableListAdapter.setFlagLiveOrPlayback(false);
        mDragExpandableListView.setAdapter(mExpandableListAdapter);

        mPlaybackVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);

        // 主、子码流按钮
        bt_mainStream_layout = (LinearLayout) getActivity().findViewById(
                R.id.bt_mainstream_layout);
        bt_mainStream = (ButtonIconText) getActivity().findViewById(
                R.id.bt_mainstream);
        bt_mainStream.setOnClickListener(streamTypeOnClickListener);

        bt_subStream_layout = (LinearLayout) getActivity().findViewById(
                R.id.bt_substream_layout);
        bt_subStream = (ButtonIconText) getActivity().findViewById(
                R.id.bt_substream);
        bt_subStream.setOnClickListener(streamTypeOnClickListener);

        mTimeBarsLayout = (TimeBarsLayout) getActivity().findViewById(
                R.id.playback_progressbar);
        mTimeBarRelativeLayout = (RelativeLayout) getActivity().findViewById(
                R.id.playback_progressbar_layout);
        // The time bar gets the handler and manager before setmTimeBarsLayout at the end of this
        // method gives the manager the time bar, so both directions are wired before any playback
        // message.
        mTimeBarsLayout.initTimeBarsLayout(mHandler, mPlaybackVideoViewerManager);

        // 监听布局结束事件
        ViewTreeObserver vto = mTimeBarsLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Measured width is only known after layout. The first pass stores it and builds
                // the bars. Later passes do work only when entering or leaving full screen set
                // isChangeScreenSize; then the new width is measured, the bars are scrolled to it,
                // and the flag is cleared so ordinary relayouts are ignored.
                if (!isSetTimeBarWidth) {
                    mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                    isSetTimeBarWidth = true;
                    mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
                } else if (isChangeScreenSize) {
                    mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                    mTimeBarsLayout.scrollAllTimeBar(mNormalScreenWidth, true);
                    isChangeScreenSize = false;
                }
            }
        });

        mPlaybackVideoViewerManager.setmTimeBarsLayout(mTimeBarsLayout);
    }

    /**
     * 该变设备列表按钮图标
     */
    private void setDevListBtnIcon() {
        // Icon follows the list's visibility at call time, so it must be called after every
        // visibility change of mListLinearLayout, as the click handler and playWindowInit do.
        if (mListLinearLayout.getVisibility() == View.GONE) {
            mHideDeviceListBtn.getIcon().setImageResource(
                    R.drawable.live_close_device);
        } else {
            mHideDeviceListBtn.getIcon()
                    .setImageResource(R.drawable.live_open_device);
        }
    }

    /**
     * 搜索当月的录像日期
     * 
     * @param deviceName
     * @param channel
     * @param type
     * @param streamType
     */
    private void searchDays(String deviceName, int channel, int type,
            int streamType) {
        // Searches the calendar's currently shown year and month; results come back as message 217
        // (day data) or 179 (which clears the month data).
        mPlaybackVideoViewerManager.searchDays(deviceName, channel,
                mCalendarView.getYear(), mCalendarView.getMonth(), type,
                streamType);
    }

    private void initDragView() {
        mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(
                R.id.rxcam_titlebar);
        mMenuLayout = (RelativeLayout) getActivity().findViewById(
                R.id.menu_layout);

        mFullScreenPlaybackToolBar = (LinearLayout) getActivity().findViewById(
                R.id.full_screen_playback_tool_bar);
        mPlaybackToolBar = (LinearLayout) getActivity().findViewById(
                R.id.playback_tool_bar);
    }

    private void initPageView() {
        // Rebuilds the grid from empty each time the first-time branch of onResume runs.
        // setmShowViews(4) is applied before the adapter is created, and the screen width in
        // pixels becomes the full-screen page width used when entering full screen.
        mPlaybackViewPager = (VideoViewerLayoutGroup) getActivity().findViewById(
                R.id.pager);
        mPlaybackViewPager.removeAllViews();
        mPlaybackViewPager.setmShowViews(4);
        mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), mHandler,
                onPlaybackRePlayImageBtnTouchListener);
        mPlaybackVideoViewerManager.initViewPager(mPlaybackViewPager,
                mDragGridViewAdapter);

        // 获取分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mPlaybackViewPager.setmFullViewPageWidth(metric.widthPixels);
    }

    private void initPlayTool() {
        // Normal and full-screen toolbars have matching button pairs; every button shares
        // onClickListener, which tells them apart by view id and updates both icons of a pair
        // together.
        mHideDeviceListBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_hide_devicelist_btn);
        mHideDeviceListBtn.setOnClickListener(onClickListener);

        mPlaybackStartBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_start_btn);
        mPlaybackStartBtn.setOnClickListener(onClickListener);
        mPlaybackPauseBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_pause_btn);
        mPlaybackPauseBtn.setOnClickListener(onClickListener);
        mPlaybackStopBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_stop_btn);
        mPlaybackStopBtn.setOnClickListener(onClickListener);

        mPlaybackCaptureBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_capture_btn);
        mPlaybackCaptureBtn.setOnClickListener(onClickListener);
        mPlaybackRecordBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_record_btn);
        mPlaybackRecordBtn.setOnClickListener(onClickListener);
        mPlaybackFlowBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_flow_btn);
        mPlaybackFlowBtn.setOnClickListener(onClickListener);
        mPlaybackFastBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_fast_btn);
        mPlaybackFastBtn.setOnClickListener(onClickListener);
        mPlaybackNextFrameBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_next_frame_btn);
        mPlaybackNextFrameBtn.setOnClickListener(onClickListener);
        mPlaybackPlayAllBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_playall_btn);
        mPlaybackPlayAllBtn.setOnClickListener(onClickListener);
        mPlaybackStopAllBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_stopall_btn);
        mPlaybackStopAllBtn.setOnClickListener(onClickListener);

        mInFullPlayBtn = (ButtonIcon) getActivity().findViewById(
                R.id.in_fullplay_screen_btn);
        mInFullPlayBtn.setOnClickListener(onClickListener);
        mPlaybackSoundBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_sound_btn);
        mPlaybackSoundBtn.setOnClickListener(onClickListener);
        mScaleBtn = (ButtonIcon) getActivity().findViewById(R.id.scale_button);
        mScaleBtn.setOnClickListener(onClickListener);
        mReduceBtn = (ButtonIcon) getActivity().findViewById(
                R.id.reduce_button);
        mReduceBtn.setOnClickListener(onClickListener);
        mPlaybackSpeedTextView = (TextView) getActivity().findViewById(
                R.id.playback_speed_text);
        mPlaybackSpeedTextView.setText("");
        mHideTimeBarBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_hide_timebar_btn);
        mHideTimeBarBtn.setOnClickListener(onClickListener);

        mPlaybackPlayTypeBtn = (ButtonIcon) getActivity().findViewById(
                R.id.playback_playtype_btn);
        mPlaybackPlayTypeBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackStartBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_start_btn);
        mFullScreenPlaybackStartBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackPauseBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_pause_btn);
        mFullScreenPlaybackPauseBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackStopBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_stop_btn);
        mFullScreenPlaybackStopBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackCaptureBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_capture_btn);
        mFullScreenPlaybackCaptureBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackRecordBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_record_btn);
        mFullScreenPlaybackRecordBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackFlowBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_flow_btn);
        mFullScreenPlaybackFlowBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackFastBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_fast_btn);
        mFullScreenPlaybackFastBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackNextFrameBtn = (ButtonIcon) getActivity()
                .findViewById(R.id.fullscreen_playback_next_frame_btn);
        mFullScreenPlaybackNextFrameBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackPlayAllBtn = (ButtonIcon) getActivity()
                .findViewById(R.id.fullscreen_playback_playall_btn);
        mFullScreenPlaybackPlayAllBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackStopAllBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_stopall_btn);
        mFullScreenPlaybackStopAllBtn.setOnClickListener(onClickListener);

        mOutFullPlayBtn = (ButtonIcon) getActivity().findViewById(
                R.id.out_fullplay_screen_btn);
        mOutFullPlayBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackSoundBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_sound_btn);
        mFullScreenPlaybackSoundBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackSpeedTextView = (TextView) getActivity()
                .findViewById(R.id.fullscreen_playback_speed_text);
        mFullScreenPlaybackSpeedTextView.setText("");

        mFullScreenHideTimeBarBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_playback_hide_timebar_btn);
        mFullScreenHideTimeBarBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackPlayTypeBtn = (ButtonIcon) getActivity()
                .findViewById(R.id.fullscreen_playback_playtype_btn);
        mFullScreenPlaybackPlayTypeBtn.setOnClickListener(onClickListener);

        // 声音
        if (mPlaybackVideoViewerManager.checkIsNvr()) {
            // When checkIsNvr() reports true, both sound buttons show the closed icon and are made
            // unclickable; otherwise they are set to open and clickable only when audio is already
            // open, and left as they are if not.
            mPlaybackSoundBtn.getIcon().setImageResource(
                    R.drawable.live_close_sound);
            mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                    R.drawable.live_close_sound);
            mPlaybackSoundBtn.setClick(false);
            mFullScreenPlaybackSoundBtn.setClick(false);
        } else {
            if (mPlaybackVideoViewerManager.isOpenAudio()) {
                mPlaybackSoundBtn.getIcon().setImageResource(
                        R.drawable.live_open_sound);
                mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                        R.drawable.live_open_sound);
                mPlaybackSoundBtn.setClick(true);
                mFullScreenPlaybackSoundBtn.setClick(true);
            }
        }

    }

    public void progressManyOpteration(PlayVideoData object) {
        // Handles message 28. Only when the manager reports every window of this device as played,
        // the matching window is found by dvrId, channel and flag; if found, all windows of that
        // device stop, the start buttons switch to the resume icon, the speed text resets, and
        // isPlayMutex is set so the failure message that follows is ignored.
        if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayedByDvrId(object
                .getDvrId())) {
            int pos = mPlaybackVideoViewerManager.getPlayVideoDataPos(
                    object.getDvrId(), object.getChannel(), object.getFlag());
            if (pos >= 0) {
                PlayVideoData playVideoData = mPlaybackVideoViewerManager
                        .getPlayVideoData(pos);
                mPlaybackVideoViewerManager
                        .stopAllPlayVideoViewsInDev(playVideoData.getDvrId());
                mPlaybackStartBtn.getIcon().setImageResource(
                        R.drawable.playback_remuseplayer);
                mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                        R.drawable.playback_remuseplayer);
                String strSpeed = mPlaybackVideoViewerManager
                        .getSpeedInfo(4);
                setSpeedText(strSpeed);
                isPlayMutex = true;
                showToast(R.string.msg_mutex_playback);
            }
        }
    }

    /**
     * 恢复暂停
     * 
     * @param isPlayAll
     *            是否全部恢复
     * @param isClickPlayBtn
     *            是否由播放按钮触发
     */
    private void remusePlayVideo(boolean isPlayAll, boolean isClickPlayBtn) {
        // Resumes either all windows or the current one and resets the speed text; the start
        // button icons are left to the caller.
        mPlaybackVideoViewerManager.resumePlayVideo(isPlayAll);
        String strSpeed = mPlaybackVideoViewerManager
                .getSpeedInfo(4);
        setSpeedText(strSpeed);
    }

    private void pausePlayVideo(boolean isPlayAll) {
        // Speed text switches to the pause message only when the manager returns 1; the pause
        // button icons are set in every case.
        if (mPlaybackVideoViewerManager.pausePlayVideo(isPlayAll) == 1) {// 一个暂停
            String strSpeed = getString(R.string.msg_pause);
            setSpeedText(strSpeed);

        }
        mPlaybackPauseBtn.getIcon().setImageResource(R.drawable.playback_pause);
        mFullScreenPlaybackPauseBtn.getIcon().setImageResource(
                R.drawable.playback_pause);
    }

    /**
     * 停止
     * 
     * @param isStopAll
     *            是否全部停止
     */
    private void stopPlayVideo(boolean isStopAll) {
        // Icons and speed text change only when the manager reports that a stop happened.
        if (mPlaybackVideoViewerManager.stopPlayVideo(isStopAll)) {
            mPlaybackStartBtn.getIcon().setImageResource(
                    R.drawable.playback_remuseplayer);
            mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                    R.drawable.playback_remuseplayer);
            String strSpeed = mPlaybackVideoViewerManager
                    .getSpeedInfo(4);
            setSpeedText(strSpeed);
        }
    }

    /**
     * 当前窗口正在播放该通道且未暂停时，刷新速度信息
     * 
     * @param dvrId
     * @param channel
     */
    private void setPauseBtnIconPause(int dvrId, int channel) {
        // Called after a window starts playing (message 26). The speed text is refreshed from the
        // window's own speed index only if the current window shows that same dvrId and channel
        // and is not paused, so a success in another window leaves the text alone.
        PlayVideoData playVideoData = mPlaybackVideoViewerManager
                .getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
        if (playVideoData != null) {
            if (playVideoData.getDvrId() == dvrId
                    && playVideoData.getChannel() == channel) {
                if (!playVideoData.isPause()) {
                    String strSpeed = mPlaybackVideoViewerManager
                            .getSpeedInfo(playVideoData.getPlaySpeedIndex());
                    setSpeedText(strSpeed);
                }
            }
        }

    }

    /**
     * Both speed labels always get the same text, so the label stays right when switching between
     * normal and full screen.
     */
    private void setSpeedText(String speed) {
        mFullScreenPlaybackSpeedTextView.setText(speed);
        mPlaybackSpeedTextView.setText(speed);
    }

    /* 重置消息队列 */
    private void resetDialogHideTime() {
        // Debounce for the warning dialog: each call drops any pending message 168 and queues a
        // new one 5000 ms later. If 167 arrives at 0 s and again at 3 s, the dialog is dismissed
        // at 8 s rather than 5 s.
        if (mHandler != null) {
            mHandler.removeMessages(168);// 销毁之前的任务
            Message msg = mHandler.obtainMessage();
            msg.what = 168;
            mHandler.sendMessageDelayed(msg, 5000);// 发送定时消息
        }
    }

    /* 展示警告对话框 */
    private void showDialog(String msg) {
        // The dialog cannot be cancelled by the back key or an outside touch; it closes only
        // through dismissDialog when message 168 fires.
        FragmentActivity activity = getActivity();
        mWarningDialog = new Dialog(activity,
                activity.getString(R.string.warning_dialog_title), msg, null,
                null);
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.setCancelable(false);
        mWarningDialog.setStyle(1);
        mWarningDialog.show();
    }

    /* 刷新对话框 信息 */
    private void refreshDialog(String devName, int channel) {
        // Adds the channel to its device's entry, or creates a new entry for an unseen device,
        // then rebuilds the whole message from every entry. Channels are kept sorted ascending by
        // comparator. A channel already in the list is added again, so it then appears twice.
        StringBuffer message = new StringBuffer();
        boolean isExist = false;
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
            DisableDecodeData disableDecodeData = new DisableDecodeData(devName,
                    new ArrayList<Integer>());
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
                // Channels are shown one-based: a device "A" with channels 2 then 0 sorts to [0,
                // 2] and renders as "[A:CH1,CH3]" followed by CRLF, with the resource message
                // after all device lines.
                message.append("CH" + (channels.get(i) + 1));
                if (i < size - 1) {
                    message.append(",");
                }
            }
            message.append("]");
            message.append("\r\n");
        }
        message.append(getResources()
                .getString(R.string.ids_stream_not_decode_playback));

        // An open dialog is updated in place so repeated reports extend one dialog instead of
        // stacking new ones.
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.setMessage(message.toString());
        } else {
            showDialog(message.toString());
        }

    }

    /* 销毁dialog */
    private void dismissDialog() {
        // The collected channels are cleared only when a showing dialog is closed, so the next
        // report starts a fresh list.
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.dismiss();
            disableDecodeChannelList.clear();
        }
    }

    /**
     * Runs on message 216 when a grid window is selected and picks the speed text for it. A
     * played, used and paused window at speed index 4 shows the single-frame or pause text. Any
     * other played window shows its own speed index. An unplayed or missing window shows index 4.
     */
    private void setPlayBackSelView(int position) {
        PlayVideoData playVideoData = mPlaybackVideoViewerManager
                .getPlayVideoData(position);
        if (playVideoData != null) {
            if (playVideoData.isPlayed()) {
                if (playVideoData.isPause() || playVideoData.isStop()) {
                    String strSpeed;
                    // A paused window at a speed other than index 4 still shows its speed text
                    // rather than the pause text.
                    if (playVideoData.isUsed()&&playVideoData.isPause()) {
                        if(playVideoData.getPlaySpeedIndex()==4){
                            if(playVideoData.isSingleFrame()){
                                strSpeed = getString(R.string.msg_sing_fram);
                            }else{
                                strSpeed = getString(R.string.msg_pause);
                            }
                        }else{
                            strSpeed =mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
                        }
                    } else {
                        strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
                    }
                    setSpeedText(strSpeed);
                } else {
                    String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
                    setSpeedText(strSpeed);
                }
            } else {
                String strSpeed = mPlaybackVideoViewerManager
                        .getSpeedInfo(4);
                setSpeedText(strSpeed);
            }
        } else {
            String strSpeed = mPlaybackVideoViewerManager
                    .getSpeedInfo(4);
            setSpeedText(strSpeed);
        }
        // Updates the quality popup's stream highlight, which has an effect only if this position
        // is the current one and the popup is open.
        refreshQualityPopupWindow(position);
    }

    /**
     * arg1 of message 144: 0 sets the open-sound icon on both sound buttons, any other value the
     * closed icon.
     */
    private void setSound(int type) {
        if (type == 0) {// 打开声音
            mPlaybackSoundBtn.getIcon().setImageResource(
                    R.drawable.live_open_sound);
            mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                    R.drawable.live_open_sound);
        } else {
            mPlaybackSoundBtn.getIcon().setImageResource(
                    R.drawable.live_close_sound);
            mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                    R.drawable.live_close_sound);
        }
    }

    /**
     * Handles message 214. If the stream is 1 and the device lacks the sub-stream bit, it shows a
     * toast, clears the adapter's sync child list and stops a window that is not only showing
     * time, then returns. Otherwise it searches the touched calendar day. With no day touched,
     * mSelVideosNumForCheckDate is decremented and the "select a date" toast appears only when it
     * reaches 0, so a batch of windows yields one toast.
     */
    private void searchPlayTimeByChannel(int position, int streamType) {
        PlayVideoData playVideoData = mPlaybackVideoViewerManager
                .getPlayVideoData(position);
        EyeHomeDevice dev = mDevicesManager
                .getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        if (playVideoData != null) {
            if (dev != null && streamType == 1) {
                if (!mPlaybackVideoViewerManager.checkHasSubStreamType(dev)) {
                    showToast(R.string.not_support_substream);
                    if (mExpandableListAdapter != null) {
                        mExpandableListAdapter.getmSyncListChildList().clear();
                        mExpandableListAdapter.notifyDataSetChanged();
                    }
                    if (playVideoData != null
                            && playVideoData.isNotOnlyShowTime()) {
                        mPlaybackVideoViewerManager.stopPlayVideoView(position,
                                false, true, true);
                    }
                    return;
                }
            }
        }
        Cell mCurrDayCell = mCalendarView.getmTouchedCell();
        if (mCurrDayCell == null) {
            mPlaybackVideoViewerManager.mSelVideosNumForCheckDate--;
            if (mPlaybackVideoViewerManager.mSelVideosNumForCheckDate == 0) {
                showToast(R.string.not_select_date);
            }
            if (playVideoData != null && playVideoData.isNotOnlyShowTime()) {
                mPlaybackVideoViewerManager.stopPlayVideoView(position, false,
                        true, true);
            }
        } else {

            // The previous date is saved into the old fields before the window takes the selected
            // day; the old day is removed from the manager's per-channel selection before the new
            // day search starts.
            playVideoData.setOldYear(playVideoData.getYear());
            playVideoData.setOldMonth(playVideoData.getMonth());
            playVideoData.setOldDay(playVideoData.getDay());
            playVideoData.setYear(mCurrDayCell.getYear());
            playVideoData.setMonth(mCurrDayCell.getMonth());
            playVideoData.setDay(mCurrDayCell.getDayOfMonth());

            mPlaybackVideoViewerManager
                    .delSelectVideoOneDayInfo(playVideoData.getChannel());
            mPlaybackVideoViewerManager.searchDay(position, mCurrDayCell.getYear(),
                    mCurrDayCell.getMonth(), mCurrDayCell.getDayOfMonth(),
                    streamType);
        }
    }

    /**
     * flag 0 (arg1 of message 139) sets the record icon; any other value sets the playing-record
     * icon on both buttons.
     */
    private void setRecordBtnImage(int flag) {
        if (flag == 0) {
            mPlaybackRecordBtn.getIcon().setImageResource(
                    R.drawable.live_record);
            mFullScreenPlaybackRecordBtn.getIcon().setImageResource(
                    R.drawable.live_record);
        } else {
            mPlaybackRecordBtn.getIcon().setImageResource(
                    R.drawable.live_play_record);
            mFullScreenPlaybackRecordBtn.getIcon().setImageResource(
                    R.drawable.live_play_record);
        }
    }

    /**
     * Toggles the full-screen toolbar on each message 142; isShown also requires the parents to be
     * visible, so a hidden ancestor makes this show the bar.
     */
    private void setToolBarState() {
        if (mFullScreenPlaybackToolBar.isShown()) {
            mFullScreenPlaybackToolBar.setVisibility(View.GONE);
        } else {
            mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resource-id toasts are dropped while isRegister is false; the string overload below has no
     * such check.
     */
    private void showToast(int resId) {
        if (isRegister) {
            CustomToast.makeText(getActivity(), resId,
                    CustomToast.LENGTH_LONG, 0).show();
        }
    }

    private void showToast(String res) {
        CustomToast.makeText(getActivity(), res,
                CustomToast.LENGTH_LONG, 0).show();
    }

    /**
     * Message 108 carries the device id under "ddnsid"; every relay window of that device is
     * stopped through the manager's task.
     */
    private void stopRelayVideoViews(Bundle data) {
        String ddnsid = data
                .getString("ddnsid");
        mPlaybackVideoViewerManager.stopRelayPlayVideoInTask(ddnsid);
    }

    /**
     * Message 136: after a password change, the new password is stored for every entry of the
     * device name, then the drop is replayed with the bundle's channel, count, position and
     * visibility flag, passing -1 as the type.
     */
    private void updatePasswdSuccessful(Bundle data) {
        showToast(R.string.msg_change_password_success);
        String passwd = data
                .getString("passwd");
        String deviceName = data
                .getString("deviceName");
        int channel = data
                .getInt("channel");
        int count = data.getInt("count");
        int position = data
                .getInt("position");
        boolean isNotOnlyShowTime = data
                .getBoolean("isNotOnlyShowTime");
        mPlaybackVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
        mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channel, count,
                position, -1, isNotOnlyShowTime);
    }

    /**
     * The list is emptied first, so if neither DevicesManager nor the database returns devices, it
     * is shown empty. A null from the manager triggers a database load whose result is pushed into
     * the manager for later calls.
     */
    private void getAllDevices() {
        mListGroups.clear();
        EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
        if (eyeHomeDevices == null) {
            eyeHomeDevices = mDBhelper.getAllDevices();
            mDevicesManager.insertDevices(eyeHomeDevices);
        }
        if (eyeHomeDevices != null) {
            int size = eyeHomeDevices.length;
            for (int i = 0; i < size; i++) {
                String deviceName = eyeHomeDevices[i].getDeviceName();
                int channels = eyeHomeDevices[i].getChannelNum();
                int dvrId = eyeHomeDevices[i].getDvrId();
                GroupInfo listGroup = new GroupInfo(dvrId, deviceName);
                List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(
                        deviceName, channels);
                if (childInfos != null && childInfos.size() > 0) {
                    listGroup.getListChilds().addAll(childInfos);
                }
                mListGroups.add(listGroup);
            }
        }

    }

    /**
     * Called for a device status broadcast: reloads all devices, and on connect or login failure
     * collapses that device's group when the dvrId is positive and DevicesManager returns a
     * position above -1.
     */
    public void progressReceive(Intent intent) {
        getAllDevices();
        Bundle data = intent.getExtras();
        int dvrId = data.getInt("dvrId");
        int status = data.getInt("status");
        if (status == PlayInfo.NetMsgConnectFail.getValue()
                || status == PlayInfo.NetMsgLoginFail.getValue()) {
            int index = -1;
            if (dvrId > 0) {
                index = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
            }
            if (index > -1) {
                mDragExpandableListView.collapseGroup(index);
            }
        }
        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a notification's recording: the push time and the calendar's touched cell are set from
     * playTime before switching to the single full-screen window, then the channel is played as if
     * dropped on position 0 with a count of 1. Integer.parseInt throws NumberFormatException for a
     * non-numeric channel string.
     */
    public void playVideoByNotification(String deviceName, String channel, long playTime, int type) {
        int channelNum = Integer.parseInt(channel);
        mPlaybackVideoViewerManager.setPushPlayTime(playTime);
        mCalendarView.setmTouchedCell(playTime);
        playWindowInit();
        mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channelNum, 1, 0, type, true);
    }

    /* 推送播放时切换为全屏单窗口 */
    private void playWindowInit() {
        // Forces full-screen single-window layout for notification playback. Unlike the
        // full-screen button, it hides mTimeBarsLayout itself, sets show type 3, and does not set
        // isFullScreen, so the quality popup still anchors on the normal-toolbar button.
        mPlaybackVideoViewerManager.showFullToolBar(true);
        mPlaybackVideoViewerManager.setShowType(3);
        mListLinearLayout.setVisibility(View.GONE);
        mRxcamTitlebar.setVisibility(View.GONE);
        mMenuLayout.setVisibility(View.GONE);
        mPlaybackVideoViewerManager.showFullToolBar(true);
        mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
        mPlaybackToolBar.setVisibility(View.GONE);
        mScreenType = 2;
        mTimeBarsLayout.setVisibility(View.GONE);
        mHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_down);
        mFullScreenHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_down);
        mPlaybackVideoViewerManager.selectedModeAndRefreshViews(1, false, false, false);
        setDevListBtnIcon();
    }

    /**
     * Day clicks need no handling here; the selected day is read later through
     * mCalendarView.getmTouchedCell() in searchPlayTimeByChannel.
     */
    CalendarLayout.OnDayClickListener OnDayClickListener = new CalendarLayout.OnDayClickListener() {

        @Override
        public void onDayClick() {

        }

    };

    /**
     * Single handler for all toolbar buttons; each branch is chosen by view id, with normal and
     * full-screen twins sharing a branch.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.playback_hide_devicelist_btn) {

                // Both directions reset show type to 0; only mScreenType records whether the list
                // is hidden (1) or shown (0).
                if (mListLinearLayout.isShown()) {
                    mListLinearLayout.setVisibility(View.GONE);
                    mPlaybackVideoViewerManager.setShowType(0);
                    mScreenType = 1;
                } else {
                    mListLinearLayout.setVisibility(View.VISIBLE);
                    mPlaybackVideoViewerManager.setShowType(0);
                    mScreenType = 0;
                }
                setDevListBtnIcon();

            } else if (id == R.id.playback_start_btn
                    || id == R.id.fullscreen_playback_start_btn) {
                PlayVideoData playVideoData = mPlaybackVideoViewerManager
                        .getPlayVideoData(mPlaybackVideoViewerManager
                                .getCurrPosition());
                // Only a used or stopped current window toggles: a paused one resumes and the icon
                // becomes pause, otherwise it pauses and the icon becomes resume. An unused window
                // is ignored.
                if (playVideoData.isUsed()||playVideoData.isStop()) {
                    if (playVideoData.isPause()) {
                        remusePlayVideo(false, true);
                        mPlaybackStartBtn.getIcon().setImageResource(
                                R.drawable.playback_pause);
                        mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                                R.drawable.playback_pause);
                    } else {
                        pausePlayVideo(false);
                        mPlaybackStartBtn.getIcon().setImageResource(
                                R.drawable.playback_remuseplayer);
                        mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                                R.drawable.playback_remuseplayer);
                    }
                }

            } else if (id == R.id.playback_pause_btn
                    || id == R.id.fullscreen_playback_pause_btn) {
                pausePlayVideo(false);
            } else if (id == R.id.playback_stop_btn
                    || id == R.id.fullscreen_playback_stop_btn) {
                stopPlayVideo(false);
            } else if (id == R.id.playback_capture_btn
                    || id == R.id.fullscreen_playback_capture_btn) {
                mPlaybackVideoViewerManager.doSnapCapture(mBeepManager);
            } else if (id == R.id.playback_record_btn
                    || id == R.id.fullscreen_playback_record_btn) {
                mPlaybackVideoViewerManager.doRecord();
            } else if (id == R.id.playback_flow_btn
                    || id == R.id.fullscreen_playback_flow_btn) {
                String strSpeed = mPlaybackVideoViewerManager.videoPlayFF(false);
                setSpeedText(strSpeed);
            } else if (id == R.id.playback_fast_btn
                    || id == R.id.fullscreen_playback_fast_btn) {
                String strSpeed = mPlaybackVideoViewerManager.videoPlayFF(true);
                setSpeedText(strSpeed);
            } else if (id == R.id.playback_next_frame_btn
                    || id == R.id.fullscreen_playback_next_frame_btn) {
                int res = mPlaybackVideoViewerManager.playSingleFrame();
                if (res == 1) {
                    mFullScreenPlaybackSpeedTextView
                            .setText(R.string.msg_sing_fram);
                    mPlaybackSpeedTextView.setText(R.string.msg_sing_fram);
                }
            } else if (id == R.id.playback_playall_btn
                    || id == R.id.fullscreen_playback_playall_btn) {
                mPlaybackVideoViewerManager.rePlayAllVideo();
                mPlaybackPlayAllBtn.getIcon().setImageResource(
                        R.drawable.live_open_allplay);
                mFullScreenPlaybackPlayAllBtn.getIcon().setImageResource(
                        R.drawable.live_open_allplay);
            } else if (id == R.id.playback_stopall_btn
                    || id == R.id.fullscreen_playback_stopall_btn) {
                PlayVideoData playVideoData = mPlaybackVideoViewerManager
                        .getPlayVideoData(mPlaybackVideoViewerManager
                                .getCurrPosition());
                // Icons and speed text reset only when the current window was played and used; the
                // stop itself runs in every case and keeps the windows' data.
                if (playVideoData.isPlayed()) {// 已经播放时
                    if (playVideoData.isUsed()) {
                        mPlaybackStartBtn.getIcon().setImageResource(
                                R.drawable.playback_remuseplayer);
                        mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                                R.drawable.playback_remuseplayer);
                        String strSpeed = mPlaybackVideoViewerManager
                                .getSpeedInfo(4);
                        setSpeedText(strSpeed);
                    }
                }
                mPlaybackVideoViewerManager.stopAllVideosNotResetData();
            } else if (id == R.id.in_fullplay_screen_btn) {
                // Entering full screen closes the quality popup first, then sets
                // isChangeScreenSize so the next global layout remeasures and rescrolls the time
                // bars to the new width. The pager is re-positioned on the same page using the
                // full-screen page width from initPageView.
                dismissPopupWindows();
                isFullScreen = true;
                mPlaybackVideoViewerManager.showFullToolBar(true);
                mListLinearLayout.setVisibility(View.GONE);
                mRxcamTitlebar.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.GONE);
                mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
                mPlaybackPlayTypeBtn.getIcon().setImageResource(
                        R.drawable.live_video_turn);
                mPlaybackToolBar.setVisibility(View.GONE);
                mScreenType = 2;
                isChangeScreenSize = true;
                setDevListBtnIcon();
                mPlaybackViewPager.setCurrentItem(
                        mPlaybackViewPager.getCurrentItem(),
                        mPlaybackViewPager.getmFullViewPageWidth());
            } else if (id == R.id.out_fullplay_screen_btn) {
                dismissPopupWindows();
                isFullScreen = false;
                mPlaybackVideoViewerManager.showFullToolBar(false);
                mListLinearLayout.setVisibility(View.VISIBLE);
                mRxcamTitlebar.setVisibility(View.VISIBLE);
                mMenuLayout.setVisibility(View.VISIBLE);
                mFullScreenPlaybackToolBar.setVisibility(View.GONE);
                mPlaybackToolBar.setVisibility(View.VISIBLE);
                mPlaybackPlayTypeBtn.getIcon().setImageResource(
                        R.drawable.live_video_turn);
                mScreenType = 0;
                isChangeScreenSize = true;
                setDevListBtnIcon();
                mPlaybackViewPager.setCurrentItem(
                        mPlaybackViewPager.getCurrentItem(),
                        mPlaybackViewPager.getmNormalViewPageWidth());
            } else if (id == R.id.playback_hide_timebar_btn
                    || id == R.id.fullscreen_playback_hide_timebar_btn) {
                // Hides or shows the whole time bar container and flips both arrow icons, keeping
                // both toolbars consistent.
                if (mTimeBarRelativeLayout.isShown()) {
                    mTimeBarRelativeLayout.setVisibility(View.GONE);
                    mHideTimeBarBtn.getIcon().setImageResource(
                            R.drawable.device_arrow_up);
                    mFullScreenHideTimeBarBtn.getIcon().setImageResource(
                            R.drawable.device_arrow_up);
                } else {
                    mTimeBarRelativeLayout.setVisibility(View.VISIBLE);
                    mHideTimeBarBtn.getIcon().setImageResource(
                            R.drawable.device_arrow_down);
                    mFullScreenHideTimeBarBtn.getIcon().setImageResource(
                            R.drawable.device_arrow_down);
                }
            } else if (id == R.id.reduce_button) {
                // Width is remeasured before resetUserType because it may have changed since the
                // last layout; the third argument true selects the reduce branch and false the
                // scale branch.
                mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, true);
            } else if (id == R.id.scale_button) {
                mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, false);
            } else if (id == R.id.playback_sound_btn
                    || id == R.id.fullscreen_playback_sound_btn) {// 声音
                mPlaybackVideoViewerManager.setSound();
            } else if (id == R.id.playback_search_channels_time) {
                // Extra clicks are ignored while a search is pending; the lock is released by the
                // result (message 218) or by the next 5-second tick of the search timer.
                if (!isSearchingTime) {
                    mPlaybackVideoViewerManager.searchSelectChannelTime();
                    isSearchingTime = true;
                }
            } else if (id == R.id.playback_playtype_btn
                    || id == R.id.fullscreen_playback_playtype_btn) {
                // Acts as a toggle: an open popup is closed and both icons reset; otherwise the
                // popup is opened for the current window, and showQualityPopupWindow sets the
                // icons to the active state.
                if (mQualityPopupWindow != null
                        && mQualityPopupWindow.isShowing()) {
                    mQualityPopupWindow.dismiss();
                    mPlaybackPlayTypeBtn.getIcon().setImageResource(
                            R.drawable.live_video_turn);
                    mFullScreenPlaybackPlayTypeBtn.getIcon().setImageResource(
                            R.drawable.live_video_turn);
                } else {
                    PlayVideoData playVideoData = mPlaybackVideoViewerManager
                            .getPlayVideoData(mPlaybackVideoViewerManager
                                    .getCurrPosition());
                    showQualityPopupWindow(false, playVideoData, v);
                    if (playVideoData != null) {
                        if (!playVideoData.isUsed()) {
                        }
                    }
                }
            }

        }
    };

    /**
     * Ascending natural order for channel numbers, used to keep each device's channel list sorted
     * in refreshDialog.
     */
    Comparator<Integer> comparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer l, Integer r) {
            return l.compareTo(r);
        }
    };

    /**
     * Returning false leaves each replay button's touch to its normal click handling.
     */
    View.OnTouchListener onPlaybackRePlayImageBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    private LinearLayout bt_mainStream_layout;
    private ButtonIconText bt_mainStream;
    private LinearLayout bt_subStream_layout;
    private ButtonIconText bt_subStream;
    /**
     * 上一次选中的通道
     */
    public int selectChannel = -1;
    /*
     * 主、子码流切换
     */
    View.OnClickListener streamTypeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // mStreamType is 0 for the main stream and 1 for the sub stream. The highlight colours
            // swap between the two buttons. The manager receives the new type before the layout is
            // refreshed (the windows it restarts follow it); the adapter and the list view get it
            // too, and the sync child list is cleared.
            if (v.getId() == R.id.bt_mainstream) {// 主码流
                mStreamType = 0;
                bt_mainStream.getTextView().setTextColor(
                        getResources().getColor(R.color.white));
                bt_subStream.getTextView().setTextColor(
                        getResources().getColor(R.color.list_transparent));
                bt_mainStream_layout.setBackgroundColor(getResources().getColor(
                        R.color.list_transparent));
                bt_subStream_layout.setBackgroundColor(getResources().getColor(
                        R.color.white));
                mPlaybackVideoViewerManager.isPlaybackMainstream(mStreamType, true);
                mPlaybackVideoViewerManager.selectedModeAndRefreshViews(
                        1, true, true, false);
            } else if (v.getId() == R.id.bt_substream) {// 子码流
                mStreamType = 1;
                bt_subStream.getTextView().setTextColor(
                        getResources().getColor(R.color.white));
                bt_mainStream.getTextView().setTextColor(
                        getResources().getColor(R.color.list_transparent));
                bt_mainStream_layout.setBackgroundColor(getResources().getColor(
                        R.color.white));
                bt_subStream_layout.setBackgroundColor(getResources().getColor(
                        R.color.list_transparent));
                mPlaybackVideoViewerManager.isPlaybackMainstream(mStreamType, true);
                mPlaybackVideoViewerManager.selectedModeAndRefreshViews(
                        4, true, false, false);
            }
            mExpandableListAdapter.setStream_Type(mStreamType);
            mExpandableListAdapter.getmSyncListChildList().clear();
            mExpandableListAdapter.notifyDataSetChanged();
            mDragExpandableListView.setStreamType(mStreamType);
        }
    };

    /**
     * Starts at 1, so searches before any stream button is pressed use the sub stream.
     */
    private int mStreamType = 1;
    /**
     * Set when full screen is entered or left and cleared by the global layout listener once the
     * time bars are rescrolled to the new width.
     */
    private boolean isChangeScreenSize;

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Every window is stopped first, whichever way the box changes. When turning sync on,
            // the manager records how many windows were played so it can play them together;
            // afterwards all windows resume if every one was played, and the list view learns the
            // new sync state for later drags.
            stopPlayVideo(true);
            if (isChecked) {
                mPlaybackVideoViewerManager
                        .setCountSyncPlay(mPlaybackVideoViewerManager
                                .getAllVideoViewPlayedCount());
                mPlaybackVideoViewerManager.setSync(true);
            } else {
                mPlaybackVideoViewerManager.setSync(false);
            }

            if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayed()) {
                remusePlayVideo(true, false);
            }
            mDragExpandableListView.setSync(isChecked);
        }
    };

    CalendarView.OnMonthChangeListener onMonthChangeListener = new CalendarView.OnMonthChangeListener() {

        @Override
        public void onMonthChanged() {
            // A new month invalidates the old selection: the touched cell and day data are cleared
            // before the title is redrawn. Days are searched again only if a device was selected
            // before (through message 220), using its last channel, type 1 and the current stream.
            int searchYear = mCalendarView.getYear();
            mCalendarView.getMonth();
            String eng_Month = AppUtil.getEnglishMonth(mCalendarView.getMonth());
            mCalendarView.setmTouchedCell(null);
            mCalendarView.setMonthData(0);
            mCalendarTextView.setText(eng_Month + getString(R.string.month)
                    + searchYear + getString(R.string.year));
            if (mSelDeviceName != null) {
                searchDays(mSelDeviceName, selectChannel, 1,
                        mStreamType);
            }
        }

    };

    /**
     * After 1 second, and then every 2 seconds, posts 225 so the handler can decide whether to
     * keep the screen on.
     */
    private void startScreenOnTask() {
        mSCreenOnTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 225;
                mHandler.sendMessage(message);
            }
        };
        // Both posts go through mHandler, so the keep-screen-on decision in message 225 runs on
        // the handler's thread and not on the timer thread.
        mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
    }

    /**
     * Fires immediately and then every 5000 ms; a tick posts 223 only while a search is pending.
     * With ticks at 0, 5, 10 and 15 s, a click at 12 s is unlocked at 15 s.
     */
    private void startSearchTimeTask() {
        mSearchTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isSearchingTime) {
                    mHandler.sendEmptyMessage(223);
                }
            }
        };
        mSearchTimer.schedule(task, 0, 5 * 1000);
    }

    /**
     * Scans grid positions 0 to 35 and returns the first whose plus-button tag equals the given
     * tag, or -1 if none matches.
     */
    public int getOperationPos(int tag) {
        int pos = -1;
        for (int i = 0; i < 36; i++) {
            VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
                    .getItem(i);
            if (((Integer) videoViewLayout.getVideoViewer()
                    .getmLivePlusImageBtn().getTag()).intValue() == tag) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Holds the fragment through a WeakReference so queued messages and timer posts do not keep a
     * destroyed fragment reachable. Each case calls back into the fragment's private members,
     * which a static nested class may access.
     */
    static class ProcessHandler extends Handler {

        WeakReference<PlaybackFragment> mWeakReference;

        public ProcessHandler(PlaybackFragment playbackView) {
            mWeakReference = new WeakReference<PlaybackFragment>(playbackView);

        }

        @Override
        public void handleMessage(Message msg) {
            Bundle updataData = msg.getData();
            // Fetched once per message; every case below uses it without a null check.
            final PlaybackFragment mPlaybackView = mWeakReference.get();

            switch (msg.what) {

            // Message 26: the manager handles the started window, then the speed text is refreshed
            // if that window is the current, unpaused one.
            case 26:
                PlayVideoData playVideoData = (PlayVideoData) msg.obj;

                if (playVideoData != null) {
                    mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewSuccessful(
                                    playVideoData);
                    mPlaybackView.setPauseBtnIconPause(playVideoData.getDvrId(),
                            playVideoData.getChannel());
                }
                break;
            case 27:
                // The flag consumes exactly one message 27 after progressManyOpteration, so the
                // manager's failure processing is skipped for that one message.
                if (mPlaybackView.isPlayMutex) {
                    mPlaybackView.isPlayMutex = false;
                    break;
                }

                playVideoData = (PlayVideoData) msg.obj;
                if (playVideoData != null) {
                    mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewFail(
                            playVideoData, true);
                }
                break;

            case 28:
                playVideoData = (PlayVideoData) msg.obj;
                if (playVideoData != null) {
                    mPlaybackView.progressManyOpteration(playVideoData);
                    break;
                }
                break;
            case 106:// 无控制权限

                mPlaybackView.showToast(R.string.msg_no_authority);
                break;
            case 107:// 通道播放权限受限
                mPlaybackView.showToast(R.string.channel_authority_limited);
                break;
            case 108:
                updataData = msg.getData();
                mPlaybackView.stopRelayVideoViews(updataData);
                break;
            case 109:
                playVideoData = (PlayVideoData) msg.obj;
                if (playVideoData != null) {
                    mPlaybackView.mPlaybackVideoViewerManager
                            .startRender(playVideoData);
                }

                break;
            case 136:
                mPlaybackView.updatePasswdSuccessful(msg.getData());
                break;
            case 131:
                mPlaybackView.showToast(R.string.no_sdcard);
                break;
            // arg1 is a window index; -1 means nothing to stop. After stopping, the default time
            // bar is rebuilt for the current position, not for the stopped index.
            case 135:
                int index = msg.arg1;
                if (index != -1) {
                    mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(index, true, true,
                            true);
                    mPlaybackView.mTimeBarsLayout
                            .buildDefaultTimeBarbyPos(mPlaybackView.mPlaybackVideoViewerManager.
                                    getCurrPosition());
                }
                break;
            // Here arg1 is a device id: all its windows stop before SCDevice logs it out.
            case 125:
                index = msg.arg1;
                if (index > -1) {
                    mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(index);
                    mPlaybackView.mScDevice.logoutDevice(index);
                }
                break;
            case 133:
                mPlaybackView.showToast(R.string.msg_relay);
                break;
            // Stops only the window in arg1, with different flags than message 135, then shows the
            // connect-failed toast.
            case 147:
                index = msg.arg1;
                mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(index, false, false,
                        true);
                mPlaybackView.showToast(R.string.connect_fail);
                break;
            case 134:
                mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViews();
                break;
            case 219:
                mPlaybackView.showToast(R.string.msg_pb_video_nofound);
                break;
            // Keeps the screen on as soon as any window is not stopped and returns at once; only
            // when every window is stopped, including an empty list, is the flag cleared.
            case 225:
                int len = mPlaybackView.mPlaybackVideoViewerManager.mPlayVideoDataList.size();
                for (int i = 0; i < len; i++) {
                    if (!mPlaybackView.mPlaybackVideoViewerManager.getPlayVideoData(i).isStop()) {
                        mPlaybackView.keepScreenOn(true);
                        return;
                    }
                }
                mPlaybackView.keepScreenOn(false);
                break;
            case 130:
                mPlaybackView.showToast(R.string.msg_screenshot_save_succeed);
                // The snapshot's window comes from the bundle key "currPosition" instead of arg1.
                index = updataData
                        .getInt("currPosition");
                mPlaybackView.mPlaybackVideoViewerManager.hideImageAfterSnapshot(index);
                break;

            case 139:
                mPlaybackView.setRecordBtnImage(msg.arg1);

                break;
            case 142:
                mPlaybackView.setToolBarState();
                break;
            case 144:
                mPlaybackView.setSound(msg.arg1);
                break;
            // The clear button in the quality popup is shown only when the grid shows a single
            // window.
            case 159:
                int winCount = mPlaybackView.mPlaybackViewPager.getmShowViews();
                if (winCount == 1) {
                    mPlaybackView.mQualityPopupWindow.getmClearButton()
                            .setVisibility(View.VISIBLE);
                } else {
                   mPlaybackView.mQualityPopupWindow.getmClearButton()
                            .setVisibility(View.GONE);
                }
                break;
            // Start icons show pause only for a used, unpaused window; otherwise they show resume
            // and the speed text shows the pause message.
            case 183:
                PlayVideoData playDvrData = (PlayVideoData) msg.obj;
                if (playDvrData.isUsed() && !playDvrData.isPause()) {
                    mPlaybackView.mPlaybackStartBtn.getIcon().setImageResource(
                  R.drawable.playback_pause);
                    mPlaybackView.mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                            R.drawable.playback_pause);
                } else {
                    mPlaybackView.mPlaybackStartBtn.getIcon().setImageResource(
                            R.drawable.playback_remuseplayer);
                    mPlaybackView.mFullScreenPlaybackStartBtn.getIcon().setImageResource(
                            R.drawable.playback_remuseplayer);
                    String strSpeed = mPlaybackView.getString(R.string.msg_pause);
                    mPlaybackView.setSpeedText(strSpeed);
                }
                break;
            case 216:
                mPlaybackView.setPlayBackSelView(msg.arg1);
                break;
            case 215:
                index = msg.arg1;
                mPlaybackView.mTimeBarsLayout.invalidateTimeBarByPos(index);
                break;
            case 210:
                index = msg.arg1;
                mPlaybackView.mPlaybackVideoViewerManager.resetProgreeDrag(index);
                break;
            // Rebuilds the bar for arg1 and, when that is the selected window, re-runs the
            // selection so the toolbar matches it.
            case 211:
                index = msg.arg1;
                mPlaybackView.mTimeBarsLayout.buildTimeBarByTime(index);
                if (index == mPlaybackView.mPlaybackVideoViewerManager.getCurrPosition()) {
                    mPlaybackView.mPlaybackVideoViewerManager.itemPositionClick(index);
                }
                break;
            case 205:
                index = msg.arg1;
                mPlaybackView.mTimeBarsLayout
                        .refreshTimeBarForEachSec(
                                updataData
                                        .getLong("timestamp"),
                                index);
                break;
            case 209:
                index = msg.arg1;
                mPlaybackView.mPlaybackVideoViewerManager.refreshTimeBarsTimeForEachSec(index);
                break;
            case 214:
                mPlaybackView.searchPlayTimeByChannel(msg.arg1, mPlaybackView.mStreamType);
                break;
            // dragStopToPlay runs on a new thread, so this handler thread is not blocked while it
            // works.
            case 1001:
                final int pos = msg.arg1;
                new Thread() {
                    @Override
                    public void run() {
                        mPlaybackView.mPlaybackVideoViewerManager.dragStopToPlay(pos);
                    }
                }.start();
                break;
            // A search result releases the button lock before the day details are searched with
            // the current stream type.
            case 218:
                mPlaybackView.isSearchingTime = false;

                PlayVideoData playData = (PlayVideoData) msg.obj;
                if (playData != null) {
                    mPlaybackView.mPlaybackVideoViewerManager.searchDayDetail(playData,
                            mPlaybackView.mStreamType);
                }
                break;
            case 217:
                SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
                if (searchDeviceDaysData != null) {
                    // Zero or negative day data is normalised to 0 before it reaches the calendar.
                    if (searchDeviceDaysData.getDays() <= 0) {
                        mPlaybackView.mCalendarView.setMonthData(0);
                    } else {
                        mPlaybackView.mCalendarView.setMonthData(searchDeviceDaysData.getDays());
                    }
                }
                break;
            case 179:
                mPlaybackView.mCalendarView.setMonthData(0);
                break;
            // The chosen device name and channel are remembered after the search so a later month
            // change searches the same channel again.
            case 220:
                mPlaybackView.searchDays(
                        updataData
                                .getString("devicename"),
                        updataData
                                .getInt("channel"),
                        mPlaybackView.mRecordType, mPlaybackView.mStreamType);
                mPlaybackView.mSelDeviceName = updataData
                        .getString("devicename");
                mPlaybackView.selectChannel = updataData
                        .getInt("channel");
                break;
            case 223:
                mPlaybackView.isSearchingTime = false;
                break;
            // Looks up the stored window matching the posted dvrId, channel and flag, then
            // restarts the dialog timer and adds that channel to the warning message.
            case 167:
                PlayVideoData playDvrData1 = (PlayVideoData) msg.obj;
                playDvrData1 = mPlaybackView.mPlaybackVideoViewerManager.getPlayVideoData(playDvrData1.getDvrId(),
                        playDvrData1.getChannel(), playDvrData1.getFlag());
                mPlaybackView.resetDialogHideTime();// 重置定时器
                mPlaybackView.refreshDialog(playDvrData1.getDeviceName(),
                        playDvrData1.getChannel());// 刷新信息
                break;
            case 168:
                mPlaybackView.dismissDialog();
                break;
            // On success, both sound icons follow the manager's audio state and the buttons become
            // clickable again.
            case 169:// 更新声音成功
                if (mPlaybackView.mPlaybackVideoViewerManager.isOpenAudio()) {
                    mPlaybackView.mPlaybackSoundBtn.getIcon().setImageResource(
                            R.drawable.live_open_sound);
                    mPlaybackView.mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                            R.drawable.live_open_sound);
                } else {
                    mPlaybackView.mPlaybackSoundBtn.getIcon().setImageResource(
                            R.drawable.live_close_sound);
                    mPlaybackView.mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                            R.drawable.live_close_sound);
                }
                mPlaybackView.mPlaybackSoundBtn.setClick(true);
                mPlaybackView.mFullScreenPlaybackSoundBtn.setClick(true);
                break;
            // On failure, both sound buttons show the disabled icon and stop accepting clicks
            // until a later message 169.
            case 170:// 更新声音失败
                mPlaybackView.mPlaybackSoundBtn.getIcon().setImageResource(
                        R.drawable.live_sound_disable);
                mPlaybackView.mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
                        R.drawable.live_sound_disable);
                mPlaybackView.mPlaybackSoundBtn.setClick(false);
                mPlaybackView.mFullScreenPlaybackSoundBtn.setClick(false);
                break;
            // arg1 carries the new window width used to refresh the grid views.
            case 137:
                int viewWidth = msg.arg1;
                mPlaybackView.mPlaybackVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(viewWidth);
                break;
            case 172:
                mPlaybackView.showToast(R.string.record_done);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Both branches check the activity and its window, so a tick arriving after the fragment
     * detaches changes nothing.
     */
    private void keepScreenOn(boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }

    /**
     * Opens the stream-quality popup only for a used window on a device with the sub-stream bit;
     * otherwise it shows a toast and returns. The popup is created lazily and reused. It anchors
     * on the full-screen button when isFullScreen is set, highlights the window's current stream
     * type and turns both play-type icons to their active state.
     */
    private void showQualityPopupWindow(boolean isAuto,
            PlayVideoData playVideoData, View v) {
        if (playVideoData != null) {
            if (playVideoData.isUsed()) {
                EyeHomeDevice dev = mDevicesManager
                        .getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                if (!checkHasSubStreamType(dev)) {
                    CustomToast.makeText(getActivity(),
                            getString(R.string.not_support_substream),
                            CustomToast.LENGTH_LONG, 0).show();
                    return;
                }

                // One popup instance serves both toolbars; dismissPopupWindows and the play-type
                // toggle close this same object.
                if (mQualityPopupWindow == null) {
                    mQualityPopupWindow = new QPPopupDialog(getActivity(),
                            mHandler, R.layout.quality_dialog, 1);
                }

                if (!mQualityPopupWindow.isShowing()) {
                    if (playVideoData == null) {
                        playVideoData = mPlaybackVideoViewerManager
                                .getPlayVideoData(mPlaybackVideoViewerManager
                                        .getCurrPosition());
                    }
                    // isFullScreen is set only by the full-screen buttons, so notification
                    // playback via playWindowInit still anchors on the normal-toolbar button.
                    ButtonIcon button = null;
                    if (!isFullScreen) {
                        button = mPlaybackPlayTypeBtn;
                    } else {
                        button = mFullScreenPlaybackPlayTypeBtn;
                    }
                    if (dev != null && dev.getDeviceType() != 2) {
                    }

                    if (isAuto) {
                        mQualityPopupWindow.showAutoHideWindow(button, true);
                    } else {
                        mQualityPopupWindow.showWindow(button, true);
                    }

                    mQualityPopupWindow
                            .setBtnTextColorByStreamType(playVideoData
                                    .getStreamType());
                    mPlaybackPlayTypeBtn.getIcon().setImageResource(
                            R.drawable.live_video_turn_on);
                    mFullScreenPlaybackPlayTypeBtn.getIcon().setImageResource(
                            R.drawable.live_video_turn_on);

                }
            }
        }
    }

    /**
     * Tests bit 11 of the login page-control value: 2048 gives (2048 >> 11) & 1 = 1 and returns
     * true, while 2047 gives 0 and returns false.
     */
    public boolean checkHasSubStreamType(EyeHomeDevice dev) {
        int pageControl = dev.getLoginRsp().getPageControl();
        // 第11位表示设备支持子码流
        return ((pageControl >> 11) & 1) == 1;
    }

    /**
     * Called before leaving or entering full screen and in onStop, so the popup never stays
     * anchored to a toolbar being hidden.
     */
    private void dismissPopupWindows() {
        if (mQualityPopupWindow != null) {
            mQualityPopupWindow.dismiss();
        }
    }

    /*
     * 刷新画质选择弹窗
     */
    private void refreshQualityPopupWindow(int position) {
        // Only the current position's popup is refreshed, and only while it is showing.
        if (position == mPlaybackVideoViewerManager.getCurrPosition()) {
            if (mQualityPopupWindow != null) {
                if (mQualityPopupWindow.isShowing()) {
                    PlayVideoData playVideoData = mPlaybackVideoViewerManager
                            .getPlayVideoData(position);
                    mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData
                            .getStreamType());
                }
            }
        }
    }

    /**
     * Reads the play time for the window's device and channel from SCDevice, divides it by 1000
     * before passing it to the time bar's Date, and copies that date's hour, minute and second
     * into the window's start-time fields.
     */
    public void getCurrTime(PlayVideoData playVideoData) {
        long timestamp = mScDevice.getPlayTime(playVideoData.getDvrId(),
                playVideoData.getChannel());
        mTimeBarsLayout.mCurrDate.setTime(timestamp / 1000);
        mTimeBarsLayout.mCurrCalendar.setTime(mTimeBarsLayout.mCurrDate);

        // Calendar.set with six fields leaves the millisecond field from getInstance() unchanged,
        // so timestamp carries the current milliseconds; only hour, minute and second are read
        // from it below.
        Calendar calendar = Calendar.getInstance();
        calendar.set(mTimeBarsLayout.mCurrCalendar.get(Calendar.YEAR),
                mTimeBarsLayout.mCurrCalendar.get(Calendar.MONTH),
                mTimeBarsLayout.mCurrCalendar.get(Calendar.DAY_OF_MONTH),
                mTimeBarsLayout.mCurrCalendar.get(Calendar.HOUR_OF_DAY),
                mTimeBarsLayout.mCurrCalendar.get(Calendar.MINUTE),
                mTimeBarsLayout.mCurrCalendar.get(Calendar.SECOND));
        timestamp = calendar.getTimeInMillis();
        // Start fields are written only when the window already has a start Calendar; that object
        // is overwritten in place with the new time.
        Calendar startTime = playVideoData.getStartTime();
        if (startTime != null) {
            startTime.setTimeInMillis(timestamp);
            playVideoData.setStartHour(startTime.get(Calendar.HOUR_OF_DAY));
            playVideoData.setStartMin(startTime.get(Calendar.MINUTE));
            playVideoData.setStartSec(startTime.get(Calendar.SECOND));
        }
    }

}
