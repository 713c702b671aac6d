/*
 * Holds one channel's recorded spans for one day. The identity fields are fixed when the object is
 * built, and the span list starts empty and grows only through the list itself.
 */
package com.dallatia.rxcam.timebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded spans of one channel on one day (month 1 to 12), in time order.
 */
public class VideoOneDayInfo {

	private int dvrId;
	private int channel;
	private int year;
	private int month;
	private int day;
	private List<VideoHourOfDayInfo> videoHourOfDayInfoList = new ArrayList<VideoHourOfDayInfo>();

	public VideoOneDayInfo(int dvrId, int channel, int year, int month, int day) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getDvrId() {
		return dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * Returns the live list, not a copy, so callers fill it by adding to it, and every holder of
	 * this object sees any change.
	 */
	public List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() {
		return videoHourOfDayInfoList;
	}
}
