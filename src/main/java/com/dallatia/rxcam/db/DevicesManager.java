/*
 * Keeps the app's in-memory list of EyeHomeDevice entries and drives their login, logout and
 * channel-status tracking through the SCDevice SDK wrapper. Logins run on background threads
 * through deviceLogin. It picks an address (direct IP, product id, a DDNS id resolved over HTTP,
 * or a P2P id) and stamps each attempt with a time flag. Results come back through viewInfoUpdate,
 * as a DataUpdater observer, and onCreateCallBack, as a GooLink callback. Both drop stale attempts
 * by comparing that flag and hand the follow-up work to ProcessHandler on its Looper thread.
 * ProcessHandler fills in login data, device type and per-channel abilities, then reports to the
 * UI through the optional addDevHandler and playHandler and through local broadcasts; per-device
 * loginThreadRunning and loginThreadStop flags let a new login wait for and cancel an earlier one.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.example.gooanliansdk.GooLinkClient;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.LockLoginTimer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DDNSHttpQuery;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ChannelAbility;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.DevStatRptData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.PushInfoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesManager implements DataObserver, GooLinkClient.GooLinkCallBack {
	private static final String TAG = DevicesManager.class.getSimpleName();
	/**
	 * Shared by login threads, SDK callback threads and the handler. The synchronized wrapper
	 * makes each single call atomic, but only getEyeHomeDeviceByDvrID and getEyeHomeDeviceByPushID
	 * hold the list lock for a whole scan.
	 */
	private List<EyeHomeDevice> devicesList = Collections.synchronizedList(new ArrayList<EyeHomeDevice>());
	private Context mContext;
	private DBhelper mDBhelper;
	public SCDevice scDevice = null;
	private  static DevicesManager devicesManager = null;
	
	/**
	 * Optional UI handler set through setAddDevHandler. It receives 601 on login success or
	 * logout, and 602 with a PlayInfo progress value in arg1 and the dvrId in arg2. Every use is
	 * null-checked, so leaving it unset only silences these updates.
	 */
	private Handler addDevHandler = null;

	/**
	 * ProcessHandler created in the constructor; callbacks post to it so the follow-up work runs
	 * on the thread whose Looper it was bound to.
	 */
	private Handler localHandler = null;
	/**
	 * Set together with channelOfflineDvrId by a MsgDevStatReport in ProcessHandler, and cleared
	 * by the next MsgVLossAlarm from the same device.
	 */
	public boolean isChannelIsOffline;
	private int channelOfflineDvrId;
	/**
	 * Optional playback handler. It gets 125 with the dvrId in arg1 on credential failures, 167
	 * with a PlayVideoData, and 1 for device playback results.
	 */
	private Handler playHandler = null;
	/**
	 * One LockLoginTimer per device, keyed by the device object, so lookups depend on
	 * EyeHomeDevice equality.
	 */
	private Map<EyeHomeDevice, LockLoginTimer> countdownTimerdevicesList = new HashMap<>();
	/**
	 * A null context is not stored but is still passed to DBhelper.getInstance. Registering with
	 * DataUpdater here is what routes login and channel results into viewInfoUpdate. The Handler
	 * is created on the calling thread, so that thread needs a Looper.
	 */
	private DevicesManager(Context context) {
		if (context != null) {
			mContext = context;
		}
		// The shared SDK wrapper is initialized here; all later logins, logouts and status reads
		// go through it.
		scDevice = SCDevice.getInstance();
		scDevice.init();
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(context);
		}
		localHandler = new ProcessHandler(this);
		DataUpdater.getInstance().registerObserver(this);
	}

	/**
	 * Lazy singleton guarded by the class lock: only the first caller's context is kept and later
	 * contexts are ignored.
	 */
	public synchronized static DevicesManager getInstance(Context context) {
		if (devicesManager == null) {
			devicesManager = new DevicesManager(context);
		}
		return devicesManager;
	}


	/**
	 * Appends and then re-sorts by dvrId, so the list stays in ascending dvrId order after each
	 * single insert.
	 */
	public void insertDevice(EyeHomeDevice dev) {
		if (dev != null) {
			devicesList.add(dev);
			Collections.sort(devicesList,comparator);
		}
	}
	/**
	 * Replaces the whole list; unlike insertDevice it does not sort, and a null array leaves the
	 * list untouched.
	 */
	public void insertDevices(EyeHomeDevice[] devs) {
		if (devs != null) {
			devicesList.clear();
			for (int i = 0; i < devs.length; i++) {
				devicesList.add(devs[i]);
			}
		}
	}
	/**
	 * Returns null rather than an empty array when there are no devices. The sort is done in place
	 * on the shared list before the copy, so callers get ascending dvrId order.
	 */
	public EyeHomeDevice[] getAllDevices() {
		EyeHomeDevice[] devices = null;
		int size = devicesList.size();
		if (size > 0) {
			Collections.sort(devicesList,comparator);
			devices = new EyeHomeDevice[size];
			for (int i = 0; i < size; i++) {
				devices[i] = devicesList.get(i);
			}
		}
		return devices;
	}
	/**
	 * Logs each device out with isDel false, so nothing is removed while the loop walks the list
	 * by index, then clears the list in one step.
	 */
	public void logoutAllDevices() {
		EyeHomeDevice device = null;
		int size = devicesList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				device = devicesList.get(i);
				deviceLogout(device.getDvrId(), device.isUseDDNSid(),
						device.getP2pType(), device.getDdnsid(), false);
			}
			devicesList.clear();
		}
	}

	/**
	 * Logs out at the SDK but keeps the entries: each is marked not logged in with zero channels,
	 * and addDevHandler gets 601 with the dvrId in arg2.
	 */
	public void logoutAllDevicesNoDel() {
		EyeHomeDevice device = null;
		int size = devicesList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				device = devicesList.get(i);
				if (scDevice != null)
					scDevice.logoutDevice(device.getDvrId());
				device.setLogined(false);
				device.setChannelNum(0);
				if (addDevHandler != null) {
					Message message = addDevHandler.obtainMessage();
					message.what = 601;
					message.arg2 = device.getDvrId();
					addDevHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Drops entries only; no SDK logout is made.
	 */
	public void deleteAllDevices() {

		devicesList.clear();
	}


	/**
	 * Starts one thread per device, so a slow login such as a DDNS lookup that keeps retrying does
	 * not hold up the others.
	 */
	public void loginAllDev(final Context context) {
		int size = devicesList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				final EyeHomeDevice eyeHomeDevice = devicesList.get(i);
				new Thread() {

					@Override
					public void run() {
						final EyeHomeDevice device = eyeHomeDevice;
						// While an earlier login for this device is still running, its stop flag
						// is raised once a second until it ends. deviceLogin checks that flag
						// inside its DDNS retry loop and returns -1.
						while (device.isLoginThreadRunning()) {
							device.setLoginThreadStop(true);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
						// The flag has to be cleared before the new attempt, or deviceLogin would
						// cancel itself at its first check.
						device.setLoginThreadStop(false);
						int res = deviceLogin(device);
						// Only -1 is treated as failure here; other results wait for the SDK
						// callback in viewInfoUpdate.
						if (res == -1) {
							device.setLogined(false);
						}
					}

				}.start();
			}
		}
	}

	public void deleteDevices(EyeHomeDevice eyeHomeDevice) {
		devicesList.remove(eyeHomeDevice);
	}

	/**
	 * Ascending dvrId order, used by insertDevice and getAllDevices.
	 */
	Comparator<EyeHomeDevice> comparator = new Comparator<EyeHomeDevice>() {
		@Override
		public int compare(EyeHomeDevice lhs, EyeHomeDevice rhs) {

			return lhs.getDvrId()-rhs.getDvrId();
			}
		};

	/**
	 * Blocks the calling worker thread while it picks the address, then returns the result of
	 * SCDevice.loginDevice or resetIPAndPort. It returns -1 when the device is null, deleted or
	 * cancelled; the login outcome itself arrives later through viewInfoUpdate. Address choice:
	 * type 0 uses the stored IP and port, a product id sets type 2, a DDNS id with P2P type 0 is
	 * resolved over HTTP, and a non-zero P2P type logs in by the DDNS id itself with type 1.
	 */
	public int deviceLogin(EyeHomeDevice dev2Login) {
		if (dev2Login == null) {
			return -1;
		}
		int res = 1;
		if (addDevHandler != null) {
			Message msg = addDevHandler.obtainMessage();
			msg.what = 602;
			msg.arg1 = PlayInfo.NetMsgConnectStart.getValue();
			msg.arg2 = dev2Login.getDvrId();
			addDevHandler.sendMessage(msg);
		}
		// A pending port reset first points the SDK entry at the loopback address with port -1,
		// before the address is worked out.
		if (dev2Login.isResetPort() && dev2Login.isUseDDNSid()) {
			scDevice.resetIPAndPort(dev2Login.getDvrId(), "127.0.0.1", -1);
		}
		// Marks this attempt as running, so a second login for the same device waits for it; each
		// later return path clears it again.
		dev2Login.setLoginThreadRunning(true);
		// Restarts the failure count that viewInfoUpdate uses to trigger a port reset.
		dev2Login.setConnectCount(0);
		String ddnsid = dev2Login.getDdnsid();
		int type = 0;
		String fecthIP = dev2Login.getDeviceIP();
		int fetchPort = dev2Login.getDevicePort();
		// Keeps the configured port, because fetchPort may be replaced by the HTTP lookup and the
		// P2P branch needs the original.
		int devicePort = fetchPort;
		if (dev2Login.isUseProductId()) {
			fecthIP = dev2Login.getProductId();
			type = 2;
		}
		int p2pType = 0;
		if (dev2Login.isUseDDNSid()) {
			// The P2P type is stored on the device so that callbacks and logout can read it later.
			p2pType = AppUtil.checkDDNSIDType(dev2Login.getDdnsid());
			dev2Login.setP2pType(p2pType);
			if (dev2Login.getP2pType() == 0) {
				// plain DDNS id: resolve the address over HTTP until it succeeds or the login is cancelled
				DDNSHttpQuery httpQuery = new DDNSHttpQuery();
				ArrayList<String> ddnsList = httpQuery.getQueryResult(ddnsid);
				boolean isDevDel = false;
				// The loop ends when the lookup returns a result, when loginThreadStop is raised,
				// or when the device leaves the list. A removed device falls through to the
				// deletion check further down.
				while (!checkDeviceIsDel(dev2Login.getDvrId())) {
					isDevDel = dev2Login.isLoginThreadStop();
					if (isDevDel) {
						dev2Login.setLoginThreadRunning(false);
						dev2Login.setLoginThreadStop(false);
						return -1;
					}
					// Element 0 of the result is taken as the IP and element 1 as the port; a port
					// that is not numeric makes parseInt throw.
					if (ddnsList != null) {
						fecthIP = ddnsList.get(0);
						fetchPort = Integer.parseInt(ddnsList.get(1));
						break;
					}
					// Each retry pauses 500 ms, reports ConnectFail, pauses another 500 ms and
					// reports ConnectStart, so the UI shows a retry about once a second while the
					// query keeps failing.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (addDevHandler != null) {
						Message msg = addDevHandler.obtainMessage();
						msg.what = 602;
						msg.arg1 = PlayInfo.NetMsgConnectFail.getValue();
						msg.arg2 = dev2Login.getDvrId();
						addDevHandler.sendMessage(msg);
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (addDevHandler != null) {
						Message msg = addDevHandler.obtainMessage();
						msg.what = 602;
						msg.arg1 = PlayInfo.NetMsgConnectStart.getValue();
						msg.arg2 = dev2Login.getDvrId();
						addDevHandler.sendMessage(msg);
					}

					ddnsList = httpQuery.getQueryResult(ddnsid);
				}
			}
			// A non-zero P2P type overrides any product id choice: the DDNS id becomes the
			// address, with the configured port and type 1.
			if (dev2Login.isUseDDNSid()
					&& dev2Login.getP2pType() != 0) {
				fecthIP = ddnsid;
				fetchPort = devicePort;
				type = 1;
			}
		}
		dev2Login.setLoginType(type);
		String[] devInfo = { fecthIP, String.valueOf(fetchPort),
				dev2Login.getUsrName(), dev2Login.getUsrPassword() };
		// A null password is sent as a single space.
		if (devInfo[3] == null) {
			devInfo[3] = " ";
		}
		// Checked again because the device may have been removed during the lookup; here the stop
		// flag is left raised.
		if (checkDeviceIsDel(dev2Login.getDvrId())) {
			res = -1;
			dev2Login.setLoginThreadRunning(false);
			dev2Login.setLoginThreadStop(true);
			return res;
		}
		if (addDevHandler != null) {
			Message msg = addDevHandler.obtainMessage();
			msg.what = 602;
			msg.arg1 = PlayInfo.NetMsgConnectStart.getValue();
			msg.arg2 = dev2Login.getDvrId();
			addDevHandler.sendMessage(msg);
		}
		// Clears the old login response, so the MAC lookup and the channel methods, which all need
		// one, ignore the device until ProcessHandler stores a new response.
		dev2Login.setLoginRsp(null);
		// For a P2P device with a pending reset, only the SDK entry's address and port are updated
		// and no new login is made. The reset flag is consumed, so the next attempt logs in
		// normally.
		if (dev2Login.isResetPort() && dev2Login.isUseDDNSid()
				&& dev2Login.getP2pType() != 0) {
			res = scDevice.resetIPAndPort(dev2Login.getDvrId(), devInfo[0],
					fetchPort);
			dev2Login.setResetPort(false);
		}
		else {
			// A fresh time flag identifies this attempt. viewInfoUpdate drops callbacks whose flag
			// differs, so results of an older attempt cannot change the device.
			dev2Login.setFlag(System.currentTimeMillis());
			res = scDevice.loginDevice(devInfo[0], devInfo[1], devInfo[2],
					devInfo[3], ddnsid, type, dev2Login.getDvrId(), p2pType,
					dev2Login.getFlag());
		}
		dev2Login.setLoginThreadRunning(false);
		return res;
	}

	/**
	 * True when the dvrId is no longer in the list; running logins detect deletion this way.
	 */
	private boolean checkDeviceIsDel(int dvrId) {
		EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
		if (eyeHomeDevice == null) {
			return true;
		}
		return false;
	}

	/**
	 * With isDel true, the entry is removed by its position before the SDK logout.
	 */
	public void deviceLogout(int dvrId, boolean isUseDDNSID, int p2pType,
			String ddnsID, boolean isDel) {
		if (isDel) {
			int pos = getEyeHomeDeviceInPos(dvrId);
			devicesList.remove(pos);
		}
		if (scDevice != null) {
			scDevice.logoutDevice(dvrId);
		}

	}

	/**
	 * Only logs out a device still in the list, then clears both login-thread flags so a later
	 * login does not wait.
	 */
	public void deviceLogout(EyeHomeDevice dev2Logout) {
		if (scDevice != null) {
			if (dev2Logout != null&&!checkDeviceIsDel(dev2Logout.getDvrId())) {
				scDevice.logoutDevice(dev2Logout.getDvrId());
				if (dev2Logout.isUseDDNSid()
						&& dev2Logout.getP2pType() == 2) {
				}
				dev2Logout.setLoginThreadRunning(false);
				dev2Logout.setLoginThreadStop(false);
			}
		}
	}

	/**
	 * Linear scan that returns the first match or null. equals is called on each stored name, so
	 * every device needs a non-null name.
	 */
	public EyeHomeDevice getEyeHomeDeviceByDevName(String devName) {

		EyeHomeDevice result = null;
		int size = devicesList.size();
		for (int i = 0; i < size; i++) {
			EyeHomeDevice dev = devicesList.get(i);
			if (dev.getDeviceName().equals(devName)) {
				result = dev;
				break;
			}
		}
		return result;
	}

	/**
	 * Holds the list lock for the whole scan, so concurrent adds and removes cannot interleave;
	 * returns the first match or null.
	 */
	public EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId) {

		EyeHomeDevice result = null;
		synchronized (devicesList) {
			int size = devicesList.size();
			for (int i = 0; i < size; i++) {
				EyeHomeDevice dev = devicesList.get(i);
				if (dev.getDvrId() == dvrId) {
					result = dev;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Compares the MAC from the last login response, converted to text, ignoring case. Devices
	 * without a login response never match.
	 */
	public EyeHomeDevice getEyeHomeDeviceByMacAddr(String macAddr) {

		EyeHomeDevice result = null;
		int size = devicesList.size();
		for (int i = 0; i < size; i++) {
			EyeHomeDevice dev = devicesList.get(i);
			if (dev.getLoginRsp() != null
					&& dev.getLoginRsp().getMacAddr() != null
					&& AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr())
					.equalsIgnoreCase(macAddr)) {
				result = dev;
				break;
			}
		}
		return result;
	}

	/**
	 * Exact, case-sensitive match on the DDNS id; devices without one are skipped.
	 */
	public EyeHomeDevice getEyeHomeDeviceByDDNSID(String ddnsid) {

		EyeHomeDevice result = null;
		int size = devicesList.size();
		for (int i = 0; i < size; i++) {
			EyeHomeDevice dev = devicesList.get(i);
			if (dev.getDdnsid() != null
					&& dev.getDdnsid().equals(ddnsid)) {
				result = dev;
				break;
			}
		}
		return result;
	}

	/**
	 * Used by onCreateCallBack to match the GooLink uid against each device's push id, under the
	 * list lock.
	 */
	public EyeHomeDevice getEyeHomeDeviceByPushID(String pushId) {

		EyeHomeDevice result = null;
		synchronized (devicesList) {
			int size = devicesList.size();
			for (int i = 0; i < size; i++) {
				EyeHomeDevice dev = devicesList.get(i);
				if (dev.getPushId() != null
						&& dev.getPushId().equals(pushId)) {
					result = dev;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Index of the first entry with this dvrId, or -1.
	 */
	public int getEyeHomeDeviceInPos(int dvrId) {
		int size = devicesList.size();
		int res = -1;
		for (int i = 0; i < size; i++) {
			EyeHomeDevice dev = devicesList.get(i);
			if (dev.getDvrId() == dvrId) {
				res = i;
				break;
			}
		}
		return res;
	}

	public void setPlayHandler(Handler playHandler) {
		this.playHandler = playHandler;
	}

	public void setAddDevHandler(Handler addDevHandler) {
		this.addDevHandler = addDevHandler;
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {

	}

	/**
	 * Dispatches on recvType. Stale results are filtered out, and the device setup is left to
	 * ProcessHandler by posting messages to localHandler.
	 */
	@Override
	public void viewInfoUpdate(int recvType, int progress, int recvStatus,
			int dvrId, int channel, long flag) {
		if (recvType == Intents.PROCESS_LOGIN_RESULT) {
			if (!checkDeviceIsDel(dvrId)) {
				EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
				// Drops results for a dvrId no longer listed, or for an older attempt whose flag
				// differs from the one set in deviceLogin or onCreateCallBack.
				if (dev == null || dev.getFlag() != flag) {
					return;
				}
				if (progress == PlayInfo.NetMsgLoginSuccess.getValue()) {
					if (dev != null) {
						dev.setConnectCount(0);
					}
					dev.setConnectStatus(progress);
					// 601 carries the dvrId in arg2; ProcessHandler then fetches the login
					// response, channel count, rights and device type.
					if (localHandler != null) {
						Message message = localHandler.obtainMessage();
						message.what = 601;
						message.arg2 = dvrId;
						localHandler.sendMessage(message);
					}
					refreshDevListState(dvrId, progress);
				} else {
					// A wrong password, missing right or missing user name also notifies playback
					// with 125.
					if (progress == PlayInfo.NetMsgLoginPasswordError
							.getValue()
							|| progress == PlayInfo.NetMsgLoginNoRight
							.getValue()
							|| progress == PlayInfo.NetMsgLoginNoUserName
							.getValue()) {
						if (playHandler != null) {
							Message msg = playHandler.obtainMessage();
							msg.what = 125;
							msg.arg1 = dvrId;
							playHandler.sendMessage(msg);
						}
					}
					if (addDevHandler != null) {
						Message msg = addDevHandler.obtainMessage();
						msg.what = 602;
						msg.arg1 = progress;
						msg.arg2 = dvrId;
						// For these codes the message carries close=true in its data bundle; any
						// other progress value is sent without it.
						if (progress == PlayInfo.NetMsgLoginPasswordError
								.getValue()
								|| progress == PlayInfo.NetMsgLoginNoRight
								.getValue()
								|| progress == PlayInfo.NetMsgLoginNoUserName
								.getValue()
								|| progress == PlayInfo.NetMsgLoginFail
								.getValue()
								|| progress == PlayInfo.NetMsgOverMaxUser
								.getValue()
								|| progress == PlayInfo.NetMsgConnectFail
								.getValue()
								|| progress == PlayInfo.NetMsgConnectStart
								.getValue()
								|| progress == PlayInfo.NetMsgLoginForbidIP
								.getValue()
								|| progress == PlayInfo.NetMsgLoginPasswordSet
								.getValue()) {
							Bundle data = new Bundle();
							data.putBoolean("close", true);
							msg.setData(data);
						}
						addDevHandler.sendMessage(msg);
					} else {
						// Without an add-device handler, only these five codes go to
						// ProcessHandler. For all of them except ForbidIP it stops the login
						// thread and logs out.
						if (localHandler != null) {
							if (progress == PlayInfo.NetMsgLoginPasswordError
									.getValue()
									|| progress == PlayInfo.NetMsgLoginNoRight
									.getValue()
									|| progress == PlayInfo.NetMsgLoginNoUserName
									.getValue()
									|| progress == PlayInfo.NetMsgOverMaxUser
									.getValue()
									|| progress == PlayInfo.NetMsgLoginForbidIP
									.getValue()) {
								Message message = localHandler.obtainMessage();
								message.what = 602;
								message.arg1 = progress;
								message.arg2 = dvrId;
								localHandler.sendMessage(message);
							}

						}
					}
					dev.setLogined(false);
					dev.setConnectStatus(progress);
					// after repeated connect failures of a DDNS device, reset the port and log in again
					if (dev != null
							&& dev.isUseDDNSid()
							&& (progress == PlayInfo.NetMsgConnectFail
							.getValue() || progress == PlayInfo.NetMsgLoginFail
							.getValue())) {
						// Each ConnectFail or LoginFail of a DDNS device raises the count. When a
						// failure arrives with the count at 10, the port reset is flagged, the
						// count is zeroed, and 609 asks ProcessHandler to log in again. Example:
						// counts 0 to 9 become 1 to 10, and the next failure triggers the reset.
						// deviceLogin sets the count back to 0 on each attempt.
						int count = dev.getConnectCount();
						if (count == 10) {
							dev.setResetPort(true);
							dev.setConnectCount(0);
							if (localHandler != null) {
								Message message = localHandler.obtainMessage();
								message.what = 609;
								message.arg1 = dvrId;
								localHandler.sendMessage(message);
							}
						} else {
							dev.setConnectCount(count + 1);
						}

					}
					refreshDevListState(dvrId, progress);
				}
			}

		} else if (recvType == Intents.PROCESS_CHANNELS_STATUS) {
			// Channel reports go to ProcessHandler as 1110 with the report kind in arg1; stale
			// flags are dropped the same way as for logins.
			EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
			if (dev == null || dev.getFlag() != flag) {
				return;
			}
			if (localHandler != null) {
				Message message = localHandler.obtainMessage();
				message.what = 1110;
				message.arg1 = progress;
				message.arg2 = dvrId;
				localHandler.sendMessage(message);
			}
		} else if (recvType == Intents.PROCESS_NODECODE_FULLHD) {
			// No device lookup or flag check here; dvrId, channel and flag are passed on in a
			// PlayVideoData as 167.
			PlayVideoData playVideoDataTmp = new PlayVideoData();
			playVideoDataTmp.setDvrId(dvrId);
			playVideoDataTmp.setChannel(channel);
			playVideoDataTmp.setFlag(flag);
			if (playHandler != null) {
				Message message = playHandler.obtainMessage();
				message.what = 167;
				message.obj = playVideoDataTmp;
				playHandler.sendMessage(message);
			}
		} else if (recvType == Intents.PROCESS_LIVE_RESULT
				&& progress == PlayInfo.NetMsgRecordPlayDevicePlayback
				.getValue() && playHandler != null) {
			Message message = playHandler.obtainMessage();
			message.what = 1;
			playHandler.sendMessage(message);

		}

	}
	/**
	 * Runs the follow-up work on its Looper thread. The weak reference keeps queued messages from
	 * holding the manager, and messages are ignored if the manager has been collected.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<DevicesManager> mWeakReference;
		public ProcessHandler(DevicesManager devicesManager){
			mWeakReference = new WeakReference<DevicesManager>(devicesManager);
		}

		@Override
		public void handleMessage(Message msg) {
			final DevicesManager mDevicesManager = mWeakReference.get();
			if(null!=mDevicesManager){
				switch (msg.what) {
				// Stores the login response, channel count, user rights and device type. An NVR or
				// MDVR is not marked logged in here: initChanneslStatus is requested instead, and
				// the login completes when MsgRemoteCHStatusReq arrives in case 1110. Other types
				// are logged in at once, and addDevHandler gets 601 with res=1.
				case 601:
					int dvrId = msg.arg2;
					int data = msg.arg1;
					EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
					if (eyeHomeDevice != null) {
						eyeHomeDevice.setConnectStatus(msg.arg1);
						LoginRsp loginRsp  = mDevicesManager.scDevice
								.getLoginRsp(msg.arg2);
						eyeHomeDevice.setLoginRsp(loginRsp);
						if (eyeHomeDevice.getLoginRsp() != null) {
							eyeHomeDevice.setChannelNum(eyeHomeDevice.getLoginRsp()
									.getChannelNum());
							UserRightParam userRightParam = new UserRightParam();
							mDevicesManager.scDevice.getUserRight(msg.arg2,
									userRightParam);
							eyeHomeDevice.setUsrRight(userRightParam);
						}
						eyeHomeDevice.setDeviceType(mDevicesManager.scDevice
								.getDeviceType(msg.arg2));
						int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
						if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {
							mDevicesManager.scDevice.initChanneslStatus(eyeHomeDevice.getDvrId(), eyeHomeDevice.getLoginRsp()
									.getChannelNum());
						} else {
							eyeHomeDevice.setLogined(true);
							if (mDevicesManager.addDevHandler != null) {
								Message message = mDevicesManager.addDevHandler.obtainMessage();
								message.what = 601;
								message.arg1 = data;
								message.arg2 = dvrId;
								Bundle bundle = new Bundle();
								bundle.putInt("res", 1);
								message.setData(bundle);
								mDevicesManager.addDevHandler.sendMessage(message);
							}
						}

					}
					break;
				// The four credential and user-limit codes stop the login thread and log out
				// without removing the device. Any 602 leaves the device not logged in with status
				// -1.
				case 602:
					EyeHomeDevice eyeHomeDevice2 = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
					if (eyeHomeDevice2 != null
							&& (msg.arg1 == PlayInfo.NetMsgLoginPasswordError
							.getValue()
							|| msg.arg1 == PlayInfo.NetMsgLoginNoRight.getValue()
							|| msg.arg1 == PlayInfo.NetMsgLoginNoUserName
							.getValue() || msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue())) {
						eyeHomeDevice2.setLoginThreadRunning(false);
						eyeHomeDevice2.setLoginThreadStop(true);
						mDevicesManager.deviceLogout(eyeHomeDevice2.getDvrId(), eyeHomeDevice2.isUseDDNSid(),
								eyeHomeDevice2.getP2pType(), eyeHomeDevice2.getDdnsid(), false);
					}
					if (eyeHomeDevice2 != null) {
						eyeHomeDevice2.setLogined(false);
						eyeHomeDevice2
								.setConnectStatus(-1);
					}
					break;
				// Re-login requested by viewInfoUpdate after repeated failures, or by
				// onCreateCallBack when the P2P setup fails.
				case 609:
					mDevicesManager.loginDevAgainByDvrId(msg.arg1);
					break;
				// With a playback handler the failure is only reported to it; without one, the
				// device is logged out here.
				case 605:
					if (mDevicesManager.playHandler != null) {
						Message message = mDevicesManager.playHandler.obtainMessage();
						message.what = 125;
						message.arg1 = msg.arg2;
						mDevicesManager.playHandler.sendMessage(message);
					}
					EyeHomeDevice eyeHomeDevice1 = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
					if (mDevicesManager.playHandler == null && eyeHomeDevice1 != null) {

						eyeHomeDevice1.setLoginThreadRunning(false);
						eyeHomeDevice1.setLoginThreadStop(true);
						mDevicesManager.deviceLogout(eyeHomeDevice1.getDvrId(), eyeHomeDevice1.isUseDDNSid(),
								eyeHomeDevice1.getP2pType(), eyeHomeDevice1.getDdnsid(),false);
					}
					if (eyeHomeDevice1 != null) {
						eyeHomeDevice1.setLogined(false);
						eyeHomeDevice1
								.setConnectStatus(-1);
					}
					break;
				// Stops the login thread and logs out unconditionally, keeping the entry.
				case 611:
					EyeHomeDevice eyeHomeDevice4 = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
					if (eyeHomeDevice4 != null) {
						eyeHomeDevice4.setLoginThreadRunning(false);
						eyeHomeDevice4.setLoginThreadStop(true);
						mDevicesManager.deviceLogout(eyeHomeDevice4.getDvrId(), eyeHomeDevice4.isUseDDNSid(),
								eyeHomeDevice4.getP2pType(), eyeHomeDevice4.getDdnsid(), false);
					}
					if (eyeHomeDevice4 != null) {
						eyeHomeDevice4.setLogined(false);
						eyeHomeDevice4
								.setConnectStatus(-1);
					}
					break;
				case 1110:
					// A single-channel status report updates that channel, then records the dvrId
					// so the next loss alarm from this device is skipped.
					if (msg.arg1 == PlayInfo.MsgDevStatReport.getValue()) {
						mDevicesManager.getOneChannelStatus(msg.arg2);
						mDevicesManager.refreshVideoStatus(msg.arg2, msg.arg1);
						mDevicesManager.channelOfflineDvrId = msg.arg2;
						mDevicesManager.isChannelIsOffline = true;
					} else if (msg.arg1 == PlayInfo.MsgRemoteCHStatusReq.getValue()) {
						if (mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2)==null){
							return;
						}
						EyeHomeDevice eyeHomeDevice3 = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
						int mDevType = AppUtil.getDeviceType(eyeHomeDevice3);
						// The first full channel report for an NVR or MDVR completes its login
						// (see case 601), so setLogined and the 601 notice happen only while it is
						// not yet logged in.
						if (mDevType == Intents.DEV_TYPE_NVR||mDevType == Intents.DEV_TYPE_MDVR) {
							if (!eyeHomeDevice3.isLogined()) {
								eyeHomeDevice3.setLogined(true);
								if (mDevicesManager.addDevHandler != null) {
									Message message = mDevicesManager.addDevHandler.obtainMessage();
									message.what = 601;
									message.arg2 = eyeHomeDevice3.getDvrId();
									Bundle bundle = new Bundle();
									bundle.putInt("res", 1);
									message.setData(bundle);
									mDevicesManager.addDevHandler.sendMessage(message);
								}
							}
						}
						// Channel data are read after the device is marked logged in, because
						// getChanneslStatus ignores devices that are not.
						mDevicesManager.getChanneslStatus(msg.arg2);
						mDevicesManager.refreshVideoStatus(msg.arg2, msg.arg1);
					} else if (msg.arg1 == PlayInfo.MsgVLossAlarm.getValue()) {
						// After a MsgDevStatReport, the next MsgVLossAlarm from the same device is
						// skipped once and the flag is cleared, so a loss alarm right after a status
						// report does not overwrite it.
						if (!mDevicesManager.isChannelIsOffline
								|| mDevicesManager.channelOfflineDvrId != msg.arg2) {
							mDevicesManager.getOneChannelIsLoss(msg.arg1, msg.arg2);
							mDevicesManager.refreshVideoStatus(msg.arg2, msg.arg1);
						}
						if (mDevicesManager.channelOfflineDvrId == msg.arg2) {
							mDevicesManager.isChannelIsOffline = false;
						}
					}
					// Reached for every 1110 report, except when the MsgRemoteCHStatusReq branch
					// finds the device gone and returns.
					mDevicesManager.refreshDevListState(msg.arg2, msg.arg1);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Broadcasts only when AppUtil.isTable is set. The intent carries dvrId and status and stays
	 * inside the app through LocalBroadcastManager.
	 */
	private void refreshDevListState(int dvrId, int data) {
		if (AppUtil.isTable) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("dvrId", dvrId);
			bundle.putInt("status", data);
			intent.putExtras(bundle);
			intent.setAction("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * Same wait-then-login pattern as loginAllDev, for one device. The login outcome is left to
	 * the viewInfoUpdate callback.
	 */
	private void loginDevAgainByDvrId(final int dvrId) {
		new Thread() {

			@Override
			public void run() {
				final EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
				if (dev == null) {
					return;
				}
				while (dev.isLoginThreadRunning()) {
					dev.setLoginThreadStop(true);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				dev.setLoginThreadStop(false);
				deviceLogin(dev);
			}
		}.start();

	}

	@Override
	public void onCreateCallBack(String uid, int localPort, int netMode) {
		final EyeHomeDevice dev = getEyeHomeDeviceByPushID(uid);
		if (dev != null) {
			if (localPort > 0 && netMode > 0) {
				if (netMode == 1) {
					dev.setP2pConnectStatus(PlayInfo.NetTypeP2P.getValue());
				}
				if (netMode == 2) {
					dev.setP2pConnectStatus(PlayInfo.NetTypeP2PRelay.getValue());
				}
				dev.setP2pLocalPort(localPort);
				if (!dev.isLogined()) {
					// A new flag, so viewInfoUpdate accepts this login's result and drops results
					// of earlier attempts.
					dev.setFlag(System.currentTimeMillis());
					scDevice.loginDevice("127.0.0.1",
							String.valueOf(localPort), dev.getUsrName(),
							dev.getUsrPassword(), dev.getDdnsid(),
							0, dev.getDvrId(),
							2, dev.getFlag());
				}

			} else {
				// A cancelled login ends here without a retry.
				if (dev.isLoginThreadStop()) {
					dev.setLoginThreadRunning(false);
					dev.setLoginThreadStop(false);
					return;
				}
				if (addDevHandler != null) {
					Message msg = addDevHandler.obtainMessage();
					msg.what = 602;
					msg.arg1 = PlayInfo.NetMsgConnectFail.getValue();
					msg.arg2 = dev.getDvrId();
					addDevHandler.sendMessage(msg);
				}
				// Sleeps on the callback thread, then asks ProcessHandler for a new login with 609
				// if the device still exists.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
				if (!checkDeviceIsDel(dev.getDvrId())) {
					if (localHandler != null) {
						Message msg = localHandler.obtainMessage();
						msg.what = 609;
						msg.arg1 = dev.getDvrId();
						localHandler.sendMessage(msg);
					}
				}
			}
			// Reached on both the success and retry paths, but not after the cancel return, which
			// clears the flag itself.
			dev.setLoginThreadRunning(false);
		} else {
			// A uid with no matching push id has its GooLink session destroyed.
			GooLinkClient.destroyByUID(uid);
		}
	}

	/**
	 * Returns -1 unless the device is listed and logged in; otherwise returns the SDK result.
	 */
	public int setPushParameter(int dvrId, PushInfoData pushInfo) {
		int res = -1;
		EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
		if (scDevice != null&&eyeHomeDevice!=null&&eyeHomeDevice.isLogined()) {
			res = scDevice.setPushParameter(dvrId, pushInfo);
		}
		return res;
	}
	/**
	 * Rebuilds the channel list and ability set of a logged-in NVR or MDVR from a full SDK report.
	 * It returns silently when the device, its login response or the report is missing. The
	 * existing chnStatusList object is cleared and refilled, so anyone holding it sees the new
	 * data.
	 */
	public void getChanneslStatus(int dvrId) {
		if (scDevice != null) {
			EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice ==null||eyeHomeDevice.getLoginRsp()==null){
				return;
			}
			ArrayList<RemoteChnStatusRptData> list =scDevice.getChanneslStatus(dvrId, eyeHomeDevice.getChannelNum());
			if (list==null){
				return;
			}
			if (eyeHomeDevice.isLogined()) {
				int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
				if (mDevType == Intents.DEV_TYPE_NVR||mDevType == Intents.DEV_TYPE_MDVR) {
					ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
					chnStatusList.clear();
					if (list != null && list.size() > 0) {
						chnStatusList.addAll(list);
					}
					int size = chnStatusList.size();
					// A fresh DevAbility where each device-level flag is the OR of that flag over
					// all channels. Example: if only channel 1 has bit 10 set, its PTZ ability is
					// true and so is the device's.
					DevAbility devAbility = new DevAbility();
					for (int i = 0; i < size; i++) {
						RemoteChnStatusRptData chnStatusRptData = chnStatusList.get(i);
						DevChnInfoData devChnInfoData	 = chnStatusRptData.getChnInfo();
						// Bit positions 0 to 12 are read per channel.
						byte abilityMin[] =AppUtil.int2Bytes(devChnInfoData.getAbilities());
						ChannelAbility channelAbility = new ChannelAbility();
						// A channel's status is true only when its current state equals 2.
						channelAbility.setStatus(devChnInfoData.getCurChnState()==2);
						if (!devAbility.isStatus()) {
							if (devChnInfoData.getCurChnState() == 2) {
								devAbility.setStatus(true);
							}
						}
						channelAbility.setMainStreamAbility(checkOneChannelAbility(0, abilityMin));
						if (!devAbility.isMainStreamAbility()) {
							if (channelAbility.isMainStreamAbility()) {
								devAbility.setMainStreamAbility(true);
							}
						}
						channelAbility.setSubStreamAbility(checkOneChannelAbility(1,abilityMin));
						if (!devAbility.isSubStreamAbility()) {
							if (channelAbility.isSubStreamAbility()) {
								devAbility.setSubStreamAbility(true);
							}
						}
						channelAbility.setSnapStreamAbility(checkOneChannelAbility(2,abilityMin));
						if (!devAbility.isSnapStreamAbility()) {
							if (channelAbility.isSnapStreamAbility()) {
								devAbility.setSnapStreamAbility(true);
							}
						}
						channelAbility.setOSDAbility(checkOneChannelAbility(3,abilityMin));
						if (!devAbility.isOSDAbility()) {
							if (channelAbility.isOSDAbility()) {
								devAbility.setOSDAbility(true);
							}
						}
						channelAbility.setColorAbility(checkOneChannelAbility(4,abilityMin));
						if (!devAbility.isColorAbility()) {
							if (channelAbility.isColorAbility()) {
								devAbility.setColorAbility(true);
							}
						}
						channelAbility.setTimeAbility(checkOneChannelAbility(5,abilityMin));
						if (!devAbility.isTimeAbility()) {
							if (channelAbility.isTimeAbility()) {
								devAbility.setTimeAbility(true);
							}
						}
						channelAbility.setCoverAbility(checkOneChannelAbility(6,abilityMin));
						if (!devAbility.isCoverAbility()) {
							if (channelAbility.isCoverAbility()) {
								devAbility.setCoverAbility(true);
							}
						}
						channelAbility.setMotionSetAbility(checkOneChannelAbility(7,abilityMin));
						if (!devAbility.isMotionSetAbility()) {
							if (channelAbility.isMotionSetAbility()) {
								devAbility.setMotionSetAbility(true);
							}
						}
						channelAbility.setMotionAreaAbility(checkOneChannelAbility(8,abilityMin));
						if (!devAbility.isMotionAreaAbility()) {
							if (channelAbility.isMotionAreaAbility()) {
								devAbility.setMotionAreaAbility(true);
							}
						}
						channelAbility.setIOAbility(checkOneChannelAbility(9,abilityMin));
						if (!devAbility.isIOAbility()) {
							if (channelAbility.isIOAbility()) {
								devAbility.setIOAbility(true);
							}
						}
						channelAbility.setPTZAbility(checkOneChannelAbility(10,abilityMin));
						if (!devAbility.isPTZAbility()) {
							if (channelAbility.isPTZAbility()) {
								devAbility.setPTZAbility(true);
							}
						}
						channelAbility.setImageAbility(checkOneChannelAbility(11,abilityMin));
						if (!devAbility.isImageAbility()) {
							if (channelAbility.isImageAbility()) {
								devAbility.setImageAbility(true);
							}
						}
						channelAbility.setTIIPCAbility(checkOneChannelAbility(12,abilityMin));
						if (!devAbility.isTIIPCAbility()) {
							if (channelAbility.isTIIPCAbility()) {
								devAbility.setTIIPCAbility(true);
							}
						}
						devAbility.getChnAbilityList().add(channelAbility);
					}
					eyeHomeDevice.setDevAbility(devAbility);
				}
			}
		}
	}
	/**
	 * The report's channel value is a bit mask of affected channels, and its status value a mask
	 * of loss states. Example: channel 0b0101 with status 0b0100 sets vLossState 0 on channel 0
	 * and 1 on channel 2. Channels past the list size are skipped.
	 */
	public void getOneChannelIsLoss(int type,int dvrId) {
		if (scDevice != null) {
			EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice ==null||eyeHomeDevice.getLoginRsp()==null){
				return;
			}
			DevStatRptData data =scDevice.getOneChannelStatusIsLoss(dvrId);
			if (data==null){
				return;
			}
			if (eyeHomeDevice.isLogined()) {
				int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
				if (mDevType == Intents.DEV_TYPE_NVR||mDevType == Intents.DEV_TYPE_MDVR) {
				for(int i = 0 ; i < eyeHomeDevice.getChannelNum();i++)
				{
					if(((data.getChannel() >> i) & 1) == 1)
					{
						ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
						if (chnStatusList.size()>0 && i < chnStatusList.size())
						{
						RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(i);
							DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
							devChnInfoData.setvLossState((data.getStatus() >> i) & 1);
						}
					}
				}
				}
			}
		}
	}

	/**
	 * Updates one channel, whose index is taken directly from the report and must be inside the
	 * list. It then rebuilds the per-channel ability list in the device's existing DevAbility.
	 * Device-level flags are only ever raised here, so a flag set by an earlier report stays set.
	 */
	public void getOneChannelStatus(int dvrId) {
		if (scDevice != null) {
			EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice ==null||eyeHomeDevice.getLoginRsp()==null){
				return;
			}
			DevStatRptData data =scDevice.getOneChannelStatus(dvrId);
			if (data==null){
				return;
			}
			if (eyeHomeDevice.isLogined()) {
				int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
				if (mDevType == Intents.DEV_TYPE_NVR||mDevType == Intents.DEV_TYPE_MDVR) {
					ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
					if (data.getChannel() < 0 || data.getChannel() >= chnStatusList.size()) {
						return;
					}
					RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(data.getChannel());
					DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
					devChnInfoData.setAbilities(data.getAbilities());
					devChnInfoData.setProtocolType(data.getProtocolType());
					devChnInfoData.setCurChnState(data.getStatus());
					int size = chnStatusList.size();
					DevAbility devAbility = eyeHomeDevice.getDevAbility();
					devAbility.getChnAbilityList().clear();
					for (int i = 0; i < size; i++) {
						RemoteChnStatusRptData chnStatusRptData = chnStatusList.get(i);
						DevChnInfoData devChnInfoDataTmp	 = chnStatusRptData.getChnInfo();
						byte abilityMin[] =AppUtil.int2Bytes(devChnInfoDataTmp.getAbilities());
						ChannelAbility channelAbility = new ChannelAbility();
						channelAbility.setStatus(devChnInfoDataTmp.getCurChnState()==2);
						if (!devAbility.isStatus()) {
							if (devChnInfoDataTmp.getCurChnState() == 2) {
								devAbility.setStatus(true);
							}
						}
						channelAbility.setMainStreamAbility(checkOneChannelAbility(0, abilityMin));
						if (!devAbility.isMainStreamAbility()) {
							if (channelAbility.isMainStreamAbility()) {
								devAbility.setMainStreamAbility(true);
							}
						}
						channelAbility.setSubStreamAbility(checkOneChannelAbility(1,abilityMin));
						if (!devAbility.isSubStreamAbility()) {
							if (channelAbility.isSubStreamAbility()) {
								devAbility.setSubStreamAbility(true);
							}
						}
						channelAbility.setSnapStreamAbility(checkOneChannelAbility(2,abilityMin));
						if (!devAbility.isSnapStreamAbility()) {
							if (channelAbility.isSnapStreamAbility()) {
								devAbility.setSnapStreamAbility(true);
							}
						}
						channelAbility.setOSDAbility(checkOneChannelAbility(3,abilityMin));
						if (!devAbility.isOSDAbility()) {
							if (channelAbility.isOSDAbility()) {
								devAbility.setOSDAbility(true);
							}
						}
						channelAbility.setColorAbility(checkOneChannelAbility(4,abilityMin));
						if (!devAbility.isColorAbility()) {
							if (channelAbility.isColorAbility()) {
								devAbility.setColorAbility(true);
							}
						}
						channelAbility.setTimeAbility(checkOneChannelAbility(5,abilityMin));
						if (!devAbility.isTimeAbility()) {
							if (channelAbility.isTimeAbility()) {
								devAbility.setTimeAbility(true);
							}
						}
						channelAbility.setCoverAbility(checkOneChannelAbility(6,abilityMin));
						if (!devAbility.isCoverAbility()) {
							if (channelAbility.isCoverAbility()) {
								devAbility.setCoverAbility(true);
							}
						}
						channelAbility.setMotionSetAbility(checkOneChannelAbility(7,abilityMin));
						if (!devAbility.isMotionSetAbility()) {
							if (channelAbility.isMotionSetAbility()) {
								devAbility.setMotionSetAbility(true);
							}
						}
						channelAbility.setMotionAreaAbility(checkOneChannelAbility(8,abilityMin));
						if (!devAbility.isMotionAreaAbility()) {
							if (channelAbility.isMotionAreaAbility()) {
								devAbility.setMotionAreaAbility(true);
							}
						}
						channelAbility.setIOAbility(checkOneChannelAbility(9,abilityMin));
						if (!devAbility.isIOAbility()) {
							if (channelAbility.isIOAbility()) {
								devAbility.setIOAbility(true);
							}
						}
						channelAbility.setPTZAbility(checkOneChannelAbility(10,abilityMin));
						if (!devAbility.isPTZAbility()) {
							if (channelAbility.isPTZAbility()) {
								devAbility.setPTZAbility(true);
							}
						}
						channelAbility.setImageAbility(checkOneChannelAbility(11,abilityMin));
						if (!devAbility.isImageAbility()) {
							if (channelAbility.isImageAbility()) {
								devAbility.setImageAbility(true);
							}
						}
						channelAbility.setTIIPCAbility(checkOneChannelAbility(12,abilityMin));
						if (!devAbility.isTIIPCAbility()) {
							if (channelAbility.isTIIPCAbility()) {
								devAbility.setTIIPCAbility(true);
							}
						}
						devAbility.getChnAbilityList().add(channelAbility);
					}
				}
			}
		}
	}

	/**
	 * Reads the element at index 31 - type: type 0 reads index 31 and type 12 reads index 19. 49
	 * is the character '1'; any other value, or a null array, gives false.
	 */
	private boolean checkOneChannelAbility(int type, byte[] abilities){
		boolean result = false;
		if (abilities==null){
			return result;
		}
		// ability bits are stored as '0'/'1' characters from the end of the array backwards
		if (abilities[32 - type - 1] == 49) {
			result = true;
		}
		return result;
	}

	
	/**
	 * Type 0 to 3 select main, sub, snapshot and OSD ability, each also requiring the channel
	 * status. Any other type, or a missing device, login response or ability entry, gives false.
	 */
	public boolean checkStatusRight(int dvrId, int channel, int type) {
		boolean res = false;
		if (scDevice != null) {
			EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice ==null||eyeHomeDevice.getLoginRsp()==null){
				return false;
			}
			if (eyeHomeDevice.isLogined()) {
				DevAbility devAbility = eyeHomeDevice.getDevAbility();
				if(devAbility==null||devAbility.getChnAbilityList()==null||channel>=devAbility.getChnAbilityList().size()){
					return false;
				}
				ChannelAbility channelAbility = devAbility.getChnAbilityList().get(channel);
				if (channelAbility==null){
					return res;
				}
				switch (type) {
				case 0:
					if (channelAbility.isStatus()&&channelAbility.isMainStreamAbility()) {
					res = true;
				}
					break;
				case 1:
					if (channelAbility.isStatus()&&channelAbility.isSubStreamAbility()) {
						res = true;
					}
					break;
				case 2:
					if (channelAbility.isStatus()&&channelAbility.isSnapStreamAbility()) {
						res = true;
					}
					break;
				case 3:
					if (channelAbility.isStatus()&&channelAbility.isOSDAbility()) {
						res = true;
					}
					break;
				default:
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Defaults to online. Only an NVR or MDVR channel inside the list whose state is not 2 counts
	 * as offline, and missing login data also reads as online.
	 */
	public boolean checkChannleIsOnline(int dvrId, int channel) {
		boolean res = true;
		EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
		if (eyeHomeDevice.getLoginRsp()==null){
			return res;
		}
		int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
				if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {
					ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
					int size = chnStatusList.size();
					if (size > 0 && channel >= 0 && channel < size) {
						RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(channel);
						if (remoteChnStatusRptData.getChnInfo().getCurChnState() != 2&&mDevType!=Intents.DEV_TYPE_DVR) {
							res = false;
						}
					}
				}
			return res;
	}

	/**
	 * NVR and IPC types accept any stream type and DVR only 0 and 1. MDVR needs the channel online
	 * and its ability bit for that stream type set; anything else gives false. Example: an MDVR
	 * channel with '1' at index 30 supports stream type 1.
	 */
	public boolean checkSupportStreamType(int dvrId, int channel, int streamType) {
		boolean res = true;
		EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
		if (eyeHomeDevice ==null||eyeHomeDevice.getLoginRsp()==null){
			return false;
		}
		int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
		if (mDevType == Intents.DEV_TYPE_NVR) {
			return res;
		}
		if (mDevType == Intents.DEV_TYPE_DVR) {
			if (streamType == 0 || streamType == 1) {
				return res;
			}
		} else if (mDevType == Intents.DEV_TYPE_IPC1 || mDevType == Intents.DEV_TYPE_IPC2 || mDevType == Intents.DEV_TYPE_IPC3) {
			return res;
		} else if (mDevType == Intents.DEV_TYPE_MDVR) {
			if (checkChannleIsOnline(dvrId, channel)) {
				ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
				int size = chnStatusList.size();
				if (size > 0 && channel >= 0 && channel < size) {
					RemoteChnStatusRptData chnStatusRptData = chnStatusList.get(channel);
					DevChnInfoData devChnInfoDataTmp = chnStatusRptData.getChnInfo();
					byte abilityMin[] = AppUtil.int2Bytes(devChnInfoDataTmp
							.getAbilities());
					return checkOneChannelAbility(streamType, abilityMin);
				}
			}
		}
		return false;
	}

	/**
	 * Counts offline channels by checking each index from 0 to the channel count minus one with
	 * checkChannleIsOnline.
	 */
	public int getNotOnlineChannelNum(int dvrId) {
		int num = 0;
		EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
		int channelNum = eyeHomeDevice.getChannelNum();
		for (int i = 0; i < channelNum; i++) {
			if (!checkChannleIsOnline(dvrId, i)) {
				num += 1;
			}
		}
		return num;
	}
	/**
	 * Unlike refreshDevListState, this always broadcasts, carrying dvrId and the report type.
	 */
	private void refreshVideoStatus(int dvrId ,int type){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("dvrId", dvrId);
		bundle.putInt("type",type);
		intent.putExtras(bundle);
		intent.setAction("com.dallatia.intent.action.REFRESH_VIDEOSTATUS");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	/**
	 * Keeps the first timer created for a device, so later calls with the same key change nothing;
	 * timers are created with 30000 and 1000.
	 */
	public void putDevLockLoginCountDown(EyeHomeDevice dev) {
		if (!countdownTimerdevicesList.containsKey(dev)){
			LockLoginTimer mLockLoginTimer = new LockLoginTimer(30000,1000);
			countdownTimerdevicesList.put(dev,mLockLoginTimer);
		}
	}

	 /**
	  * Null when putDevLockLoginCountDown has not been called for this device.
	  */
	 public LockLoginTimer getEyeHomeDeviceLockLoginTimer(EyeHomeDevice dev){
		 return  countdownTimerdevicesList.get(dev);
	 }
}
