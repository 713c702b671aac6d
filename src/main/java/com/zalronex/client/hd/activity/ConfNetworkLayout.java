/*
 * Shows a device's network settings in a form, fetches them and writes them back through the
 * shared SCDevice on worker threads. A caller passes a device name to onResume, which picks the
 * device, rebuilds the network-type choices and calls refreshView. The fetched ConfNetworkData is
 * cached in mConfNetworkData, and resetNetworkInfo copies it into the fields; saving copies the
 * fields back into that same object before sending it. Worker results come back as messages 1105
 * and 1111 to ProcessHandler, which dismisses the wait dialog and then updates the form or shows a
 * toast. refreshStatus shows, hides and enables rows according to the selected network-type
 * position.
 */
package com.zalronex.client.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import com.gc.materialdesign.views.ButtonIconText;
import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that inflates R.layout.conf_network into itself; only the (Context, Handler)
 * constructor links the device objects and looks up the views, so the other methods expect that
 * constructor to have been used.
 */
public class ConfNetworkLayout extends LinearLayout {
    
    private static final String TAG = ConfNetworkLayout.class.getSimpleName();
    
    private Context mContext;
    /**
     * Device whose settings are shown; it is set by onResume and stays null until then, and
     * refreshView refuses to load while it is null or not logged in.
     */
    private EyeHomeDevice mCurrEyeHomeDevice;
    private int mDevType;
    /**
     * Shown before each worker thread starts and dismissed by ProcessHandler when the matching
     * result message arrives.
     */
    protected ProgressDialog waitDialog;
    /**
     * Its selected position drives refreshStatus and is also the network mode value that is saved.
     */
    private Spinner mNetworkTypeSpinner;
    private EditText mUserNameEditText;
    private EditText mPasswdEditText;
    private EditText mIPAddrEditText;
    private EditText mSubnetMaskEditText;
    private EditText mGateWayEditText;
    private EditText mDNS1EditText;
    private EditText mDNS2EditText;
    private EditText m3GUserNameEditText;
    private EditText m3GPasswdEditText;
    private EditText mANPEditText;
    private EditText mDialCodeEditText;
    private EditText mClientPortEditText;
    private EditText mHttpPortEditText;
    private EditText mMobilePortEditText;
    private Spinner mUPNPSpinner;
    /**
     * Last parameters fetched for mCurrEyeHomeDevice; the form and the save path both read and
     * write this one object. It is null before a successful fetch, after a device change, or when
     * the fetch step returns null, and saving does nothing while it is null.
     */
    private ConfNetworkData mConfNetworkData;
    private ButtonIconText mSaveBtn;
    private ButtonIconText mRefreshBtn;
    
    private TableRow mUserNameTableRow;
    private TableRow mPasswdTableRow;
    private TableRow m3GUserNameTableRow;
    private TableRow m3GPasswdTableRow;
    private TableRow mIPAddrTableRow;
    private TableRow mSubnetMaskTableRow;
    private TableRow mGateWayTableRow;
    private TableRow mMobliePortTableRow;
    private TableRow mANPTableRow;
    private TableRow mDialCodeTableRow;
    
    /**
     * Receives results from the worker threads; created in initDevice as a ProcessHandler.
     */
    private Handler localHandler;
    private Handler mHandler;
    
    private DevicesManager mDevManager;
    
    /**
     * Shared device connection from SCDevice.getInstance(); fetch and save call it from worker
     * threads.
     */
    public SCDevice mScDevice;
    
