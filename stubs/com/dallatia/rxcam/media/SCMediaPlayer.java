package com.dallatia.rxcam.media;

import java.util.ArrayList;

import com.dallatia.rxcam.customwidget.DataUpdater;

/**
 * SKELETON (signatures only; the local player stand-in replaces the bodies).
 */
public class SCMediaPlayer {

	public void setDataUpdater(DataUpdater updater) {}
	public int localStart(String path) { return -1; }
	public int localStop() { return -1; }
	public int localPlayPause() { return -1; }
	public int localPlayResume() { return -1; }
	public int localPlayFF(int speed) { return -1; }
	public int localPlayMute(int mode) { return -1; }
	public int localPlayStep() { return -1; }
	public int localSeek(long timeUs) { return -1; }
	public long getLocalTime() { return 0; }
	public ArrayList<Long> getLocalRange() { return null; }
}
