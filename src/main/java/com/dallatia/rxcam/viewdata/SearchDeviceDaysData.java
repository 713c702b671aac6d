package com.dallatia.rxcam.viewdata;

/**
 * The day bitmask of a month that has recordings, either as a month-search reply
 * (device, channel mask, flag, stream) or as a stored result (year, month, device name). The
 * tablet's playback keeps one per device: its month, stream and flag, with isSearchMonth true
 * while its search is pending (days -1 until the reply).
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
	private boolean isSearchMonth = false;

	public SearchDeviceDaysData(int dvrId, int channel, int days, long flag, int streamType) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.days = days;
		this.flag = flag;
		this.streamType = streamType;
	}

	/** A month-search reply: days is the bitmask of the device's days with recordings. */
	public SearchDeviceDaysData(int dvrId, int days, long flag) {
		this.dvrId = dvrId;
		this.days = days;
		this.flag = flag;
	}

	/** The tablet playback's entry of one device, for the search with this flag. */
	public SearchDeviceDaysData(int month, int days, String deviceName, int dvrId, long flag,
			int streamType) {
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
		this.dvrId = dvrId;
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

	public void setDays(int days) {
		this.days = days;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isSearchMonth() {
		return isSearchMonth;
	}

	public void setSearchMonth(boolean isSearchMonth) {
		this.isSearchMonth = isSearchMonth;
	}
}
