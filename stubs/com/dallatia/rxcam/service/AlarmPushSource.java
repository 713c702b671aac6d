package com.dallatia.rxcam.service;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the alarm push channel (the push service the devices' alarms come through), for
 * running the program on this machine. A simulated device, a test or the launcher pushes an
 * alarm with push(); every subscribed receiver (PNotificationService while it runs) gets it at
 * once, on the pushing thread, as a push SDK's receiver would. Nothing is sent over a network.
 */
public final class AlarmPushSource {

	/** A receiver of pushed alarms. */
	public interface Listener {
		void onAlarm(String deviceName, String channel, int alarmType, String title, String msg, int pushType);
	}

	private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

	private AlarmPushSource() {
	}

	public static void subscribe(Listener listener) {
		listeners.addIfAbsent(listener);
	}

	public static void unsubscribe(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Pushes one alarm of the device named deviceName (the name the device has in the program).
	 * channel is as the push carries it: for pushType 1 (Intents.PUSH_TYPE_BD) '-'-separated
	 * decimal 32-bit channel masks, bit i = channel i; for the other push types one channel
	 * number; "" for the whole device. Returns how many receivers got it.
	 */
	public static int push(String deviceName, String channel, int alarmType, String title, String msg,
			int pushType) {
		int n = 0;
		for (Listener l : listeners) {
			l.onAlarm(deviceName, channel, alarmType, title, msg, pushType);
			n++;
		}
		return n;
	}
}
