/*
 * Checks what the device screen's status line and the live screen's windows show for the devices
 * served on localhost port 9002. setUp links SCDevice to DataUpdater and initialises AppUtil, and
 * tearDown, when a test started the main screen, drops MainActivity's pending message 2000 before
 * taking the screen down, then calls StartProgram.shutDown. The login test adds a device named
 * Hall through DeviceAddActivity, then reopens it with edit for each later attempt, so the
 * failures and the lock countdown all belong to that one stored device. The live test reads the
 * windows through windows, a depth-first walk of the view tree.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Login outcomes and channel status as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class LoginStatusTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		// as StartupActivity does before the first screen
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.init(app);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Message 2000 is dropped first so it does not run once the test is over.
			MainActivity.mHandler.removeMessages(2000);
			controller.pause().stop().destroy();
		}
		StartProgram.shutDown();
	}

	private static String status(DeviceAddActivity act) {
		return ((TextView) act.findViewById(R.id.dev_connect_status_text)).getText().toString();
	}

	/**
	 * The head's next button is the screen's save action, which also starts the login.
	 */
	private static void save(DeviceAddActivity act) {
		((HeadLayout) act.findViewById(R.id.deviceadd_head)).mNextTextBtn.performClick();
	}

	/** The device screen opened on the stored device "Hall" (a tap on its row in Devices), user set. */
	private static DeviceAddActivity edit(String user, String password) {
		// Only the name is passed; the screen loads the stored device by it, and the user and
		// password set afterwards replace the stored ones.
		Intent intent = new Intent().putExtra("devicename", "Hall");
		DeviceAddActivity act = Robolectric.buildActivity(DeviceAddActivity.class, intent).setup().get();
		((EditText) act.findViewById(R.id.dev_username_text)).setText(user);
		((EditText) act.findViewById(R.id.dev_passwd_text)).setText(password);
		return act;
	}

	@Test
	public void unknownUserIsShownAndTheThirdFailureLocksTheLoginForTheCountdown() {
		// NVR8 refuses this machine after 3 failed logins in a row (devices.json)
		DeviceAddActivity act = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		((EditText) act.findViewById(R.id.dev_name_text)).setText("Hall");
		((Spinner) act.findViewById(R.id.dev_login_mode_spinner)).setSelection(0);
		// Lets the login-mode spinner's selection callback run before the address fields are
		// filled in.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) act.findViewById(R.id.dev_ip_text)).setText("localhost");
		((EditText) act.findViewById(R.id.dev_port_text)).setText("9002");
		((EditText) act.findViewById(R.id.dev_username_text)).setText("nobody");
		((EditText) act.findViewById(R.id.dev_passwd_text)).setText("admin");
		save(act);
		String noUser = app.getString(R.string.msg_connect_nousername);
		// The login answers off the main thread, so the status is polled until it shows the
		// outcome.
		waitFor(() -> noUser.equals(status(act)));

		DeviceAddActivity second = edit("admin", "wrong");
		save(second);
		String wrong = app.getString(R.string.msg_connect_passworderror);
		waitFor(() -> wrong.equals(status(second)));

		DeviceAddActivity third = edit("admin", "wrong");
		save(third);
		// The lock message is formatted with the seconds left, 30 when it starts.
		String lock = String.format(app.getString(R.string.login_lock), 30);
		waitFor(() -> lock.equals(status(third)));

		// the device screen opened again during the countdown shows it and starts no login
		DeviceAddActivity again = edit("admin", "admin");
		// Advancing the main looper's clock 10 s brings the countdown from 30 to 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(String.format(app.getString(R.string.login_lock), 20), status(again));
		save(again);
		// Still 20 after saving: no login was started and the countdown text stays.
		assertEquals(String.format(app.getString(R.string.login_lock), 20), status(again));
		// 21 more seconds put the clock 31 s past the lock, so the countdown has ended and the
		// plain disconnected status is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(app.getString(R.string.msg_device_disconnect), status(again));
	}

	/** The live windows of the first page in layout order: P video, L video loss / offline, - neither. */
	private static String windows(View v) {
		// Each VideoViewer gives one letter and is not searched further; the GL view is checked
		// before the loss background.
		if (v instanceof VideoViewer) {
			VideoViewer w = (VideoViewer) v;
			return w.getGLView().isShown() ? "P" : w.findViewById(R.id.videoloss_background).isShown() ? "L" : "-";
		}
		StringBuilder out = new StringBuilder();
		// Any other view that is not a ViewGroup adds nothing, so only the windows appear in the
		// string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(windows(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	@Test
	public void liveWindowsShowTheNvrChannelStatusAndFollowItsChanges() {
		controller = StartProgram.startMain();
		View screen = controller.get().getWindow().getDecorView();
		// NVR8: channel 5 has lost its video, 6 and 7 are offline
		SimTestSupport.login(SimTestSupport.device(1, "localhost", 9002, "admin", "admin"));
		// as the device screen announces a login: Live plays the device's online channels
		Intent play = new Intent("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO").putExtra("name", "dev1")
				.putExtra("count", 8);
		LocalBroadcastManager.getInstance(app).sendBroadcast(play);
		// The first six windows play except the sixth, which shows loss; the seventh shows
		// neither, and polling waits for the frames to arrive.
		waitFor(() -> windows(screen).startsWith("PPPPPL-"));

		SCDevice sdk = SCDevice.getInstance();
		try {
			// Changes on channel index 1 show in the second window and on index 2 in the third:
			// true, true and false, false show L, while true, false plays again.
			sdk.simulateChannelChange(1, 1, true, true);
			waitFor(() -> windows(screen).startsWith("PLPPPL-"));
			sdk.simulateChannelChange(1, 2, false, false);
			waitFor(() -> windows(screen).startsWith("PLLPPL-"));
			sdk.simulateChannelChange(1, 2, true, false);
			waitFor(() -> windows(screen).startsWith("PLPPPL-"));
		} finally {
			// the stand-in's devices keep their state for the next tests
			sdk.simulateChannelChange(1, 1, true, false);
			sdk.simulateChannelChange(1, 2, true, false);
		}
	}
}
