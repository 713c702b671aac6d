package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

/**
 * The channels of one device whose stream could not be decoded.
 */
public class DisableDecodeData {

	private String deviceName;
	private ArrayList<Integer> channels;

	public DisableDecodeData(String deviceName, ArrayList<Integer> channels) {
		this.deviceName = deviceName;
		this.channels = channels;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public ArrayList<Integer> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Integer> channels) {
		this.channels = channels;
	}
}
