/*
 * Bundles one device's saved connection settings with its per-session login, P2P and channel
 * state, behind plain getters and setters that do no validation and no copying. The fields dvrId
 * through useProductId line up with dvr_usr's columns except reserve; the rest live only in memory
 * and change as logins proceed. The two volatile flags are the only fields with cross-thread
 * visibility, so any other field written on one thread and read on another needs ordering from the
 * caller.
 */
package com.dallatia.rxcam.db;

import java.util.ArrayList;

import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

/**
 * A stored device (a dvr_usr row) and its session state. The password is held in plain text;
 * DBhelper encodes it for the table. Equality is identity: DevicesManager keys maps and removes
 * list entries by the object. Strings start as "" so fresh objects compare safely.
 * deviceType is the SDK's raw type (SCDevice.getDeviceType); AppUtil.getDeviceType gives the
 * device class. The two login-thread flags are polled across threads, hence volatile.
 */
public class EyeHomeDevice {

	/**
	 * The dvr_usr primary key; it stays 0, the int default, until setDvrId is called, and this
	 * class never assigns it.
	 */
	private int dvrId;
	private String deviceName = "";
	private String deviceIP = "";
	private int devicePort;
	private String usrName = "";
	private String usrPassword = "";
	private int channelNum;
	private String ddnsid = "";
	/**
	 * Kept as a boolean here while dvr_usr stores it in the integer column useddnsid; usedPush and
	 * useProductId pair with integer columns the same way.
	 */
	private boolean useDDNSid;
	private String pushId = "";
	private boolean usedPush;
	private String productId = "";
	private boolean useProductId;
	private int p2pType;
	private int p2pConnectStatus;
	private int p2pLocalPort;
	private int loginType;
	private boolean logined;
	/**
	 * Starts at -1 instead of 0, so a device whose status was never set can be told from one set
	 * to 0.
	 */
	private int connectStatus = -1;
	private int connectCount;
	private boolean resetPort;
	private volatile boolean loginThreadRunning;
	private volatile boolean loginThreadStop;
	private long flag;
	/**
	 * loginRsp and usrRight stay null until set, so their getters can return null and readers must
	 * check before use.
	 */
	private LoginRsp loginRsp;
	private UserRightParam usrRight;
	/**
	 * Also -1 until setDeviceType is called with the SDK value.
	 */
	private int deviceType = -1;
	/**
	 * Created eagerly, so getDevAbility returns a non-null object until setDevAbility supplies
	 * another value.
	 */
	private DevAbility devAbility = new DevAbility();
	/**
	 * Final, so the list object is never replaced and can only have its contents changed.
	 */
	private final ArrayList<RemoteChnStatusRptData> chnStatusList = new ArrayList<RemoteChnStatusRptData>();

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getUsrName() {
		return usrName;
	}

	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}

	public String getUsrPassword() {
		return usrPassword;
	}

	public void setUsrPassword(String usrPassword) {
		this.usrPassword = usrPassword;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public String getDdnsid() {
		return ddnsid;
	}

	public void setDdnsid(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public boolean isUseDDNSid() {
		return useDDNSid;
	}

	public void setUseDDNSid(boolean useDDNSid) {
		this.useDDNSid = useDDNSid;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public boolean isUsedPush() {
		return usedPush;
	}

	public void setUsedPush(boolean usedPush) {
		this.usedPush = usedPush;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isUseProductId() {
		return useProductId;
	}

	public void setUseProductId(boolean useProductId) {
		this.useProductId = useProductId;
	}

	public int getP2pType() {
		return p2pType;
	}

	public void setP2pType(int p2pType) {
		this.p2pType = p2pType;
	}

	public int getP2pConnectStatus() {
		return p2pConnectStatus;
	}

	public void setP2pConnectStatus(int p2pConnectStatus) {
		this.p2pConnectStatus = p2pConnectStatus;
	}

	public void setP2pLocalPort(int p2pLocalPort) {
		this.p2pLocalPort = p2pLocalPort;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

	public boolean isResetPort() {
		return resetPort;
	}

	public void setResetPort(boolean resetPort) {
		this.resetPort = resetPort;
	}

	public boolean isLoginThreadRunning() {
		return loginThreadRunning;
	}

	/**
	 * Volatile write: a thread polling isLoginThreadRunning sees the new value on its next read.
	 */
	public void setLoginThreadRunning(boolean loginThreadRunning) {
		this.loginThreadRunning = loginThreadRunning;
	}

	public boolean isLoginThreadStop() {
		return loginThreadStop;
	}

	/**
	 * Setting this to true is visible at once to any thread reading isLoginThreadStop; this class
	 * itself never reads it to stop anything.
	 */
	public void setLoginThreadStop(boolean loginThreadStop) {
		this.loginThreadStop = loginThreadStop;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public LoginRsp getLoginRsp() {
		return loginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}

	public UserRightParam getUsrRight() {
		return usrRight;
	}

	public void setUsrRight(UserRightParam usrRight) {
		this.usrRight = usrRight;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public DevAbility getDevAbility() {
		return devAbility;
	}

	public void setDevAbility(DevAbility devAbility) {
		this.devAbility = devAbility;
	}

	/**
	 * Returns the live list, not a copy: adding or clearing through it changes this device's
	 * state, and no lock guards it.
	 */
	public ArrayList<RemoteChnStatusRptData> getChnStatusList() {
		return chnStatusList;
	}
}
