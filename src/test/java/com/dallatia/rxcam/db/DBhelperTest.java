/*
 * Exercises the database helper singleton for camera device rows and for saved picture and video
 * rows. setUp clears the database directory field before getting the instance, and tearDown
 * destroys the helper and deletes all devices so each test starts empty. The device test reads the
 * password column directly to check that passwords are stored encoded but read back decoded,
 * including after a raw plain-text update is upgraded. The media test saves rows under names made
 * by AppUtil and checks that they are grouped by the date those names carry.
 */
package com.dallatia.rxcam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBhelperTest {

	private Application app;
	private DBhelper db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleared before getInstance, so each test gets the helper with this field unset.
		ApplicationAttr.Eyehomedbdir = null;
		db = DBhelper.getInstance(app);
	}

	@After
	public void tearDown() {
		db.destroy();
		DevicesManager.getInstance(app).deleteAllDevices();
	}

	private static EyeHomeDevice device(String name, String pwd, boolean productId) {
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDeviceName(name);
		// Only the name, the password and the product-id flag vary; host, port, user and channel
		// count are fixed.
		dev.setDeviceIP("cam-" + name + ".lan");
		dev.setDevicePort(9000);
		dev.setUsrName("admin");
		dev.setUsrPassword(pwd);
		dev.setChannelNum(4);
		dev.setUseProductId(productId);
		return dev;
	}

	private String rawPassword(int id) {
		// Reads the stored column as it is, without the decoding that the device getters apply.
		Cursor cur = db.getSqlDB().rawQuery("select usrpwd from dvr_usr where id=?",
				new String[] { String.valueOf(id) });
		cur.moveToFirst();
		String raw = cur.getString(0);
		cur.close();
		return raw;
	}

	private EyeHomeDevice stored(String name) {
		// Linear search by name; returns null when no stored device has that name.
		for (EyeHomeDevice dev : db.getAllDevices()) {
			if (dev.getDeviceName().equals(name)) {
				return dev;
			}
		}
		return null;
	}

	@Test
	public void devicesAreSavedUpdatedLoadedAndDeletedWithEncodedPasswords() {
		// The quote checks that a password survives both the encoding and the SQL statements.
		EyeHomeDevice hall = device("Hall", "pa'ss", false);
		EyeHomeDevice yard = device("Yard", "secret", true);
		List<EyeHomeDevice> devs = Arrays.asList(hall, yard);
		db.insertEyeHomeDevices(devs);
		// Inserting the same list twice still leaves two rows.
		db.insertEyeHomeDevices(devs);

		assertEquals(2, db.getAllDevices().length);
		// Ids are written back onto the passed objects, in list order.
		assertTrue(hall.getDvrId() > 0 && yard.getDvrId() > hall.getDvrId());
		String raw = rawPassword(hall.getDvrId());
		// Neither fragment of the password shows in the stored form.
		assertFalse(raw.contains("pa") || raw.contains("'"));
		assertEquals("pa'ss", stored("Hall").getUsrPassword());
		assertTrue(stored("Yard").isUseProductId());

		db.updataPasswd("new'pw", hall.getDvrId());
		assertEquals("new'pw", stored("Hall").getUsrPassword());

		// a password stored in plain text by an older version reads back, and is encoded once
		db.getSqlDB().execSQL("update dvr_usr set usrpwd='legacy' where id=" + yard.getDvrId());
		// Index 1 is Yard, the second device inserted.
		assertEquals("legacy", db.getDeviceList().get(1).getUsrPassword());
		AppUtil.updataUpgradePwd(app);
		assertNotEquals("legacy", rawPassword(yard.getDvrId()));
		assertEquals("legacy", stored("Yard").getUsrPassword());

		db.delDevice("Hall");
		assertEquals(1, db.getAllDevices().length);
		assertEquals(-1, db.getDBid("Hall"));
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	@Test
	public void mediaRowsAreListedByTheDateInTheirFileNames() {
		long before = System.currentTimeMillis();
		String image1 = AppUtil.getMediaFileName("IMAGE", "1");
		String image2 = AppUtil.getMediaFileName("IMAGE", "1");
		String video = AppUtil.getMediaFileName("VIDEO", "2");
		String thumb = AppUtil.getMediaFileName("IMAGE", "2");
		// The upper bound adds 10 ms of slack past the end of name generation.
		long after = System.currentTimeMillis() + 10;
		String saveTime = String.valueOf(before);
		db.savePicture("Hall", 0, image1, saveTime, 7);
		db.savePicture("Hall", 0, image2, saveTime, 7);
		db.saveRecord(7, "Hall", 1, video, thumb, saveTime);

		// Date and time join into "yyyy-MM-dd HH:mm:ss"; this fixed-width form sorts as text the
		// same way it sorts as time.
		String when = db.getMeidaHeaderTime(image1) + " " + db.getMeidaName(image1);
		assertTrue(when.compareTo(format(before)) >= 0 && when.compareTo(format(after)) <= 0);
		assertTrue(video.endsWith(".mp4") && image1.endsWith(".png"));

		List<GroupInfo> pictures = db.loadPictureData();
		// Both pictures fall into one group with one day in it; the video row is not listed here.
		assertEquals(1, pictures.size());
		assertEquals(1, pictures.get(0).getListChilds().size());
		List<MediaInfo> day = pictures.get(0).getListChilds().get(0).getMediaInfoList();
		assertEquals(2, day.size());
		assertEquals(when.substring(0, 10), day.get(0).getHeaderTime());

		List<GroupInfo> videos = db.loadLocalVideoData();
		assertEquals(video, videos.get(0).getListChilds().get(0).getMediaInfoList().get(0).getVideoName());
		// The record's time is its save time in milliseconds, formatted to the second.
		assertEquals(format(before), db.getRecordMediaInfos(app, "Hall", 7).get(0).getTime());

		db.deletePicture(7, image1);
		// Deleting one of the two pictures leaves one.
		assertEquals(1, db.getImageMediaInfos(app, "Hall", 7).size());
	}
}
