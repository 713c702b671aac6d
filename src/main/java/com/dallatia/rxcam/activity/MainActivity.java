/*
 * Hosts the app's main screen: a sliding side menu whose rows swap one content fragment at a time
 * into R.id.main_fragment, and each fragment is tagged with the drawable id of its menu row.
 * Selection is kept in currIndexMenu and oldIndexMenu. The menu adapter reads them to highlight
 * the current row, and the click listener reads them to pick the fragment. A receiver routes local
 * broadcasts for logins, alarms and video status to the live or playback fragment, switching pages
 * first when needed. A background thread polls the system auto-rotate setting and, through the
 * static handler, starts or stops a debounced sensor listener that sets the requested orientation.
 * The back key needs two presses within three seconds, and the second press can tear down the
 * device and database layers and end the process.
 */
package com.dallatia.rxcam.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallatia.common.log.RSXLog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.MenuItemLinearLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.SnackBar;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.util.OrientationHelper;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.MenuData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    private FragmentManager mFragmentManager;
    /**
     * Side menu attached in setUpMenu; other classes reach it directly or through getResideMenu.
     */
    public ResideMenu resideMenu;
    public static float density = 1.0f;

    /**
     * Drawable id of the highlighted menu row, which is also the fragment tag; it stays 0 until a
     * page is chosen, and destoryInit reads 0 as no page to stop.
     */
    private int currIndexMenu = 0;
    /**
     * Drawable id of the last row picked by a click or an incoming request; a click on the row
     * with this id only closes the menu. refreshMenuItemStatus moves currIndexMenu without
     * touching this one, so the two can differ.
     */
    private int oldIndexMenu = 0;

    /**
     * Height in pixels of every menu row: one ninth of the screen height, recomputed on
     * configuration changes.
     */
    private int itemHeight = 0;

    private MainMenuAdapter mMainMenuAdapter;

    /**
     * Fragment last put in the container; alarm icon refreshes and landscape touch forwarding go
     * to it.
     */
    private AppBaseFragment currFragment;
    protected CrashApplication application;

    static boolean onExitProgress = false;

    /**
     * Set when the activity is created and cleared on the second back press.
     */
    public static boolean isCreate = false;
    /**
     * Static so menu rows and the rotation thread can post to it; each onCreate replaces it with a
     * handler bound to the newest activity.
     */
    public static Handler mHandler;
    private DisplayMetrics metric;
    private int mHeight;
    private int mWidth;

    /**
     * True between onResume and onStop; alarm snack bars are shown only while it is set.
     */
    public static boolean isOnStart = false;
    protected IntentFilter mIntentFilter;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected LocalBroadcastReceiver mNotifyReceiver;

    private Thread screenRotateThread;

    /**
     * Last seen value of the system auto-rotate setting: -1 before the first poll, otherwise 0 for
     * off or 1 for on. The polling thread acts only when the live setting differs from this value.
     */
    private int isEnableRotationInSystem = -1;

    // for screen rotation
    private boolean isStartMyScreenOrientationListener;

    private OrientationEventListener mOrientationListener;
    /**
     * Milliseconds since the first sensor reading of the current rotation window.
     */
    private long duringTime;
    private OrientationHelper orientationHelper;
    /**
     * Snack bar this activity put into the shared AppBaseActivity slot; onDestroy uses it to
     * dismiss the slot only if no other screen has replaced it.
     */
    private SnackBar mOwnSnackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getOrientationHelper().initDefaultRotation(this);

        // set the Above View
        setContentView(R.layout.main);

        // Lets the content extend behind the navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        application = (CrashApplication) getApplication();

        mFragmentManager = this.getSupportFragmentManager();

        isCreate = true;

        mHandler = new ProcessHandler(this);

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;

        // Example: a 1080x1920 portrait screen gives rows of 1920 / 9 = 213 pixels.
        itemHeight = mHeight / 9;

        // Builds the side menu and its adapter. The adapter loads the six menu entries, so this
        // must run before the notifyDataSetChanged calls below.
        setUpMenu();

        // 图片加载配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Image loader with a lowered thread priority, MD5 file names on disk, newest request
        // first, and one cached size per image in memory.
        ImageLoader.getInstance().init(config);
        // Only a fresh start picks the live page. On restore, the fragment manager brings back the
        // saved fragment and no initial selection is made here.
        if (savedInstanceState == null) {

            // Reuses a live fragment already registered under its tag before creating a new one.
            LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
            if (liveFragment == null) {
                liveFragment = new LiveActivity();
            }
            changeFragment(liveFragment, R.drawable.menu_live);
            currFragment = liveFragment;
            // Prepares the menu animation, then closes the menu on the live entry so the app opens
            // on the live page with its row highlighted.
            resideMenu.initMenuAnimation();

            currIndexMenu = R.drawable.menu_live;
            oldIndexMenu = R.drawable.menu_live;
            resideMenu.closeMenu(currIndexMenu);
            mMainMenuAdapter.notifyDataSetChanged();
        }

        // Registers for the local broadcasts handled by LocalBroadcastReceiver.
        initBroadcastReceiver();

        // Starts watching the system auto-rotate setting.
        startscreenRotateThread();

        // 后台报警启动Activity传递过来数据
        BgAlarmStartActivityIntent = getIntent();
    }

    /**
     * Starts a thread that polls ACCELEROMETER_ROTATION every 500 ms and acts only when the value
     * changes. The cached value starts at -1, so the first pass always acts. With auto-rotate on,
     * it unlocks orientation and sends message 10006 to start the sensor listener. With
     * auto-rotate off, it stops that listener if this thread asked for it.
     */
    private void startscreenRotateThread() {
        screenRotateThread = new Thread() {
            @Override
            public void run() {
                // Runs until onDestroy interrupts it.
                while (!isInterrupted()) {
                    // Setting unchanged: sleep, then poll again.
                    if (isEnableRotationInSystem == Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0)) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // keep the interrupt so the loop ends
                            interrupt();
                        }
                        continue;
                    } else {
                        if (Settings.System.getInt(getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                            isEnableRotationInSystem = 1;
                            // Clears any fixed orientation so the sensor listener's requests take
                            // effect.
                            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            // 开启根据传感器方向旋转
                            MainActivity.mHandler.sendEmptyMessage(10006);
                            // Remembers that the listener was requested, so turning auto-rotate
                            // off later stops it.
                            isStartMyScreenOrientationListener = true;
                        } else {
                            isEnableRotationInSystem = 0;
                            // Stops the listener only if it was requested, since
                            // mOrientationListener stays null until message 10006 is handled.
                            if (isStartMyScreenOrientationListener) {
                                stopScreenOrientationListener();
                                isStartMyScreenOrientationListener = false;
                            }
                        }
                    }

                    if (isEnableRotationInSystem == -1) {
                        isEnableRotationInSystem = Settings.System.getInt(getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                }
            }
        };
        screenRotateThread.start();
    }

    /**
     * Creates the side menu, attaches it to this activity, and gives it the adapter that builds
     * one row per MenuData entry; the scale and translation values are passed to ResideMenu as
     * they are.
     */
    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);

        resideMenu.setScaleAndTranslationValue(0.8f, 0.75f);
        mMainMenuAdapter = new MainMenuAdapter(this);
        resideMenu.setLeftMenuListAdapter(mMainMenuAdapter);

    }

    /**
     * 登录接收处理实时预览播放视频
     */
    private void loginedLivePlayVideo(Bundle data) {
        // Handles a device-login broadcast by giving the bundle to the live fragment. If the live
        // page is showing, it plays at once; otherwise the page switches to live and both
        // selection indices and the menu highlight follow.
        LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (liveFragment == null) {
            liveFragment = new LiveActivity();
        }
        liveFragment.setPlayVideoBundle(data);
        if (currIndexMenu == R.drawable.menu_live) {
            liveFragment.playVideoForDeviceLogined();
        } else {
            changeFragment(liveFragment, R.drawable.menu_live);
            currFragment = liveFragment;
            currIndexMenu = R.drawable.menu_live;
            oldIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新视频播放状态
     */
    private void refreshVideoStatus(int dvrId,int type) {
        // Passes the device id and status type from a REFRESH_VIDEOSTATUS broadcast to the live
        // fragment, whether or not it is the current page.
        LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (liveFragment == null) {
            liveFragment = new LiveActivity();
        }
        liveFragment.refreshVideoStatus(dvrId,type);
    }

    /**
     * 通知栏接收处理实时预览播放视频
     */
    private void gotoLivePlayVideo(Bundle data) {
        // Same flow as loginedLivePlayVideo, but for a notification request: when live is already
        // showing, it plays through playVideoByNotification.
        LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (liveFragment == null) {
            liveFragment = new LiveActivity();
        }
        liveFragment.setPlayVideoBundle(data);
        if (currIndexMenu == R.drawable.menu_live) {
            liveFragment.playVideoByNotification();
        } else {
            changeFragment(liveFragment, R.drawable.menu_live);
            currFragment = liveFragment;
            currIndexMenu = R.drawable.menu_live;
            oldIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通知栏接收处理回放视频
     */
    private void gotoPlaybackVideo(String action, Bundle data) {

        // Playback requests come from alarm broadcasts and screen on/off events. If playback is
        // already showing, the action and bundle go straight to progressReceive; otherwise the
        // bundle is stored, the playback page is switched in, and both selection indices are
        // updated.
        RemoteVideoPlayActivity playbackFragment = (RemoteVideoPlayActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_playback));
        if (playbackFragment == null) {
            playbackFragment = new RemoteVideoPlayActivity();
        }
        if (currIndexMenu == R.drawable.menu_playback) {
            playbackFragment.progressReceive(action, data);
        } else {
            playbackFragment.setPlayVideoBundle(data);
            changeFragment(playbackFragment, R.drawable.menu_playback);
            currFragment = playbackFragment;
            currIndexMenu = R.drawable.menu_playback;
            oldIndexMenu = R.drawable.menu_playback;
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the container content and tags the fragment with the decimal string of index, the
     * same tag every findFragmentByTag lookup here uses. commitAllowingStateLoss lets broadcasts
     * switch pages even after the state has been saved, but then the change is not kept in that
     * saved state.
     */
    private void changeFragment(Fragment targetFragment, int index) {
        mFragmentManager.beginTransaction()
                .replace(R.id.main_fragment, targetFragment, String.valueOf(index))
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }


    /**
     * Reached through handler message 10007 with the row id in arg1. Only the highlight moves;
     * oldIndexMenu and the shown fragment stay, so a later click on the previous row still counts
     * as a repeat and only closes the menu.
     */
    public void refreshMenuItemStatus(int id) {
        currIndexMenu = id;
        mMainMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Menu entries in display order; each entry's normal icon id is also its row view id and
     * fragment tag.
     */
    private List<MenuData> mMenuDataList = new ArrayList<>();

    // what is the title for this list item
    private void getMenuData() {
        // Cleared first so that rebuilding never duplicates entries.
        mMenuDataList.clear();

        mMenuDataList.add(new MenuData(getString(R.string.title_menu_live), R.drawable.menu_live, R.drawable.menu_live_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_remote_play), R.drawable.menu_playback, R.drawable.menu_playback_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_local_play), R.drawable.menu_record, R.drawable.menu_record_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_image_manager), R.drawable.menu_image, R.drawable.menu_image_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_device), R.drawable.menu_device, R.drawable.menu_device_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_help), R.drawable.menu_about, R.drawable.menu_about_pre));
    }

    /**
     * Called for configuration changes this activity handles itself: portrait leaves fullscreen,
     * landscape enters it, and the new screen size then sets the menu width and the row height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        }
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;

        resideMenu.setmMenuWidth(mWidth);

        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;

        // Example: a 1920x1080 landscape screen gives 1080 / 9 = 120 pixels per row.
        itemHeight = mHeight / 9;
    }

    /**
     * 判断系统屏幕方向是否为竖向
     */
    private boolean isOrientationPort() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 判断系统屏幕是否为横向
     *
     * @return true:横向
     */
    private boolean isOrientationLand() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Exit needs two presses within waitTime. With touchTime 0, a press at 10000 ms is 10000 ms
     * later, so only the toast shows and touchTime becomes 10000. A press at 11500 ms is 1500 ms
     * later, under 3000, so the activity finishes through super. Unless the libraries are already
     * de-initialised, message 2000 then runs destoryInit.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            CustomToast.makeText(this, R.string.press_twotime_quit, 3000, 0).show();
            touchTime = currentTime;
        } else {
            isCreate = false;
            super.onBackPressed();
            if (!Intents.isDeInitLib) {
                mHandler.sendEmptyMessage(2000);
            }
        }
    }

    /**
     * Window in milliseconds for the second back press.
     */
    private long waitTime = 3000;
    /**
     * Time of the last back press that showed the toast.
     */
    private long touchTime = 0;

    /**
     * Stops the page shown, shuts down the P2P layer, the database helper and all devices, marks
     * the libraries as de-initialised, and ends the process. Reached from the back key through
     * handler message 2000.
     */
    public void destoryInit() {
        if (currIndexMenu != 0) {
            Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(currIndexMenu));
            fragment.onStop();
            fragment.onDestroy();
        }
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(this).destroy();
        SCDevice.getInstance();
        SCDevice.destroyAll();

        DevicesManager.getInstance(MainActivity.this).deleteAllDevices();

        Intents.isDeInitLib = true;

        Intents.isInitLib = false;

        onStop();
        onDestroy();
        System.exit(0);
    }

    // View.OnClickListener：实现的接口有onClick方法（具体的点击事件）
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Each click arrives with the row's drawable id as its view id. A click on the row already
        // open just closes the menu. Otherwise the matching fragment is found by tag or created,
        // put in the container, and both indices, the highlight and mCurrItemView move to that
        // row.
        @Override
        public void onClick(View v) {
            if (oldIndexMenu == v.getId()) {
                resideMenu.closeMenu(oldIndexMenu);
            } else {
                switch (v.getId()) {
                    case R.drawable.menu_live:
                        LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
                        if (liveFragment == null) {
                            liveFragment = new LiveActivity();
                        }
                        changeFragment(liveFragment, R.drawable.menu_live);
                        currFragment = liveFragment;
                        break;
                    case R.drawable.menu_playback:
                        RemoteVideoPlayActivity playbackFragment = (RemoteVideoPlayActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_playback));
                        if (playbackFragment == null) {
                            playbackFragment = new RemoteVideoPlayActivity();
                        }
                        changeFragment(playbackFragment, R.drawable.menu_playback);
                        currFragment = playbackFragment;
                        break;
                    case R.drawable.menu_record:
                        RecordManagerActivity recordFragment = (RecordManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_record));
                        if (recordFragment == null) {
                            recordFragment = new RecordManagerActivity();
                        }
                        changeFragment(recordFragment, R.drawable.menu_record);
                        currFragment = recordFragment;
                        break;
                    case R.drawable.menu_image:
                        SnapShotManagerActivity snapShotFragment = (SnapShotManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_image));
                        if (snapShotFragment == null) {
                            snapShotFragment = new SnapShotManagerActivity();
                        }
                        changeFragment(snapShotFragment, R.drawable.menu_image);
                        currFragment = snapShotFragment;
                        break;
                    case R.drawable.menu_device:
                        DeviceManagerActivity deviceFragment = (DeviceManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_device));
                        if (deviceFragment == null) {
                            deviceFragment = new DeviceManagerActivity();
                        }
                        changeFragment(deviceFragment, R.drawable.menu_device);
                        currFragment = deviceFragment;
                        break;
                    case R.drawable.menu_about:
                        HelpMenuFragment helpMenuActivity = (HelpMenuFragment) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_about));
                        if (helpMenuActivity == null) {
                            helpMenuActivity = new HelpMenuFragment();
                        }
                        changeFragment(helpMenuActivity, R.drawable.menu_about);
                        currFragment = helpMenuActivity;
                        break;
                    case R.drawable.menu_settting:
                        ConfSelDeviceActivity confFragment = (ConfSelDeviceActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_settting));
                        if (confFragment == null) {
                            confFragment = new ConfSelDeviceActivity();
                        }
                        changeFragment(confFragment, R.drawable.menu_settting);
                        currFragment = confFragment;
                        break;
                    case R.drawable.menu_alarm:
                        AlarmMsgManagerActivity alarmFragment = (AlarmMsgManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_alarm));
                        if (alarmFragment == null) {
                            alarmFragment = new AlarmMsgManagerActivity();
                        }
                        changeFragment(alarmFragment, R.drawable.menu_alarm);
                        currFragment = alarmFragment;
                        break;
                }

                oldIndexMenu = currIndexMenu = v.getId();
                resideMenu.closeMenu(currIndexMenu);
                mMainMenuAdapter.notifyDataSetChanged();
                mCurrItemView = v;
            }
        }
    };

    /**
     * Routes each registered local action to one handler. The intent must carry an action, since
     * equals is called on it.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle data = intent.getExtras();
            if (action.equals("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO")) {//登陆成功后播放实时预览
                loginedLivePlayVideo(intent.getExtras());
            } else if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {//报警接收处理
                progressAlarmPlay(action, data);
            } else if (action.equals("com.dallatia.intent.action.REFRESH_ALARM_MSG")) {//报警消息回调刷新
                // The alarm list refreshes only when it is the current page; the current
                // fragment's alarm icon and the menu refresh in every case.
                if (currIndexMenu == R.drawable.menu_alarm) {
                    AlarmMsgManagerActivity alarmFragment = (AlarmMsgManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_alarm));
                    if (alarmFragment == null) {
                        alarmFragment = new AlarmMsgManagerActivity();
                    }
                    alarmFragment.changeState();
                }
                if (currFragment != null) {
                    currFragment.refreshAlarmIcon();
                }
                if (mMainMenuAdapter != null) {
                    mMainMenuAdapter.notifyDataSetChanged();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen on and off matter only to the playback page, which receives the action
                // through gotoPlaybackVideo.
                if (currIndexMenu == R.drawable.menu_playback) {
                    gotoPlaybackVideo(action, data);
                }
            } else if (action.equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) {
                showNotificationDialog(intent);
            } else if (action.equals("com.dallatia.intent.action.REFRESH_VIDEOSTATUS")){//用于刷新实时视频状态
                // Both extras read as 0 when absent, as Bundle.getInt returns by default.
                int dvrId = intent.getExtras().getInt("dvrId");
                int type = intent.getExtras().getInt("type");
                refreshVideoStatus(dvrId,type);
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        // Marks the activity as visible for showNotificationDialog and registers it with the
        // application.
        isOnStart = true;
        application.addActivity(this);
        // If any stored directory path is missing, AppUtil.initProgramName runs again.
        if (ApplicationAttr.getSnapshotImageDir() == null || ApplicationAttr.getRecordVideoDir() == null ||
                ApplicationAttr.getCrashLogSaveDir() == null || ApplicationAttr.getEyehomedbdir() == null) {
            AppUtil.initProgramName(this);
        }
        // An intent from a background alarm is handled once. A non-empty extras bundle becomes an
        // AlarmInfo stamped with the current time and added to the shared alarm list, and the
        // bundle goes to the live fragment. The intent is then dropped so a later resume does not
        // add the alarm twice.
        if (BgAlarmStartActivityIntent != null) {//后台报警启动Activity传递过来数据
            Bundle data = BgAlarmStartActivityIntent.getExtras();
            if (data!=null && data.size() > 0) {
                PNotificationService.mAlarmInfoList.add(new AlarmInfo(data.getString("devicename"), data.getString("title_str"),
                        data.getString("channel"), data.getString("msg_str"), true, Calendar.getInstance().getTimeInMillis(), 4, true,data.getInt("pushType")));
                LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
                if (liveFragment == null) {
                    liveFragment = new LiveActivity();
                }
                liveFragment.setPlayVideoBundle(data);
                BgAlarmStartActivityIntent = null;
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // While this is false, showNotificationDialog shows no alarm snack bar.
        isOnStart = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added by initBroadcastReceiver in onCreate.
        if (mNotifyReceiver != null){
            mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
        }
        application.removeActivity(this);
        Intents.isStartInit = false;
        // The interrupt ends the polling loop even while it sleeps, because the catch
        // re-interrupts the thread.
        if (screenRotateThread != null) {
            screenRotateThread.interrupt();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // Pending alarm entries live in a static list and are cleared with the activity.
        if (PNotificationService.mAlarmInfoList != null) {
            PNotificationService.mAlarmInfoList.clear();
        }
        // Dismisses and clears the shared snack bar slot only if it still holds the one this
        // activity created.
        if (AppBaseActivity.mSnackBar != null && AppBaseActivity.mSnackBar == mOwnSnackBar) {
            AppBaseActivity.mSnackBar.dismiss();
            AppBaseActivity.mSnackBar = null;
        }

        RSXLog.close();
        super.onDestroy();
    }

    /**
     * Builds the side menu rows from mMenuDataList, reusing recycled views through ViewHolder.
     */
    class MainMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        class ViewHolder {
            ImageView menuIcon;
            TextView menuText;
            AlarmMsgTextLayout alarmCountIcon;
        }

        /**
         * Loads the menu entries so getCount is correct before the first layout.
         */
        public MainMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            getMenuData();
        }

        @Override
        public int getCount() {
            return mMenuDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; code that needs the entry reads mMenuDataList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind sets the row id to the entry's drawable id and gives the row the activity
         * handler and the click listener. A row whose id equals currIndexMenu gets the pressed
         * icon and menu_text_color; other rows get the normal icon and menu_text_color_up.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuData menuData = mMenuDataList.get(position);

            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; recycled
            // rows reuse the cached holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();

                holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.menuText = (TextView) convertView.findViewById(R.id.text);
                holder.alarmCountIcon = (AlarmMsgTextLayout) convertView.findViewById(R.id.alarm_msg_count_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row id is assigned on every bind, so it follows the item shown.
            convertView.setId(menuData.getImage());

            ((MenuItemLinearLayout) convertView).setmHandler(mHandler);

            if (menuData.getImage() == currIndexMenu) {
                convertView.setBackgroundResource(R.color.list_transparent);
                holder.menuIcon.setImageResource(menuData.getImagePre());
                holder.menuText.setTextColor(getResources().getColor(R.color.menu_text_color));
            } else {
                convertView.setBackgroundResource(R.color.transparent);
                holder.menuIcon.setImageResource(menuData.getImage());
                holder.menuText.setTextColor(getResources().getColor(R.color.menu_text_color_up));
            }

            if (R.drawable.menu_alarm == menuData.getImage()) {
            }
            // The alarm count badge is hidden on every row.
            holder.alarmCountIcon.setVisibility(View.GONE);
            holder.menuText.setText(menuData.getName());
            convertView.setOnClickListener(onClickListener);

            setItemWidth(convertView);

            return convertView;
        }

        /**
         * Sets the row height to itemHeight. A row with no layout parameters gets new ones with
         * full width; otherwise the height is updated in place, so rows follow configuration
         * changes.
         */
        private void setItemWidth(View convertView) {
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight);
                convertView.setLayoutParams(params);
            } else {
                params.height = itemHeight;
            }
        }
    }

    /**
     * Backs the static mHandler and holds only a weak reference to the activity, so pending
     * messages do not keep a destroyed activity alive; messages that arrive after it is collected
     * are dropped.
     */
    static class ProcessHandler extends Handler {
        //定义一个弱引用
        WeakReference<MainActivity> mWeakReference;

        public ProcessHandler(MainActivity mainActivity) {
            //实例化
            mWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mMainActivity = mWeakReference.get();
            if (mMainActivity != null) {
                // 10006 starts the sensor listener, 2000 runs destoryInit, 10007 moves the menu
                // highlight to arg1, and 1000 ends the process.
                switch (msg.what) {
                    case 10006:
                        //start sensor screen rotation
                        mMainActivity.startScreenOrientationListener();
                        break;
                    case 2000:
                        mMainActivity.destoryInit();
                        break;
                    case 10007://菜单状态刷新
                        mMainActivity.refreshMenuItemStatus(msg.arg1);
                        break;
                    case 1000:
                        System.exit(0);
                        break;
                    case 555:// deliberately throws ArithmeticException
                        int tempInt = 1/0;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Creates the receiver, filter and local broadcast manager once each, then registers the
     * receiver for the seven actions that LocalBroadcastReceiver handles.
     */
    private void initBroadcastReceiver() {
        if (mNotifyReceiver == null) {
            mNotifyReceiver = new LocalBroadcastReceiver();
        }

        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
        }

        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        }
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mIntentFilter.addAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
        mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_VIDEOSTATUS");
        mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
        mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
        mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
        mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
    }

    /**
     * Shows an alarm snack bar for the AlarmInfo in the alarmInfo extra, only while the activity
     * is visible. A snack bar already showing is dismissed first, because the new one replaces it
     * in the shared AppBaseActivity slot; mOwnSnackBar records it for onDestroy.
     */
    protected void showNotificationDialog(Intent intent) {
        if (isOnStart && intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            if (AppBaseActivity.mSnackBar != null && AppBaseActivity.mSnackBar.isShowing()) {
                AppBaseActivity.mSnackBar.dismiss();
            }
            AppBaseActivity.mSnackBar = new SnackBar(this, (AlarmInfo) data.getSerializable("alarmInfo"));
            mOwnSnackBar = AppBaseActivity.mSnackBar;
            AppBaseActivity.mSnackBar.show();
        }
    }

    /**
     * Alarm playback goes to the live page when isPlayLive is true, and to the playback page when
     * the flag is false or absent. A missing bundle skips playback, but the alarm icon and the
     * menu refresh either way.
     */
    private void progressAlarmPlay(String action, Bundle data) {
        if (data != null) {
            if (data.getBoolean("isPlayLive")) {//预览播放视频
                gotoLivePlayVideo(data);
            } else {//播放回放视频
                gotoPlaybackVideo(action, data);
            }
        }

        if (currFragment != null) {
            currFragment.refreshAlarmIcon();
        }
        if (mMainMenuAdapter != null) {
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the handler after the polling thread sees auto-rotate turn on. Readings are ignored
     * while the menu is open or animating. The first known reading opens a window; the first
     * reading at least ROTATING_TIME later applies OrientationHelper's target if it differs from
     * the old one, and the next reading opens a new window. Example: a window opened at 1000 ms
     * ignores a reading at 1500 ms (500 ms) and acts on one at 1950 ms (950 ms).
     */
    private final void startScreenOrientationListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!resideMenu.isOpened() && resideMenu.isAnimationEnd()) {
                    if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                        if (mRotationStartTIme == 0) {
                            mRotationStartTIme = System.currentTimeMillis();
                        } else {
                            mRotationEndTIme = System.currentTimeMillis();
                            duringTime = mRotationEndTIme - mRotationStartTIme;
                            if (duringTime >= ROTATING_TIME) {
                                mRotationStartTIme = 0;
                                int orientationTarget = getOrientationHelper().getOrientation(orientation);
                                if (getOrientationHelper().getOldOrientation() != orientationTarget) {
                                    setRequestedOrientation(orientationTarget);
                                }
                            }
                        }
                    }
                }
            }

        };
        mOrientationListener.enable();
    }

    /**
     * Turns off the sensor listener created in startScreenOrientationListener.
     */
    private final void stopScreenOrientationListener() {
        mOrientationListener.disable();
    }

    /**
     * In landscape, with the live or playback page showing, the X of each touch down and the X and
     * Y of each touch up go to that fragment first; every event is then dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isOrientationLand() && currFragment != null && (currFragment instanceof LiveActivity || currFragment instanceof RemoteVideoPlayActivity)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (currFragment instanceof LiveActivity){
                        ((LiveActivity) currFragment).setTouchDown(ev.getX());
                    }else{
                        ((RemoteVideoPlayActivity) currFragment).setTouchDown(ev.getX());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currFragment instanceof LiveActivity){
                        ((LiveActivity) currFragment).setTouchUp(ev.getX(), ev.getY());
                    }else{
                        ((RemoteVideoPlayActivity) currFragment).setTouchUp(ev.getX(), ev.getY());
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Last menu row clicked.
     */
    private View mCurrItemView;
    /**
     * Start of the current rotation window in milliseconds; 0 means no window is open.
     */
    private long mRotationStartTIme = 0;
    private long mRotationEndTIme = 0;
    /**
     * Milliseconds a rotation reading has to persist before it is applied.
     */
    private static final int ROTATING_TIME = 900;

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    // 后台报警启动Activity传递过来数据
    private Intent BgAlarmStartActivityIntent;

    /**
     * Creates the helper on first use, so onCreate can call it before any other setup.
     */
    private OrientationHelper getOrientationHelper() {
        if (orientationHelper == null) {
            orientationHelper = new OrientationHelper();
        }
        return orientationHelper;
    }

}
