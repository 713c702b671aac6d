package com.dallatia.rxcam.viewdata;

/**
 * The day bitmask of a month that has recordings, either as a month-search reply
 * (device, channel mask, flag, stream) or as a stored result (year, month, device name).
 */
public class SearchDeviceDaysData {

	private int dvrId;
	private int channel;
	private int days;
	private long flag;
	private int streamType;
	private int year;
	private int month;
	private String deviceName;

	public SearchDeviceDaysData(int dvrId, int channel, int days, long flag, int streamType) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.days = days;
		this.flag = flag;
		this.streamType = streamType;
	}

	public SearchDeviceDaysData(int year, int month, int days, String deviceName) {
		this.year = year;
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public int getDays() {
		return days;
	}

	public long getFlag() {
		return flag;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
