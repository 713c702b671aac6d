/*
 * Drives DeviceAddActivity through its form. save fills in a new device in address mode and taps
 * the head's next button, edit opens the screen of a stored device by its devicename extra, and
 * saveEdit taps the same button and waits for the screen to finish. Login answers arrive
 * asynchronously, so the tests wait for the screen to finish or for the status text to change.
 * They then check the database rows, the DevicesManager entry, the login state and the play
 * broadcast. Other tests check that favourites follow a rename and are dropped on a change of
 * address. Others check that an empty name or an overlong port is refused with a toast and that
 * nothing is stored. tearDown closes the database, removes the devices and ends the sessions so
 * the tests stay independent.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.example.gooanliansdk.GooLinkClient;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// as StartupActivity does before the first screen
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.init(app);
	}

	@After
	public void tearDown() {
		DBhelper.getInstance(app).destroy();
		DevicesManager.getInstance(app).deleteAllDevices();
		SCDevice.destroyAll();
		GooLinkClient.deinit();
	}

	/** Opens the screen, fills it for a login by address (the simulated NVR8) and taps save. */
	private DeviceAddActivity save(String name, String password) {
		// Built without extras, the screen adds a new device instead of editing a stored one.
		DeviceAddActivity act = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		type(act, R.id.dev_name_text, name);
		((Spinner) act.findViewById(R.id.dev_login_mode_spinner)).setSelection(0);
		// Lets the spinner's selection take effect on the main looper before the address fields
		// are typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(act, R.id.dev_ip_text, "localhost");
		type(act, R.id.dev_port_text, "9002");
		type(act, R.id.dev_username_text, "admin");
		type(act, R.id.dev_passwd_text, password);
		((HeadLayout) act.findViewById(R.id.deviceadd_head)).mNextTextBtn.performClick();
		return act;
	}

	private static void type(DeviceAddActivity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String status(DeviceAddActivity act) {
		// The connection status line, where login results and validation failures show.
		return ((TextView) act.findViewById(R.id.dev_connect_status_text)).getText().toString();
	}

	private EyeHomeDevice managed(String name) {
		return DevicesManager.getInstance(app).getEyeHomeDeviceByDevName(name);
	}

	@Test
	public void rightPasswordSavesTheDeviceLogsItInAndItsEditsKeepOrDropItsFavourites() throws Exception {
		// An array, so the anonymous receiver can hand the intent back to the test.
		final Intent[] played = new Intent[1];
		// LocalBroadcastManager delivers on the main looper, which waitFor idles.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				played[0] = intent;
			}
		}, new IntentFilter("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO"));
		final DeviceAddActivity act = save("Hall", "admin");
		// Saving logs the device in first, and the screen finishes only once the login answers on
		// another thread.
		waitFor(act::isFinishing);

		assertTrue(act.isFinishing());
		EyeHomeDevice[] rows = DBhelper.getInstance(app).getAllDevices();
		assertEquals(1, rows.length);
		assertEquals("Hall", rows[0].getDeviceName());
		assertEquals("localhost", rows[0].getDeviceIP());
		assertEquals(9002, rows[0].getDevicePort());
		assertEquals("admin", rows[0].getUsrPassword());
		assertFalse(rows[0].isUseDDNSid());
		EyeHomeDevice dev = managed("Hall");
		// The managed device and the stored row share one dvr id.
		assertEquals(rows[0].getDvrId(), dev.getDvrId());
		assertTrue(dev.isLogined());
		// The 8 channels are reported by the login at port 9002; the form has no channel count.
		assertEquals(8, dev.getChannelNum());
		assertEquals("Hall", played[0].getStringExtra("name"));
		assertEquals(8, played[0].getIntExtra("count", 0));

		// its edit screen (a row of the Devices list) saved unchanged
		DBhelper.getInstance(app).saveFavorite("Hall", 3);
		saveEdit(edit("Hall"));
		// A save with nothing changed keeps the favourite and the stored channel count.
		assertTrue(DBhelper.getInstance(app).isFavorite("Hall", 3));
		assertEquals(8, DBhelper.getInstance(app).getAllDevices()[0].getChannelNum());

		// renamed at the same address: the favourite goes with the name
		DeviceAddActivity edit = edit("Hall");
		type(edit, R.id.dev_name_text, "Hall-home");
		saveEdit(edit);
		// The favourite follows the new name because the address stayed the same.
		assertTrue(DBhelper.getInstance(app).isFavorite("Hall-home", 3));
		assertFalse(DBhelper.getInstance(app).isFavorite("Hall", 3));

		// its login reports 4 channels while the screen is open: 4 channel rows
		edit = edit("Hall-home");
		// Changed on the managed device after the edit screen opened, the way a new login report
		// would change it.
		managed("Hall-home").setChannelNum(4);
		saveEdit(edit);
		// The saved channel rows follow the managed device's count of 4, not the 8 stored before.
		assertEquals(4, channelRows("Hall-home"));

		// moved to another address: the favourite is dropped
		DBhelper.getInstance(app).saveFavorite("Hall-home", 3);
		edit = edit("Hall-home");
		type(edit, R.id.dev_ip_text, "127.0.0.1");
		type(edit, R.id.dev_port_text, "9001");
		// Both the address and the port change here.
		saveEdit(edit);
		assertFalse(DBhelper.getInstance(app).isFavorite("Hall-home", 3));
	}

	/** The edit screen of a stored device (a row of the Devices list). */
	private static DeviceAddActivity edit(String name) {
		// The devicename extra switches the screen to editing that stored device.
		return Robolectric.buildActivity(DeviceAddActivity.class, new Intent().putExtra("devicename", name))
				.setup().get();
	}

	private static void saveEdit(DeviceAddActivity edit) {
		((HeadLayout) edit.findViewById(R.id.deviceadd_head)).mNextTextBtn.performClick();
		// Saving an edit finishes the screen asynchronously, just like saving a new device.
		waitFor(edit::isFinishing);
	}

	/** The device's channel rows in channelinfo (favourites are rows of their own). */
	private int channelRows(String name) {
		try (Cursor cur = DBhelper.getInstance(app).getSqlDB().rawQuery(
				"select id from channelinfo where devicename=? and favorite is not 1", new String[] { name })) {
			return cur.getCount();
		}
	}

	@Test
	public void wrongPasswordIsShownAndTheDeviceStaysLoggedOut() throws Exception {
		// A password containing a quote fails the login but must still be stored exactly as typed.
		final DeviceAddActivity act = save("Hall", "ad'min");
		final String wrong = act.getString(R.string.msg_connect_passworderror);
		// The status shows the password error once the login answer arrives.
		waitFor(() -> wrong.equals(status(act)));

		assertEquals(wrong, status(act));
		assertFalse(act.isFinishing());
		EyeHomeDevice dev = managed("Hall");
		assertFalse(dev.isLogined());
		// A failed login leaves no login response under the device's dvr id.
		assertNull(SCDevice.getInstance().getLoginRsp(dev.getDvrId()));
		// stored, with the password as typed
		assertEquals("ad'min", DBhelper.getInstance(app).getAllDevices()[0].getUsrPassword());
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		// An empty name fails validation before any login or database write.
		DeviceAddActivity act = save("", "admin");
		shadowOf(Looper.getMainLooper()).idle();

		// CustomToast adds its TextView to the window manager
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// ShadowWindowManagerImpl lists the views added to the window manager, and the toast's
		// TextView is among them.
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		String message = act.getString(R.string.msg_validate_info);
		assertTrue(shown.stream().anyMatch(v -> v instanceof TextView
				&& message.equals(((TextView) v).getText().toString())));
		// The status line still reports a failed connection.
		assertEquals(act.getString(R.string.msg_connect_failed), status(act));
		// Both return null, not an empty array, when nothing is stored.
		assertNull(DBhelper.getInstance(app).getAllDevices());
		assertNull(DevicesManager.getInstance(app).getAllDevices());
	}

	/** Whether a CustomToast with this text is in the window manager's views. */
	private static boolean toastShown(String message) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
				.anyMatch(v -> v instanceof TextView && message.equals(((TextView) v).getText().toString()));
	}

	@Test
	public void aPortTooLongForANumberIsWarnedOfAndRefused() throws Exception {
		DeviceAddActivity act = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		type(act, R.id.dev_name_text, "Hall");
		((Spinner) act.findViewById(R.id.dev_login_mode_spinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		type(act, R.id.dev_ip_text, "localhost");
		// 99999999999 is larger than int's maximum of 2147483647, so the port cannot be read as a
		// number.
		type(act, R.id.dev_port_text, "99999999999");
		type(act, R.id.dev_username_text, "admin");
		type(act, R.id.dev_passwd_text, "admin");
		shadowOf(Looper.getMainLooper()).idle();
		// The warning shows while typing, before any save.
		assertTrue(toastShown(act.getString(R.string.label_client_port_placeholder)));

		((HeadLayout) act.findViewById(R.id.deviceadd_head)).mNextTextBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving is refused with the general validation message, and no row is written.
		assertTrue(toastShown(act.getString(R.string.msg_validate_info)));
		assertNull(DBhelper.getInstance(app).getAllDevices());
	}

	@Test
	public void aProductIdDeviceMovedToAnAddressIsStoredWithThePortTyped() throws Exception {
		// A device stored by product id only, with no address or port.
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDeviceName("Hall");
		dev.setProductId("12345678");
		dev.setUseProductId(true);
		dev.setUsrName("admin");
		dev.setUsrPassword("admin");
		DBhelper.getInstance(app).insertEyeHomeDevices(Collections.singletonList(dev));
		DeviceAddActivity edit = edit("Hall");
		((Spinner) edit.findViewById(R.id.dev_login_mode_spinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		type(edit, R.id.dev_ip_text, "localhost");
		type(edit, R.id.dev_port_text, "9002");
		saveEdit(edit);
		// Switching the stored product-id device to address login keeps both the address and the
		// port that were typed.
		EyeHomeDevice[] rows = DBhelper.getInstance(app).getAllDevices();
		assertEquals("localhost", rows[0].getDeviceIP());
		assertEquals(9002, rows[0].getDevicePort());
	}
}
