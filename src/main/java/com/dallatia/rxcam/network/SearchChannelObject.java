package com.dallatia.rxcam.network;

/**
 * One recording of a day, as SCDevice.searchDayDetail lists them. type is the record-type bit
 * (1 normal, 2 alarm, 4 motion, 8 IO).
 */
public class SearchChannelObject {

	public int type;
	public int startHour;
	public int startMin;
	public int startSec;
	public int endHour;
	public int endMin;
	public int endSec;
}
