/*
 * Relays callbacks from the network receiver interface to registered observers through one shared
 * observable, held by a lazily created singleton.
 */
package com.dallatia.rxcam.customwidget;

import com.dallatia.rxcam.network.DataReceiverInterface;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObservable;
import com.dallatia.rxcam.util.DataObserver;

public class DataUpdater implements DataReceiverInterface {

	private static final String TAG = DataUpdater.class.getSimpleName();
	private static DataUpdater dataUpdater = null;
	private DataObservable observable= new DataObservable();
	
	/**
	 * Synchronized on the class so concurrent first calls still create only one instance.
	 */
	public static synchronized DataUpdater getInstance() {
		if (dataUpdater == null) {
			dataUpdater = new DataUpdater();
		}
		return dataUpdater;
	}

	private DataUpdater() {
		
	}
	
	public void registerObserver(DataObserver ob) {
		observable.registerObserver(ob);
	}

	public void unRegisterObserver(DataObserver ob) {
		observable.unRegisterObserver(ob);
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		observable.notifyViewData(dvrId, channel, flag);
	}

	@Override
	public void update(int type, int data1, int data2, int data3, int data4,
			long data5) {
		// A crash-report message first has data1 saved to the crash file as text; observers are
		// then notified for every type, this one included.
		if (type==PlayInfo.NetMsgCrashReport.getValue()) {
			CrashHandler.saveCrashInfo2File(""+data1);
		}
		observable.notifyViewInfo(type, data1, data2, data3, data4, data5);
	}

}
