package com.dallatia.rxcam.util;

/**
 * Receives what DataUpdater forwards from the device SDK. Calls arrive on SDK threads.
 */
public interface DataObserver {

	void viewUpdate(int dvrId, int channel, long flag);

	void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag);
}
