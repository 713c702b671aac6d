package com.dallatia.rxcam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.example.gooanliansdk.GooLinkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests that run against the SDK stand-in: waiting, recording handler messages, logins. */
public final class SimTestSupport {

	private SimTestSupport() {
	}

	/** Runs the main looper until cond holds (the stand-in answers on its own threads); fails after 5 s. */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** A main-looper handler keeping a copy of every message it handles. */
	public static class RecordingHandler extends Handler {
		public final List<Message> messages = new ArrayList<>();

		public RecordingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		public Message find(int what, int arg1) {
			for (Message m : messages) {
				if (m.what == what && m.arg1 == arg1) {
					return m;
				}
			}
			return null;
		}
	}

	/** A device of devices.json as the program stores it, added to the DevicesManager. */
	public static EyeHomeDevice device(int dvrId, String address, int port, String user, String pwd) {
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDvrId(dvrId);
		dev.setDeviceName("dev" + dvrId);
		dev.setDeviceIP(address);
		dev.setDevicePort(port);
		dev.setUsrName(user);
		dev.setUsrPassword(pwd);
		DevicesManager.getInstance(RuntimeEnvironment.getApplication()).insertDevice(dev);
		return dev;
	}

	/** Logs dev in through the DevicesManager and waits until it counts as logged in. */
	public static EyeHomeDevice login(EyeHomeDevice dev) {
		SCDevice.getInstance().setDataUpdater(com.dallatia.rxcam.customwidget.DataUpdater.getInstance());
		DevicesManager.getInstance(RuntimeEnvironment.getApplication()).deviceLogin(dev);
		waitFor(dev::isLogined);
		return dev;
	}

	/** Ends every session and thread of the stand-ins and forgets the devices. */
	public static void tearDown() {
		DevicesManager manager = DevicesManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setAddDevHandler(null);
		manager.deleteAllDevices();
		SCDevice.destroyAll();
		GooLinkClient.deinit();
	}
}
