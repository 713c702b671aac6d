package com.dallatia.rxcam.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observer list behind DataUpdater. Safe to notify from SDK threads while the UI thread
 * registers; an observer registered twice is kept once.
 */
public class DataObservable {

	private final CopyOnWriteArrayList<DataObserver> observers = new CopyOnWriteArrayList<DataObserver>();

	public void registerObserver(DataObserver ob) {
		if (ob != null) {
			observers.addIfAbsent(ob);
		}
	}

	public void unRegisterObserver(DataObserver ob) {
		observers.remove(ob);
	}

	public void notifyViewData(int dvrId, int channel, long flag) {
		for (DataObserver ob : observers) {
			ob.viewUpdate(dvrId, channel, flag);
		}
	}

	public void notifyViewInfo(int type, int data1, int data2, int data3, int data4, long data5) {
		for (DataObserver ob : observers) {
			ob.viewInfoUpdate(type, data1, data2, data3, data4, data5);
		}
	}
}
