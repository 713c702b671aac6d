package com.dallatia.rxcam.viewdata;

/**
 * Alarm push settings handed to the device through DevicesManager.setPushParameter.
 */
public class PushInfoData {
}
