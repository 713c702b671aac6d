/*
 * Robolectric tests that drive the tablet host's Settings through its views, then check the
 * outcome in DBhelper, DevicesManager, SimMedia, the "live" shared preferences and toasts. setUp
 * starts a fresh host for each test, and tearDown destroys it and calls StartProgram.shutDown.
 * Every helper reads views from the one host field, and each click is followed by
 * StartProgram.idle before the next step. Results that appear later are awaited with waitFor
 * instead of being asserted at once.
 */
package com.zalronex.client.hd.activity;

import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.StartTablet;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SimMedia;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.zalronex.client.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The tablet's Settings from its menu entry: the device page, the network page, the favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SettingsTest {

	/**
	 * Replaced inside the first test when it restarts the program; tearDown destroys whichever
	 * controller is current at that point.
	 */
	private ActivityController<?> controller;
	private MainFragmentActivity host;

	@Before
	public void setUp() {
		controller = StartTablet.startHost();
		host = (MainFragmentActivity) controller.get();
	}

	@After
	public void tearDown() {
		// Runs the lifecycle calls in their normal order (pause, stop, destroy) before
		// StartProgram.shutDown.
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	/**
	 * Clicks the view and then calls StartProgram.idle, so the next step reads the views only
	 * after the click has been handled.
	 */
	private void tap(int id) {
		host.findViewById(id).performClick();
		StartProgram.idle();
	}

	/**
	 * Sets the text without idling; each test relies on a later tap to act on the typed values.
	 */
	private void type(int id, String text) {
		((EditText) host.findViewById(id)).setText(text);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView. An EditText is a TextView, so text()
	 * also reads the input fields.
	 */
	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/** Settings from the host's menu: the devices are shown. */
	private void openSettings() {
		StartTablet.menuEntry(host, host.getString(R.string.go_to_setup)).performClick();
		StartProgram.idle();
	}

	/** The page shown under the settings header. */
	private View settingPage() {
		// Takes the first child of setting_content, so the kind of page depends on the last click:
		// callers cast it to ListView for the device list and to ExpandableListView for the
		// favourites editor.
		return ((ViewGroup) host.findViewById(R.id.setting_content)).getChildAt(0);
	}

	/** Settings, then the device at position of its list: the device's page. */
	private void openDevice(int position) {
		// The position follows the device list's order; tests with two stored rows open the second
		// one as position 1.
		openSettings();
		((ListView) settingPage()).performItemClick(null, position, 0);
		StartProgram.idle();
	}

	/** Whether a toast (CustomToast: a TextView added to the window manager) shows the message. */
	private boolean toastShown(int message) {
		// Shadow.extract gives the Robolectric shadow of the window manager, whose getViews lists
		// the views added to it. A toast is found only if its text matches the message resource
		// exactly.
		ShadowWindowManagerImpl windows = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews().stream().anyMatch(v -> v instanceof TextView
				&& host.getString(message).equals(((TextView) v).getText().toString()));
	}

	private Object liveFragment() {
		// Returns null when no fragment is attached, so the instanceof checks below are false
		// until Live is shown.
		return host.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	@Test
	public void deviceAddedByAddressIsStoredLogsInPlaysInLiveAndIsRenamed() {
		openSettings();
		tap(R.id.action_btn);
		// action_btn on the device list leads to the new-device page, which is confirmed here by
		// its header title.
		assertEquals(host.getString(R.string.title_config_new_devices), text(R.id.setting_head_title));
		// the channel count's placeholder reads on its field
		EditText count = (EditText) host.findViewById(R.id.dev_chnum_text);
		// getText is used rather than getHint, so the placeholder must be the field's actual text.
		assertEquals(host.getString(R.string.label_channel_num_placeholder), count.getText().toString());
		// Requires a contrast ratio of at least 3 between the text colour and the background; the
		// cast fails if the background is not a ColorDrawable.
		assertTrue(ColorUtils.calculateContrast(count.getCurrentTextColor(),
				((ColorDrawable) count.getBackground()).getColor()) >= 3);
		((Spinner) host.findViewById(R.id.dev_login_mode_spinner)).setSelection(0);
		StartProgram.idle();
		// With an empty name and every other field filled, saving shows the validation toast and
		// stores nothing, so getAllDevices returns null.
		type(R.id.dev_name_text, "");
		type(R.id.dev_ip_text, "127.0.0.1");
		type(R.id.dev_port_text, "9001");
		type(R.id.dev_passwd_text, "admin");
		tap(R.id.action_text);
		waitFor(() -> toastShown(R.string.msg_validate_info));
		assertNull(DBhelper.getInstance(host).getAllDevices());

		// Only the name changes between the two saves, so the first save was refused because of
		// the empty name.
		type(R.id.dev_name_text, "DVR4");
		tap(R.id.action_text);
		// logged in, the device page asks for it to be played: the host shows Live playing its 4 channels
		waitFor(() -> liveFragment() instanceof LiveFragment);
		EyeHomeDevice[] rows = DBhelper.getInstance(host).getAllDevices();
		assertEquals(1, rows.length);
		assertEquals("DVR4", rows[0].getDeviceName());
		assertEquals("127.0.0.1", rows[0].getDeviceIP());
		assertEquals(9001, rows[0].getDevicePort());
		// The test types no user name, yet the stored row holds "admin".
		assertEquals("admin", rows[0].getUsrName());
		assertEquals("admin", rows[0].getUsrPassword());
		assertFalse(rows[0].isUseDDNSid());
		EyeHomeDevice dev = DevicesManager.getInstance(host).getEyeHomeDeviceByDevName("DVR4");
		assertEquals(rows[0].getDvrId(), dev.getDvrId());
		assertTrue(dev.isLogined());
		// The loop variable is copied into a final local because the lambda can only capture
		// effectively final values; each of the 4 channels must yield a frame size.
		for (int ch = 0; ch < 4; ch++) {
			final int channel = ch;
			waitFor(() -> SimMedia.frameSize(dev.getDvrId(), channel) != null);
		}

		// Position 0 is the only stored device.
		openDevice(0);
		assertEquals("DVR4", text(R.id.dev_name_text));
		type(R.id.dev_name_text, "Gate");
		tap(R.id.action_text);
		waitFor(() -> liveFragment() instanceof LiveFragment);
		assertEquals("Gate", DBhelper.getInstance(host).getAllDevices()[0].getDeviceName());
		// The rename must reach both the database row and the in-memory entry looked up by the
		// same id.
		assertEquals("Gate", DevicesManager.getInstance(host).getEyeHomeDeviceByDvrID(dev.getDvrId()).getDeviceName());

		// the next run of the program, from the phone's start (its permission request answered
		// again): the device logs in
		controller.pause().stop().destroy();
		StartProgram.shutDown();
		// The permissions are denied before startMain, so the restarted program meets its
		// permission request again.
		shadowOf(host.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		controller = StartProgram.startMain();
		// The lookup uses "Gate", so it succeeds only if the rename was kept across the restart.
		EyeHomeDevice stored = DevicesManager.getInstance(host).getEyeHomeDeviceByDevName("Gate");
		waitFor(stored::isLogined);
	}

	@Test
	public void aDeviceIsNotRenamedToTheNameOfAnotherStoredDevice() {
		DBhelper db = DBhelper.getInstance(host);
		// Two rows on one address, ports 9001 and 9003; SimTestSupport.device sets up matching
		// simulated devices with ids 1 and 2.
		db.insertEyeHomeDevice("dev1", "127.0.0.1", 9001, "", "admin", "admin", 4, 0, "", "", 0);
		db.insertEyeHomeDevice("dev2", "127.0.0.1", 9003, "", "admin", "123456", 1, 0, "", "", 0);
		SimTestSupport.device(1, "127.0.0.1", 9001, "admin", "admin");
		SimTestSupport.device(2, "127.0.0.1", 9003, "admin", "123456");
		openDevice(1);
		assertEquals("dev2", text(R.id.dev_name_text));
		type(R.id.dev_name_text, "dev1");
		tap(R.id.action_text);
		// After the name-exists toast, both rows keep their names in insertion order, so "dev1" is
		// not duplicated.
		waitFor(() -> toastShown(R.string.msg_device_name_exist));
		EyeHomeDevice[] rows = db.getAllDevices();
		assertEquals("dev1", rows[0].getDeviceName());
		assertEquals("dev2", rows[1].getDeviceName());
	}

	@Test
	public void renamingADeviceLeavesTheSavedLiveEntryOfADeviceWhoseNameBeginsWithTheOldName() {
		EyeHomeDevice gate = new EyeHomeDevice();
		gate.setDeviceName("Gate");
		gate.setDeviceIP("127.0.0.1");
		gate.setDevicePort(9001);
		gate.setUsrName("admin");
		gate.setUsrPassword("admin");
		EyeHomeDevice gate2 = new EyeHomeDevice();
		gate2.setDeviceName("Gate2");
		gate2.setDeviceIP("127.0.0.1");
		gate2.setDevicePort(9003);
		gate2.setUsrName("admin");
		gate2.setUsrPassword("123456");
		DBhelper.getInstance(host).insertEyeHomeDevices(Arrays.asList(gate, gate2));
		openDevice(0);
		// the windows Live saved: Gate's channel 1 in window 0, Gate2's in window 5
		SharedPreferences live = host.getSharedPreferences("live", Context.MODE_PRIVATE);
		// Entries are separated by ';' and fields by ':', with the device name second and the
		// window last. commit writes synchronously, so the values are in place before the rename.
		live.edit().putString("datalist", "0:Gate:true:false:false:0;0:Gate2:true:false:false:5").commit();
		type(R.id.dev_name_text, "Door");
		tap(R.id.action_text);
		// Waits until Gate's entry begins "0:Door:", then compares the whole string. "Gate2"
		// begins with "Gate" and must still read "Gate2", not "Door2".
		waitFor(() -> live.getString("datalist", "").startsWith("0:Door:"));
		assertEquals("0:Door:true:false:false:0;0:Gate2:true:false:false:5", live.getString("datalist", ""));
	}

	@Test
	public void scannedCodeFillsTheDeviceId() {
		openSettings();
		tap(R.id.action_btn);
		tap(R.id.openCameraBut);
		ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
		// The scan page is started for a result with request code 100, and its answer comes back
		// in the "decode_content" extra.
		assertEquals(100, scan.requestCode);
		shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("decode_content", "100200301"));
		assertEquals("100200301", text(R.id.dev_ddns_id_text));
		// The static flag must be cleared once the scan result arrives.
		assertFalse(SettingDeviceLinearLayout.isOpenCamera);
	}

	@Test
	public void networkPageShowsTheDevicesParametersAndSavesAChangedHttpPort() {
		// The device is logged in before its page opens, so the network page can read parameters
		// from it.
		SimTestSupport.login(SimTestSupport.device(1, "127.0.0.1", 9001, "admin", "admin"));
		openDevice(0);
		tap(R.id.setting_network_btn);
		assertEquals(host.getString(R.string.lable_network), text(R.id.setting_head_title));
		// Waits for the HTTP port because the parameters arrive later; the other fields are read
		// once it has appeared.
		waitFor(() -> "80".equals(text(R.id.network_http_port_edittext)));
		assertEquals("9001", text(R.id.network_clieat_port_edittext));
		assertEquals("192.168.1.104", text(R.id.network_ip_addr_edittext));
		assertEquals("8.8.8.8", text(R.id.network_dns2_edittext));
		assertEquals(2, ((Spinner) host.findViewById(R.id.network_type_spinner)).getSelectedItemPosition());

		type(R.id.network_http_port_edittext, "8080");
		tap(R.id.conf_network_save_channels_info);
		waitFor(() -> toastShown(R.string.save_network_data_successful));
		// back to the device page, then its network page again: read from the device
		tap(R.id.goback_device_layout);
		tap(R.id.setting_network_btn);
		waitFor(() -> "8080".equals(text(R.id.network_http_port_edittext)));
	}

	@Test
	public void channelTickedInTheFavouritesEditorIsInLivesFavouritesGroupAndUntickedIsNot() {
		SimTestSupport.login(SimTestSupport.device(1, "127.0.0.1", 9001, "admin", "admin"));
		// Each call toggles the same channel, so the second call below unticks it.
		openFavouritesAndTick(2);
		assertTrue(DBhelper.getInstance(host).isFavorite("dev1", 2));
		// With any favourite stored, group 0 of Live's device list is the favourites group.
		GroupInfo favourites = (GroupInfo) liveDeviceList().getGroup(0);
		assertTrue(favourites.isFavorite());
		assertEquals(1, favourites.getListChilds().size());
		ChildInfo child = favourites.getListChilds().get(0);
		assertEquals("dev1", child.getDeviceName());
		assertEquals(2, child.getChannel());

		openFavouritesAndTick(2);
		assertFalse(DBhelper.getInstance(host).isFavorite("dev1", 2));
		// Once the only favourite is removed, group 0 is no longer the favourites group.
		assertFalse(((GroupInfo) liveDeviceList().getGroup(0)).isFavorite());
	}

	/** Ticks (or unticks) a channel of the first device in the favourites editor, then shows Live. */
	private void openFavouritesAndTick(int channel) {
		openSettings();
		ListView items = (ListView) host.findViewById(R.id.setting_item_list);
		// Position 1 of the settings item list opens the favourites editor, as the header check
		// confirms.
		items.performItemClick(null, 1, 0);
		StartProgram.idle();
		assertEquals(host.getString(R.string.title_favorites), text(R.id.setting_head_title));
		ExpandableListView editor = (ExpandableListView) settingPage();
		editor.expandGroup(0);
		StartProgram.idle();
		// With group 0 expanded at flat position 0, its children follow it: channel 2 is packed as
		// child (0, 2), which maps to flat position 3.
		editor.performItemClick(null,
				editor.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel)), 0);
		StartProgram.idle();
		// Switches to Live through the menu so that its device list is built from the stored
		// favourites.
		StartTablet.menuEntry(host, host.getString(R.string.title_menu_live)).performClick();
		StartProgram.idle();
	}

	private ExpandableListAdapter liveDeviceList() {
		return ((ExpandableListView) host.findViewById(R.id.device_list_expandble)).getExpandableListAdapter();
	}
}
