/*
 * Holds one alarm record. All nine fields are set once in the constructor and only read
 * afterwards, since no setters exist.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * One received alarm, kept in PNotificationService.mAlarmInfoList and passed in a Bundle as
 * "alarmInfo" to the alarm bar.
 */
public class AlarmInfo implements Serializable {

	/**
	 * A fixed version id keeps stored or parcelled instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String or a primitive, so default Java serialization covers the whole
	 * object. A new field of a non-serializable type would make writing it into the Bundle fail.
	 */
	private String deviceName;
	private String title;
	private String channel;
	private String msg;
	private boolean isNew;
	private long time;
	private int alarmType;
	private boolean isPlayLive;
	private int pushType;

	public AlarmInfo(String deviceName, String title, String channel, String msg, boolean isNew,
			long time, int alarmType, boolean isPlayLive, int pushType) {
		this.deviceName = deviceName;
		this.title = title;
		this.channel = channel;
		this.msg = msg;
		this.isNew = isNew;
		this.time = time;
		this.alarmType = alarmType;
		this.isPlayLive = isPlayLive;
		this.pushType = pushType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getChannel() {
		return channel;
	}

	public String getMsg() {
		return msg;
	}

	public long getTime() {
		return time;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public boolean isPlayLive() {
		return isPlayLive;
	}

	public int getPushType() {
		return pushType;
	}
}
