package com.dallatia.rxcam.viewdata;

/**
 * One channel's row of the remote channel status table (SCDevice.getChanneslStatus).
 */
public class RemoteChnStatusRptData {

	private DevChnInfoData chnInfo = new DevChnInfoData();

	public DevChnInfoData getChnInfo() {
		return chnInfo;
	}
}