    /**
     * Shared by the refresh and save buttons, dispatching on the clicked view's id.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conf_network_ref_channels_info:
                    refreshView();
                    break;
                case R.id.conf_network_save_channels_info:
                    saveNetworkInfo();
                    break;
                default:
                    break;
            }
        }

    };
    
    /**
     * Inflates with attachToRoot true so the layout's views become children of this view, which
     * the findViewById lookups in initView depend on.
     */
    public ConfNetworkLayout(Context context, Handler handler){
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_network, this, true);
        this.mContext = context;
        this.mHandler = handler;
        initDevice();
        initView();
    }
    
    /**
     * Only passes the attributes on; it neither inflates nor runs initDevice or initView, so the
     * view and device fields stay null with this constructor.
     */
    public ConfNetworkLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * The handler is created here on the constructing thread; Handler's no-argument constructor
     * binds to that thread's Looper, so results posted from the worker threads are handled there.
     * The null checks keep any manager or device already assigned.
     */
    private void initDevice() {
        localHandler = new ProcessHandler(this);
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(mContext);
        }
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
    }

    /**
     * Looks up every row and field in the inflated layout and wires the spinners and buttons. The
     * network-type spinner gets its adapter later in onResume, because its choices depend on the
     * device.
     */
    private void initView(){
        waitDialog = new ProgressDialog(mContext);
        waitDialog.setCancelable(true);
        
        mUserNameTableRow = (TableRow)findViewById(R.id.network_usename_tablerow);
        mPasswdTableRow = (TableRow)findViewById(R.id.network_password_tablerow);
        m3GUserNameTableRow = (TableRow)findViewById(R.id.network_3gusename_tablerow);
        m3GPasswdTableRow = (TableRow)findViewById(R.id.network_3gpassword_tablerow);
        mIPAddrTableRow = (TableRow)findViewById(R.id.network_ip_addr_tablerow);
        mSubnetMaskTableRow = (TableRow)findViewById(R.id.network_subnet_mask_tablerow);
        mGateWayTableRow = (TableRow)findViewById(R.id.network_gataway_tablerow);
        mMobliePortTableRow = (TableRow)findViewById(R.id.network_mobile_port_tablerow);
        mANPTableRow = (TableRow)findViewById(R.id.network_anp_tablerow);
        mDialCodeTableRow = (TableRow)findViewById(R.id.network_dialcode_tablerow);
        
        mNetworkTypeSpinner = (Spinner)findViewById(R.id.network_type_spinner);
        // Any change of network type re-runs refreshStatus so the visible rows match the
        // selection.
        mNetworkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                refreshStatus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
            
        });
        mClientPortEditText = (EditText)findViewById(R.id.network_clieat_port_edittext);
        mHttpPortEditText = (EditText)findViewById(R.id.network_http_port_edittext);
        mMobilePortEditText = (EditText)findViewById(R.id.network_mobile_port_edittext);
        mIPAddrEditText = (EditText)findViewById(R.id.network_ip_addr_edittext);
        mSubnetMaskEditText = (EditText)findViewById(R.id.network_subnet_mask_edittext);
        mGateWayEditText = (EditText)findViewById(R.id.network_gateway_edittext);
        mDNS1EditText = (EditText)findViewById(R.id.network_dns1_edittext);
        mDNS2EditText = (EditText)findViewById(R.id.network_dns2_edittext);
        mUserNameEditText = (EditText)findViewById(R.id.network_usename_edittext);
        mPasswdEditText = (EditText)findViewById(R.id.network_password_edittext);
        m3GUserNameEditText = (EditText)findViewById(R.id.network_3gusename_edittext);
        m3GPasswdEditText = (EditText)findViewById(R.id.network_3gpassword_edittext);
        mANPEditText = (EditText)findViewById(R.id.network_anp_edittext);
        mDialCodeEditText = (EditText)findViewById(R.id.network_dialcode_edittext);
        mSaveBtn = (ButtonIconText)findViewById(R.id.conf_network_save_channels_info);
        mRefreshBtn = (ButtonIconText)findViewById(R.id.conf_network_ref_channels_info);
        
        mUPNPSpinner = (Spinner)findViewById(R.id.network_upnp_spinner);
        // The UPnP choices come from conf_use_arr_sel. The selected position is saved as the UPnP
        // value and read back as a position in resetNetworkInfo, so the array order has to line up
        // with the device's values.
        final ArrayAdapter<String> mUPNPSpinnerAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, mContext.getResources()
                        .getStringArray(R.array.conf_use_arr_sel));
        mUPNPSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mUPNPSpinner.setAdapter(mUPNPSpinnerAdapter);
        mUPNPSpinner.setSelection(0);
        mUPNPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
            
        });
        
        mSaveBtn.setOnClickListener(onClickListener);
        mRefreshBtn.setOnClickListener(onClickListener);
    }
    
    /**
     * Loads the current device's parameters off the UI thread. Without a logged-in device it only
     * shows a connect-failure toast and leaves the form as it is.
     */
    private void refreshView() {
        if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
            CustomToast.makeText(mContext, R.string.connect_fail, CustomToast.LENGTH_LONG, 0).show();
            return;
        }
        
        waitDialog.show();
        // The device call blocks, so it runs on a new thread. Its result goes back as message
        // 1105, with arg1 set to 1 when data was loaded and 0 otherwise, as returned by
        // initConfNetwrokData.
        new Thread() {
            public void run() {
                int ret = initConfNetwrokData();
                localHandler.sendMessage(localHandler.obtainMessage(
                        1105, ret, 0));
            };
        }.start();
    }
    
    /**
     * Reads the device name under the key devicename, then rebuilds the type list and always
     * starts a refresh. A null bundle or a missing name keeps the previous device.
     */
    public void onResume(Bundle data) {
        if (data != null) {
            String mCurrDeviceName = data.getString("devicename");
            if (mCurrDeviceName != null) {
                EyeHomeDevice prevDevice = mCurrEyeHomeDevice;
                mCurrEyeHomeDevice = mDevManager
                        .getEyeHomeDeviceByDevName(mCurrDeviceName);
                // Drops the cached parameters when the lookup returns a different device object,
                // so data fetched for the previous device is not kept for the new one.
                if (mCurrEyeHomeDevice != prevDevice) {
                    mConfNetworkData = null;
                }
                // The device type is computed only when a login response exists.
                if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
                    mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
                }
            }
        }
        
        // The list is rebuilt each time from network_type_arr_sel, since the extra 3G entry
        // depends on the current device.
        List<String> list = new ArrayList<String>();
        String[] arr  = mContext.getResources().getStringArray(R.array.network_type_arr_sel);
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            list.add(arr[i]);
        }
        LoginRsp loginRsp = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getLoginRsp() : null;
        if (loginRsp != null) {
            // The 3G entry is appended only when both the switch flag and the 3G flag equal 1; for
            // example, switch 1 with flag 0 leaves just the array entries.
            if (loginRsp.getC3GFlagSwitch() == 1) {
                if (loginRsp.getC3GFlag() == 1) {
                    list.add(mContext.getString(R.string.network_type_3g));
                }
            }            
        }
        final ArrayAdapter<String> mNetworkTypeAdapter = new ArrayAdapter<String>(mContext,
                    R.layout.custom_spinner_item, list);
        mNetworkTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter and selecting position 0 resets the choice; resetNetworkInfo later
        // moves it to the fetched mode.
        mNetworkTypeSpinner.setAdapter(mNetworkTypeAdapter);
        mNetworkTypeSpinner.setSelection(0);
        
        refreshView();
    }
    
    /**
     * Copies mConfNetworkData into the form; with no data it leaves every field unchanged. The
     * network mode and UPnP values are used directly as spinner positions.
     */
    private void resetNetworkInfo(){
        if (mConfNetworkData == null) {
            return;
        }
        mNetworkTypeSpinner.setSelection(mConfNetworkData.getNetworkMode());
        mClientPortEditText.setText(String.valueOf(mConfNetworkData.getPort()));
        mHttpPortEditText.setText(String.valueOf(mConfNetworkData.getWebPort()));
        mMobilePortEditText.setText(String.valueOf(mConfNetworkData.getMobilePort()));
        
        // Address values are held as byte arrays on the data object and are turned into text for
        // editing; the credential fields below are decoded with byteToUTF8Str.
        mIPAddrEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getIpAddress()));
        mSubnetMaskEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getNetMask()));
        mGateWayEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getGateway()));
        mDNS1EditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getDns1()));
        mDNS2EditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getDns2()));
        
        mUPNPSpinner.setSelection(mConfNetworkData.getUseUPNP());
        mUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getpPPOEuser()));
        mPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getPassword()));
        mANPEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getApn()));
        mDialCodeEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getDialCode()));
        m3GUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getWirelessUser()));
        m3GPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getWirelessPwd()));
        
        // Called directly rather than left to the spinner listener, which does not fire when the
        // position is unchanged, so the rows would otherwise keep their old state.
        refreshStatus();
    }
    
    /**
     * Position 1 shows the user name and password rows. Position 3 shows the APN, dial code and 3G
     * user and password rows and hides subnet mask and gateway. Any other position shows only the
     * common rows. The mobile-port row is hidden in every case.
     */
    private void refreshStatus() {
        int selPos = mNetworkTypeSpinner.getSelectedItemPosition();
        if (selPos == 1) {
            mUserNameTableRow.setVisibility(View.VISIBLE);
            mPasswdTableRow.setVisibility(View.VISIBLE);
            mANPTableRow.setVisibility(View.GONE);
            mDialCodeTableRow.setVisibility(View.GONE);
            mSubnetMaskTableRow.setVisibility(View.VISIBLE);
            mGateWayTableRow.setVisibility(View.VISIBLE);
            m3GUserNameTableRow.setVisibility(View.GONE);
            m3GPasswdTableRow.setVisibility(View.GONE);            
        } else if (selPos == 3) {
            mANPTableRow.setVisibility(View.VISIBLE);
            mDialCodeTableRow.setVisibility(View.VISIBLE);
            mSubnetMaskTableRow.setVisibility(View.GONE);
            mGateWayTableRow.setVisibility(View.GONE);
            m3GUserNameTableRow.setVisibility(View.VISIBLE);
            m3GPasswdTableRow.setVisibility(View.VISIBLE);
            mUserNameTableRow.setVisibility(View.GONE);
            mPasswdTableRow.setVisibility(View.GONE);            
        } else {
            mUserNameTableRow.setVisibility(View.GONE);
            mPasswdTableRow.setVisibility(View.GONE);
            mANPTableRow.setVisibility(View.GONE);
            mDialCodeTableRow.setVisibility(View.GONE);
            mSubnetMaskTableRow.setVisibility(View.VISIBLE);
            mGateWayTableRow.setVisibility(View.VISIBLE);
            m3GUserNameTableRow.setVisibility(View.GONE);
            m3GPasswdTableRow.setVisibility(View.GONE);      
        }
        mMobliePortTableRow.setVisibility(View.GONE);  
        // Position 0 makes IP, subnet mask, gateway and DNS1 read-only while DNS2 stays editable.
        // Position 3 locks IP, DNS1 and DNS2. Any other position makes all five address fields
        // editable.
        if (selPos == 0) {
            // Touch-mode focusability, focusability and the enabled state are all cleared, so the
            // field can neither take focus nor accept input.
            mIPAddrEditText.setFocusableInTouchMode(false);
            mIPAddrEditText.setFocusable(false);
            mIPAddrEditText.setEnabled(false);
            mSubnetMaskEditText.setFocusableInTouchMode(false);
            mSubnetMaskEditText.setFocusable(false);
            mSubnetMaskEditText.setEnabled(false);
            mGateWayEditText.setFocusableInTouchMode(false);
            mGateWayEditText.setFocusable(false);
            mGateWayEditText.setEnabled(false);
            mDNS1EditText.setFocusableInTouchMode(false);
            mDNS1EditText.setFocusable(false);
            mDNS1EditText.setEnabled(false);
            mDNS2EditText.setFocusableInTouchMode(true);
            mDNS2EditText.setFocusable(true);
            mDNS2EditText.setEnabled(true);          
        } else if (selPos == 3) {
            mIPAddrEditText.setFocusableInTouchMode(false);
            mIPAddrEditText.setFocusable(false);
            mIPAddrEditText.setEnabled(false);
            mDNS1EditText.setFocusableInTouchMode(false);
            mDNS1EditText.setFocusable(false);
            mDNS1EditText.setEnabled(false);
            mDNS2EditText.setFocusableInTouchMode(false);
            mDNS2EditText.setFocusable(false);
            mDNS2EditText.setEnabled(false);
        } else {            
            mIPAddrEditText.setFocusableInTouchMode(true);
            mIPAddrEditText.setFocusable(true);
            mIPAddrEditText.setEnabled(true);
            mSubnetMaskEditText.setFocusableInTouchMode(true);
            mSubnetMaskEditText.setFocusable(true);
            mSubnetMaskEditText.setEnabled(true);
            mGateWayEditText.setFocusableInTouchMode(true);
            mGateWayEditText.setFocusable(true);
            mGateWayEditText.setEnabled(true);
            mDNS1EditText.setFocusableInTouchMode(true);
            mDNS1EditText.setFocusable(true);
            mDNS1EditText.setEnabled(true);
            mDNS2EditText.setFocusableInTouchMode(true);
            mDNS2EditText.setFocusable(true);
            mDNS2EditText.setEnabled(true);
        }

    }
    
    /**
     * Runs on the worker thread: it asks SCDevice to initialise parameters for the device id, then
     * fetches them, and returns 1 only when init is non-negative and the fetch yields an object.
     * For example, init -1 gives 0 and leaves mConfNetworkData unchanged, while init 0 with a null
     * fetch gives 0 and clears it. Callers must have checked mCurrEyeHomeDevice, as refreshView
     * does.
     */
    private int initConfNetwrokData() {
        if (mScDevice != null) {
            int ret = mScDevice.initNetworkParameter(mCurrEyeHomeDevice.getDvrId());
            if (ret >= 0) {
                mConfNetworkData = mScDevice.getNetworkParameter(mCurrEyeHomeDevice.getDvrId());
                return mConfNetworkData != null ? 1 : 0;
            } else {
                return 0;
            }
        }
        
        return 0;
    }

    /**
     * Copies the form back into mConfNetworkData and sends it on a worker thread; it does nothing
     * when no parameters have been fetched. Fields are checked in order, and the first empty one
     * stops the save with its own toast, while values set before that point stay written in
     * mConfNetworkData.
     */
    private void saveNetworkInfo() {
        if (mConfNetworkData == null) {
            return;
        }
        int selPos = mNetworkTypeSpinner.getSelectedItemPosition();
        // The mode is stored as the spinner position, the same mapping that resetNetworkInfo reads
        // back.
        mConfNetworkData.setNetworkMode(mNetworkTypeSpinner.getSelectedItemPosition());
        String temp = mClientPortEditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_client_port_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        // Ports are parsed as decimal integers from the trimmed text.
        mConfNetworkData.setPort(Integer.valueOf(temp));
        
        temp = mHttpPortEditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_http_port_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        mConfNetworkData.setWebPort(Integer.valueOf(temp));
        mConfNetworkData.setMobilePort(Integer.valueOf(temp));
        
        temp = mIPAddrEditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_ip_addr_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        mConfNetworkData.setIpAddress(AppUtil.IPStrToByte(temp));
        
        temp = mSubnetMaskEditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_subnet_mask_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        mConfNetworkData.setNetMask(AppUtil.IPStrToByte(temp));
        
        temp = mGateWayEditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_gateway_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        mConfNetworkData.setGateway(AppUtil.IPStrToByte(temp));
        
        temp = mDNS1EditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_dns1_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        mConfNetworkData.setDns1(AppUtil.IPStrToByte(temp));
        
        temp = mDNS2EditText.getText().toString().trim();
        if ("".equals(temp)) {
            CustomToast.makeText(mContext, R.string.save_network_dns2_null, CustomToast.LENGTH_LONG,
                    0).show();
            return;
        }
        mConfNetworkData.setDns2(AppUtil.IPStrToByte(temp));
        
        // UPnP is stored as the spinner position. Credentials are written only for positions 1 and
        // 3; for any other position the fetched credential values are sent unchanged.
        mConfNetworkData.setUseUPNP(mUPNPSpinner.getSelectedItemPosition());
        if (selPos == 1) {
            mConfNetworkData.setpPPOEuser(mUserNameEditText.getText().toString().trim().getBytes());
            mConfNetworkData.setPassword(mPasswdEditText.getText().toString().trim().getBytes());
        } else if (selPos == 3) {
            mConfNetworkData.setApn(mANPEditText.getText().toString().trim().getBytes());
            mConfNetworkData.setDialCode(mDialCodeEditText.getText().toString().trim().getBytes());
            mConfNetworkData.setWirelessPwd(m3GPasswdEditText.getText().toString().trim().getBytes());
            mConfNetworkData.setWirelessUser(m3GUserNameEditText.getText().toString().trim().getBytes());
        }
        waitDialog.show();
        // The send runs off the UI thread, and its return value goes back as message 1111, where a
        // non-negative value counts as success.
        new Thread() {
            public void run() {
                int ret = mScDevice.setNetworkParameter(mCurrEyeHomeDevice
                        .getDvrId(), mConfNetworkData);
                localHandler.sendMessage(localHandler.obtainMessage(
                        1111, ret, 0));
            }
        }.start();
    }
    
    /**
     * Static, with a weak reference, so queued messages do not keep the layout alive; if the
     * layout has been collected, the message is ignored.
     */
    static class ProcessHandler extends Handler {
        
        WeakReference<ConfNetworkLayout> mWeakReference;
        
        public ProcessHandler(ConfNetworkLayout confNetworkActivity) {
            mWeakReference = new WeakReference<ConfNetworkLayout>(confNetworkActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfNetworkLayout mConfNetworkActivity = mWeakReference.get();
            if (mConfNetworkActivity != null) {
                switch (msg.what) {
                // Refresh result: the form is reloaded even when arg1 is 0, so it shows whatever
                // mConfNetworkData still holds, and the failure toast follows.
                case 1105:
                    mConfNetworkActivity.waitDialog.dismiss();
                    mConfNetworkActivity.resetNetworkInfo();
                    if (msg.arg1 == 0) {
                        CustomToast.makeText(mConfNetworkActivity.mContext, R.string.msg_refresh_failed,
                                CustomToast.LENGTH_LONG, 0).show();                          
                    }
                    break;
                // Save result: arg1 carries setNetworkParameter's return value.
                case 1111:
                    mConfNetworkActivity.waitDialog.dismiss();
                    if (msg.arg1 >= 0) {
                        CustomToast.makeText(mConfNetworkActivity.mContext, R.string.save_network_data_successful,
                                CustomToast.LENGTH_LONG, 0).show();
                    } else {
                        CustomToast.makeText(mConfNetworkActivity.mContext, R.string.save_network_data_fail,
                                CustomToast.LENGTH_LONG, 0).show();
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
