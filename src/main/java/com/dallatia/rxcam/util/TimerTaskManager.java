/*
 * Keeps one process-wide list of pending RalayStopTimerTask objects, keyed by DDNS id. Every
 * method locks the single instance, so a lookup, a replacement and a cancel never interleave.
 */
package com.dallatia.rxcam.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending relay-stop tasks, one per DDNS id (ids compared ignoring case). Removing a task
 * cancels it.
 */
public class TimerTaskManager {

	private static TimerTaskManager instance = null;
	private List<RalayStopTimerTask> tasks = new ArrayList<RalayStopTimerTask>();

	public static synchronized TimerTaskManager getInstance() {
		if (instance == null) {
			instance = new TimerTaskManager();
		}
		return instance;
	}

	public synchronized void insertTimerTask(RalayStopTimerTask task) {
		// Removing first keeps at most one task per id, so inserting a task for "ABC" cancels and
		// drops a pending one for "abc".
		removeTimerTask(task.getDdnsid());
		tasks.add(task);
	}

	public synchronized boolean isTimerTaskExist(String ddnsid) {
		for (RalayStopTimerTask task : tasks) {
			// A null id never matches, because equalsIgnoreCase(null) is false, so the result is
			// false.
			if (task.getDdnsid().equalsIgnoreCase(ddnsid)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void removeTimerTask(String ddnsid) {
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (tasks.get(i).getDdnsid().equalsIgnoreCase(ddnsid)) {
				// TimerTask.cancel stops any future runs but does not interrupt a run already in
				// progress.
				tasks.remove(i).cancel();
			}
		}
	}

	public synchronized void clearTimerTask() {
		for (RalayStopTimerTask task : tasks) {
			task.cancel();
		}
		tasks.clear();
	}
}
