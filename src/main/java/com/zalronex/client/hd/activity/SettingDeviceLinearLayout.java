/*
 * Provides the form for adding a new camera device or editing a stored one, and logs the device in
 * once the form is saved. It keeps three records. mCurrEyeHomeDevice holds the edits.
 * mOldEyeHomeDevice is the snapshot of the last saved values, used for comparisons.
 * mSelEyeHomeDevice is a copy of the selected device. initDeviceInfo fills the form and these
 * records, either from a device or with defaults. saveDeviceDBInfo logs the old session out on a
 * worker thread and posts message 610; on that message ProcessHandler calls doSaveDevice, which
 * validates, writes the database and starts a login. Login results come back to ProcessHandler as
 * messages, which update the status text, the wait dialog and the login lock timer.
 */
package com.zalronex.client.hd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.LockLoginTimer;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class SettingDeviceLinearLayout extends LinearLayout {

    private static final String TAG = SettingDeviceLinearLayout.class.getSimpleName();
    /**
     * Form inputs read by checkDataCorrect, setCurrDeviceInfo and checkCurrDeviceLoginDataChanged.
     * The product id field only matters when the login mode spinner is at position 2.
     */
    private EditText mDeviceNameText, mDeviceIPText, mUsrNameText, mUsrPasswordText, mDevicePortText,
            mDeviceProductIdText;
    private ImageButton mOpenCameraBtn;
    /**
     * mChnumText shows the channel count reported after a login, or a placeholder. Each edit of
     * mDeviceDDNSidText reruns resetPortText, which decides whether the port row is shown.
     */
    private EditText mChnumText, mDeviceDDNSidText;
    /**
     * Position 0 selects login by IP and port, 1 by DDNS id and 2 by product id. The listener in
     * initView turns these into the use flags on mCurrEyeHomeDevice.
     */
    private Spinner mLoginModeSpinner = null;
    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;
    /**
     * Rows shown or hidden by showDDNS, showDevIP, showProductId and resetPortText, so that only
     * the address inputs of the chosen login mode are visible.
     */
    private TableRow mLoginModeTableRow, mDevicePortTableRow, mLoginAddressTableRow,
            mLoginProductIdRow;
    /**
     * Connection status line. It is also handed to the lock timer, which writes its countdown
     * here.
     */
    private TextView mConnStatusText;
    /**
     * Copy of the selected device. It is refreshed by value from mCurrEyeHomeDevice through
     * saveDevice when the form is loaded and after each successful save.
     */
    private EyeHomeDevice mSelEyeHomeDevice;
    /**
     * Snapshot of the values as last loaded or saved. Renames, address changes, duplicates and
     * whether a new login is needed are all judged against it. For a new device it starts as a
     * fresh EyeHomeDevice.
     */
    private EyeHomeDevice mOldEyeHomeDevice;
    /**
     * Working record. When editing, it is the very object passed to initDeviceInfo, so the
     * caller's device object sees every change made through the spinner and setCurrDeviceInfo.
     */
    private EyeHomeDevice mCurrEyeHomeDevice;
    /**
     * Devices used by the duplicate checks, loaded only by refreshDevices. While it is null or
     * empty, no address is ever reported as a duplicate.
     */
    private EyeHomeDevice[] mAllEyeHomeDevice;
    private Context mContext;
    /**
     * True while editing a stored device. doSaveDevice also sets it after the first insert, so
     * saving again updates that row instead of inserting a second one. resetPortText reads it to
     * keep a loaded port rather than resetting it to 9000.
     */
    private boolean isFromDevice = false;
    private DBhelper mDBhelper;
    private SCDevice mScDevice;
    private DevicesManager mDevicesManager;
    /**
     * Target for the manager's login messages and for the messages this class posts itself. Every
     * post checks it for null, so after setAddDevHandlerNull those posts are skipped.
     */
    private Handler localHandler;
    /**
     * Stored counter from the "devices_count" preferences, used to suggest the default name
     * dvr_def_name plus (count + 1).
     */
    private int devices_count = 0;
    /**
     * Timer taken from the manager for the current device. While it is started, saveDeviceDBInfo
     * does nothing and ProcessHandler ignores message 602.
     */
    private LockLoginTimer mLockLoginTimer;
    /**
     * Keeps the DDNS p2p type 0 login path in loginDevice from starting a second thread while one
     * is still working.
     */
    private boolean onProcessing = false;
    /**
     * Set by setAddDevHandler and cleared by setAddDevHandlerNull. Together with isSendLoginMSG it
     * gates the play broadcast in progressLoginSuccessful.
     */
    private boolean isOnLine = false;
    /**
     * Set by doSaveDevice and cleared by initDeviceInfo, so the play broadcast only follows a
     * login started by a save on the current form.
     */
    private boolean isSendLoginMSG = false;
    /**
     * Spinner dialog that the user cannot cancel by back press or outside touch. ProcessHandler
     * dismisses it for messages 601, 606, and for 602 and 611 when the bundle flag "close" is
     * true.
     */
    private ProgressDialog waitDialog;
    /**
     * mDeviceIP, mDeviceProductId, mDevicePort and mDeviceDDNSID are cached by checkDataCorrect
     * for checkIsDuplicate. A value that checkDataCorrect does not parse for the current mode
     * keeps its earlier value.
     */
    private String mDeviceIP = "";
    private String mDeviceProductId = "";
    private int mDevicePort = 0;
    private String mDeviceDDNSID;
    /**
     * Static, so it is shared by every instance. It is set when the code scanner is launched and
     * is not reset anywhere in this class.
     */
    public static boolean isOpenCamera = false;

    /**
     * Inflates add_device_item into this view, then sets up views and singletons. The handler is
     * made first so initDevice can register it with the manager. initView runs before initDevice;
     * this works because initDeviceInfo(null) does not touch mDevicesManager.
     */
    public SettingDeviceLinearLayout(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.add_device_item, this, true);
        mContext = context;
        localHandler = new ProcessHandler(SettingDeviceLinearLayout.this);
        initView();
        initDevice();
    }

    public SettingDeviceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each singleton is fetched only once per instance. The manager gets localHandler so its
     * add-device messages are delivered to ProcessHandler. SCDevice.init is called when the
     * instance is first fetched here.
     */
    private void initDevice() {
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(mContext);
            mDevicesManager.setAddDevHandler(localHandler);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(mContext);
        }
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
    }

    /**
     * Once a DDNS id has been typed, resetPortText chooses the port row's visibility from the id's
     * type. With an empty id the port row is simply shown.
     */
    private void showDDNS() {
        mLoginModeTableRow.setVisibility(View.VISIBLE);
        mLoginAddressTableRow.setVisibility(View.GONE);
        mLoginProductIdRow.setVisibility(View.GONE);

        if (mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim())) {
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        } else {
            mDevicePortTableRow.setVisibility(View.VISIBLE);
        }
    }

    private void showDevIP() {
        mLoginModeTableRow.setVisibility(View.GONE);
        mLoginAddressTableRow.setVisibility(View.VISIBLE);
        mDevicePortTableRow.setVisibility(View.VISIBLE);
        mLoginProductIdRow.setVisibility(View.GONE);
    }

    private void showProductId() {
        mLoginModeTableRow.setVisibility(View.GONE);
        mLoginAddressTableRow.setVisibility(View.GONE);
        mDevicePortTableRow.setVisibility(View.GONE);
        mLoginProductIdRow.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
        mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
        // Spinner entries come from loginModeArray. The position numbers tested in the listener
        // index this array.
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(
                        R.array.loginModeArray));
        mLoginModeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);

        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Only positions 0 and 2 set a login type (1 and 2). Choosing position 1 leaves
                // the previous login type in place.
                if (position == 1) {
                    showDDNS();
                    // These flags are what checkDataCorrect, setCurrDeviceInfo, checkIsDuplicate
                    // and isLoginMsgSame branch on, so the spinner alone decides how the form is
                    // validated and saved.
                    mCurrEyeHomeDevice.setUseDDNSid(true);
                    mCurrEyeHomeDevice.setUseProductId(false);
                } else if (position == 0) {
                    showDevIP();
                    mCurrEyeHomeDevice.setUseDDNSid(false);
                    mCurrEyeHomeDevice.setUseProductId(false);
                    mCurrEyeHomeDevice.setLoginType(1);
                } else if (position == 2) {
                    showProductId();
                    mCurrEyeHomeDevice.setUseDDNSid(false);
                    mCurrEyeHomeDevice.setUseProductId(true);
                    mCurrEyeHomeDevice.setLoginType(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mLoginModeTableRow = (TableRow) findViewById(R.id.login_ddns_id_row);
        mLoginAddressTableRow = (TableRow) findViewById(R.id.dev_ip_text_row);
        mLoginProductIdRow = (TableRow) findViewById(R.id.login_product_id_row);
        mDevicePortTableRow = (TableRow) findViewById(R.id.dev_port_text_row);
        mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);

        // Runs on every change, including setText calls from initDeviceInfo and setDDNSID. Filling
        // the form therefore also updates the port row and the p2p type.
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ddnsid = s.toString();
                resetPortText(ddnsid);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);
        mDeviceProductIdText = (EditText) findViewById(R.id.dev_product_id_text);
        mDevicePortText = (EditText) findViewById(R.id.dev_port_text);
        // Default port shown for a new entry. resetPortText and initDeviceInfo restore the same
        // value.
        mDevicePortText.setText("9000");
        mDevicePortText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns with a toast; the text is left as typed.
                String str = s.toString();
                if (!str.equals("")) {
                    int port;
                    try {
                        port = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        // Text that does not parse, or is too large for an int, is treated as
                        // Integer.MAX_VALUE so the same warning fires. For example, "99999" parses
                        // to 99999, which is above 65535 and shows the toast; "abc" becomes
                        // MAX_VALUE and also shows it.
                        port = Integer.MAX_VALUE;
                    }
                    if (port > 65535)
                        showToast(R.string.label_client_port_placeholder);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mUsrNameText = (EditText) findViewById(R.id.dev_username_text);
        mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);
        // Caps the password at 13 characters, the upper bound that showPasswdError states.
        mUsrPasswordText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(13)
        });
        mChnumText = (EditText) findViewById(R.id.dev_chnum_text);
        mConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);
        // Fills the form with defaults. This also creates mCurrEyeHomeDevice, which the spinner
        // listener and the DDNS text watcher write to.
        initDeviceInfo(null);

        mOpenCameraBtn = (ImageButton) findViewById(R.id.openCameraBut);
        mOpenCameraBtn.setOnClickListener(openCameraButListener);

        // The wait dialog is built once per view and reused.
        waitDialog = new ProgressDialog(mContext);
        waitDialog.setMessage(getResources().getString(R.string.msg_wait_check_password));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Ids shorter than 2 characters are not typed. For longer ids, AppUtil.checkDDNSIDType types 0
     * and 2 clear and hide the port, and other types show it. For example, an id of type 2 hides
     * the row and empties the port text, and checkDataCorrect then skips port parsing for it.
     */
    private void resetPortText(String ddnsid) {
        if (!ddnsid.equals("") && ddnsid.length() >= 2) {
            int type = AppUtil.checkDDNSIDType(ddnsid);
            if (type == 0 || type == 2) {
                // Acts only when the visibility actually changes, so later keystrokes do not keep
                // clearing or resetting the field.
                if (mDevicePortTableRow.getVisibility() == View.VISIBLE) {
                    mDevicePortText.setText("");
                    mDevicePortTableRow.setVisibility(View.GONE);
                }
            } else {
                if (mDevicePortTableRow.getVisibility() == View.GONE) {
                    // When editing a stored device, the loaded port is kept instead of being
                    // replaced by 9000.
                    if (!isFromDevice)
                        mDevicePortText.setText("9000");
                    mDevicePortTableRow.setVisibility(View.VISIBLE);
                }
            }
            // The stored p2p type later decides whether checkDataCorrect requires a port and which
            // thread path loginDevice takes.
            mCurrEyeHomeDevice.setP2pType(type);
        } else {
            // Short or empty ids leave the p2p type unchanged.
            if (mDevicePortTableRow.getVisibility() == View.GONE) {
                if (!isFromDevice)
                    mDevicePortText.setText("9000");
                // In product id mode the port text is reset but its row stays hidden.
                if (!mCurrEyeHomeDevice.isUseProductId())
                    mDevicePortTableRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called only from doSaveDevice, after validation and setCurrDeviceInfo. It compares the form
     * text with the last saved snapshot. The port is compared only outside DDNS mode, and the
     * product id is not compared at all. True means the old session must be logged out.
     */
    private boolean checkCurrDeviceLoginDataChanged() {
        String deviceIP = mDeviceIPText.getText().toString().trim();
        String usrName = mUsrNameText.getText().toString().trim();
        String usrPassword = mUsrPasswordText.getText().toString().trim();
        String ddnsid = mDeviceDDNSidText.getText().toString().trim();
        if (!mOldEyeHomeDevice.getDeviceIP().equals(deviceIP)
                || (!mCurrEyeHomeDevice.isUseDDNSid() && mOldEyeHomeDevice.getDevicePort() != Integer
                        .valueOf(mDevicePortText.getText().toString().trim()).intValue())
                || !mOldEyeHomeDevice.getDdnsid().equals(ddnsid)
                || !mOldEyeHomeDevice.getUsrName().equals(usrName)
                || !mOldEyeHomeDevice.getUsrPassword().equals(usrPassword)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This copies field by field. The channel number and push id are not copied, which
     * is why progressLoginSuccessful mirrors the channel number into mOldEyeHomeDevice by hand.
     */
    private void saveDevice(EyeHomeDevice dstEyeHomeDevice, EyeHomeDevice srcEyeHomeDevice) {
        dstEyeHomeDevice.setConnectStatus(srcEyeHomeDevice.getConnectStatus());
        dstEyeHomeDevice.setDdnsid(srcEyeHomeDevice.getDdnsid());
        dstEyeHomeDevice.setDeviceIP(srcEyeHomeDevice.getDeviceIP());
        dstEyeHomeDevice.setProductId(srcEyeHomeDevice.getProductId());
        dstEyeHomeDevice.setDeviceName(srcEyeHomeDevice.getDeviceName());
        dstEyeHomeDevice.setDevicePort(srcEyeHomeDevice.getDevicePort());
        dstEyeHomeDevice.setDvrId(srcEyeHomeDevice.getDvrId());
        dstEyeHomeDevice.setLogined(srcEyeHomeDevice.isLogined());
        dstEyeHomeDevice.setLoginType(srcEyeHomeDevice.getLoginType());
        dstEyeHomeDevice.setUseDDNSid(srcEyeHomeDevice.isUseDDNSid());
        dstEyeHomeDevice.setUseProductId(srcEyeHomeDevice.isUseProductId());
        dstEyeHomeDevice.setP2pType(srcEyeHomeDevice.getP2pType());
        dstEyeHomeDevice.setUsrName(srcEyeHomeDevice.getUsrName());
        dstEyeHomeDevice.setUsrPassword(srcEyeHomeDevice.getUsrPassword());
        dstEyeHomeDevice.setUsrRight(srcEyeHomeDevice.getUsrRight());
    }

    /**
     * Returns -1 after showing a toast, or 0 when valid. As a side effect it caches the address
     * fields that checkIsDuplicate reads. Duplicate names are checked only when the name changed.
     */
    private int checkDataCorrect() {
        // Every failure path shows its toast and returns this -1 at once, so only the first
        // problem found is reported.
        int ret = -1;
        String deviceName = mDeviceNameText.getText().toString().trim();
        // The name "ERROR" is refused whatever its case, for example "error".
        if ("".equals(deviceName) || "ERROR".equalsIgnoreCase(deviceName)) {
            showToast(R.string.msg_validate_info);
            return ret;
        }

        // If the name is unchanged, the database lookup is skipped, so an edited device can keep
        // its own name.
        if (!mOldEyeHomeDevice.getDeviceName().equals(deviceName)) {
            if (mDBhelper.isDeviceNameDuplicate(deviceName)) {
                showToast(R.string.msg_device_name_exist);
                return ret;
            }
        }

        if (!mCurrEyeHomeDevice.isUseDDNSid()) {
            // Both the IP and the product id are cached whatever the mode; only the one the mode
            // needs is required to be non-empty.
            mDeviceIP = mDeviceIPText.getText().toString().trim();
            mDeviceProductId = mDeviceProductIdText.getText().toString().trim();
            if (!mCurrEyeHomeDevice.isUseProductId()) {
                if (mDeviceIP.length() == 0) {
                    showToast(R.string.msg_validate_info);
                    return ret;
                }
            } else {
                if (mDeviceProductId.length() == 0) {
                    showToast(R.string.msg_validate_info);
                    return ret;
                }
            }
        } else {
            mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
            // The DDNS id must be non-empty and must pass AppUtil.checkStrIsNumChar.
            if (mDeviceDDNSID.length() == 0 || !AppUtil.checkStrIsNumChar(mDeviceDDNSID)) {
                showToast(R.string.msg_validate_info);
                return ret;
            }
        }
        // Port rules by mode. DDNS p2p types 0 and 2 need no port. Other DDNS types and IP mode
        // need text that parses as an int. Product id mode ignores the port. For example, DDNS
        // type 1 with an empty port fails, and IP mode with "90a" fails on parsing.
        String mDevicePortStr = mDevicePortText.getText().toString().trim();
        if (mCurrEyeHomeDevice.isUseDDNSid()) {
            if ("".equals(mDevicePortStr)) {
                if (mCurrEyeHomeDevice.getP2pType() != 0
                        && mCurrEyeHomeDevice.getP2pType() != 2) {
                    showToast(R.string.msg_validate_info);
                    return ret;
                }
            }
            // Only parsing is checked here, not the range.
            if (mCurrEyeHomeDevice.getP2pType() != 0
                    && mCurrEyeHomeDevice.getP2pType() != 2) {
                try {
                    mDevicePort = Integer.parseInt(mDevicePortStr);
                } catch (NumberFormatException e) {
                    showToast(R.string.msg_validate_info);
                    return ret;
                }
            }
        } else if (!mCurrEyeHomeDevice.isUseProductId()) {
            if ("".equals(mDevicePortStr)) {
                showToast(R.string.msg_validate_info);
                return ret;
            } else {
                try {
                    mDevicePort = Integer.parseInt(mDevicePortStr);
                } catch (NumberFormatException e) {
                    showToast(R.string.msg_validate_info);
                    return ret;
                }
            }
        }

        // The user name is required; the password is not checked here.
        String usrName = mUsrNameText.getText().toString().trim();
        if ("".equals(usrName)) {
            showToast(R.string.msg_validate_info);
            return ret;
        }
        // Runs last because it reads the values cached above. Its helpers post their own toast
        // messages, so no toast is shown here.
        if (checkIsDuplicate()) {
            return ret;
        }
        return 0;
    }

    /**
     * Static, holding the view only through a WeakReference, so queued messages do not keep the
     * view alive. Messages that arrive after the view is collected are dropped.
     */
    static class ProcessHandler extends Handler {

        WeakReference<SettingDeviceLinearLayout> mWeakReference;

        public ProcessHandler(SettingDeviceLinearLayout settingDeviceLinearLayout) {
            mWeakReference = new WeakReference<SettingDeviceLinearLayout>(
                    settingDeviceLinearLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingDeviceLinearLayout mSettingDeviceLinearLayout = mWeakReference.get();
            if (mSettingDeviceLinearLayout != null) {
                Bundle dataBundle = msg.getData();
                // The "close" flag decides whether messages 602 and 611 dismiss the wait dialog.
                boolean isDismiss = dataBundle.getBoolean("close", false);
                EyeHomeDevice currEyeHomeDevice = null;
                switch (msg.what) {
                    case 106:
                        mSettingDeviceLinearLayout.showToast(R.string.msg_no_authority);
                        break;
                    case 136:
                        // The bundle must carry "passwd" and "deviceName", as
                        // updatePasswdSuccessful reads both.
                        mSettingDeviceLinearLayout.updatePasswdSuccessful(msg.getData());
                        break;
                    // Hands the result in "res" for device arg2 to a worker thread. After a
                    // one-second pause it reposts the result as another message. For example, res
                    // 1 becomes 604, res 2 or 3 becomes 605, res 4 becomes 611, and any other
                    // value becomes 602 with NetMsgLoginFail.
                    case 601:
                        final int dvrId = msg.arg2;
                        final int result = dataBundle.getInt("res");
                        new Thread() {

                            @Override
                            public void run() {
                                int res = result;
                                try {
                                    // An interrupt only cuts the pause short.
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                }
                                if (mSettingDeviceLinearLayout.waitDialog != null
                                        && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                                    mSettingDeviceLinearLayout.waitDialog.dismiss();
                                }
                                if (res == 1) {
                                    // Marks the manager's record as logged in before 604 is
                                    // posted. A missing record is skipped.
                                    EyeHomeDevice currEyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                                            .getEyeHomeDeviceByDvrID(dvrId);
                                    if (currEyeHomeDevice != null) {
                                        currEyeHomeDevice.setLogined(true);
                                    }

                                    // localHandler is read again at post time, so results are
                                    // dropped after setAddDevHandlerNull.
                                    if (mSettingDeviceLinearLayout.localHandler != null) {
                                        Message msg = mSettingDeviceLinearLayout.localHandler
                                                .obtainMessage();
                                        msg.what = 604;
                                        msg.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
                                    }

                                } else if (res == 2 || res == 3) {

                                    if (mSettingDeviceLinearLayout.localHandler != null) {
                                        Message msg = mSettingDeviceLinearLayout.localHandler
                                                .obtainMessage();
                                        msg.what = 605;
                                        msg.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
                                    }
                                } else if (res == 4) {
                                    if (mSettingDeviceLinearLayout.localHandler != null) {
                                        Message msg = mSettingDeviceLinearLayout.localHandler
                                                .obtainMessage();
                                        msg.what = 611;
                                        msg.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
                                    }
                                } else {

                                    if (mSettingDeviceLinearLayout.localHandler != null) {
                                        Message msg = mSettingDeviceLinearLayout.localHandler
                                                .obtainMessage();
                                        msg.what = 602;
                                        msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                        msg.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
                                    }

                                }
                                // Thread.run with no Runnable target does nothing, so this call
                                // has no effect.
                                super.run();
                            }

                        }.start();
                        break;
                    // While the lock countdown runs, 602 is ignored so the countdown text in
                    // mConnStatusText is not overwritten.
                    case 602:
                        if (mSettingDeviceLinearLayout.mLockLoginTimer != null
                                && mSettingDeviceLinearLayout.mLockLoginTimer.isStart()) {
                            return;
                        }

                        if (isDismiss) {
                            if (mSettingDeviceLinearLayout.waitDialog != null
                                    && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                                mSettingDeviceLinearLayout.waitDialog.dismiss();
                            }
                        }

                        // May be null if the manager no longer holds this device. The logout and
                        // flag updates below check for that.
                        currEyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                                .getEyeHomeDeviceByDvrID(msg.arg2);
                        // For the current device, the lock timer is created through the manager
                        // once, bound to the status text and context, and started if it is not
                        // running yet.
                        if (msg.arg1 == PlayInfo.NetMsgLoginForbidIP.getValue()) {
                            // Status text changes only for the device the form shows, because arg2
                            // may name another device.
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                if (mSettingDeviceLinearLayout.mLockLoginTimer == null) {
                                    mSettingDeviceLinearLayout.mDevicesManager
                                            .putDevLockLoginCountDown(mSettingDeviceLinearLayout.mCurrEyeHomeDevice);
                                    mSettingDeviceLinearLayout.mLockLoginTimer = mSettingDeviceLinearLayout.mDevicesManager
                                            .getEyeHomeDeviceLockLoginTimer(mSettingDeviceLinearLayout.mCurrEyeHomeDevice);
                                    mSettingDeviceLinearLayout.mLockLoginTimer
                                            .setCountDownText(mSettingDeviceLinearLayout.mConnStatusText);
                                    mSettingDeviceLinearLayout.mLockLoginTimer
                                            .setmContext(mSettingDeviceLinearLayout.mContext);
                                }
                                if (!mSettingDeviceLinearLayout.mLockLoginTimer.isStart()) {
                                    mSettingDeviceLinearLayout.mLockLoginTimer.start();
                                }
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {
                            if (currEyeHomeDevice != null) {
                                mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(
                                        currEyeHomeDevice.getDvrId(),
                                        currEyeHomeDevice.isUseDDNSid(),
                                        currEyeHomeDevice.getP2pType(),
                                        currEyeHomeDevice.getDdnsid(), false);
                            }
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                mSettingDeviceLinearLayout.mConnStatusText
                                        .setText(R.string.msg_connect_passworderror);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()) {
                            if (currEyeHomeDevice != null) {
                                mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(
                                        currEyeHomeDevice.getDvrId(),
                                        currEyeHomeDevice.isUseDDNSid(),
                                        currEyeHomeDevice.getP2pType(),
                                        currEyeHomeDevice.getDdnsid(), false);
                            }
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                mSettingDeviceLinearLayout.mConnStatusText
                                        .setText(R.string.msg_connect_nousername);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                mSettingDeviceLinearLayout.mConnStatusText
                                        .setText(R.string.connect_fail);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {
                            if (currEyeHomeDevice != null) {
                                mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(
                                        currEyeHomeDevice.getDvrId(),
                                        currEyeHomeDevice.isUseDDNSid(),
                                        currEyeHomeDevice.getP2pType(),
                                        currEyeHomeDevice.getDdnsid(), false);
                            }
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                mSettingDeviceLinearLayout.mConnStatusText
                                        .setText(R.string.msg_device_user_count);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()) {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                mSettingDeviceLinearLayout.mConnStatusText
                                        .setText(R.string.msg_connect_start);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()) {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                mSettingDeviceLinearLayout.mConnStatusText
                                        .setText(R.string.connect_fail);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginPasswordSet.getValue()) {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                                CustomToast.makeText(mSettingDeviceLinearLayout.mContext,
                                        mSettingDeviceLinearLayout.mContext
                                                .getString(R.string.device_passwd_Set),
                                        CustomToast.LENGTH_LONG, 0).show();
                            }

                        }
                        // Every 602 that gets past the lock check, including NetMsgConnectStart,
                        // marks the record as not logged in and stores arg1 as its connect status.
                        if (currEyeHomeDevice != null) {
                            currEyeHomeDevice.setLogined(false);
                            currEyeHomeDevice.setConnectStatus(msg.arg1);
                        }
                        break;
                    case 603:
                        CustomToast.makeText(mSettingDeviceLinearLayout.mContext, R.string.msg_device_name_exist,
                                CustomToast.LENGTH_LONG, 0).show();
                        break;
                    case 604:
                        // Shows the connected state and channel count, and may broadcast a play
                        // request.
                        mSettingDeviceLinearLayout.progressLoginSuccessful(msg.arg2);
                        break;
                    case 605:
                        // Logs the session out and stores -1 as the connect status before asking
                        // for a password.
                        currEyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                                .getEyeHomeDeviceByDvrID(msg.arg2);
                        if (currEyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(
                                    currEyeHomeDevice.getDvrId(), currEyeHomeDevice.isUseDDNSid(),
                                    currEyeHomeDevice.getP2pType(), currEyeHomeDevice.getDdnsid(),
                                    false);
                        }
                        if (currEyeHomeDevice != null) {
                            currEyeHomeDevice.setLogined(false);
                            currEyeHomeDevice.setConnectStatus(-1);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.msg_set_urmet_password);
                        }
                        break;
                    case 611:
                        if (isDismiss) {
                            if (mSettingDeviceLinearLayout.waitDialog != null
                                    && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                                mSettingDeviceLinearLayout.waitDialog.dismiss();
                            }
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.invalid_login);
                        }
                        break;
                    case 606:
                        if (mSettingDeviceLinearLayout.waitDialog != null
                                && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                            mSettingDeviceLinearLayout.waitDialog.dismiss();
                        }
                        break;
                    case 610:
                        // Posted by saveDeviceDBInfo after its logout step, so validation and
                        // database writes run on the thread the handler was created on rather than
                        // on the worker thread.
                        mSettingDeviceLinearLayout.doSaveDevice();
                        break;
                    // Messages 612 to 614 are posted by the duplicate checks so their toasts are
                    // shown from the handler.
                    case 612:
                        mSettingDeviceLinearLayout.showToast(R.string.msg_device_id);
                        break;
                    case 613:
                        mSettingDeviceLinearLayout.showToast(R.string.msg_dev_addr_exists);
                        break;
                    case 614:
                        mSettingDeviceLinearLayout.showToast(R.string.msg_product_id);
                        break;
                }
            }
        }
    }

    /**
     * Casts mContext to Activity, so this view must be created with an Activity. The scan result
     * goes to that activity's onActivityResult under request code 100.
     */
    OnClickListener openCameraButListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            isOpenCamera = true;
            Intent intent = new Intent(mContext, CaptureActivity.class);
            ((Activity) mContext).startActivityForResult(intent, 100);
        }
    };

    /**
     * Builds the message from the two string resources around "8~13", for example before-text,
     * then "8~13", then after-text.
     */
    private void showPasswdError() {

        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getString(R.string.limit_password_length_before));
        sb.append(8);
        sb.append("~");
        sb.append(13);
        sb.append(mContext.getString(R.string.limit_password_length_after));
        CustomToast.makeText(mContext, sb.toString(), CustomToast.LENGTH_LONG, 0)
                .show();
    }

    /**
     * The port is stored for a login by IP and otherwise only for p2p types other than 0 and 2,
     * which matches the rows resetPortText hides (an IP device's p2p type is 0).
     */
    private void setCurrDeviceInfo() {
        mCurrEyeHomeDevice.setDeviceName(mDeviceNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setDeviceIP(mDeviceIPText.getText().toString().trim());
        mCurrEyeHomeDevice.setProductId(mDeviceProductIdText.getText().toString().trim());
        // && binds tighter than ||, so the port is parsed in IP mode, or whenever the p2p type is
        // neither 0 nor 2. For example, product id mode with p2p type 1 left over from earlier
        // DDNS typing still parses the port text.
        if (!mCurrEyeHomeDevice.isUseDDNSid() && !mCurrEyeHomeDevice.isUseProductId()
                || mCurrEyeHomeDevice.getP2pType() != 2 && mCurrEyeHomeDevice.getP2pType() != 0) {
            mCurrEyeHomeDevice.setDevicePort(Integer.valueOf(mDevicePortText.getText().toString()
                    .trim()));
        }
        mCurrEyeHomeDevice.setDdnsid(mDeviceDDNSidText.getText().toString().trim()); // 用户设备ID
        mCurrEyeHomeDevice.setPushId(mDeviceDDNSidText.getText().toString().trim()); // 设置推送ID是用户设备ID
        mCurrEyeHomeDevice.setUsrName(mUsrNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setUsrPassword(mUsrPasswordText.getText().toString().trim());
    }

    /**
     * Does nothing while the lock countdown runs. Note that isLoginMsgSame compares the records,
     * not the form text; the form is copied in only later, by setCurrDeviceInfo inside
     * doSaveDevice.
     */
    public void saveDeviceDBInfo() {
        if (mLockLoginTimer != null && mLockLoginTimer.isStart()) {
            return;
        }

        if (!isLoginMsgSame()) {
            mConnStatusText.setText(R.string.msg_device_disconnect);
        }

        // The logout runs off the UI thread. The save itself happens when the handler receives
        // message 610, which is posted only if localHandler is still set.
        new Thread() {

            @Override
            public void run() {

                if (mDevicesManager != null && mCurrEyeHomeDevice != null) {
                    EyeHomeDevice currEyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(mCurrEyeHomeDevice.getDvrId());
                    if (currEyeHomeDevice != null && !isLoginMsgSame()) {
                        mDevicesManager.deviceLogout(currEyeHomeDevice.getDvrId(),
                                currEyeHomeDevice.isUseDDNSid(), currEyeHomeDevice.getP2pType(),
                                currEyeHomeDevice.getDdnsid(), false);
                    }

                }
                if (localHandler != null) {
                    localHandler.sendEmptyMessage(610);
                }
                super.run();
            }

        }.start();
    }

    /**
     * Returns -1 if validation fails and 0 after saving. When editing, it updates the row by dvrId
     * and carries a rename over to pictures, videos, favorites and the live list. When adding, it
     * inserts a row and hands the device to the manager. Either way it then logs in, or posts 604
     * if the login data is unchanged.
     */
    public int doSaveDevice() {
        int ret = checkDataCorrect();
        if (ret == -1) {
            return ret;
        }
        setCurrDeviceInfo();
        int isuseddnsid = mCurrEyeHomeDevice.isUseDDNSid() ? 1 : 0;
        int isuseproductid = mCurrEyeHomeDevice.isUseProductId() ? 1 : 0;
        if (isFromDevice) {

            mDBhelper.updateEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(),
                    mCurrEyeHomeDevice.getDeviceIP(), mCurrEyeHomeDevice.getDevicePort(),
                    mCurrEyeHomeDevice.getDdnsid(), mCurrEyeHomeDevice.getUsrName(),
                    mCurrEyeHomeDevice.getUsrPassword(), mCurrEyeHomeDevice.getChannelNum(),
                    isuseddnsid, mCurrEyeHomeDevice.getPushId(), mCurrEyeHomeDevice.getDvrId(),
                    mCurrEyeHomeDevice.getProductId(), isuseproductid);


            // 修改图片名称
            mDBhelper.updataPictureName(mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName()); // 修改图片表里涉及到该设备的图片名称
            // 修改视频名称
            mDBhelper.updataVideoName(mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName()); // 修改视频表里涉及到该设备的视频名称
            // 修改收藏数据
            if (mCurrEyeHomeDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
                    && mCurrEyeHomeDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())) {
                // 地址不变，更新收藏表里名字
                mDBhelper.updateFavorite(mCurrEyeHomeDevice.getDeviceName(),
                        mOldEyeHomeDevice.getDeviceName());
            } else {
                // 地址更新了，直接删除收藏栏里的数据
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
            }
            // 修改Sharedpreferences里的live实况相关名字
            if (!mOldEyeHomeDevice.getDeviceName().equals(mCurrEyeHomeDevice.getDeviceName())) {
                // Rewrites the entries of the stored live list that name the old device.
                updateLiveStatus(mOldEyeHomeDevice.getDeviceName(),
                        mCurrEyeHomeDevice.getDeviceName());
            }

            // Must run before the snapshot is overwritten at the end of this method, since it
            // compares the form with mOldEyeHomeDevice.
            if (checkCurrDeviceLoginDataChanged()) {
                mDevicesManager.deviceLogout(mOldEyeHomeDevice.getDvrId(),
                        mOldEyeHomeDevice.isUseDDNSid(), mOldEyeHomeDevice.getP2pType(),
                        mOldEyeHomeDevice.getDdnsid(), false);
                mCurrEyeHomeDevice.setLogined(false);
            }
        } else {
            mDBhelper.insertEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(),
                    mCurrEyeHomeDevice.getDeviceIP(), mCurrEyeHomeDevice.getDevicePort(),
                    mCurrEyeHomeDevice.getDdnsid(), mCurrEyeHomeDevice.getUsrName(),
                    mCurrEyeHomeDevice.getUsrPassword(), mCurrEyeHomeDevice.getChannelNum(),
                    isuseddnsid, mCurrEyeHomeDevice.getPushId(), mCurrEyeHomeDevice.getProductId(),
                    isuseproductid);

            // The new row's id is read back by name, which relies on the name check in
            // checkDataCorrect.
            int dvrId = mDBhelper.getDBid(mCurrEyeHomeDevice.getDeviceName());

            mCurrEyeHomeDevice.setDvrId(dvrId);

            mDevicesManager.insertDevice(mCurrEyeHomeDevice);
            // Switches to edit mode, so a second save updates this row instead of inserting
            // another.
            isFromDevice = true;

        }

        // The counter advances only if the suggested default name was kept. For example, with a
        // count of 3 the suggestion ends in 4; saving it unchanged stores 4, and the next
        // suggestion ends in 5. A renamed device leaves the counter alone.
        if (mCurrEyeHomeDevice.getDeviceName().equals(
                mContext.getString(R.string.dvr_def_name) + (devices_count + 1))) {
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("devices_count",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("count", devices_count + 1);
            editor.commit();
        }
        // Allows progressLoginSuccessful to send the play broadcast for this save.
        isSendLoginMSG = true;
        // A device that is already logged in with the same login data is not reconnected; 604 is
        // posted directly instead.
        if (isLoginMsgSame()) {
            if (localHandler != null) {
                Message msg = localHandler.obtainMessage();
                msg.what = 604;
                msg.arg2 = mCurrEyeHomeDevice.getDvrId();
                localHandler.sendMessage(msg);
            }
        } else {
            loginDevice();
        }
        // 保存数据成功后，当前设备也是选择的设备
        saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);
        // Refreshing the snapshot last means the favorites check and the login comparison above
        // still saw the previous values.
        saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
        ret = 0;
        return ret;
    }

    /**
     * Resets the channel display, then starts the login on a worker thread. DDNS p2p type 0 is
     * guarded by onProcessing, polls every second and reports a -1 result as a 602 failure. Every
     * other mode polls every five seconds and does not read the login result. The "connecting"
     * status text is set at once on the calling thread.
     */
    private void loginDevice() {
        mChnumText.setHint(R.string.label_channel_num_placeholder);
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));

        if (mCurrEyeHomeDevice.isUseDDNSid()
                && mCurrEyeHomeDevice.getP2pType() == 0) {
            if (!onProcessing) {
                onProcessing = true;
                new Thread() {

                    public void run() {
                        onProcessing = true;
                        // Asks any earlier login thread for this device to stop, and waits until
                        // it reports that it is no longer running before logging in again.
                        while (mCurrEyeHomeDevice.isLoginThreadRunning()) {
                            mCurrEyeHomeDevice.setLoginThreadStop(true);
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (mDevicesManager.deviceLogin(mCurrEyeHomeDevice) == -1) {
                            if (localHandler != null) {
                                Message msg = localHandler.obtainMessage();
                                msg.what = 602;
                                msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                msg.arg2 = mCurrEyeHomeDevice.getDvrId();
                                localHandler.sendMessage(msg);
                            }
                        }
                        // Cleared after the attempt so the next save can start a login on this
                        // path.
                        onProcessing = false;
                    };
                }.start();
            }
        } else {
            new Thread() {

                public void run() {
                    while (mCurrEyeHomeDevice.isLoginThreadRunning()) {
                        mCurrEyeHomeDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                        }
                    }
                    mDevicesManager.deviceLogin(mCurrEyeHomeDevice);
                }
            }.start();
        }
        mConnStatusText.setText(R.string.msg_connect_start);
    }

    /**
     * The name field (":name:") of every entry naming oldName in the stored list is replaced, so a
     * device whose name only starts with oldName keeps its own. A missing or blank value is left
     * untouched.
     */
    private void updateLiveStatus(String oldName, String newName) {
        SharedPreferences saveLiveContent = mContext.getSharedPreferences("live",
                Context.MODE_PRIVATE);
        String data = saveLiveContent.getString("datalist", "").trim();
        if (!data.equalsIgnoreCase("")) {
            // For example, with old name "Cam1" and new name "Cam2", ":Cam1:" becomes ":Cam2:",
            // while ":Cam10:" stays as it is.
            data = data.replace(":" + oldName + ":", ":" + newName + ":");
            SharedPreferences.Editor sharePrefercesEdit = saveLiveContent.edit();
            sharePrefercesEdit.putString("datalist", data);
            sharePrefercesEdit.commit();
        }
    }

    /**
     * Makes a new ProcessHandler and registers it with the manager. Messages already queued on the
     * old handler are still handled by it.
     */
    public void setAddDevHandler() {
        // 开始监听在线变化消息
        isOnLine = true;
        localHandler = new ProcessHandler(SettingDeviceLinearLayout.this);
        mDevicesManager.setAddDevHandler(localHandler);
    }

    /**
     * Only this class's reference is cleared; the manager is not told here. Posts guarded by a
     * null check on localHandler, including the 601 worker's reposts, are then skipped.
     */
    public void setAddDevHandlerNull() {
        // 停止监听在线变化消息
        isOnLine = false;
        localHandler = null;
    }

    /**
     * Passing null prepares an empty form for a new device. Passing a device loads it for editing
     * and binds that device's lock timer to the status text. Both branches replace
     * mSelEyeHomeDevice and mOldEyeHomeDevice with new objects. The previous timer is detached
     * from the status text first, so it stops writing into this view.
     */
    public void initDeviceInfo(EyeHomeDevice ead) {
        isSendLoginMSG = false;
        if (mLockLoginTimer != null) {
            mLockLoginTimer.setCountDownText(null);
            mLockLoginTimer = null;
        }
        if (ead != null) {// 有值表示是从设备界面点进来的
            // Set before the id text is filled, so the resetPortText watcher keeps the loaded port
            // instead of writing 9000.
            isFromDevice = true;
            // 获取当前设备
            mCurrEyeHomeDevice = ead;
            // 初始化当前界面用户锁定显示倒计时
            mLockLoginTimer = mDevicesManager.getEyeHomeDeviceLockLoginTimer(mCurrEyeHomeDevice);
            if (mLockLoginTimer != null) {
                mLockLoginTimer.setCountDownText(mConnStatusText);
                mLockLoginTimer.setmContext(mContext);
            }
            // 点进来的该设备也是已选中的
            mSelEyeHomeDevice = new EyeHomeDevice();
            // 保存数据前初始化旧设备为当前设备
            mOldEyeHomeDevice = new EyeHomeDevice();
            mDeviceNameText.setText(ead.getDeviceName());
            // Puts the cursor at the end of the loaded name.
            mDeviceNameText.setSelection(ead.getDeviceName().length());
            if (!ead.isUseDDNSid()) {
                if (!mCurrEyeHomeDevice.isUseProductId()) {
                    showDevIP();
                    mLoginModeSpinner.setSelection(0);
                } else {
                    showProductId();
                    mLoginModeSpinner.setSelection(2);
                }
            } else {
                showDDNS();
                mLoginModeSpinner.setSelection(1);
            }
            mDeviceIPText.setText(ead.getDeviceIP());
            mDeviceDDNSidText.setText(ead.getDdnsid());
            // The port is set after the id. The stored port therefore ends up in the field even
            // when resetPortText has just cleared it for type 0 or 2.
            mDevicePortText.setText(String.valueOf(ead.getDevicePort()));
            mUsrNameText.setText(ead.getUsrName());
            mUsrPasswordText.setText(ead.getUsrPassword());
            // A known channel count is shown in black; loginDevice switches it back to the
            // placeholder colour while reconnecting.
            mChnumText.setText(String.valueOf(ead.getChannelNum()));
            mChnumText.setTextColor(getResources().getColor(R.color.black));
            mDeviceProductIdText.setText(ead.getProductId());
            if (ead.isLogined()) {
                mConnStatusText.setText(R.string.msg_device_connect);
            } else {
                mConnStatusText.setText(R.string.msg_device_disconnect);
            }

            // Both snapshots copy the loaded device by value, so edits to mCurrEyeHomeDevice do
            // not reach them until the next save.
            saveDevice(mSelEyeHomeDevice, ead);
            // 保存数据前初始化旧设备为当前设备
            saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
        } else {
            isFromDevice = false;
            mCurrEyeHomeDevice = new EyeHomeDevice();
            // New devices start in DDNS mode, matching spinner position 1 chosen below.
            mCurrEyeHomeDevice.setUseDDNSid(true);
            mCurrEyeHomeDevice.setUseProductId(false); // 默认选择ddnsid
            mSelEyeHomeDevice = new EyeHomeDevice();
            // 保存数据前初始化旧设备为当前设备
            mOldEyeHomeDevice = new EyeHomeDevice();
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("devices_count",
                    Context.MODE_PRIVATE);
            // Defaults to 0, so the first suggested name ends in 1.
            devices_count = mSharedPreferences.getInt("count", 0);

            String devName = mContext.getString(R.string.dvr_def_name) + (devices_count + 1);
            mDeviceNameText.setText(devName);
            mDeviceNameText.setSelection(0);
            mLoginModeSpinner.setSelection(1);
            mDeviceIPText.setText("");
            mUsrPasswordText.setText("");
            mDeviceDDNSidText.setText("");
            // The placeholder is set as text in the placeholder colour, not as a hint.
            mChnumText.setText(R.string.label_channel_num_placeholder);
            mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
            mDevicePortText.setText("9000");
            mUsrNameText.setText(R.string.user_admin_text);
            mConnStatusText.setText(R.string.msg_device_disconnect);
        }
    }

    /**
     * The bundle must carry "passwd" and "deviceName". The stored password is encoded and then
     * escaped; the form keeps the plain text. The row is matched by device name.
     */
    private void updatePasswdSuccessful(Bundle bundle) {
        showToast(R.string.msg_change_password_success);

        String passwd = bundle.getString("passwd");
        String deviceName = bundle.getString("deviceName");
        // The stored password is run through AppUtil.encodeDevPwd and then AppUtil.sqliteEscape,
        // so it can be placed in the quoted SQL literal below.
        String escapePasswd = AppUtil.sqliteEscape(AppUtil.encodeDevPwd(passwd));
        String escapeDeviceName = AppUtil.sqliteEscape(deviceName);
        mDBhelper.getSqlDB().execSQL(
                "update dvr_usr set usrpwd='" + escapePasswd
                        + "' where devicename='" + escapeDeviceName + "'");

        mUsrPasswordText.setText(passwd);
        mCurrEyeHomeDevice.setUsrPassword(passwd);
        // Logs in again with the new password.
        loginDevice();
    }

    /**
     * Ignores results for other devices. The connected text appears only when the login data still
     * matches the snapshot. A channel count above zero is shown and, when editing, mirrored into
     * the snapshot. The play broadcast goes out only when listening is on and a save started this
     * login.
     */
    private void progressLoginSuccessful(int dvrId) {
        if (mCurrEyeHomeDevice.getDvrId() == dvrId) {
            if (isLoginMsgSame()) {
                mConnStatusText.setText(R.string.msg_device_connect);
            }

            int channelNum = mCurrEyeHomeDevice.getChannelNum();
            if (channelNum > 0) {
                mCurrEyeHomeDevice.setChannelNum(channelNum);
                if (isFromDevice) {
                    mOldEyeHomeDevice.setChannelNum(channelNum);
                    mOldEyeHomeDevice.setDvrId(dvrId);
                    mOldEyeHomeDevice.setDeviceName(mCurrEyeHomeDevice.getDeviceName());
                    mOldEyeHomeDevice.setLogined(mCurrEyeHomeDevice.isLogined());
                }
                mChnumText.setText(String.valueOf(channelNum));
                mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
            }

            // Sent through LocalBroadcastManager, so only receivers in this process get it. The
            // extras name the device, pass channel -1 and set isPlayLive and isFromDevAdd to true.
            if (isOnLine && isSendLoginMSG) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
                bundle.putInt("channel", -1);
                bundle.putBoolean("push", false);
                bundle.putBoolean("isPlayLive", true);
                bundle.putBoolean("isFromDevAdd", true);
                intent.putExtras(bundle);
                intent.setAction("com.zalronex.clienthd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }

    private void showToast(int stringId) {
        CustomToast.makeText(mContext, stringId, CustomToast.LENGTH_LONG, 0).show();
    }

    /**
     * Filling the id text triggers resetPortText through the watcher, as typing would.
     */
    public void setDDNSID(String idDDNSID) {
        mDeviceDDNSidText.setText(idDDNSID);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Restores only the two mode flags from the snapshot. The form text, login type and p2p type
     * are left as they are.
     */
    public void recoverOldDeviceInfo() {
        if (mCurrEyeHomeDevice != null && mOldEyeHomeDevice != null) {
            mCurrEyeHomeDevice.setUseDDNSid(mOldEyeHomeDevice.isUseDDNSid());
            mCurrEyeHomeDevice.setUseProductId(mOldEyeHomeDevice.isUseProductId());
        }
    }

    /**
     * True only if the current record is logged in and its login fields equal the snapshot. DDNS
     * mode compares the id, password, port and user name; other modes compare the IP, password,
     * port, user name and product id. For example, a logged-in device that was only renamed gives
     * true, so doSaveDevice skips reconnecting.
     */
    private boolean isLoginMsgSame() {
        if (mCurrEyeHomeDevice.isUseDDNSid()) {
            if (mCurrEyeHomeDevice.isLogined()
                    && mCurrEyeHomeDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())
                    && mCurrEyeHomeDevice.getUsrPassword().equals(
                            mOldEyeHomeDevice.getUsrPassword())
                    && mCurrEyeHomeDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
                    && mCurrEyeHomeDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName())) {
                return true;
            }
            return false;
        } else {
            if (mCurrEyeHomeDevice.isLogined()
                    && mCurrEyeHomeDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
                    && mCurrEyeHomeDevice.getUsrPassword().equals(
                            mOldEyeHomeDevice.getUsrPassword())
                    && mCurrEyeHomeDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
                    && mCurrEyeHomeDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName())
                    && mCurrEyeHomeDevice.getProductId().equals(mOldEyeHomeDevice.getProductId())) {
                return true;
            }
            return false;
        }
    }

    /**
     * When editing, an unchanged id, product id or IP with port is not searched, so the device is
     * not compared against its earlier values. In IP mode a change to either the IP or the port
     * triggers the search. New devices are always searched.
     */
    private boolean checkIsDuplicate() {
        if (isFromDevice) {
            if (mCurrEyeHomeDevice.isUseDDNSid()) {
                return (!mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid()) && isDevicIdDuplicate(mDeviceDDNSID));
            } else if (mCurrEyeHomeDevice.isUseProductId()) {
                return (!mDeviceProductId.equals(mOldEyeHomeDevice.getProductId()) && isProductIdDuplicate(mDeviceProductId));
            } else {
                return ((!mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP()) || mDevicePort != mOldEyeHomeDevice
                        .getDevicePort()) && isDevicIpPortDuplicate(mDeviceIP, mDevicePort));
            }
        } else {
            if (mCurrEyeHomeDevice.isUseDDNSid()) {
                return isDevicIdDuplicate(mDeviceDDNSID);
            } else if (mCurrEyeHomeDevice.isUseProductId()) {
                return isProductIdDuplicate(mDeviceProductId);
            }
            return isDevicIpPortDuplicate(mDeviceIP, mDevicePort);
        }
    }

    /**
     * Returns at the first match after posting 612 for its toast. An empty id never matches.
     */
    private boolean isDevicIdDuplicate(String deviceid) {
        boolean ret = false;
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice ead : mAllEyeHomeDevice) {
                if (!"".equals(deviceid)) {
                    if (ead.getDdnsid().equals(deviceid)) {
                        if (localHandler != null) {
                            localHandler.sendEmptyMessage(612);
                        }
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    private boolean isDevicIpPortDuplicate(String devip, int port) {
        boolean ret = false;
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice ead : mAllEyeHomeDevice) {
                if (!"".equals(devip)) {
                    // Both parts must match. For example, the same IP with port 9000 is not a
                    // duplicate of a stored entry using port 9001.
                    if (ead.getDeviceIP().equals(devip) && port == ead.getDevicePort()) {

                        if (localHandler != null) {
                            localHandler
                                    .sendEmptyMessage(613);
                        }
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    private boolean isProductIdDuplicate(String productId) {
        boolean ret = false;
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice ead : mAllEyeHomeDevice) {
                // An empty product id never matches. A match posts 614 for its toast.
                if (!"".equals(productId)) {
                    if (ead.getProductId().equals(productId)) {
                        if (localHandler != null) {
                            localHandler
                                    .sendEmptyMessage(614);
                        }
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Takes a snapshot of the manager's devices. Devices added later are not seen by the duplicate
     * checks until this is called again.
     */
    public void refreshDevices() {
        mAllEyeHomeDevice = mDevicesManager.getAllDevices();
    }
}
