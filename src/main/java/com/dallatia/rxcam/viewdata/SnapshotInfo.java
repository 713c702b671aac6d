package com.dallatia.rxcam.viewdata;

/**
 * One window's picture in a batch snapshot.
 */
public class SnapshotInfo {

	public int dvrId;
	public int channel;
	public String devName;
	public String imagepath;
	public boolean gotPic;
}
