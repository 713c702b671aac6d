package com.dallatia.rxcam.viewdata;

/**
 * A shown alarm notification: posted with tag deviceName and id alarmIndex.
 */
public class NotificationInfo {

	public String deviceName;
	public String channel;
	public int alarmIndex;
}
