package com.dallatia.rxcam.network;

/**
 * The logged-in user's rights, filled by SCDevice.getUserRight. A global right of 0 means none;
 * ChannelRights holds one channel bitmask (bit n = channel n) per right kind:
 * 0 preview, 1 playback, 2 record, 3 PTZ.
 */
public class UserRightParam {

	public int UserPreview;
	public int UserPlayBack;
	public int UserPtzControl;
	public int[] ChannelRights = new int[4];
}
