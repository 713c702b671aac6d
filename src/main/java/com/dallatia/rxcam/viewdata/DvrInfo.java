package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

/**
 * A device and the channels shown from it on the current page.
 */
public class DvrInfo {

	private String dvrName;
	private int dvrID;
	public ArrayList<Integer> channelList = new ArrayList<Integer>();

	public String getDvrName() {
		return dvrName;
	}

	public void setDvrName(String dvrName) {
		this.dvrName = dvrName;
	}

	public int getDvrID() {
		return dvrID;
	}

	public void setDvrID(int dvrID) {
		this.dvrID = dvrID;
	}

	public ArrayList<Integer> getChannelList() {
		return channelList;
	}
}
