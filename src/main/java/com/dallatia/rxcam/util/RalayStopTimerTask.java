package com.dallatia.rxcam.util;

import java.util.TimerTask;

/**
 * A timer task that ends a relayed (P2P relay) session of the device with this DDNS id;
 * callers give run() and register the task with TimerTaskManager.
 */
public abstract class RalayStopTimerTask extends TimerTask {

	private String ddnsid;

	public RalayStopTimerTask(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public String getDdnsid() {
		return ddnsid;
	}
}
