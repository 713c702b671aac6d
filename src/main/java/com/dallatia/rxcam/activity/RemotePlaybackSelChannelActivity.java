/*
 * Lets the user pick one device channel, or several when requestCode is 4, plus a recording date,
 * a stream type and a recording type for remote playback, and returns the picks to the caller
 * through setResult with requestCode as the result code. Devices from DevicesManager become groups
 * of channel rows in an expandable list. Clicking a logged-in channel starts a month search on
 * SCDevice; its completion arrives through DataObserver.viewInfoUpdate and is posted to
 * ProcessHandler, which marks the calendar. The timestamp in searchFlag ties each reply to the
 * latest search, so older replies are ignored. The stream choice survives from onStop to the next
 * creation through shared preferences.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloatText;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own calendar listener for day taps and month changes, and as a DataObserver so that
 * it hears when SCDevice finishes a month search.
 */
public class RemotePlaybackSelChannelActivity extends AppBaseActivity implements
        CalendarView.OnMonthChangeListener, CalendarLayout.OnDayClickListener, DataObserver {
    private static final String TAG = RemotePlaybackSelChannelActivity.class.getSimpleName();
    private View mGoBackView;

    private ButtonFloatText selButton;
    private LinearLayout calendar_layout;
    private LinearLayout alarm_layout;
    private LinearLayout mPlayTypeLinearLayout;
    private LinearLayout calendar_layout_btn;
    private LinearLayout stream_layout_btn;
    private LinearLayout stream_layout;

    private LinearLayout device_layout;
    private LinearLayout device_layout_btn;
    private LinearLayout alarm_layout_btn;
    private TextView stream_type_text;
    private TextView devicename_text;
    private TextView date_text;
    private TextView alarm_type_text;
    private ImageView stream_type_image;
    private ImageView devicename_image;
    private ImageView date_image;
    private ImageView alarm_type_image;
    private RadioGroup alarm_radioGroup;
    private RadioGroup stream_radioGroup;
    private RadioButton alarmRadioButton_0;

    private RadioButton alarmRadioButton_1;
    private RadioButton alarmRadioButton_2;
    private RadioButton streamRadioButton_0;
    private RadioButton streamRadioButton_1;

    private com.dallatia.rxcam.calview.CalendarView mCalendarView;
    private CalendarLayout mCalendarLayout;
    private TextView mCalendarTextView;

    private ButtonIconText mCancelBtn;
    private ButtonIconText mConfirmBtn;

    private ChildInfo mChildInfo;

    /**
     * One GroupInfo per known device, each holding its channel rows. The adapter shows this same
     * list, so edits here appear after notifyDataSetChanged.
     */
    private List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();
    private ExpandableListView mExpandableListView = null;
    public SCDevice mScDevice;
    private ExpandableAdapter mExpandableAdapter = null;


    /**
     * Read from the launching extras and also used as the result code in setResult. The value 4
     * switches to multi-channel selection. It stays -1 when the activity starts with no extras.
     */
    private int requestCode = -1;

    private boolean isFavorite = false;

    private Handler mHandler;
    private DevicesManager devManager = null;
    /**
     * Snapshot of DevicesManager.getAllDevices(), taken in initDevice and turned into groups by
     * getDeviceFromManager.
     */
    private EyeHomeDevice[] devices = null;

    private DBhelper mDBHelper = null;
    /**
     * Channels that the caller reports as already playing. They are parsed from the "dataList"
     * extra and used by checkChannleIsPlay to set each child's stop flag.
     */
    private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
    private SearchDeviceDaysData mSearchDeviceDaysData;
    /**
     * Months whose search found recordings, at most one entry per device name, year and month.
     */
    private List<SearchDeviceDaysData> searchChannelDataList = new ArrayList<SearchDeviceDaysData>();
    /**
     * Time in milliseconds of the latest month search. SCDevice echoes it back, and a reply whose
     * flag differs is dropped in progressSearchDaysResult.
     */
    private long searchFlag = 0;
    private DataUpdater mDataUpdater;

    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Date of the last tapped calendar cell. A playDay of 0 means no date is chosen, and the
     * confirm button refuses to continue in that case.
     */
    private int playYear;
    private int playMonth;
    private int playDay;
    private boolean hasVideoMedia = false;
    /**
     * 0 selects the main stream and 1 the sub stream, as set by StreamRadioCheckedChangeListener.
     * The default of 1 matches the sub-stream label that initView writes.
     */
    private int streamRadioButtonIndex = 1;
    /**
     * 0, 1 or 2 for the All, Normal and Event radio buttons. sendbackResult and progressSelDevs
     * map it to alarm type 0xff, 1 or 4.
     */
    private int alarmRadioButtonIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* 设置setContentView为主界面布局*/
        setContentView(R.layout.remoteplaybackselchannel);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode");
            isFavorite = bundle.getBoolean("isFavorite");

            // entries are "channel:deviceName:stop" separated by ';'
            String data = bundle.getString("dataList");
            // For example "3:Front:true;0:Back:false" yields two entries: channel 3 with stop true
            // and channel 0 with stop false. Each entry needs at least three colon-separated
            // fields, or the indexing below throws.
            if (data != null && !"".equals(data)) {
                String[] dataArray = data.split(";");
                if (dataArray.length > 0) {
                    int size = dataArray.length;
                    for (int i = 0; i < size; i++) {
                        String[] dataValues = dataArray[i].split(":");
                        PlayVideoData playVideoData = new PlayVideoData();
                        // Integer.valueOf throws NumberFormatException on a non-numeric field.
                        // Boolean.valueOf yields true only for "true" in any letter case.
                        playVideoData.setChannel(Integer.valueOf(dataValues[0]));
                        playVideoData.setDeviceName(dataValues[1]);
                        playVideoData.setStop(Boolean.valueOf(dataValues[2]));
                        mPlayVideoDataList.add(playVideoData);
                    }
                }
            }
        }
        // restoreStatus runs before the views exist because it only sets streamRadioButtonIndex.
        // initDevice must come before initView, because getDeviceFromManager reads devices and
        // devManager.
        restoreStatus();
        initDevice();
        initView(true);

    }

    /**
     * Binds every view and listener after setContentView. onCreate passes true to build the group
     * list from the devices. onConfigurationChanged passes false, which keeps mGroupList and its
     * selections while the layout is inflated again.
     */
    private void initView(boolean isGetData) {
        initHeadListener();
        stream_layout_btn = (LinearLayout) findViewById(R.id.stream_layout_btn);
        stream_layout_btn.setOnClickListener(selectOnClickListener);

        device_layout_btn = (LinearLayout) findViewById(R.id.device_layout_btn);
        device_layout_btn.setOnClickListener(selectOnClickListener);

        calendar_layout_btn = (LinearLayout) findViewById(R.id.calendar_layout_btn);
        calendar_layout_btn.setOnClickListener(selectOnClickListener);

        alarm_layout_btn = (LinearLayout) findViewById(R.id.alarm_layout_btn);
        alarm_layout_btn.setOnClickListener(selectOnClickListener);

        stream_layout = (LinearLayout) findViewById(R.id.stream_layout);
        device_layout = (LinearLayout) findViewById(R.id.device_layout);
        calendar_layout = (LinearLayout) findViewById(R.id.calendar_layout);
        alarm_layout = (LinearLayout) findViewById(R.id.playback_type_layout);

        stream_type_text = (TextView) findViewById(R.id.stream_type_text);
        stream_type_text.setText(R.string.bt_substream);
        devicename_text = (TextView) findViewById(R.id.devicename_text);
        date_text = (TextView) findViewById(R.id.date_text);
        alarm_type_text = (TextView) findViewById(R.id.alarm_type_text);
        alarm_type_text.setText(R.string.label_all_record);

        stream_type_image = (ImageView) findViewById(R.id.stream_type_image);
        devicename_image = (ImageView) findViewById(R.id.devicename_image);
        date_image = (ImageView) findViewById(R.id.date_image);
        alarm_type_image = (ImageView) findViewById(R.id.alarm_type_image);

        alarm_radioGroup = (RadioGroup) findViewById(R.id.playback_type);
        alarmRadioButton_0 = (RadioButton) findViewById(R.id.All);
        alarmRadioButton_1 = (RadioButton) findViewById(R.id.Normal);
        alarmRadioButton_2 = (RadioButton) findViewById(R.id.Event);
        alarm_radioGroup.setOnCheckedChangeListener(AlarmRadioCheckedChangeListener);

        stream_radioGroup = (RadioGroup) findViewById(R.id.stream_type);
        streamRadioButton_0 = (RadioButton) findViewById(R.id.mainstream);
        streamRadioButton_1 = (RadioButton) findViewById(R.id.substream);
        stream_radioGroup.setOnCheckedChangeListener(StreamRadioCheckedChangeListener);

        mCalendarLayout = (CalendarLayout) findViewById(R.id.mycalendar);
        mCalendarView = mCalendarLayout.getMainView();
        mCalendarLayout.setDayClickListener(this);
        mCalendarView.setMonthChangeListener(this);
        mCalendarTextView = (TextView) findViewById(R.id.month_and_year);
        // The title joins the month text from AppUtil.getEnglishMonth, the month label, the year
        // and the year label, with no separators added here.
        mCalendarTextView.setText(AppUtil.getEnglishMonth(mCalendarView.getMonth()) +
                getString(R.string.month) + mCalendarView.getYear() + getString(R.string.year));

        mConfirmBtn = (ButtonIconText) findViewById(R.id.bt_playback_type_picker_confirm);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playDay is 0 until a calendar cell is tapped, and onMonthChanged sets it back to
                // 0.
                if (playDay != 0) {

                	// Multi-channel mode collects every checked channel. The other path returns
                	// only the last clicked channel, mChildInfo.
                	if (requestCode == 4) {
                        progressSelDevs(playDay);
                    } else {
                        if (mChildInfo != null) {
                        	sendbackResult(mChildInfo.getDvrId(),mChildInfo.getDeviceName(),
                            		mChildInfo.getChannel(),playDay,isFavorite,getStreamRadioButtonIndex());
                        } else {
                        	CustomToast.makeText(RemotePlaybackSelChannelActivity.this,
                                    R.string.no_selected_devices,
                                    CustomToast.LENGTH_LONG,
                                    0).show();
                        }
                    }
                } else {
                	CustomToast.makeText(RemotePlaybackSelChannelActivity.this,
                            R.string.not_select_date,
                            CustomToast.LENGTH_LONG,
                            0).show();
                }
            }
        });
        mCancelBtn = (ButtonIconText) findViewById(R.id.bt_playback_type_picker_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mExpandableListView = (ExpandableListView) findViewById(R.id.playbacklistview);
        if (mExpandableListView != null) {
        	mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                            long id) {
                	progressItemClick(groupPosition, childPosition);
                    return true;
                }
            });
        }
        // With false the existing groups are reused, so the channel checks made before a rotation
        // stay in place.
        if(isGetData){
        	getDeviceFromManager();
        }
        // The adapter is still null during onCreate because onResume creates it. So this block
        // only reattaches the adapter to the new list view after a configuration change.
        if (mExpandableAdapter != null) {
            mExpandableAdapter.setmHandler(mHandler);
            mExpandableListView.setAdapter(mExpandableAdapter);
            mExpandableAdapter.notifyDataSetChanged();
        }
        if (mSearchDeviceDaysData != null) {
        	progressSearchDaysResult(mSearchDeviceDaysData);
        }
        // This looks up the same view as alarm_layout, by the same id.
        mPlayTypeLinearLayout = (LinearLayout) findViewById(R.id.playback_type_layout);
    }

    /**
     * Collects the checked channels, but only under groups that are themselves checked, and
     * returns them with the date and types as the activity result. If nothing is checked it shows
     * a toast and stays open.
     */
    private void progressSelDevs(int day) {
    	ArrayList<ChildInfo> mSelList = new ArrayList<ChildInfo>();
        int size = mGroupList.size();
        for (int i = 0; i < size; i++) {
            GroupInfo groupInfo = mGroupList.get(i);
            if (groupInfo.isSelect()) {
                List<ChildInfo> mChildInfos = groupInfo.getListChilds();
                int childSize = mChildInfos.size();
                for (int j = 0; j < childSize; j++) {
                    ChildInfo childInfo = mChildInfos.get(j);
                    if (childInfo.isSelect()) {
                        mSelList.add(childInfo);
                    }
                }
            }
        }

        if (mSelList.size() > 0) {
            if (mExpandableAdapter != null) {
                mExpandableAdapter.notifyDataSetChanged();
            }
            Bundle bundle = new Bundle();
            bundle.putString("devicename", "");
            bundle.putInt("channel", 0);
            bundle.putParcelableArrayList("sel_list", mSelList);
            // The alarm index maps to the returned type: 0 gives 0xff, 1 gives 1 and 2 gives 4.
            // Any other index keeps 0xff.
            int type = 0xff;
            if (alarmRadioButtonIndex == 0) {
            	type = 0xff;
            } else if (alarmRadioButtonIndex == 1) {
            	type = 1;
            } else if (alarmRadioButtonIndex == 2) {
            	type = 4;
            }
            bundle.putInt("alarm_type", type);
            // Year and month come from the calendar's current page rather than from playYear and
            // playMonth. The day comes from the caller, which passes playDay.
            bundle.putInt("year", mCalendarView.getYear());
            bundle.putInt("month", mCalendarView.getMonth());
            bundle.putInt("day", day);
            bundle.putBoolean("isFavorite", isFavorite);
            bundle.putInt("streamtype", getStreamRadioButtonIndex());
            setResult(requestCode,
                    new Intent().putExtras(bundle));
            finish();
        } else {
            CustomToast.makeText(this,
                    R.string.no_selected_devices,
                    CustomToast.LENGTH_LONG,
                    0).show();
        }
    }

    /**
     * Asks SCDevice for the days with recordings in the calendar's current month for mChildInfo's
     * device. mChildInfo must be set before this is called, since its device is looked up first.
     * The reply comes back later through viewInfoUpdate.
     */
    private void searchMonthByTime() {
    	EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(mChildInfo.getDvrId());
        // If the sub stream is selected and the device's login response lacks the sub-stream bit,
        // all checks are cleared and no search is sent.
        if (dev != null && getStreamRadioButtonIndex() == 1) {
            if(!checkHasSubStreamType(dev)){
                CustomToast.makeText(this,
                        getString(R.string.not_support_substream),
                        CustomToast.LENGTH_LONG,
                        0).show();
                clearExpandAdapter();
                return;
            }
        }
        int year = mCalendarView.getYear();
        int month = mCalendarView.getMonth();
        int type = getAlarmRadioButtonIndex();
        if (mChildInfo != null) {
            int dvrid = mChildInfo.getDvrId();
            UserRightParam usrRight = getUserRight(dvrid);
            // Rights that could not be read (null) do not block the search. Only an explicit
            // UserPlayBack of 0 stops it, after posting message 107 when a handler exists.
            if ((usrRight != null && usrRight.UserPlayBack == 0) && mHandler != null) {
                mHandler.sendEmptyMessage(107);
                return;
            }
            // Setting a new flag here makes any reply still pending from an earlier search fail
            // the flag match in progressSearchDaysResult.
            searchFlag = System.currentTimeMillis();
            // The mask holds one bit per channel: channel 3 gives 1 << 3 = 0x08. In multi-channel
            // mode it is replaced by the bits of every checked channel.
            int channels = (0x01 << mChildInfo.getChannel()) | 0x00;
            if (requestCode == 4) {
                channels = getChannels();
            }
            // A mask of 0 sends no search. The mask is stored on mChildInfo so that
            // progressSearchDaysResult can match the reply's channel field against it.
            if (channels > 0) {
                mChildInfo.setChannels(channels);
                // The recording type is always passed as 0xff here. The alarm radio choice only
                // affects the type returned to the caller.
                mScDevice.searchMonth(dvrid, channels, year, month, 0xff, searchFlag, getStreamRadioButtonIndex());
            }
        }
    }

    /**
     * ORs one bit per checked channel under checked groups. For example, channels 0 and 2 checked
     * give 0b101 = 5. Nothing checked gives 0.
     */
    private int getChannels() {
        int channels = 0;
        int size = mGroupList.size();
        for (int i = 0; i < size; i++) {
            GroupInfo groupInfo = mGroupList.get(i);
            if (groupInfo.isSelect()) {
                List<ChildInfo> mChildInfos = groupInfo.getListChilds();
                int childSize = mChildInfos.size();
                for (int j = 0; j < childSize; j++) {
                    ChildInfo childInfo = mChildInfos.get(j);
                    if (childInfo.isSelect()) {
                        channels |= (0x01<<childInfo.getChannel());
                    }
                }
            }
        }
        return channels;
    }

    /**
     * Returns the device's cached rights, or fetches them from SCDevice and caches them on the
     * device. It returns null when the fetch reports a negative code.
     */
    private UserRightParam getUserRight(int dvrId) {
        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
        UserRightParam userRightParam = null;
        if (eyeHomeDevice != null) {
            userRightParam = eyeHomeDevice.getUsrRight();
        }
        if (userRightParam == null) {
            userRightParam = new UserRightParam();
            int ret = mScDevice.getUserRight(dvrId, userRightParam);
            if (ret >= 0) {
                eyeHomeDevice.setUsrRight(userRightParam);
            } else {
                userRightParam = null;
            }
        }
        return userRightParam;
    }

    /**
     * Returns the index of the lowest set bit among bits 0 to 30. For example, 0x0C gives 2. A
     * mask of 0 or a negative mask gives -1.
     */
    private int getChannel(int channels) {
        int channel = -1;
        if (channels > 0) {
            for (int i = 0; i < 31; i++) {
                if (((channels >> i) & 0x01) != 0) {
                    channel = i;
                    break;
                }
            }
        }
        return channel;
    }

    /**
     * Applies a month-search reply only when its device, channel mask and flag all match the
     * current selection and the latest search. The day value goes to the calendar unchanged. A
     * value of 0 or less clears the marks and shows a not-found toast; a positive value is also
     * recorded in searchChannelDataList.
     */
    private void progressSearchDaysResult(SearchDeviceDaysData searchDeviceDaysData) {
        if (mChildInfo != null && searchDeviceDaysData.getDvrId() == mChildInfo.getDvrId() && searchDeviceDaysData.getChannel() == mChildInfo.getChannels() && searchFlag == searchDeviceDaysData.getFlag()){
        	if (searchDeviceDaysData.getDays()<=0) {
    			CustomToast.makeText(this, 
                        R.string.msg_pb_video_nofound, 
                        CustomToast.LENGTH_SHORT,
                        1).show();
    			mCalendarView.setMonthData(0);
    		}else {
    			mCalendarView.setMonthData(searchDeviceDaysData.getDays());
    			saveSearchChannelData(mCalendarView.getYear(), mCalendarView.getMonth(), searchDeviceDaysData.getDays());
    		}
        }
    }

    /**
     * Adds a cache entry for this device name, year and month unless one already exists. The first
     * branch and the empty-list branch add the same entry.
     */
    private void saveSearchChannelData(int year, int mon, int days) {
        String deviceName = mChildInfo.getDeviceName();
        int size = searchChannelDataList.size();
        if (size > 0) {
            if (!checkSearchChannelDataExist(year, mon, deviceName)) {
                SearchDeviceDaysData searchChannelData = new SearchDeviceDaysData(year, mon, days, deviceName);
                searchChannelDataList.add(searchChannelData);
            }
        } else {
            SearchDeviceDaysData searchChannelData = new SearchDeviceDaysData(year, mon, days, deviceName);
            searchChannelDataList.add(searchChannelData);
        }
    }

    /**
     * Matches on exact device name, then year and month, and stops at the first hit. An empty list
     * returns false.
     */
    private boolean checkSearchChannelDataExist(int year, int mon, String deviceName) {
        boolean flag = false;
        int size = searchChannelDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SearchDeviceDaysData searchChannelDataTemp = searchChannelDataList.get(i);
                if (searchChannelDataTemp.getDeviceName().equals(deviceName)) {
                    if (searchChannelDataTemp.getYear() == year && searchChannelDataTemp.getMonth() == mon) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Each resume builds a new ProcessHandler and gives it to DevicesManager and, through the
     * adapter, to the list. onPause drops it, so background posts made while paused find null and
     * are skipped.
     */
    @Override
    protected void onResume() {
    	application.addActivity(this);
        initBroadcastReceiver();
        mHandler = new ProcessHandler(this);
        devManager.setAddDevHandler(mHandler);
        mDataUpdater.registerObserver(this);
        // The database path is initialised here if it is null or empty, before the adapter or any
        // handler message can reach the database.
        if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
            AppUtil.initDBPath(this);
        }
        // Single selection applies to every request except 4, which allows checking several
        // channels.
        boolean isOnlySelectOne = true;
        if (requestCode == 4) {
        	isOnlySelectOne = false;
        }
        // The adapter is created only once. Later resumes reuse it and pass it the new handler.
        if (mExpandableAdapter == null) {
            mExpandableAdapter = new ExpandableAdapter(this, mGroupList, false, true, true,isOnlySelectOne);
            mExpandableAdapter.setmHandler(mHandler);
            mExpandableListView.setAdapter(mExpandableAdapter);
        }
        // Applied here, after the radio listener exists. Checking the main-stream button fires
        // StreamRadioCheckedChangeListener, which clears all channel checks.
        setStreamBtnType();
		mExpandableAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Drops the handler, the list data and the view references; handler posts check for null
     * before use.
     */
    @Override
    protected void onDestroy() {
    	application.removeActivity(this);
        mHandler = null;
        mGroupList.clear();
        mExpandableAdapter = null;
        mExpandableListView = null;
        super.onDestroy();
    }

    /**
     * Fetches the shared singletons on first use. SCDevice.init() runs only when this activity had
     * no SCDevice reference yet.
     */
    private void initDevice() {
        if (devManager == null) {
            devManager = DevicesManager.getInstance(this);
        }
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }
        if (mDBHelper == null) {
            mDBHelper = DBhelper.getInstance(this);
        }
        // Both branches store the same thing. The array is fetched again whenever the held
        // reference differs from the one the manager now returns.
        if (devices == null) {
            devices = devManager.getAllDevices();
        } else if (devices != devManager.getAllDevices()) {
            devices = devManager.getAllDevices();
        }
    }

    /**
     * Without a handler, viewInfoUpdate and the re-login thread skip their posts, so no UI work is
     * queued while paused.
     */
    @Override
    protected void onPause() {
        mHandler = null;
        super.onPause();
    }

    /**
     * The stream choice is written here and read back, then erased, by restoreStatus on the next
     * creation. Unregistering ends the observer registration made in onResume.
     */
    @Override
    protected void onStop() {
    	saveStatus();
        mDataUpdater.unRegisterObserver(this);
        super.onStop();
    }

    private void initHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.undo, R.string.title_config_device, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Rebuilds mGroupList from devices: one group per device, and channel rows only for devices
     * that are logged in. A device that is not logged in appears as an empty group.
     */
    private void getDeviceFromManager() {
        mGroupList.clear();
        if (devices != null) {
        	int devicesCount = devices.length;
            for (int i = 0; i < devicesCount; i++) {
            	EyeHomeDevice eyeHomeDevice = devices[i];
                GroupInfo groupInfo = new GroupInfo(eyeHomeDevice.getDvrId(), eyeHomeDevice.getDeviceName());
                groupInfo.setFavorite(false);
                int size = eyeHomeDevice.getChannelNum();
                int AnalogChNum = 0;
                // The analog channel count feeds the channel naming only for MDVR-type devices
                // with a login response; otherwise it stays 0.
                if (eyeHomeDevice.getLoginRsp() != null && AppUtil.getDeviceType(eyeHomeDevice) == Intents.DEV_TYPE_MDVR) {
                    AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
                }
                if(eyeHomeDevice.isLogined()){
                    for (int j = 0; j < size; j++) {
                        String name_index = AppUtil.getChannelName(this,j, AnalogChNum);
                        ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDvrId(), eyeHomeDevice.getDeviceName(), name_index, j, null);
                        childInfo.setDvrId(groupInfo.getDvrId());
                        // A channel already playing in the caller, matched by device name and
                        // index, gets its stop flag set.
                        childInfo.setStop(checkChannleIsPlay(eyeHomeDevice.getDeviceName(), j));
                        groupInfo.getListChilds().add(childInfo);
                    }
                }
                mGroupList.add(groupInfo);
            }
        }
    }

    /**
     * Handles device messages 601 and 602 for one dvrId. The device's channel rows are rebuilt
     * only when their count differs from the device's channel number, so existing checks survive
     * when nothing changed. A logged-out device loses all its rows.
     */
    private void refreshDevicesData(int dvrId) {
    	int size = mGroupList.size();
        for (int i = 0; i < size; i++) {
        	GroupInfo groupInfo = mGroupList.get(i);
        	if(groupInfo.isFavorite() == false && groupInfo.getDvrId() == dvrId){
	        	EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
		    	if (eyeHomeDevice != null && groupInfo.getDeviceName().equals(eyeHomeDevice.getDeviceName())) {
		    		if(eyeHomeDevice.isLogined()){
			    		int length = eyeHomeDevice.getChannelNum();
			            if(groupInfo.getListChilds().size() != length){
			            	groupInfo.getListChilds().clear();
			                for (int j = 0; j < length; j++) {
			                    int index = j + 1;
			                    String chIndex = String.valueOf(index);
			                    // Pads the 1-based index to two digits: j = 0 gives "01" and j =
			                    // 11 gives "12". This naming differs from AppUtil.getChannelName
			                    // in getDeviceFromManager.
			                    if (index < 10) {
			                        chIndex = "0" + index;
			                    }
			                    String name_index = this.getResources().getString(R.string.channel) + " " + chIndex;
			                    ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDvrId(), eyeHomeDevice.getDeviceName(), name_index, j, null);
			                	childInfo.setStop(checkChannleIsPlay(eyeHomeDevice.getDeviceName(), j));
			                    groupInfo.getListChilds().add(childInfo);
			                }
			            }
		    		} else {
		    			groupInfo.getListChilds().clear();
		    		}
		    	}
        	}
        }
    }

    /**
     * Only result code 200, a password change, is handled. Its data must carry extras with
     * "passwd", "devicename" and "channel". The requestCode parameter here hides the field of the
     * same name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 200:
                Bundle bundle = data.getExtras();
                final String passwd = bundle.getString("passwd");
                final String deviceName = bundle.getString("devicename");
                final int channel = bundle.getInt("channel");
                // Both values pass through AppUtil.sqliteEscape because they are joined into the
                // SQL text, not bound as parameters.
                String escapePasswd = AppUtil.sqliteEscape(passwd);
                final String escapeDeviceName = AppUtil.sqliteEscape(deviceName);
                final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
                if (dev != null) {
                    // The database row is updated first, then the in-memory device, so the login
                    // below uses the new password.
                    mDBHelper.getSqlDB().execSQL("update dvr_usr set usrpwd='" + escapePasswd + "' where devicename='" + escapeDeviceName + "'");
                    dev.setUsrPassword(passwd);
                    // wait for the running login thread to stop, then log in again with the new password
                    new Thread() {
                        public void run() {
                            while (dev.isLoginThreadRunning()) {
                                dev.setLoginThreadStop(true);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                            devManager.deviceLogin(dev);
                            // mHandler is read once into a local, because onPause can set the
                            // field to null on the main thread while this thread runs.
                            Handler handler = mHandler;
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                // Message 600 makes ProcessHandler call searchMonthByTime,
                                // repeating the month search after the new login.
                                msg.what = 600;
                                Bundle data = new Bundle();
                                data.putString("deviceName", deviceName);
                                data.putInt("channel", channel);
                                msg.setData(data);
                                handler.sendMessage(msg);
                                handler.sendEmptyMessage(600);
                            }
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Makes the clicked row the current channel, clears its days text, and starts a month search
     * if the row's device is logged in. An empty group list ignores the click.
     */
    private void progressItemClick(int groupPosition, int childPosition) {
        if (mGroupList.size() > 0) {
            GroupInfo groupInfo = mGroupList.get(groupPosition);
            ChildInfo childInfo = groupInfo.getListChilds().get(childPosition);
        	mChildInfo = childInfo;
            mChildInfo.setDays("");
            mExpandableAdapter.notifyDataSetChanged();
            checkLoginStatus(childInfo);
        }
    }

    /**
     * Loads the favorite channels from the database and looks up each one's device by name,
     * returning at the first name with no device. The notice dialog with the default-password
     * message shows only when isNoRight is true.
     */
    private void checkLoginStatusInFavorite() {
        List<ChildInfo> childInfos = mDBHelper.loadFavoriteChannels(devices);
        if (childInfos != null) {
            int size = childInfos.size();
            if (size > 0) {
                StringBuffer msgBuffer = new StringBuffer();
                boolean isNoRight = false;
                for (int i = 0; i < size; i++) {
                    ChildInfo childInfo = childInfos.get(i);
                    EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
                    if(dev == null){
                        return;
                    }
                    if (dev.isLogined()) {
                        dev.getUsrPassword();
                    }
                }
                if(isNoRight){
                    msgBuffer.append("");
                    msgBuffer.append(getString(R.string.msg_change_default_pwd));
                    Dialog dialog = new Dialog(this,
                            getString(R.string.title_notice),
                            msgBuffer.toString(), null, getString(R.string.confirm));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * The search runs for mChildInfo, not for the argument; every caller shown passes mChildInfo
     * or the row it has just stored there. A device that is missing or not logged in triggers
     * nothing.
     */
    private void checkLoginStatus(ChildInfo childInfo) {
        EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
        if (dev != null && dev.isLogined()) {
            String usrPwd = dev.getUsrPassword();
            searchMonthByTime();
        }
    }

    /**
     * Returns a single channel as the activity result and closes. The types are mapped as in
     * progressSelDevs, and the year and month come from the calendar's current page.
     */
    private void sendbackResult(int dvrId ,String deviceName, int channel, int day,boolean isFavorite, int streamType) {
        if (mExpandableAdapter != null) {
            mExpandableAdapter.notifyDataSetChanged();
        }
        Bundle bundle = new Bundle();
        bundle.putString("devicename", deviceName);
        bundle.putInt("dvrId", dvrId);
    	bundle.putInt("channel", channel);
        int type = 0xff;
        if (alarmRadioButtonIndex == 0) {
        	type = 0xff;
        } else if (alarmRadioButtonIndex == 1) {
        	type = 1;
        } else if (alarmRadioButtonIndex == 2) {
        	type = 4;
        }
        bundle.putInt("alarm_type", type);
        bundle.putInt("year", mCalendarView.getYear());
        bundle.putInt("month", mCalendarView.getMonth());
        bundle.putInt("day", day);
        bundle.putBoolean("isFavorite", isFavorite);
        bundle.putInt("streamtype", streamType);
        setResult(requestCode,
                new Intent().putExtras(bundle));
        finish();
    }

    /**
     * Matches the device name after trimming and ignoring letter case, plus the exact channel
     * index. For example, " cam1 " matches "CAM1".
     */
    private boolean checkChannleIsPlay(String deviceName, int channel) {
        int sizeList = mPlayVideoDataList.size();
        if (sizeList > 0) {
            for (int j = 0; j < sizeList; j++) {
            	PlayVideoData playVideoData = mPlayVideoDataList.get(j);
                if (deviceName.trim().equalsIgnoreCase(playVideoData.getDeviceName().trim()) && channel == playVideoData.getChannel()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isOrientationPort() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private boolean isOrientationLand() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The layout is inflated again by hand, so every view field is rebound through initView(false)
     * and the stream radio state is restored onto the new buttons.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.remoteplaybackselchannel);
        initView(false);
        // The listener is detached so that restoring the stream does not clear the checked channels.
        stream_radioGroup.setOnCheckedChangeListener(null);
        setStreamBtnType();
        stream_radioGroup.setOnCheckedChangeListener(StreamRadioCheckedChangeListener);
        // initView always writes the sub-stream label, so it is corrected here when the main
        // stream is selected.
        if (streamRadioButtonIndex == 0) {
            stream_type_text.setText(streamRadioButton_0.getText().toString());
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the search-done notice in viewInfoUpdate is used; this callback does nothing.
     */
    @Override
    public void viewUpdate(int dvrId, int channel, long flag) {
    }

    /**
     * Only NetMsgSearchMonthDone is handled: the reply's days, device, channel mask and flag are
     * wrapped and posted as message 207, so progressSearchDaysResult runs on the handler's thread.
     * With no handler, as while paused, the reply is dropped.
     */
    @Override
    public void viewInfoUpdate(int type, int data, int reserve, int dvrId,
                               int channel, long flag) {
        if (type == PlayInfo.NetMsgSearchMonthDone.getValue()) {
            Handler handler = mHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 207;
                msg.obj = new SearchDeviceDaysData(dvrId, channel, data, flag, getStreamRadioButtonIndex());
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive; messages are skipped once it is gone.
     */
    static class ProcessHandler extends Handler {
        WeakReference<RemotePlaybackSelChannelActivity> mWeakReference;

        public ProcessHandler(RemotePlaybackSelChannelActivity channelSetActivity) {
            mWeakReference = new WeakReference<RemotePlaybackSelChannelActivity>(channelSetActivity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
        	RemotePlaybackSelChannelActivity mChannelSetActivity = mWeakReference.get();
            if (mChannelSetActivity != null) {
                Bundle data;
                switch (msg.what) {
                    case 600:
                        mChannelSetActivity.searchMonthByTime();
                        break;
                    // 601 and 602 carry the changed device's dvrId in arg2.
                    case 601:
                    case 602:
                        data = msg.getData();
                        mChannelSetActivity.refreshDevicesData(msg.arg2);
                        if (mChannelSetActivity.mExpandableAdapter != null) {
                            mChannelSetActivity.mExpandableAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 207:
                        SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
                        if (searchDeviceDaysData != null) {
                        	mChannelSetActivity.progressSearchDaysResult(searchDeviceDaysData);
                        }
                        break;
                    // Both codes carry the group position in arg1 and the child position in arg2,
                    // the same pair that onChildClick passes.
                    case 222:
                    	mChannelSetActivity.progressItemClick(msg.arg1, msg.arg2);
                        break;
                    case 225:
                    	mChannelSetActivity.progressItemClick(msg.arg1, msg.arg2);
                        break;
                    // Returns the selection list from the message as the result, with arg1 as the
                    // result code, and closes the activity.
                    case 154:
                        data = msg.getData();
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", data.getString("devicename"));
                    	bundle.putInt("channel", 0);
                        bundle.putBoolean("isFavorite", false);
                    	bundle.putParcelableArrayList("sel_list", data.getParcelableArrayList("sel_list"));
                        mChannelSetActivity.setResult(msg.arg1, new Intent().putExtras(bundle));
                        mChannelSetActivity.finish();
                        break;
                    case 180:
                    	data = msg.getData();
                        String device = data.getString("devicename_text");
                        mChannelSetActivity.devicename_text.setText(device); 
                        break;
                }
            }
        }
    }

    /**
     * Works as an accordion over the four option panels. Tapping an open panel's header closes it.
     * Tapping a closed one opens it, closes the other three, and sets each arrow to list_close for
     * the open panel and list_open for the rest.
     */
    View.OnClickListener selectOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.stream_layout_btn) {
                if (stream_layout.getVisibility() == View.VISIBLE) {
                    stream_layout.setVisibility(View.GONE);
                    stream_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                } else {
                    stream_layout.setVisibility(View.VISIBLE);
                    device_layout.setVisibility(View.GONE);
                    calendar_layout.setVisibility(View.GONE);
                    alarm_layout.setVisibility(View.GONE);
                    stream_type_image.setBackground(getResources().getDrawable(R.drawable.list_close));
                    devicename_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    date_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    alarm_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                }
            }else if (v.getId() == R.id.device_layout_btn) {
                if (device_layout.getVisibility() == View.VISIBLE) {
                    device_layout.setVisibility(View.GONE);
                    devicename_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                } else {
                    stream_layout.setVisibility(View.GONE);
                    device_layout.setVisibility(View.VISIBLE);
                    calendar_layout.setVisibility(View.GONE);
                    alarm_layout.setVisibility(View.GONE);
                    devicename_image.setBackground(getResources().getDrawable(R.drawable.list_close));
                    date_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    stream_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    alarm_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                }
            }else if (v.getId() == R.id.calendar_layout_btn) {
                if (calendar_layout.getVisibility() == View.VISIBLE) {
                    calendar_layout.setVisibility(View.GONE);
                    date_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                } else {
                    stream_layout.setVisibility(View.GONE);
                    device_layout.setVisibility(View.GONE);
                    calendar_layout.setVisibility(View.VISIBLE);
                    alarm_layout.setVisibility(View.GONE);
                    date_image.setBackground(getResources().getDrawable(R.drawable.list_close));
                    stream_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    devicename_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    alarm_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                }
            }else if (v.getId() == R.id.alarm_layout_btn) {
                if (alarm_layout.getVisibility() == View.VISIBLE) {
                    alarm_layout.setVisibility(View.GONE);
                    alarm_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                } else {
                    stream_layout.setVisibility(View.GONE);
                    device_layout.setVisibility(View.GONE);
                    calendar_layout.setVisibility(View.GONE);
                    alarm_layout.setVisibility(View.VISIBLE);
                    stream_type_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    devicename_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    date_image.setBackground(getResources().getDrawable(R.drawable.list_open));
                    alarm_type_image.setBackground(getResources().getDrawable(R.drawable.list_close));
                }
            }
        }
    };

    /**
     * Changing the stream clears every group and channel check, because the sub stream is checked
     * per device when searching. The adapter also gets the new stream index.
     */
    RadioGroup.OnCheckedChangeListener StreamRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mExpandableAdapter.notifyDataSetInvalidated();
            if (checkedId == streamRadioButton_0.getId()) {
            	setStreamRadioButtonIndex(0);
            	stream_type_text.setText(streamRadioButton_0.getText().toString());
            } else if (checkedId == streamRadioButton_1.getId()) {
            	setStreamRadioButtonIndex(1);
            	stream_type_text.setText(streamRadioButton_1.getText().toString());
            }
            mExpandableAdapter.setStream_radioId(getStreamRadioButtonIndex());
            clearExpandAdapter();
            mExpandableAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only records the index and the label; the mapping to an alarm type happens when the result
     * is built.
     */
    RadioGroup.OnCheckedChangeListener AlarmRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == alarmRadioButton_0.getId()) {
            	alarmRadioButtonIndex = 0;
            	alarm_type_text.setText(alarmRadioButton_0.getText().toString());
            } else if (checkedId == alarmRadioButton_1.getId()) {
            	alarmRadioButtonIndex = 1;
            	alarm_type_text.setText(alarmRadioButton_1.getText().toString());
            } else if (checkedId == alarmRadioButton_2.getId()) {
            	alarmRadioButtonIndex = 2;
            	alarm_type_text.setText(alarmRadioButton_2.getText().toString());
            }
        }
    };


    /**
     * Repeats the month search for the current channel when the picker value changes, after
     * clearing its days text.
     */
    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (mChildInfo != null) {
                mChildInfo.setDays("");
                mExpandableAdapter.notifyDataSetChanged();
                checkLoginStatus(mChildInfo);
            }
        }
    };


    /**
     * Clears the calendar marks and rewrites the month title, the same as the first part of
     * onMonthChanged.
     */
    CalendarView.OnMonthChangeListener onMonthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChanged() {
            mCalendarView.setMonthData(0);
            mCalendarTextView.setText(AppUtil.getEnglishMonth(mCalendarView.getMonth()) +
          		    		getString(R.string.month) + mCalendarView.getYear() + getString(R.string.year));
        }
    };

    /**
     * A null touched cell leaves the date and label unchanged. A tapped cell is always stored as
     * the playback date, with or without recordings; a cell without its flag also gets a not-found
     * toast.
     */
    @Override
    public void onDayClick() {
    	Cell day = mCalendarView.getmTouchedCell();
    	if(day == null){
    		hasVideoMedia = false;
    	}else{
    		if(day.getFlag()){
        		hasVideoMedia = true;
        		setPlaybackInfo(day);
        	}else{
        		hasVideoMedia = false;
        		setPlaybackInfo(day);
        		CustomToast.makeText(this, 
        				R.string.msg_pb_video_nofound, 
        				CustomToast.LENGTH_SHORT,
        				0).show();
        	}
    		// The label reads day.month.year, with the day and month padded to two digits. For
    		// example, day 5 of month 3 gives "05.03." followed by the year.
    		String clickday = "";
            if (playDay < 10) {
                clickday = "0" + playDay;
            } else {
                clickday = "" + playDay;
            }
            if(playMonth < 10){
            	date_text.setText(clickday + ".0" + playMonth +"." + playYear);
            }else{
            	date_text.setText(clickday + "." + playMonth +"." + playYear);
            }
    	}
    }
    
    private void setPlaybackInfo(Cell day) {
        playYear = day.getYear();
        playMonth = day.getMonth();
        playDay = day.getDayOfMonth();
    }

    /**
     * A new month invalidates the chosen day and the old marks. The current channel, if any, is
     * then searched again for the new month.
     */
    @Override
    public void onMonthChanged() {
    	mCalendarView.setMonthData(0);
    	playDay = 0;
        mCalendarTextView.setText(AppUtil.getEnglishMonth(mCalendarView.getMonth()) +
        						getString(R.string.month) +
                                mCalendarView.getYear() + 
                                getString(R.string.year));
        if (mChildInfo != null) {
            mChildInfo.setDays("");
            mExpandableAdapter.notifyDataSetChanged();
            checkLoginStatus(mChildInfo);
        }
    }

	public int getAlarmRadioButtonIndex() {
		return alarmRadioButtonIndex;
	}

	public void setAlarmRadioButtonIndex(int alarmRadioButtonIndex) {
		this.alarmRadioButtonIndex = alarmRadioButtonIndex;
	}

	public int getStreamRadioButtonIndex() {
		return streamRadioButtonIndex;
	}

	public void setStreamRadioButtonIndex(int streamRadioButtonIndex) {
		this.streamRadioButtonIndex = streamRadioButtonIndex;
	}
	
	// bit 11 of the page control flags marks sub stream support
	public boolean checkHasSubStreamType(EyeHomeDevice dev){
		// For example, page_control 0x0800 has bit 11 set and returns true, while 0x07FF returns
		// false. The device must have a login response, since it is read without a null check.
		int page_control = dev.getLoginRsp().getPageControl();
		if(((page_control >> 11) & 0x1) == 1){
			return true;
		}else{
			return false;
		}
		
	}
	
    /**
     * Deselects every group and channel through the adapter's own accessors, so the adapter must
     * already exist.
     */
    private void clearExpandAdapter() {
    	int groupCount = mExpandableAdapter.getGroupCount();
    	for (int i = 0; i < groupCount; i++) {
	    	GroupInfo groupInfo = (GroupInfo) mExpandableAdapter.getGroup(i);
			groupInfo.setSelect(false);
    		int childCount = groupInfo.getListChilds().size();
    		for (int j = 0; j < childCount; j++) {
    			ChildInfo childInfo = (ChildInfo) mExpandableAdapter.getChild(i, j);
    			childInfo.setSelect(false);
            }
        }
    }
    
    /**
     * Reads the saved stream index, defaulting to 1, and then clears the file, so the value only
     * carries over from the last onStop to this creation.
     */
    private void restoreStatus(){
    	SharedPreferences restoreContent = getSharedPreferences("remotestream", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = restoreContent.edit();
    	streamRadioButtonIndex = restoreContent.getInt("streamRadioButtonIndex", 1);
    	editor.clear();
    	editor.commit();    
    } 
    private void saveStatus(){
    	SharedPreferences saveContent = getSharedPreferences("remotestream", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = saveContent.edit();
    	editor.putInt("streamRadioButtonIndex", streamRadioButtonIndex);
    	editor.commit();
    }
    
    /**
     * Only the main-stream case is applied; for index 1 the buttons keep the state the layout gave
     * them.
     */
    private void setStreamBtnType(){
    	if(streamRadioButtonIndex == 0){
    		streamRadioButton_0.setChecked(true);
    		streamRadioButton_1.setChecked(false);
    	}
    }
}
