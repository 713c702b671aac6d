/*
 * Robolectric tests of the device list screen that the side menu's Devices row opens, each test
 * starting the program through StartProgram.startMain and taking it down afterwards. The first
 * adds a device through the add screen, checks its row's name, address and connect message,
 * deletes it with the row's swipe menu and checks that the list, DBhelper and DevicesManager all
 * end up empty. The second checks that a device set to use its DDNS id shows that id as its
 * address and an empty port.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		controller = StartProgram.startMain();
		main = controller.get();
	}

	@After
	public void tearDown() {
		// The activity goes through pause, stop and destroy before StartProgram.shutDown, so the
		// shutdown runs with no live activity left.
		controller.pause().stop().destroy();
		StartProgram.shutDown();
	}

	@Test
	public void addedDeviceIsListedAndItsSwipeMenuDeletesIt() {
		LiveActivityTest.addOnDevicesScreen(main, "DVR4", "127.0.0.1", "9001");
		StartProgram.menuRow(main, "Devices").performClick();
		// The menu click only queues the screen change; idling runs it so the list below is the
		// device screen's.
		StartProgram.idle();
		ListView list = main.findViewById(R.id.recordmainlistview);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("DVR4", ((TextView) row.findViewById(R.id.record_info_name_text)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.record_info_deviceip)).getText().toString());
		assertEquals(app.getString(R.string.msg_device_connect),
				((TextView) row.findViewById(R.id.record_info_counts_text)).getText().toString());

		// Deletes row 0 through the row's swipe menu, as a finger would.
		MainActivityTest.swipeDelete(list, 0);
		StartProgram.idle();

		assertEquals(0, list.getCount());
		// Both stores answer null rather than an empty list once their last device is removed.
		assertNull(DBhelper.getInstance(app).getAllDevices());
		assertNull(DevicesManager.getInstance(app).getAllDevices());
	}

	@Test
	public void aDeviceReachedByItsIdIsListedByTheIdAlone() {
		EyeHomeDevice dev = SimTestSupport.device(1, "", 0, "admin", "admin");
		dev.setUseDDNSid(true);
		dev.setDdnsid("dvrhome01");
		StartProgram.menuRow(main, "Devices").performClick();
		StartProgram.idle();
		View row = ((ListView) main.findViewById(R.id.recordmainlistview)).getChildAt(0);
		// With setUseDDNSid(true) the address field shows the DDNS id in place of the empty IP.
		assertEquals("dvrhome01", ((TextView) row.findViewById(R.id.record_info_deviceip)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.record_info_deviceport)).getText().toString());
	}
}
