/*
 * Drives logins through DevicesManager against simulated recorders on local ports, and checks both
 * the device objects and the messages that reach the screens' handlers. setUp takes the shared
 * DevicesManager singleton, connects SCDevice to the DataUpdater singleton, and installs a
 * RecordingHandler as the add-device handler. The tests poll that handler with waitFor, because
 * logins finish on other threads. tearDown resets the shared simulation state through
 * SimTestSupport.
 */
package com.dallatia.rxcam.db;

import static com.dallatia.rxcam.SimTestSupport.device;
import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.SimTestSupport.RecordingHandler;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logins through DevicesManager against the simulated devices of devices.json. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

	private DevicesManager manager;
	private RecordingHandler addDevHandler;

	@Before
	public void setUp() {
		manager = DevicesManager.getInstance(RuntimeEnvironment.getApplication());
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		addDevHandler = new RecordingHandler();
		manager.setAddDevHandler(addDevHandler);
	}

	@After
	public void tearDown() {
		SimTestSupport.tearDown();
	}

	@Test
	public void nvrLogsInWithTheChannelStatusOfTheDevice() {
		// NVR8: 8 channels, 6 and 7 offline
		EyeHomeDevice dev = device(1, "localhost", 9002, "admin", "admin");
		manager.deviceLogin(dev);
		// The login runs off the test thread, so the checks wait for its 601 message first;
		// checking earlier would race it.
		waitFor(() -> addDevHandler.find(601, 0) != null);

		assertTrue(dev.isLogined());
		assertEquals(1, addDevHandler.find(601, 0).getData().getInt("res"));
		assertEquals(8, dev.getChannelNum());
		assertEquals(8, dev.getChnStatusList().size());
		// checkChannleIsOnline takes the device id, then the channel index; on NVR8, channel 5 is
		// online and 6 and 7 are not.
		assertTrue(manager.checkChannleIsOnline(1, 5));
		assertFalse(manager.checkChannleIsOnline(1, 6));
		assertFalse(manager.checkChannleIsOnline(1, 7));
	}

	@Test
	public void wrongPasswordAndMissingDeviceEndInTheirErrors() {
		RecordingHandler playHandler = new RecordingHandler();
		manager.setPlayHandler(playHandler); // as the live screen does
		EyeHomeDevice badPwd = device(1, "127.0.0.1", 9001, "admin", "wrong");
		EyeHomeDevice nowhere = device(2, "127.0.0.1", 9099, "admin", "admin");
		manager.deviceLogin(badPwd);
		manager.deviceLogin(nowhere);
		int pwdError = PlayInfo.NetMsgLoginPasswordError.getValue();
		int connectFail = PlayInfo.NetMsgConnectFail.getValue();
		// Both logins run at once, so the wait needs both 602 messages, one with each error code,
		// before anything is checked.
		waitFor(() -> addDevHandler.find(602, pwdError) != null && addDevHandler.find(602, connectFail) != null);
		manager.setPlayHandler(null);
		// the play screen is told to stop the device's windows
		assertTrue(playHandler.find(125, 1) != null);

		Message pwd = addDevHandler.find(602, pwdError);
		// The arg2 of a 602 message carries the device id: 1 for badPwd here, and 2 for nowhere
		// below.
		assertEquals(1, pwd.arg2);
		assertTrue(pwd.getData().getBoolean("close"));
		assertFalse(badPwd.isLogined());
		assertEquals(pwdError, badPwd.getConnectStatus());
		assertEquals(2, addDevHandler.find(602, connectFail).arg2);
		assertFalse(nowhere.isLogined());
	}

	@Test
	public void unknownUserWithNoDeviceScreenOpenEndsTheSessionForGood() {
		// as the program's start logs in the stored devices
		manager.setAddDevHandler(null);
		EyeHomeDevice dev = device(1, "127.0.0.1", 9001, "nobody", "admin");
		manager.deviceLogin(dev);
		// No handler message marks the end of this login, so the device's own stopped flag is
		// polled instead.
		waitFor(dev::isLoginThreadStop);

		assertFalse(dev.isLogined());
		assertEquals(-1, dev.getConnectStatus());
		// logged out: no session is left that could try again
		assertEquals(-1, SCDevice.getInstance().logoutDevice(1));
	}

	@Test
	public void reloginOfADeviceDeletedMeanwhileDoesNotCrash() throws Exception {
		EyeHomeDevice dev = device(7, "127.0.0.1", 9001, "admin", "admin");
		dev.setUseDDNSid(true);
		dev.setDdnsid("dvrhome01");
		dev.setFlag(5L);
		dev.setConnectCount(10); // the 11th connect failure in a row asks for a relogin (609)
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on a background thread goes to the default handler, so collecting errors there
		// fails the test for a crash on any thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// Reports one more connect failure for device 7 with flag 5L, matching setFlag above,
			// which makes 11 in a row.
			manager.viewInfoUpdate(0, PlayInfo.NetMsgConnectFail.getValue(), 0, 7, 0, 5L);
			manager.deleteDevices(dev); // the user deletes it before the 609 is handled
			// Runs the main looper's queued work, which includes the 609, after the deletion; the
			// sleep then gives any relogin thread time to fail.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			// The previous handler is restored even when the assert fails, so later tests keep
			// normal crash reporting.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
