package com.dallatia.rxcam.network;

/**
 * Sink for the device SDK's callbacks: a decoded frame is ready, or an event (type, data, reserve,
 * dvrId, channel, flag) arrived.
 */
public interface DataReceiverInterface {

	void viewUpdate(int dvrId, int channel, long flag);

	void update(int type, int data1, int data2, int data3, int data4, long data5);
}
