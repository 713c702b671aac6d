package com.dallatia.rxcam.network;

import java.util.ArrayList;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.viewdata.DevStatRptData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PushInfoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

/**
 * SKELETON (signatures only; the recorder SDK stand-in replaces the bodies).
 */
public class SCDevice {

	private static SCDevice instance = null;

	public static synchronized SCDevice getInstance() {
		if (instance == null) {
			instance = new SCDevice();
		}
		return instance;
	}

	public void init() {}
	public void setDataUpdater(DataUpdater updater) {}
	public void deInitP2P() {}
	public static void destroyAll() {}

	public int loginDevice(String address, String port, String user, String pwd, String ddnsid, int loginType, int dvrId, int p2pType, long flag) { return -1; }
	public int logoutDevice(int dvrId) { return -1; }
	public int resetIPAndPort(int dvrId, String ip, int port) { return -1; }
	public LoginRsp getLoginRsp(int dvrId) { return null; }
	public int getUserRight(int dvrId, UserRightParam right) { return -1; }
	public int getDeviceType(int dvrId) { return -1; }
	public int setPushParameter(int dvrId, PushInfoData pushInfo) { return -1; }
	public int initChanneslStatus(int dvrId, int channelNum) { return -1; }
	public ArrayList<RemoteChnStatusRptData> getChanneslStatus(int dvrId, int channelNum) { return null; }
	public DevStatRptData getOneChannelStatus(int dvrId) { return null; }
	public DevStatRptData getOneChannelStatusIsLoss(int dvrId) { return null; }

	public int liveStart(int dvrId, int channel, int streamType, long flag) { return -1; }
	public int liveStop(int dvrId, int channel) { return -1; }
	public int liveMute(int dvrId, int channel, int mode) { return -1; }
	public int liveStartRecord(int dvrId, int channel, String fullPath) { return -1; }
	public int liveStopRecord(int dvrId, int channel) { return -1; }
	public int sendVideoActiveReq(int dvrId, int channelMask) { return -1; }
	public int getLiveBitRate(int dvrId, int channel) { return 0; }
	public int getLiveDecodedFpsPerSecond(int dvrId, int channel) { return 0; }
	public int getPlaybackBitRate(int dvrId, int channel) { return 0; }
	public int getPlaybackDecodedFpsPerSecond(int dvrId, int channel) { return 0; }

	public static int snapshot(int dvrId, int channel, String fullPath, int mode) { return -1; }
	public static void snapshotCapture() {}
	public static void releaseSnapshotCapture() {}

	public int startDualTalk(int dvrId) { return -1; }
	public int stopDualTalk(int dvrId) { return -1; }
	public int sendRecordData(byte[] data, int len, int dvrId) { return -1; }

	public int searchMonth(int dvrId, int channelMask, int year, int month, int recordType, long flag, int streamType) { return -1; }
	public int searchDay(int dvrId, int channel, int year, int month, int day, int recordType, long flag, int streamType) { return -1; }
	public ArrayList<SearchChannelObject> searchDayDetail(int dvrId, int channel) { return null; }
	public int playStart(int dvrId, int channel, int year, int month, int day, int startHour, int startMin, int startSec, int endHour, int endMin, int endSec, boolean isSync, long flag, int recordType, int devPlayBackCap, int streamType) { return -1; }
	public int playStop(int dvrId, int channel, boolean isSync) { return -1; }
	public int playPause(int dvrId, int channel) { return -1; }
	public int playResume(int dvrId, int channel) { return -1; }
	public int playSingleFrame(int dvrId, int channel) { return -1; }
	public int playFF(int dvrId, int channel, int speed, int devPlayBackCap) { return -1; }
	public int playMute(int dvrId, int channel, int mode) { return -1; }
	public int playReplayRecord(int dvrId, int channel) { return -1; }
	public int playRecordStart(int dvrId, int channel, String fullPath) { return -1; }
	public int playRecordStop(int dvrId, int channel) { return -1; }
	public long getPlayTime(int dvrId, int channel) { return -1; }
	public long getPlayTimeSync() { return -1; }
	public int startPlaySync() { return -1; }
	public int stopPlaySync(boolean release) { return -1; }
	public int playPauseSync() { return -1; }
	public int playResumeSync() { return -1; }
	public int playFFSync(int speed) { return -1; }
	public int playSingleFrameSync() { return -1; }
}
