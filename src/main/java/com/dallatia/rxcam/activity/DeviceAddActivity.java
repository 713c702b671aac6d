/*
 * Lets the user add a camera device or edit a stored one, logging in by IP address, DDNS id or
 * product id, then validates the form, writes the device row and its channel rows to the local
 * SQLite tables and tries a login. onCreate builds the form; when the extras do not set "source",
 * initDeviceInfo fills it from the DevicesManager entry for the given name and copies the stored
 * values into mOldEyeHomeDevice. Later saves compare the form against that copy to decide on
 * duplicate checks, favourite handling and whether a new login is needed. Logins run on worker
 * threads and report back as Messages to ProcessHandler, which onResume registers with
 * DevicesManager and onPause drops. A successful login while toLivePlayPage is set sends a local
 * broadcast with the device name and channel count and closes the screen.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.LockLoginTimer;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 添加设备
 */
public class DeviceAddActivity extends AppBaseActivity {

    private static final String TAG = DeviceAddActivity.class.getSimpleName();
    /**
     * Device being added or edited. On the edit path initDeviceInfo takes it from DevicesManager
     * by name, otherwise onCreate creates an empty one; saveDeviceInfo writes the validated form
     * values into it.
     */
    EyeHomeDevice mCurrDevice;
    /**
     * Device list from DevicesManager, reloaded on every onResume; the three id, address and
     * product id duplicate checks scan this array.
     */
    private EyeHomeDevice mAllEyeHomeDevice[];
    /**
     * Countdown bound to the status text after a forbidden-IP login result; while it runs, the
     * save button does nothing.
     */
    private LockLoginTimer mLockLoginTimer;
    private SCDevice mSCDevice;
    /**
     * Set true after another screen returns result code 200 with a new password.
     */
    private boolean isPasswordChanged;
    private boolean isExist;
    /**
     * Values as last loaded or saved. saveDeviceInfo refreshes name, channel count, row id and
     * push id here but leaves address, port, user and password as loaded, so isLoginMsgSame can
     * tell whether those changed.
     */
    private EyeHomeDevice mOldEyeHomeDevice;
    // 是否从设备列表过来的标志
    private boolean isFromDevice = false;
    /**
     * Together with isProductId this holds the spinner's login mode: DDNS when this is true,
     * product id when isProductId is true, IP address when both are false.
     */
    private boolean isDDNSMode = false;
    private boolean isProductId = false;// 通过productId添加设备
    /**
     * Set by doSaveDevice before a login and cleared by onActivityResult; only while it is true
     * does a successful login broadcast and finish the activity.
     */
    private boolean toLivePlayPage;
    // 设备基本配置信息
    private String mDeviceName = ""; // 设备名称
    private String mDeviceDDNSID = ""; // 设备ddnsid
    private String mDevicePushID = ""; // 推送ID
    private EditText mDeviceDDNSidText;
    private EditText mDevicePushIdText;
    private Spinner mLoginModeSpinner = null;
    private TableRow mLoginModeRow;
    private TableRow mLoginAddressRow;
    private TableRow mLoginPortRow;
    private TableRow mLoginPushIdRow;
    private TableRow mLoginProductIdRow;// Login mode productId
    private EditText mDeviceIPText;
    private String mDeviceIP = ""; // 设备IP地址
    private EditText mDeviceProductIdText;
    private String mDeviceProductId = "";// 设备的产品ID
    private EditText mDevicePortText;
    /**
     * Holds the last parsed port; checkDataCorrect leaves it unchanged when the chosen mode needs
     * no port.
     */
    private int mDevicePort = 0; // 服务端口
    private EditText mUsrNameText;
    private String mUsrName = ""; // 用户名
    private EditText mUsrPasswordText;
    private String mUsrPassword = ""; // 密码
    private EditText mChnumText;
    /**
     * Only the edit branch of saveDeviceInfo assigns this, taking the count the device reported;
     * on the add branch it is still 0.
     */
    private int mChnum = 0; // 通道数
    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;
    private TableRow mLoginPushIDRow;
    private DBhelper mDBhelper;
    private DevicesManager mDevManager;
    private EditText mDeviceNameText;
    private TextView mDevConnStatusText; // 设备连接状态
    private ImageButton mDdnsidOpenCameraBut;
    private ImageButton mPushIdOpenCameraBut;
    private ImageButton mIPOpenCameraBut;
    /**
     * Created in onResume and set to null in onPause and onDestroy; every sender in this class
     * checks for null, so local messages are skipped while the activity is paused.
     */
    private Handler mLocalHandler = null;
    /**
     * Database row id of the current device, set by initDeviceInfo or, after an insert, by
     * getDeviceDBid.
     */
    private int mCurrDvrId;
    /**
     * Counter read from the "devices_count" preferences; its value plus one is the suffix of the
     * default device name.
     */
    private int mDevicesCount = 0;
    private boolean isFromChannelSet = false;
    /**
     * While true, progressLoginSuccessful neither broadcasts nor finishes; onActivityResult clears
     * it.
     */
    private boolean onPasswordChanging;
    /**
     * Screen size in pixels, taken in onCreate and again in onConfigurationChanged.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    // 打开相机.. 扫描用于登录/推送设备
    View.OnClickListener openCameraButListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
            // A view id not listed here starts the scanner without any "scan_id".
            switch (view.getId()) {
                case R.id.ddns_id_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_DEVICE_ID_REQ);
                    break;
                case R.id.push_id_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_PUSH_ID_REQ);
                    break;
                case R.id.ip_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_IP_REQ);
                    break;
            }
            startActivityForResult(intent, 100);
        }
    };

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a destroyed
     * activity alive; messages that arrive after it is collected are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<DeviceAddActivity> mWeakReference;

        public ProcessHandler(DeviceAddActivity deviceAddActivity) {
            mWeakReference = new WeakReference<>(deviceAddActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceAddActivity mDeviceAddActivity = mWeakReference.get();
            if (mDeviceAddActivity == null) {
                return;
            }
            EyeHomeDevice eyeHomeDevice;
            final Bundle bundle = msg.getData();
            boolean isCloassActivity = bundle.getBoolean("close", false);
            // Codes 601, 602 and 605 carry a device row id in arg2; 603 and 612 to 614 come from
            // the duplicate checks in this class and only show a toast.
            switch (msg.what) {
                // 设备登录结果
                case 601:
                    // The raw result is read from the "res" bundle value and translated on a
                    // worker thread into a new message to the same handler: 1 becomes 604, 2 or 3
                    // becomes 605, 4 becomes 611, and any other value becomes 602 with
                    // NetMsgLoginFail in arg1.
                    final int dvrId = msg.arg2;
                    final int res = bundle.getInt("res");
                    // The worker thread looks up the device through DevicesManager off the UI
                    // thread; each branch rechecks mLocalHandler because the activity may have
                    // paused in between, in which case the translated message is never sent.
                    new Thread() {
                        @Override
                        public void run() {
                            if (res == 1) {
                                // Only a result of 1 marks the device as logged in; the device may
                                // be missing from DevicesManager, hence the null check.
                                EyeHomeDevice device = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(dvrId);
                                if (device != null)
                                    device.setLogined(true);
                                if (mDeviceAddActivity.mLocalHandler != null) {
                                    Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                    message.what = 604;
                                    message.arg2 = dvrId;
                                    mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                }
                            } else if (res == 2 || res == 3) {
                                if (mDeviceAddActivity.mLocalHandler != null) {
                                    Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                    message.what = 605;
                                    message.arg2 = dvrId;
                                    mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                }
                            } else if (res == 4) {
                                if (mDeviceAddActivity.mLocalHandler != null) {
                                    Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                    message.what = 611;
                                    message.arg2 = dvrId;
                                    mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                }
                            } else {
                                if (mDeviceAddActivity.mLocalHandler != null) {
                                    Message message = mDeviceAddActivity.mLocalHandler.obtainMessage();
                                    message.what = 602;
                                    message.arg1 = PlayInfo.NetMsgLoginFail
                                            .getValue();
                                    message.arg2 = dvrId;
                                    mDeviceAddActivity.mLocalHandler.sendMessage(message);
                                }
                            }
                            super.run();
                        }
                    }.start();
                    break;
                // 设备登录失败
                case 602:
                    // arg1 holds a PlayInfo status value; the looked-up device may be null and is
                    // then only used for the status text checks below.
                    eyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
                    // 同一端无效登录
                    if (msg.arg1 == PlayInfo.NetMsgLoginForbidIP.getValue()) {
                        // The timer and status text only react for the device shown on this
                        // screen; messages for other row ids still update that device's stored
                        // state at the end of this case.
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            // The timer is created once through DevicesManager and bound to the
                            // status text and this activity; later forbidden-IP results only start
                            // it if it is not already running, so a running countdown is not
                            // restarted.
                            if (mDeviceAddActivity.mLockLoginTimer == null) {
                                mDeviceAddActivity.mDevManager.putDevLockLoginCountDown(mDeviceAddActivity.mCurrDevice);
                                mDeviceAddActivity.mLockLoginTimer = mDeviceAddActivity.mDevManager.getEyeHomeDeviceLockLoginTimer(mDeviceAddActivity.mCurrDevice);
                                mDeviceAddActivity.mLockLoginTimer.setCountDownText(mDeviceAddActivity.mDevConnStatusText);
                                mDeviceAddActivity.mLockLoginTimer.setmContext(mDeviceAddActivity);
                            }
                            if (!mDeviceAddActivity.mLockLoginTimer.isStart())
                                mDeviceAddActivity.mLockLoginTimer.start();
                        }
                    }//设备密码错误
                    else if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {
                        // Password errors, unknown user names and too many users all log the
                        // device out through DevicesManager with its DDNS and p2p settings before
                        // the status text is changed.
                        if (eyeHomeDevice != null)
                            mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                    eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                    eyeHomeDevice.getDdnsid(), false);
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {

                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_passworderror);
                        }
                    }//用户名不存在
                    else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()) {
                        if (eyeHomeDevice != null)
                            mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                    eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                    eyeHomeDevice.getDdnsid(), false);
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_nousername);
                        }
                    }//登录失败
                    else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
                        }
                    }//用户数超限
                    else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {
                        if (eyeHomeDevice != null)
                            mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                    eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                    eyeHomeDevice.getDdnsid(), false);
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_device_user_count);
                        }
                    }//穿越连接启动
                    else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()) {
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_start);
                        }
                    }//穿越连接失败
                    else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()) {
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
                        }
                    }
                    // 设备没有设置密码提示
                    else if (msg.arg1 == PlayInfo.NetMsgLoginPasswordSet.getValue()) {
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            CustomToast.makeText(mDeviceAddActivity, mDeviceAddActivity.getString(R.string.device_passwd_Set), CustomToast.LENGTH_LONG, 0).show();
                        }
                    }
                    // Every 602 message, whatever its status, ends with the device marked as not
                    // logged in and its connect status set to arg1, including the connect-start
                    // status.
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(msg.arg1);
                    }
                    break;
                case 604:
                    // Handled on the UI thread because progressLoginSuccessful updates views and
                    // may finish the activity.
                    mDeviceAddActivity.progressLoginSuccessful(msg.arg2);
                    break;
                case 605:
                    // Logs the device out, stores connect status -1 and shows the text asking for
                    // a password to be set.
                    eyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
                    if (eyeHomeDevice != null) {
                        mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                eyeHomeDevice.getDdnsid(), false);
                    }
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(-1);
                    }
                    if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                        mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_set_urmet_password);
                    }
                    break;
                case 603:
                    // Posted by isDeviceNameDuplicate when the name is already in dvr_usr.
                    CustomToast.makeText(mDeviceAddActivity, R.string.msg_device_name_exist, CustomToast.LENGTH_LONG, 0).show();
                    break;
                case 611:
                    if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                        mDeviceAddActivity.mDevConnStatusText.setText(R.string.invalid_login);
                    }
                    break;
                case 612:
                    // Codes 612, 613 and 614 come from isDevicIdDuplicate, isDevicIpPortDuplicate
                    // and isProductIdDuplicate.
                    mDeviceAddActivity.showToast(R.string.msg_device_id);
                    break;
                case 613:
                    mDeviceAddActivity.showToast(R.string.msg_dev_addr_exists);
                    break;
                case 614:
                    mDeviceAddActivity.showToast(R.string.msg_product_id);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题通知栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deviceadd);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels; // 屏幕宽度（像素）
        mHeight = metric.heightPixels; // 屏幕高度（像素）

        if (mDBhelper == null)
            mDBhelper = DBhelper.getInstance(this);
        if (mDevManager == null)
            mDevManager = DevicesManager.getInstance(this);
        // initView must run before initDeviceInfo, which writes into the views it looks up.
        initView();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Created before initDeviceInfo copies the stored values into it; on the add path it stays
        // empty until the first save.
        mOldEyeHomeDevice = new EyeHomeDevice();
        if (bundle != null) {
            // With "source" true the screen is opened from channel settings and behaves like the
            // add path; a later successful login then sets result 300 before finishing.
            isFromChannelSet = bundle.getBoolean("source", false);
            if (!isFromChannelSet) {
                isFromDevice = true;
                mDeviceName = bundle.getString("devicename");
                initDeviceInfo(mDeviceName);
            }
        }
        mSCDevice = SCDevice.getInstance();
        mSCDevice.init();
        // On the edit path mCurrDevice was already set by initDeviceInfo.
        if (!isFromDevice) {
            mCurrDevice = new EyeHomeDevice();
        }
        mDevManager.setPlayHandler(null);
        setHeadListener();
    }

    @Override
    protected void onResume() {
        application.addActivity(this);
        initBroadcastReceiver();
        // A new handler is made on each resume and handed to DevicesManager so login results reach
        // this screen; the device array is reloaded so the duplicate checks see the current list.
        mLocalHandler = new ProcessHandler(this);
        mDevManager.setAddDevHandler(mLocalHandler);
        mAllEyeHomeDevice = mDevManager.getAllDevices();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // With the field null, every sender in this class skips its message until the next
        // onResume.
        mLocalHandler = null;
        super.onPause();
    }

    /**
     * Shows or hides the port row according to the p2p type of the DDNS id.
     * The p2p types 0 and 2 need no port.
     */
    private void resetPortText(String ddnsid) {
        // With fewer than two characters the port row is shown, prefilled with 9000 on the add
        // path only, and the p2p type stored on the device is left unchanged. The visibility
        // checks keep each keystroke from overwriting a port the user typed.
        if (ddnsid.equals("") || ddnsid.length() < 2) {
            if (mLoginPortRow.getVisibility() == View.GONE) {
                if (!isFromDevice)
                    mDevicePortText.setText("9000");
                mLoginPortRow.setVisibility(View.VISIBLE);
            }
            return;
        }
        int p2pType = AppUtil.checkDDNSIDType(ddnsid);
        // Example: once AppUtil.checkDDNSIDType returns 0 or 2 for the typed id, the port text is
        // cleared and the row hidden; a later id of another type shows the row again with 9000 on
        // the add path.
        if (p2pType == 0 || p2pType == 2) {
            if (mLoginPortRow.getVisibility() == View.VISIBLE) {
                mDevicePortText.setText("");
                mLoginPortRow.setVisibility(View.GONE);
            }
        } else {
            if (mLoginPortRow.getVisibility() == View.GONE) {
                if (!isFromDevice)
                    mDevicePortText.setText("9000");
                mLoginPortRow.setVisibility(View.VISIBLE);
            }
        }
        // loginDevice and checkDataCorrect read this stored type to choose the login thread and
        // decide whether a port is required.
        mCurrDevice.setP2pType(p2pType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A scanner result puts the decoded text into the field named by "scan_id"; setting the
        // DDNS field also runs resetPortText through its text watcher.
        if (Activity.RESULT_OK == resultCode) {
            int requestIndex = data.getIntExtra("scan_id", 0);
            Bundle bundle = data.getExtras();
            String strcode = bundle.getString("decode_content");
            if (requestIndex == Intents.SCAN_IP_REQ) {
                mDeviceIPText.setText(strcode);
            } else if (requestIndex == Intents.SCAN_DEVICE_ID_REQ) {
                mDeviceDDNSidText.setText(strcode);
            } else if (requestIndex == Intents.SCAN_PUSH_ID_REQ) {
                mDevicePushIdText.setText(strcode);
            }
        } else if (200 == resultCode) {
            Bundle bundle = data.getExtras();
            final String passwdStr = bundle.getString("passwd");
            final String devicenameStr = bundle.getString("devicename");
            String tmpPassWordString = passwdStr;
            final String tmpNameString = AppUtil.sqliteEscape(devicenameStr);
            mDBhelper.getSqlDB().execSQL("update dvr_usr set usrpwd='" + AppUtil.encodeDevPwd(tmpPassWordString) + "' where devicename='" + tmpNameString + "'");
            mUsrPasswordText.setText(passwdStr);
            mUsrPassword = passwdStr;
            mCurrDevice.setUsrPassword(passwdStr);
            isPasswordChanged = true;
            onPasswordChanging = false;
            loginDevice();
        } else if (onPasswordChanging) {
            isPasswordChanged = false;
            onPasswordChanging = false;
        }
        // Cleared after every result, so a login started here only updates the status text and
        // does not broadcast or close the screen.
        toLivePlayPage = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.deviceadd_head);
        int titleid;
        if (isFromChannelSet) {
        }
        // The add path and the channel-settings path get the new-device title; only the edit path
        // gets the edit title.
        if (!isFromDevice)
            titleid = R.string.title_config_new_devices;
        else
            titleid = R.string.title_edit_device;
        mHead.setTitle(R.string.undo, titleid, R.string.bt_save, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves are ignored while a lock countdown runs and within 3000 ms of the last
                // accepted click. Example: accepted clicks at 0 ms and 3001 ms, but a click at
                // 2500 ms is dropped; mBeforeClickTime only moves on accepted clicks and starts at
                // 0, so the first click always passes.
                if ((mLockLoginTimer == null) || !mLockLoginTimer.isStart()) {
                    long curTime = Calendar.getInstance().getTimeInMillis();
                    if (curTime - mBeforeClickTime > 3000) {
                        // Checked before saveDeviceInfo writes the form into mCurrDevice, so here
                        // it compares the device as it was against the copy.
                        if (!isLoginMsgSame())
                            mDevConnStatusText.setText(R.string.msg_device_disconnect);
                        doSaveDevice();
                        mBeforeClickTime = curTime;
                    }
                }
            }
        });
    }

    private long mBeforeClickTime = 0;

    private void doSaveDevice() {
        // After the save, mCurrDevice has the new address, port, user and password while
        // mOldEyeHomeDevice still has the loaded ones, so isLoginMsgSame below tells whether any
        // login detail changed.
        int res = saveDeviceInfo();
        // An already logged-in device with unchanged login details skips a new login: message 604
        // goes straight to progressLoginSuccessful. Changed details, or no handler, start
        // loginDevice; a failed save only shows the failed text.
        if (isLoginMsgSame() && (res != -1) && mLocalHandler != null) {
            toLivePlayPage = true;
            Message msg = mLocalHandler.obtainMessage();
            msg.what = 604;
            msg.arg2 = mCurrDevice.getDvrId();
            mLocalHandler.sendMessage(msg);
        } else if (res != -1) {
            toLivePlayPage = true;
            loginDevice();
        } else {
            mDevConnStatusText.setText(R.string.msg_connect_failed);
        }
    }

    private void showDDNS() {
        mLoginModeRow.setVisibility(View.VISIBLE);
        mLoginAddressRow.setVisibility(View.GONE);
        mLoginProductIdRow.setVisibility(View.GONE);
        // The port row depends on the typed DDNS id; with no id it is simply shown.
        if ((mDeviceDDNSidText != null) && !"".equals(mDeviceDDNSidText.getText().toString().trim()))
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        else
            mLoginPortRow.setVisibility(View.VISIBLE);
    }

    private void showDevIP() {
        mLoginModeRow.setVisibility(View.GONE);
        mLoginAddressRow.setVisibility(View.VISIBLE);
        mLoginPortRow.setVisibility(View.VISIBLE);
        mLoginProductIdRow.setVisibility(View.GONE);
    }

    private void initView() {
        mDeviceNameText = findViewById(R.id.dev_name_text);
        // Example: with a stored count of 3 the default name is the dvr_def_name text followed by
        // 4; saveDeviceInfo raises the count only when such a default name is kept.
        SharedPreferences sp = getSharedPreferences("devices_count", MODE_PRIVATE);
        mDevicesCount = sp.getInt("count", 0);
        String devName = getString(R.string.dvr_def_name) + (mDevicesCount + 1);
        mDeviceNameText.setText(devName);
        mLoginModeSpinner = findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        // Position 1 makes DDNS the starting mode on the add path; initDeviceInfo changes the
        // selection for a stored device.
        mLoginModeSpinner.setSelection(1);
        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * Login mode by position. 0: IP address; 1: DDNS id; 2: product id
             */
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Switching modes refills the field from the device when it has a value and leaves
                // the other fields' text as it is.
                if (position == 0) {
                    if (!"".equals(mCurrDevice.getDeviceIP())) {
                        mDeviceIPText.setText(mCurrDevice.getDeviceIP());
                    }
                    showDevIP();
                    isDDNSMode = false;
                    isProductId = false;
                } else if (position == 1) {
                    if (!"".equals(mCurrDevice.getDdnsid()))
                        mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
                    showDDNS();
                    isDDNSMode = true;
                    isProductId = false;
                } else {
                    if (!"".equals(mCurrDevice.getProductId()))
                        mDeviceProductIdText.setText(mCurrDevice.getProductId());
                    showProductId();
                    isDDNSMode = false;
                    isProductId = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mLoginModeRow = findViewById(R.id.login_ddns_id_row);
        mLoginAddressRow = findViewById(R.id.dev_ip_text_row);
        mLoginProductIdRow = findViewById(R.id.dev_product_id_text_row);
        mLoginPortRow = findViewById(R.id.dev_port_text_row);
        mDeviceDDNSidText = findViewById(R.id.dev_ddns_id_text);
        // Runs on every change, including setText calls from scans, the spinner listener and
        // initDeviceInfo, so the port row follows the DDNS id however it is set.
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ddnsidString = s.toString();
                resetPortText(ddnsidString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        mLoginPushIDRow = findViewById(R.id.login_push_id_row);
        mDevicePushIdText = findViewById(R.id.dev_push_id_text);
        // The push id row is always hidden; checkDataCorrect then falls back to the DDNS id for
        // the push id.
        mLoginPushIDRow.setVisibility(View.GONE);

        mDeviceIPText = findViewById(R.id.dev_ip_text);
        mDeviceProductIdText = findViewById(R.id.dev_product_id_text);
        mDevicePortText = findViewById(R.id.dev_port_text);
        // Default port for new devices; resetPortText uses the same value when it shows the row
        // again.
        mDevicePortText.setText("9000");
        mDevicePortText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String portString = s.toString();
                // Only a warning: a port above 65535, or text that does not parse as an int and so
                // becomes Integer.MAX_VALUE, shows a toast but stays in the field. Example:
                // "70000" warns, "8080" does not.
                if (!portString.equals("")) {
                    int port;
                    try {
                        port = Integer.parseInt(portString);
                    } catch (NumberFormatException e) {
                        port = Integer.MAX_VALUE;
                    }
                    if (port > 65535) {
                        CustomToast.makeText(DeviceAddActivity.this, R.string.label_client_port_placeholder, CustomToast.LENGTH_LONG, 0).show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mUsrNameText = findViewById(R.id.dev_username_text);
        mUsrPasswordText = findViewById(R.id.dev_passwd_text);
        // Caps the password at 13 characters, the upper end of the range in showPasswdError; no
        // lower limit is checked in this class.
        mUsrPasswordText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        mChnumText = findViewById(R.id.dev_chnum_text);//通道数
        mDevConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);//连接状态
        mDdnsidOpenCameraBut = findViewById(R.id.ddns_id_opencamerabut);
        mDdnsidOpenCameraBut.setOnClickListener(openCameraButListener);
        mPushIdOpenCameraBut = (ImageButton) findViewById(R.id.push_id_opencamerabut);
        mPushIdOpenCameraBut.setOnClickListener(openCameraButListener);
        mIPOpenCameraBut = (ImageButton) findViewById(R.id.ip_opencamerabut);
        mIPOpenCameraBut.setOnClickListener(openCameraButListener);
    }

    private void showProductId() {
        mLoginModeRow.setVisibility(View.GONE);
        mLoginAddressRow.setVisibility(View.GONE);
        mLoginPortRow.setVisibility(View.GONE);
        mLoginProductIdRow.setVisibility(View.VISIBLE);
    }

    private void loginDevice() {
        // 每次尝试登录的时候，清空上次的登录结果显示
        mChnumText.setHint(R.string.label_channel_num_placeholder);//通道数
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
        //使用DDNS方式登录
        if (isDDNSMode && mCurrDevice.getP2pType() == 0) {
            new Thread() {
                @Override
                public void run() {
                    while (mCurrDevice.isLoginThreadRunning()) {
                        mCurrDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    mCurrDevice.setLoginThreadStop(false);
                    int loginStatus = mDevManager.deviceLogin(mCurrDevice);
                    // Here only -1 is reported as a failure, while the other branch reports any
                    // negative value; other results post nothing from this thread.
                    if ((loginStatus == -1) && (mLocalHandler != null)) {
                        Message msg = mLocalHandler.obtainMessage();
                        msg.what = 602;
                        msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                        msg.arg2 = mCurrDevice.getDvrId();
                        mLocalHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    while (mCurrDevice.isLoginThreadRunning()) {
                        mCurrDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    int loginStaus = mDevManager.deviceLogin(mCurrDevice);
                    if ((loginStaus < 0) && (mLocalHandler != null)) {
                        Message msg = mLocalHandler.obtainMessage();
                        msg.what = 602;
                        msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                        msg.arg2 = mCurrDevice.getDvrId();
                        mLocalHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
        // Set at once on the UI thread, before the worker thread reports anything.
        mDevConnStatusText.setText(R.string.msg_connect_start);
    }

    /**
     * Get the number of channels of the logging device.
     *
     * @return Number of channels.
     */
    public int getDeviceChannelCount() {

        // Returns 0 when there is no device or no login response. When total channels exceed twice
        // the analog count the analog channels are subtracted. Example: 16 total with 4 analog
        // gives 16 > 8, so 12; 8 total with 4 analog is not above 8 and stays 8.
        int channelNum = 0;
        if (mCurrDevice != null) {
            LoginRsp loginRsp = mCurrDevice.getLoginRsp();
            if (loginRsp != null) {
                channelNum = loginRsp.getChannelNum();
                int analogChNum = loginRsp.getAnalogChNum();
                if (channelNum > analogChNum * 2)
                    channelNum -= analogChNum;
            }
        }
        return channelNum;
    }

    /**
     * 设备登录成功
     */
    private void progressLoginSuccessful(int dvrId) {
        // Results for any other row id are ignored here.
        if (mCurrDevice.getDvrId() == dvrId) {
            mDevConnStatusText.setText(R.string.msg_device_connect);
            // When the device has no login response yet, it is fetched from SCDevice using
            // mCurrDvrId and kept on the device.
            if (mCurrDevice.getLoginRsp() == null) {
                LoginRsp loginRsp = mSCDevice.getLoginRsp(mCurrDvrId);
                mCurrDevice.setLoginRsp(loginRsp);
            }
            if (mCurrDevice.getLoginRsp() != null)
                mCurrDevice.setChannelNum(mCurrDevice.getLoginRsp().getChannelNum());
            // The channel field and the edit copy are only updated when the device reports at
            // least one channel.
            if (mCurrDevice.getChannelNum() > 0) {
                if (isFromDevice) {
                    mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
                    mOldEyeHomeDevice.setDvrId(mCurrDvrId);
                    mOldEyeHomeDevice.setDeviceName(mCurrDevice.getDeviceName());
                    mOldEyeHomeDevice.setLogined(mCurrDevice.isLogined());
                }
                mChnumText.setText(String.valueOf(getDeviceChannelCount()));
                mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
            }
            if (!isPasswordChanged && !onPasswordChanging) {
            }
            if (!onPasswordChanging) {
                // Only a login started by a save broadcasts the device name, channel count and
                // "isFromDeviceAdd" through LocalBroadcastManager and closes the screen; a
                // channel-settings caller gets result 300 first.
                if (toLivePlayPage) {
                    Log.e(TAG, "============>> progressLoginSuccessful");
                    Intent updateUI = new Intent();
                    updateUI.setAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mCurrDevice.getDeviceName());
                    bundle.putInt("count", mCurrDevice.getChannelNum());
                    updateUI.putExtra("isFromDeviceAdd", true);
                    updateUI.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateUI);
                    if (isFromChannelSet) {
                        setResult(300);
                    }
                    finish();
                }
            }
        }
    }

    // 验证数据
    private int checkDataCorrect() {
        // Checks fields in order (name, address for the chosen mode, push id, port, user name,
        // duplicates) and stops at the first failure with a toast and -1; the values read are left
        // in the m* fields, which saveDeviceInfo then writes.
        mDeviceName = mDeviceNameText.getText().toString().trim();
        // An empty name and the literal name "ERROR", in any letter case, are rejected here.
        if ("".equals(mDeviceName) || "ERROR".equalsIgnoreCase(mDeviceName)) {
            CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
            return -1;
        }
        if (isDDNSMode) {
            mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
            // The DDNS id must be non-empty and pass AppUtil.checkStrIsNumChar.
            if ((mDeviceDDNSID.length() == 0) || (!AppUtil.checkStrIsNumChar(mDeviceDDNSID))) {
                CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                return -1;
            }
        } else {
            if (!isProductId) {
                mDeviceIP = mDeviceIPText.getText().toString().trim();
                if (mDeviceIP.length() == 0) {
                    CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                    return -1;
                }
            } else {
                mDeviceProductId = mDeviceProductIdText.getText().toString().trim();
                if (mDeviceProductId.length() == 0) {
                    CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                    return -1;
                }
            }
        }
        if (mDeviceDDNSID == null) {
            mDeviceDDNSID = "";
        }
        // In DDNS mode the push id is always the DDNS id; otherwise the push field is used, and
        // when it is empty the DDNS id field value is used instead.
        mDevicePushID = mDevicePushIdText.getText().toString().trim();
        if (isDDNSMode)
            mDevicePushID = mDeviceDDNSID;
        if (mDevicePushID == null || "".equals(mDevicePushID)) {
            mDevicePushID = mDeviceDDNSID;
        }
        String portString = mDevicePortText.getText().toString().trim();
        // 设备使用DDNS登录
        if (isDDNSMode) {
            // A DDNS port is needed only for p2p types other than 0 and 2; for those two types the
            // port is not read and mDevicePort keeps its earlier value.
            if ("".equals(portString)
                    && (mCurrDevice.getP2pType() != 0 && mCurrDevice
                    .getP2pType() != 2)) {
                CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                return -1;
            } else {
                if (mCurrDevice.getP2pType() != 0
                        && mCurrDevice.getP2pType() != 2) {
                    try {
                        mDevicePort = Integer.parseInt(portString);
                    } catch (NumberFormatException e) {
                        CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                        return -1;
                    }
                }
            }
        } else {
            // 设备为IP登录，Product id 登录不需要端口
            if (!isProductId) {
                // IP mode needs a port that parses as an int; product id mode reads no port.
                if ("".equals(portString)) {
                    CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                    return -1;
                } else {
                    try {
                        mDevicePort = Integer.parseInt(portString);
                    } catch (NumberFormatException e) {
                        CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
                        return -1;
                    }
                }
            }
        }
        mUsrName = mUsrNameText.getText().toString().trim();
        if ("".equals(mUsrName)) {
            CustomToast.makeText(this, R.string.msg_validate_info, CustomToast.LENGTH_LONG, 0).show();
            return -1;
        }
        // The password may be empty; no length rule is applied here.
        mUsrPassword = mUsrPasswordText.getText().toString().trim();

        // Runs last; the duplicate helpers post their own toast messages through the handler.
        boolean isDuplicate = checkIsDuplicate();
        // 验证设备名称是否存在
        if (isDuplicate) {
            return -1;
        }
        return 0;
    }

    private void showPasswdError() {
        // Builds the password length message from the two string parts around the range "8~13".
        StringBuffer string = new StringBuffer();
        string.append(getString(R.string.limit_password_length_before));
        string.append(8);
        string.append("~");
        string.append(13);
        string.append(getString(R.string.limit_password_length_after));
        CustomToast.makeText(this, string.toString(), CustomToast.LENGTH_LONG, 0).show();
    }

    private boolean isDeviceNameDuplicate(String name) {
        String tmpNameString = AppUtil.sqliteEscape(name);
        // Counts rows with the escaped name; a query exception leaves the cursor null and the
        // result false. A count of one or more posts 603 and returns true.
        String isNameExistStr = "select count(*) from dvr_usr where devicename='" + tmpNameString + "'";
        Cursor cur = null;
        try {
            cur = mDBhelper.getSqlDB().rawQuery(isNameExistStr, null);
        } catch (Exception e) {
        }
        if ((cur != null) && (cur.getCount() >= 1)) {
            cur.moveToFirst();
            int count = cur.getInt(0);
            if (count >= 1) {
                cur.close();
                if (mLocalHandler != null) {
                    mLocalHandler.sendEmptyMessage(603);
                }
                return true;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return false;
    }

    /**
     * Get device DB id by device name
     *
     * @param name device name
     * @return the row id, or -1 if no row has this name
     */
    private int getDeviceDBid(String name) {
        int dbIndex = -1;
        String tmpNameString = AppUtil.sqliteEscape(name);
        // Returns the id of the first matching row, or -1 when none matches.
        String sql = "select id from dvr_usr where devicename='" + tmpNameString + "'";
        Cursor cur = mDBhelper.getSqlDB().rawQuery(sql, null);
        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();
            dbIndex = cur.getInt(0);
        }
        if (cur != null) {
            cur.close();
        }
        return dbIndex;
    }

    // 保存新设备数据
    private int saveDeviceInfo() {
        // Validation also loads the form values into the fields used below.
        if (checkDataCorrect() == -1) {
            return -1;
        }
        String tmpNameString = AppUtil.sqliteEscape(mDeviceName);
        String tmpUsrNameString = AppUtil.sqliteEscape(mUsrName);
        String tmpUsrPasswdString = mUsrPassword;
        // Reflects the device's mode before this save; only the product id update uses it.
        int useproductid = 0;
        if (mCurrDevice.isUseProductId()) {
            useproductid = 1;
        }
        // 编辑数据
        if (isFromDevice) {
            // When editing, the channel count comes from the device's last login, not from the
            // form.
            mChnum = mCurrDevice.getChannelNum();
            // 设备名称变了的时候，数据库中不能有相同设备名存在
            if ((!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()))) {
                if (isDeviceNameDuplicate(mDeviceName))
                    return -1;
            }
            String updateDVRStr;
            Object[] updateArgs;
            // 使用DDNS登录
            if (isDDNSMode) {

                // The DDNS id and push id are bound as arguments; the name and user name go
                // through AppUtil.sqliteEscape and the password through AppUtil.encodeDevPwd
                // before being joined in.
                updateDVRStr = "update dvr_usr set devicename='" + tmpNameString
                        + "',deviceport=" + mDevicePort + ",usrname='" + tmpUsrNameString
                        + "',usrpwd='" + AppUtil.encodeDevPwd(tmpUsrPasswdString) + "',chnum=" + mChnum
                        + ",ddnsid=?,pushid=?"
                        + ",useddnsid=1 where id='" + mCurrDevice.getDvrId() + "'";
                updateArgs = new Object[]{mDeviceDDNSID, mDevicePushID};
                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
                mCurrDevice.setUseProductId(false);

            }//使用IP地址登录
            else if (!isProductId) {

                // IP mode clears the DDNS id and sets useddnsid to 0 in the row.
                updateDVRStr = "update dvr_usr set devicename='" + tmpNameString
                        + "',deviceip=?,deviceport=" + mDevicePort
                        + ",usrname='" + tmpUsrNameString + "',usrpwd='"
                        + AppUtil.encodeDevPwd(tmpUsrPasswdString) + "',chnum=" + mChnum
                        + ", ddnsid='',useddnsid=0 ,pushid=? where id='"
                        + mCurrDevice.getDvrId() + "'";
                updateArgs = new Object[]{mDeviceIP, mDevicePushID};
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseProductId(false);
                mCurrDevice.setUseDDNSid(false);

            } else
            //use Product ID
            {
                updateDVRStr = "update dvr_usr set devicename='" + tmpNameString
                        + "',productid=?,deviceport=" + null
                        + ",usrname='" + tmpUsrNameString + "',usrpwd='"
                        + AppUtil.encodeDevPwd(tmpUsrPasswdString) + "',chnum=" + mChnum
                        + ",useproductid=" + useproductid + ", ddnsid='',useddnsid=0 ,pushid=? where id='"
                        + mCurrDevice.getDvrId() + "'";
                updateArgs = new Object[]{mDeviceProductId, mDevicePushID};
                mCurrDevice.setProductId(mDeviceProductId);
                mCurrDevice.setUseProductId(true);
                mCurrDevice.setUseDDNSid(false);
            }
            // The row is chosen by the device's row id, so a rename keeps the same row.
            mDBhelper.getSqlDB().execSQL(updateDVRStr, updateArgs);
            // A changed channel count rebuilds the channel rows. A rename alone keeps them, and
            // updateFavorite below moves them, favourites included, to the new name.
            if (mChnum != mOldEyeHomeDevice.getChannelNum()) {
                mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='"
                        + AppUtil.sqliteEscape(mOldEyeHomeDevice.getDeviceName()) + "';");

                // Example: a count of 4 inserts four rows numbered 1 to 4 under the new name.
                for (int i = 1; i <= mChnum; i++) {
                    mDBhelper.getSqlDB().execSQL("insert into channelinfo values(null,'" + tmpNameString + "', '" + i + "', '" + i + "', '','','','','','');");
                }
            }
            // A changed IP address or DDNS id deletes all favourites stored under the old name;
            // otherwise they are moved to the new name.
            if ((!mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP()))
                    || (!mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())))
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
            else
                mDBhelper.updateFavorite(mDeviceName, mOldEyeHomeDevice.getDeviceName());
            // The copy below is updated with name, channel count, row id and push id only.
            isFromDevice = true;
            mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            // In product id mode the device keeps its previous port.
            if (!mCurrDevice.isUseProductId()) {
                mCurrDevice.setDevicePort(mDevicePort);
            }
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            mCurrDevice.setChannelNum(mChnum);
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(mChnum);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
            mOldEyeHomeDevice.setPushId(mDevicePushID);
        } else// 新设备　添加数据
        {
            // 数据库中设备名已经存在
            if (isDeviceNameDuplicate(mDeviceName)) {

                return -1;
            }

            String saveDVRStr;
            Object[] saveArgs;

            if (isDDNSMode)// 使用DDNS登录

            {
                // Values are positional, so they must follow the dvr_usr column order; the last
                // value is '0' for the DDNS and IP inserts and '1' for the product id insert.
                saveDVRStr = "insert into dvr_usr values(null,'" + tmpNameString + "','','"
                        + mDevicePort + "','" + tmpUsrNameString + "','"
                        + AppUtil.encodeDevPwd(tmpUsrPasswdString) + "','" + mChnum + "',"
                        + "?,'1',?"
                        + ",'0','0',?,'0'); ";
                saveArgs = new Object[]{mDeviceDDNSID, mDevicePushID, mDeviceProductId};
                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else if (!isProductId)//使用IP地址登录
            {

                saveDVRStr = "insert into dvr_usr values(null,'" + tmpNameString + "',?,'"
                        + mDevicePort + "','" + tmpUsrNameString + "','"
                        + AppUtil.encodeDevPwd(tmpUsrPasswdString) + "','" + mChnum + "','"
                        + "" + "','0',?"
                        + ",'0','0',?,'0'); ";
                saveArgs = new Object[]{mDeviceIP, mDevicePushID, mDeviceProductId};
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseProductId(false);
                mCurrDevice.setUseDDNSid(false);
            } else
            //UseProductID
            {
                saveDVRStr = "insert into dvr_usr values(null,'" + tmpNameString + "',?,'"
                        + null + "','" + tmpUsrNameString + "','"
                        + AppUtil.encodeDevPwd(tmpUsrPasswdString) + "','" + mChnum + "','"
                        + "" + "','0',?"
                        + ",'0','0',?,'1'); ";
                saveArgs = new Object[]{mDeviceIP, mDevicePushID, mDeviceProductId};
                mCurrDevice.setUseProductId(true);
                mCurrDevice.setProductId(mDeviceProductId);
                mCurrDevice.setUseDDNSid(false);
            }
            // If the insert throws, AppUtil.copyDatabase runs and the insert is tried once more; a
            // second failure is not caught here.
            try {
                mDBhelper.getSqlDB().execSQL(saveDVRStr, saveArgs);
            } catch (Exception e) {
                AppUtil.copyDatabase(this, true);
                mDBhelper.getSqlDB().execSQL(saveDVRStr, saveArgs);
            }
            // Stale channel rows under the same name are removed first. mChnum is still 0 on this
            // path, so the loop inserts no rows.
            mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='" + tmpNameString + "';");

            for (int i = 1; i <= mChnum; i++) {
                mDBhelper.getSqlDB().execSQL("insert into channelinfo values(null,'" + tmpNameString + "', '" + i + "', '" + i + "', '','','','','','');");
            }
            mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            mCurrDevice.setChannelNum(0);
            // The new row's id is looked up by name; if it is not found, the device keeps its
            // previous id.
            mCurrDvrId = getDeviceDBid(mDeviceName);
            if (mCurrDvrId != -1)
                mCurrDevice.setDvrId(mCurrDvrId);
            mDevManager.insertDevice(mCurrDevice);
            // From here on saves take the edit path, updating this row instead of inserting
            // another.
            isFromDevice = true;
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(0);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
            mOldEyeHomeDevice.setPushId(mDevicePushID);

            // 默认的设备名称，保存数量变化信息到SharedPreferences文件
            if ((mDeviceName.equals(getString(R.string.dvr_def_name) + (mDevicesCount + 1)))
                    || (mDeviceName.equals(getString(R.string.nvr_def_name) + (mDevicesCount + 1)))) {
                SharedPreferences sharedPreferences = getSharedPreferences("devices_count", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("count", mDevicesCount + 1);
                editor.commit();
            }
        }
        return 0;
    }


    private void initDeviceInfo(String name) {
        if (isFromDevice) {
            // The lock timer is looked up for this device and, when one exists, bound to the
            // status text so a running countdown shows on this screen.
            mCurrDevice = mDevManager.getEyeHomeDeviceByDevName(name);
            mLockLoginTimer = mDevManager.getEyeHomeDeviceLockLoginTimer(mCurrDevice);
            if (mLockLoginTimer != null) {
                mLockLoginTimer.setCountDownText(mDevConnStatusText);
                mLockLoginTimer.setmContext(this);
            }
            mCurrDvrId = mCurrDevice.getDvrId();
            mDeviceNameText.setText(mCurrDevice.getDeviceName());
            // The stored mode picks the spinner position, flags and visible rows; the spinner
            // listener runs for the new position as well.
            if (mCurrDevice.isUseDDNSid()) {
                isDDNSMode = true;
                mLoginModeSpinner.setSelection(1);
                if (!"".equals(mCurrDevice.getDdnsid())) {
                    mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
                }
                showDDNS();
            } else {// 使用IPAddress
                isDDNSMode = false;
                if (!mCurrDevice.isUseProductId()) {
                    mDeviceIPText.setText(mCurrDevice.getDeviceIP());
                    mLoginModeSpinner.setSelection(0);
                    showDevIP();
                } else {
                    mDeviceProductIdText.setText(mCurrDevice.getProductId());
                    mLoginModeSpinner.setSelection(2);
                    showProductId();
                }
            }
            mDevicePushIdText.setText(mCurrDevice.getPushId());
            // A stored port of 0 is shown as an empty field.
            if (mCurrDevice.getDevicePort() != 0)
                mDevicePortText.setText(String.valueOf(mCurrDevice.getDevicePort()));
            else
                mDevicePortText.setText("");
            mUsrNameText.setText(mCurrDevice.getUsrName());
            mUsrPasswordText.setText(mCurrDevice.getUsrPassword());
            mChnumText.setText(String.valueOf(getDeviceChannelCount()));
            mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));

            // Copies every stored login value; isLoginMsgSame, checkIsDuplicate and saveDeviceInfo
            // compare the form against this copy.
            mOldEyeHomeDevice.setDeviceName(name);
            mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
            mOldEyeHomeDevice.setDvrId(mCurrDevice.getDvrId());
            mOldEyeHomeDevice.setPushId(mCurrDevice.getPushId());
            mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
            mOldEyeHomeDevice.setProductId(mCurrDevice.getProductId());
            mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
            mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
            mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
            mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());
            if (mCurrDevice.isLogined()) {
                mDevConnStatusText.setText(R.string.msg_device_connect);
            } else {
                mDevConnStatusText.setText(R.string.msg_device_disconnect);
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only refreshes the stored screen size; the layout is not rebuilt here.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels; // 屏幕宽度（像素）
        mHeight = metric.heightPixels; // 屏幕高度（像素）
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Removed from the application list added in onResume; the handler is cleared so local
        // senders skip their messages.
        application.removeActivity(this);
        mLocalHandler = null;
        super.onDestroy();
    }

    private boolean isLoginMsgSame() {
        boolean isSame;
        if (isDDNSMode) {
            // True only when the device is logged in and every listed field matches the copy. DDNS
            // mode compares the DDNS id; the other modes compare IP address and product id.
            // Example: a logged-in device whose port changed from 9000 to 9001 gives false.
            isSame = mCurrDevice.isLogined()
                    && mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())
                    && mCurrDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
                    && mCurrDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
                    && mCurrDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName());
        } else {// LAN

            isSame = mCurrDevice.isLogined()
                    && mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
                    && mCurrDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
                    && mCurrDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
                    && mCurrDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName())
                    && mCurrDevice.getProductId().equals(mOldEyeHomeDevice.getProductId());  //设备ID

        }
        return isSame;
    }

    // 检测设备ID或者设备IP、端口是否存在
    private boolean checkIsDuplicate() {
        // The edit path checks only values that changed from the copy; the add path checks the
        // name and the address for the chosen mode. A positive result has already posted its toast
        // message.
        boolean checkDevice = false;

        if (isFromDevice) {
            if (!(mDeviceName.equals(mOldEyeHomeDevice.getDeviceName())))// 设备名称修改
            {
                checkDevice = isDeviceNameDuplicate(mDeviceName);
                if (checkDevice)// 设备名称已存在
                {
                    return true;
                }
            }

            if (isDDNSMode) {// 使用DDNS登录
                if (!mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid())) {
                    checkDevice = isDevicIdDuplicate(mDeviceDDNSID);
                    if (checkDevice)// ddnsid已存在
                    {
                        return true;
                    }
                }
            } else if (isProductId)// 设备ID登录
            {
                if (!mDeviceProductId.equals(mOldEyeHomeDevice.getProductId())) {
                    checkDevice = isProductIdDuplicate(mDeviceProductId);
                    if (checkDevice)// 设备ID号已存在
                    {
                        return true;
                    }
                }

            } else {// 使用IP登录
                if ((!(mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP())))
                        || (mDevicePort != mOldEyeHomeDevice.getDevicePort()))// IP
                // 或端口修改
                {
                    checkDevice = isDevicIpPortDuplicate(mDeviceIP, mDevicePort);
                    if (checkDevice)// IP或端口已存在
                    {
                        return true;
                    }
                }
                // In IP mode the edit path returns here, so the final return is reached only from
                // the other branches.
                return false;
            }
        } else {

            checkDevice = isDeviceNameDuplicate(mDeviceName);
            if (checkDevice)// 设备名称已存在
            {
                return true;

            }
            if (isDDNSMode) {// 使用DDNS登录
                checkDevice = isDevicIdDuplicate(mDeviceDDNSID);

                if (checkDevice)// ddnsid已存在
                {
                    return true;
                }

            } else if (isProductId) {// 使用Product ID 登录
                checkDevice = isProductIdDuplicate(mDeviceProductId);
                if (checkDevice)// 设备ID已存在
                {
                    return true;
                }

            } else {// 使用IP登录
                checkDevice = isDevicIpPortDuplicate(mDeviceIP, mDevicePort);

                if (checkDevice)// IP或端口已存在
                {
                    return true;
                }

            }
        }
        return false;
    }

    // 检测设备ID是否存在
    private boolean isDevicIdDuplicate(String name) {
        boolean IDDuplicate = false;
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice device : mAllEyeHomeDevice) {
                // An empty id is never a duplicate; since this test sits inside the loop, an empty
                // device array also gives false.
                if (("".equals(name))) {
                    return IDDuplicate;
                }
                if (device.getDdnsid().equals(name)) {
                    IDDuplicate = true;
                    if (mLocalHandler != null) {
                        mLocalHandler.sendEmptyMessage(612);
                    }
                    break;
                }
            }
        }

        return IDDuplicate;
    }

    // 检测设备IP和端口是否存在
    private boolean isDevicIpPortDuplicate(String name, int port) {
        boolean ipDuplicate = false;
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice device : mAllEyeHomeDevice) {
                if (("".equals(name))) {
                    return ipDuplicate;
                }
                // Both IP and port must match. Example: a stored device at the same IP but on port
                // 9000 is no duplicate for port 9001.
                if (device.getDeviceIP().equals(name) && port == device.getDevicePort())//String 类型的 对比
                {
                    ipDuplicate = true;
                    if (mLocalHandler != null) {
                        mLocalHandler.sendEmptyMessage(613);
                    }
                    break;
                }
            }
        }

        return ipDuplicate;
    }

    // 检测设备产品ID是否存在
    private boolean isProductIdDuplicate(String name) {
        boolean IDDuplicate = false;
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice device : mAllEyeHomeDevice) {
                if (("".equals(name))) {
                    return IDDuplicate;
                }
                // Compares against every device in the array; the edit path only calls this when
                // the product id changed.
                if (device.getProductId().equals(name)) {
                    IDDuplicate = true;
                    if (mLocalHandler != null) {
                        mLocalHandler.sendEmptyMessage(614);
                    }
                    break;
                }
            }
        }

        return IDDuplicate;
    }

    /**
     * Short toast used by the duplicate messages 612 to 614.
     */
    protected void showToast(int res) {
        CustomToast.makeText(this, res, CustomToast.LENGTH_SHORT, 0).show();
    }
}
