/*
 * Keeps one open SQLite database for the app and maps its tables to device, channel and media
 * objects. Device rows in dvr_usr are read by column position into EyeHomeDevice objects with the
 * password decoded, and written back with the password encoded through AppUtil. Rows in
 * channelinfo carry per-channel favorite flags, while the images and videos tables hold saved
 * snapshots and recordings tagged with a device id. The media loaders build GroupInfo/ChildInfo
 * trees by device and by the date in each file name, and cache the flat list that
 * getAllImageMediaInfo and getAllVideoMediaInfo return. getInstance must be called first; destroy
 * drops the shared instance, so the next getInstance opens the database again.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DB handle class
 */
public class DBhelper {
	/**
	 * Null when opening failed or after destroy; most methods below use it without a check, so
	 * they throw in that state.
	 */
	private SQLiteDatabase db = null;
	private SQLiteOpenHelper dbOpenHelper = null;
	private Context context;
	/**
	 * The shared instance handed out by getInstance and cleared by destroy.
	 */
	private static DBhelper dbHelper = null;

	/**
	 * Sets up the database path first if it is not yet known, then opens a writable database; an
	 * SQLiteException only shows a toast and leaves db null.
	 */
	private DBhelper(Context ctx) {
		context = ctx;
		
		try {

			if (null == ApplicationAttr.getEyehomedbdir())
				AppUtil.initDBPath(context);// DB path initialization

			dbOpenHelper = new DBOpenHelper(context);
			db = dbOpenHelper.getWritableDatabase();
			
		} catch (SQLiteException e) {
			e.printStackTrace();
			CustomToast.makeText(context, "open database failed", CustomToast.LENGTH_LONG,
					0).show();
		}
	}
	
	/**
	 * Lazily builds the single helper; only the first caller's context is kept, and later contexts
	 * are ignored until destroy clears the instance.
	 */
	public static synchronized DBhelper getInstance(Context c){
		if( dbHelper == null){
			dbHelper = new DBhelper(c);
		}
		
		return dbHelper;
	}
	
	/**
	 * Returns the live handle, which is null after a failed open or after destroy.
	 */
	public SQLiteDatabase getSqlDB(){
		return db;
	}

	/**
	 * release memory
	 */	
	public void destroy() {
		// Closes the database and the open helper, then clears the static instance and the context
		// so the next getInstance starts from scratch; calls on an old reference afterwards hit a
		// null db.
		if (db != null) {
			db.close();
			db = null;
		}
		if (null != dbOpenHelper) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
		if( null != dbHelper){
			dbHelper = null;
		}
		
		if( null != context){
			context  = null;
		}
	}

	/**
	 * get all device from database
	 * 
	 * @return EyeHomeDevice[] array
	 */
	public EyeHomeDevice[] getAllDevices() {
		// A null db is only reported; the rawQuery below then throws inside the try, and the
		// method returns null.
		if (null == db)
			System.err.println("DB invalid status");

		Cursor cur = null;
		EyeHomeDevice devs[] = null;

		try {

			// Columns are read by position in insert order: 0 id, 1 devicename, 2 deviceip, 3
			// deviceport, 4 usrname, 5 usrpwd, 6 chnum, 7 ddnsid, 8 useddnsid, 9 pushid, 10
			// usedpush, 12 productid, 13 useproductid.
			cur = db.rawQuery("select * from dvr_usr ", null);
			if (null == cur) {
				return null;
			}
		} catch (Exception e) {
			return devs;
		}

		// An empty table gives null rather than an empty array, so callers must test for null.
		if (0 == cur.getCount()) {
			cur.close();
			return null;
		} else {

			devs = new EyeHomeDevice[cur.getCount()];
			int dn = cur.getColumnIndex("devicename");
			int ch = cur.getColumnIndex("chnum");
			int i = 0;


			while (cur.moveToNext()) {

				EyeHomeDevice dev = new EyeHomeDevice();

				dev.setDvrId(cur.getInt(0));
				dev.setDeviceName(cur.getString(dn));
				dev.setDeviceIP(cur.getString(2));
				dev.setDevicePort(cur.getInt(3));
				dev.setUsrName(cur.getString(4));				
				// The stored password is the encoded form; it is decoded here so the object holds
				// plain text.
				dev.setUsrPassword(AppUtil.decodeDevPwd(cur.getString(5)));
				dev.setChannelNum(cur.getInt(ch));
				dev.setDdnsid(cur.getString(7));
				int usedDDNS = cur.getInt(8);
							
				dev.setPushId(cur.getString(9));
				// The P2P type is derived from the push id in column 9, not from the ddnsid in
				// column 7.
				int p2pType = AppUtil.checkDDNSIDType(dev.getPushId());
				dev.setP2pType(p2pType);
				// Only the value 1 counts as true for these flags; 0 or any other number gives
				// false.
				if (cur.getInt(10) == 1) {
					dev.setUsedPush(true);
				} else {
					dev.setUsedPush(false);
				}

				if (1 == usedDDNS)
					dev.setUseDDNSid(true);
				else
					dev.setUseDDNSid(false);	
				
				dev.setProductId(cur.getString(12));
				if( cur.getInt(13) == 1){
					dev.setUseProductId(true);
				}else {
					dev.setUseProductId(false);
				}

				devs[i] = dev;
				i++;
			}
			cur.close();
		}
		return devs;
	}

	/**
	 * Uses the same column mapping as getAllDevices, but returns an empty list on an empty table
	 * or a failed query, never null.
	 */
	public List<EyeHomeDevice> getDeviceList() {
		List<EyeHomeDevice> devs = new ArrayList<EyeHomeDevice>();

		if (null == db)
			System.err.println("DB invalid status");

		Cursor cur = null;
		try {

			cur = db.rawQuery("select * from dvr_usr ", null);
			if (null == cur) {
				return devs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return devs;
		}

		if (0 == cur.getCount()) {
			cur.close();

		} else {

			int dn = cur.getColumnIndex("devicename");
			int ch = cur.getColumnIndex("chnum");
		
			while (cur.moveToNext()) {

				EyeHomeDevice dev = new EyeHomeDevice();

				dev.setDvrId(cur.getInt(0));
				dev.setDeviceName(cur.getString(dn));
				dev.setDeviceIP(cur.getString(2));
				dev.setDevicePort(cur.getInt(3));
				dev.setUsrName(cur.getString(4));

				dev.setUsrPassword(AppUtil.decodeDevPwd(cur.getString(5)));
				dev.setChannelNum(cur.getInt(ch));
				dev.setDdnsid(cur.getString(7));
				int usedDDNS = cur.getInt(8);
							
				dev.setPushId(cur.getString(9));
				int p2pType = AppUtil.checkDDNSIDType(dev.getPushId());
				dev.setP2pType(p2pType);
				int usedPush = cur.getInt(10);
				if (usedPush == 1) {
					dev.setUsedPush(true);
				} else {
					dev.setUsedPush(false);
				}

				if (1 == usedDDNS)
					dev.setUseDDNSid(true);
				else
					dev.setUseDDNSid(false);	
				
				dev.setProductId(cur.getString(12));
				int useProductId = cur.getInt(13);
				if( useProductId == 1){
					dev.setUseProductId(true);
				}else {
					dev.setUseProductId(false);
				}

				devs.add(dev);
			}
			cur.close();
		}
		return devs;
	}

	/**
	 * get DVR in the database id
	 * 
	 * @param deviceName
	 * @return
	 */
	public int getDBid(String deviceName) {
		// Returns -1 when no row has that name or the query fails; otherwise it returns the id of
		// a matching row.
		int DBid = -1;

		// The name is escaped because it is placed inside a quoted SQL literal.
		deviceName = AppUtil.sqliteEscape(deviceName);

		Cursor cur = null;
		try {

			cur = db.rawQuery("select * from dvr_usr where devicename='"
					+ deviceName + "'", null);
			if (null == cur) {
				return DBid;
			}
		} catch (Exception e) {
			return DBid;
		}

		if (0 == cur.getCount()) {
			cur.close();

		} else {
			DBid = 0;
			// With several rows of the same name, the loop keeps the id of the last row returned.
			while (cur.moveToNext()) {
				DBid = cur.getInt(0);
			}
			cur.close();
		}

		return DBid;

	}

	/**
	 * count(*) always returns exactly one row, so the answer rests on that count being at least 1.
	 */
	public boolean isDeviceNameDuplicate(String devicename) {
		devicename = AppUtil.sqliteEscape(devicename);

		String isNameExistStr = "select count(*) from dvr_usr where devicename='"
				+ devicename + "'";
		Cursor cur = db.rawQuery(isNameExistStr, null);

		if (cur != null && cur.getCount() >= 1) {
			cur.moveToFirst();
			int c = cur.getInt(0);
			if (c >= 1) {
				cur.close();
				return true;
			}
		}
		if (null != cur)
			cur.close();

		return false;

	}
	
	/**
	 * Stores the encoded form of passwd, so callers pass plain text; the id is bound as a string.
	 */
	public void updataPasswd(String passwd, int id) {
		String updateStr = "update dvr_usr set usrpwd=? where id=?";
		db.execSQL(updateStr, new Object[] { AppUtil.encodeDevPwd(passwd),
				String.valueOf(id) });
	}
	
	
	/**
	 * The channel is stored one-based, so channel 0 is saved as '1'; the row columns are id,
	 * devicename, channel, videoname, imagename, savetime, deviceid.
	 */
	public void saveRecord(int dvrID, String devicename, int channel,
			String videoname, String imagename, String time) {

		devicename = AppUtil.sqliteEscape(devicename);

		String DBRecordSQL = "insert into videos values(null, '" + devicename
				+ "', '" + (channel + 1) + "', ?, ?, ?, '" + dvrID + "')";
		db.execSQL(DBRecordSQL, new Object[] { videoname, imagename, time });
	}

	/**
	 * when the name of the device to modify, need to update the name of storage
	 * are not changed will not correspond
	 * 
	 * @param newName
	 * @param oldName
	 */
	public void updataVideoName(String newName, String oldName) {
		// Renames the device on every videos row, so older recordings follow a renamed device;
		// both names are escaped for the quoted literals.
		newName = AppUtil.sqliteEscape(newName);
		oldName = AppUtil.sqliteEscape(oldName);

		String updateStr = "update videos set devicename='"
				+ newName + "'" + "where devicename='" + oldName + "'";
		db.execSQL(updateStr);
	}

	/**
	 * delete recording file
	 * 
	 * @param dvrId
	 * @param imagepath
	 */
	public void deleteRecord(int dvrId, String imagepath) {
		// Deletes every videos row whose videoname equals the given path, whatever its device id.
		String DBsnapshotSQL = "delete from videos where videoname=?";
		db.execSQL(DBsnapshotSQL, new Object[] { imagepath });
	}

	/**
	 * by device name to delete the corresponding device
	 * 
	 * @param deviceName
	 */
	public void delDevice(String deviceName) {

		// Removes the device row and all its channelinfo rows; images and videos rows for the
		// device are left in place.
		deviceName = AppUtil.sqliteEscape(deviceName);

		String DBdvr_usr = "delete from dvr_usr where devicename='"
				+ deviceName + "'";
		db.execSQL(DBdvr_usr);
		String DBchannelinfo = "delete from channelinfo where devicename='"
				+ deviceName + "'";
		db.execSQL(DBchannelinfo);
	}

	/**
	 * save snapshot
	 * 
	 * @param deviceName
	 * @param channel
	 * @param imagepath
	 * @param savetime
	 * @param dvrId
	 */
	public void savePicture(String deviceName, int channel, String imagepath,
			String savetime, int dvrId) {
		// A negative channel is stored as an empty string; otherwise the channel is stored
		// one-based, so -1 gives '' and 2 gives '3'.
		String channelStr = "";
		if (channel >= 0) {
			channelStr = channel + 1 + "";
		}
		deviceName = AppUtil.sqliteEscape(deviceName);

		String DBsnapshotSQL = "insert into images values(null, '" + deviceName
				+ "', '" + channelStr + "', ?, ?, '" + dvrId + "')";
		db.execSQL(DBsnapshotSQL, new Object[] { imagepath, savetime });
	}

	/**
	 * when the name of the device to modify, it is necessary to update the name
	 * of storage are not changed will not correspond
	 * 
	 * @param newName
	 * @param oldName
	 */
	public void updataPictureName(String newName, String oldName) {
		// Renames the device on every images row, in the same way updataVideoName does for videos.
		newName = AppUtil.sqliteEscape(newName);
		oldName = AppUtil.sqliteEscape(oldName);

		String updateStr = "update images set devicename='"
				+ newName + "'" + "where devicename='" + oldName + "'";
		db.execSQL(updateStr);
	}

	/**
	 * delete picture
	 * 
	 * @param dvrid
	 * @param imagepath
	 */
	public void deletePicture(int dvrid, String imagepath) {
		// Deletes every images row whose imagename equals the given path.
		String DBsnapshotSQL = "delete from images where imagename=?";
		db.execSQL(DBsnapshotSQL, new Object[] { imagepath });
	}
	
	/**
	 * Builds one entry for each channelinfo row marked favorite, across all given devices; a null
	 * array gives null, and devices with no channelinfo rows are skipped.
	 */
	public List<ChildInfo> loadFavoriteChannels(EyeHomeDevice[] devs) {
		DevicesManager devManager = DevicesManager.getInstance(context);
		List<ChildInfo> listChilds = new ArrayList<ChildInfo>();
		if (devs == null){
			listChilds = null;
		}else {
			int size = devs.length;
			for(int index = 0; index < size; index++){
				EyeHomeDevice eyeHomeDevice = devs[index];
				String deviceName = eyeHomeDevice.getDeviceName();
				int dvrId = eyeHomeDevice.getDvrId();
				String selectSQL = "select chnum, favorite from "
						+ "channelinfo where devicename='"
						+ AppUtil.sqliteEscape(deviceName) + "'";
				Cursor cur = db.rawQuery(
						selectSQL, null);
				if (null == cur) {
					continue;
				}

				if (0 == cur.getCount()) {
					cur.close();
					continue;
				}else{
				    // The analog channel count only feeds channel naming for MDVR devices that
				    // have a login response; every other device uses 0.
				    int AnalogChNum = 0;
					if (devs[index] != null && devs[index].getLoginRsp() != null
							&& AppUtil.getDeviceType(devs[index]) == Intents.DEV_TYPE_MDVR) {
						AnalogChNum = devs[index].getLoginRsp()
								.getAnalogChNum();
					}
					while (cur.moveToNext()) {
						int channel = cur.getInt(0);
						int favoriteflag = cur.getInt(1);
						if(favoriteflag == 1){
							StringBuffer channelName = new StringBuffer();
							// The label is the device name, a dash, then the channel name from
							// AppUtil, for example "Front-" followed by that name.
							channelName.append(deviceName + "-");
							String channelNameTemp = AppUtil
									.getChannelName(context, channel, devs[index],
											AnalogChNum);
							channelName.append(channelNameTemp);
							ChildInfo child = new ChildInfo(
									dvrId,
									deviceName,
									channelName.toString(),
									channel, null);
							// Online state is asked from DevicesManager only for devices that have
							// a login response; other children keep the ChildInfo default.
							if(null != devs[index].getLoginRsp()){
								child.setOnline(devManager.checkChannleIsOnline(
										devs[index].getDvrId(), (channel)));
							}
							listChilds.add(child);
						}
					}
					cur.close();
				}
		   }
		}
		return listChilds;
	}

	/**
	 * Returns one group per device holding all of its channels, with favorite flags copied from
	 * channelinfo; a null array gives null.
	 */
	public List<GroupInfo> loadAllChannelInFavorite(EyeHomeDevice[] devs) {

		List<GroupInfo> listGroups = null;

		if (null == devs)
			return null;

		listGroups = new ArrayList<GroupInfo>();

		int len = devs.length;
		for (int index = 0; index < len; index++) {
			EyeHomeDevice dev = devs[index];
			String deviceName = dev.getDeviceName();
			int channels = dev.getChannelNum();
			int dvrId = dev.getDvrId();

			GroupInfo g = new GroupInfo(dvrId, deviceName);
			List<ChildInfo> listChilds = this.loadChannelInfo(deviceName,
					channels);
			if (null != listChilds && listChilds.size() > 0) {
				g.getListChilds().addAll(listChilds);
			}

			// The group is added even when the device has no channels or no channelinfo rows.
			listGroups.add(g);

			deviceName = AppUtil.sqliteEscape(deviceName);

			String selectSQL = "select devicename, chnum, favorite from "
					+ "channelinfo where devicename='" + deviceName + "'";
			Cursor cur = db.rawQuery(selectSQL, null);
			if (null == cur)
				continue;

			if (0 == cur.getCount()) {
				cur.close();
				continue;
			}

			while (cur.moveToNext()) {
				String deviceNameByChannelinfo = cur.getString(0);
				int channel = cur.getInt(1);
				int favoriteflag = cur.getInt(2);

				// A child takes the flag of each row whose raw device name and channel both match;
				// with duplicate rows the last one read wins.
				for (ChildInfo c : listChilds) {
					if (c.getDeviceName().equals(deviceNameByChannelinfo)
							&& c.getChannel() == channel)
						c.setFavoriteFlag(favoriteflag);
				}
			}
			cur.close();
		}
		return listGroups;
	}

	/**
	 * load all channels, channel information admitted in database
	 * 
	 * @param devname
	 * @param channelnum
	 * @return
	 */
	public List<ChildInfo> loadChannelInfo(String devname,
			int channelnum) {
		
		// Builds one child per channel number from 0 to channelnum - 1, with names from
		// AppUtil.getChannelName.
		List<ChildInfo> listChilds = new ArrayList<ChildInfo>();
		DevicesManager devicesManager = DevicesManager.getInstance(context);
		// The device must be known to DevicesManager by this name; a null result would throw on
		// the next use.
		EyeHomeDevice dev = 
				devicesManager.getEyeHomeDeviceByDevName(devname);

		String channelName = "";
		
		    int AnalogChNum = 0;
		if (dev.getLoginRsp() != null
				&& AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
		  AnalogChNum = dev.getLoginRsp().getAnalogChNum();
		}
		
		for (int i = 0; i < channelnum; i++) {
			channelName = AppUtil.getChannelName(context, i, dev, AnalogChNum);
			ChildInfo child = new ChildInfo(dev.getDvrId(), devname,
					channelName, i, null);
			if(null != dev.getLoginRsp()){
				child.setOnline(devicesManager.checkChannleIsOnline(dev.getDvrId(), i));
			}
			listChilds.add(child);
		}
		return listChilds;
	}
	

	/**
	 * check the channel is in the favorites list , the need of favorites
	 * judgements only dot favorite Nth bits , not the other field ,
	 * 
	 * @param deviceName
	 * @param channel
	 * @return
	 */
	public boolean isFavorite(String deviceName, int channel) {
		// True only if at least one channelinfo row for this name and channel has favorite=1; a
		// failed query gives false, and the cursor is closed in every case.
		Cursor cur = null;
		boolean ret = false;
		
		try {
			deviceName = AppUtil.sqliteEscape(deviceName);

			String selectSQL = "select * from channelinfo where devicename='"
					+ deviceName + "' and favorite=1" + " and chnum=" + channel;
			cur = db.rawQuery(selectSQL, null);
			
			if (null == cur)
				return false;
			else if (cur.getCount() > 0)
				ret= true;
			else
			    ret = false;
		} catch (Exception e) {

			return false;
		}finally{
			if( null != cur){
				cur.close();
			}
		}
		
		return ret;
	}

	/**
	 * save favorites directly into the channelinfo this table (this table other
	 * information is not modified directly into the insertion)
	 * 
	 * @param deviceName
	 * @param channel
	 */
	public void saveFavorite(String deviceName, int channel) {

		// Inserts without checking for an existing row, so saving twice leaves two rows;
		// isFavorite still reports true, and deleteFavorite removes both.
		deviceName = AppUtil.sqliteEscape(deviceName);

		// The channel number fills two columns, five columns get empty strings, and the last
		// column, the favorite flag, is set to 1.
		db.execSQL("insert into channelinfo values(null,'" + deviceName + "', '"
				+ channel + "', '" + channel
				+ "', '','','','','','1');");
	}

	/**
	 * when the name of the device to modify, need to update the name of storage
	 * are not changed will not correspond. and insert into the date of
	 * beginning must be equal to the device name
	 * 
	 * @param dbname
	 * @param dvrname
	 */
	public void updateFavorite(String dbname, String dvrname) {
		// Moves every channelinfo row from the name in dvrname to the name in dbname, so the first
		// argument is the new name.
		dbname = AppUtil.sqliteEscape(dbname);
		dvrname = AppUtil.sqliteEscape(dvrname);

		String updateStr = "update " + "channelinfo set devicename='" + dbname + "'"
				+ " where devicename='" + dvrname + "'";

		db.execSQL(updateStr);
	}

	/**
	 * delete from the favorite table all all the contents of the device
	 * 
	 * @param deviceName
	 */
	public void deleteAllFavorites(String deviceName) {

		// Removes the same rows as the channelinfo delete in delDevice, whatever their favorite
		// flag.
		deviceName = AppUtil.sqliteEscape(deviceName);

		db.execSQL("delete from channelinfo where devicename='"
				+ deviceName + "'");
	}

	/**
	 * delete specific favorite according to the device name and channel in the
	 * favorite list
	 * 
	 * @param deviceName
	 * @param channel
	 */
	public void deleteFavorite(String deviceName, int channel) {

		deviceName = AppUtil.sqliteEscape(deviceName);

		// Removes every channelinfo row for this name and channel, duplicates included.
		db.execSQL("delete from channelinfo where devicename='" + deviceName
				+ "' and chnum=" + channel);
	}

	/**
	 * according to the DB image and video findall How many data, by size data
	 * to generate list of data
	 */
	public List<GroupInfo> loadPictureData() {
		// Snapshots are grouped by device id and file name, so a file recorded twice for one
		// device appears once.
		List<MediaInfo> listInfo = new ArrayList<MediaInfo>();
		Cursor cur = null;
		try {
			String querySQL = "select devicename,imagename,channel,savetime,deviceid from "
					+ "images group by deviceid,imagename";
			cur = db.rawQuery(querySQL, null);
			// No rows clears the cached image list and returns null rather than an empty list.
			if (null == cur || cur.getCount() == 0) {
				mediaImageInfoList.clear();
				return null;
			}
			while (cur.moveToNext()) {
				int dvrID = cur.getInt(4);
				String devName = cur.getString(0);
				String snapName = cur.getString(1);
				int channel = cur.getInt(2);
				String saveTime = cur.getString(3);
				MediaInfo info = new MediaInfo(dvrID, devName, channel,
						getMeidaName(snapName), snapName,"",saveTime);
				info.setHeaderTime(getMeidaHeaderTime(snapName));
				listInfo.add(info);
			}
		} catch (Exception e) {
			// A failure here, for example a file name without a "." or with fewer than six "_"
			// parts, returns null and leaves the cache as it was.
			return null;
		}finally{
			if( null != cur){
				cur.close();
			}
		}

		// Passing true stores the result in the image cache read by getAllImageMediaInfo.
		return progressMediaInfoData(listInfo, true);
	}

	/**
	 * Works like loadPictureData for the videos table; each item also keeps the video file name,
	 * and the result goes to the video cache.
	 */
	public List<GroupInfo> loadLocalVideoData() {
		List<MediaInfo> listInfo = new ArrayList<MediaInfo>();
		Cursor cur = null;
		try {
			String querySQL = "select devicename,videoname,imagename,channel,"
					+ "savetime,deviceid from videos group by deviceid,videoname";
			cur = db.rawQuery(querySQL, null);
			if (null == cur || cur.getCount() == 0) {
				mediaVideoInfoList.clear();
				return null;
			}
			while (cur.moveToNext()) {
				String devName = cur.getString(0);
				String videoName = cur.getString(1);
				String snapName = cur.getString(2);
				int channel = cur.getInt(3);
				String saveTime = cur.getString(4);
				int dvrID = cur.getInt(5);
				MediaInfo info = new MediaInfo(dvrID, devName, channel,
						getMeidaName(snapName), snapName, videoName, saveTime);
				info.setHeaderTime(getMeidaHeaderTime(snapName));
				listInfo.add(info);
			}
		} catch (Exception e) {
			return null;
		}finally{
			if( null != cur){
				cur.close();
			}
		}

		return progressMediaInfoData(listInfo, false);
	}

	/**
	 * Takes the part before the first "." and joins its fourth, fifth and sixth "_" parts with
	 * colons, so "1_2_3_4_5_6.png" gives "4:5:6"; no "." or fewer than six parts throws.
	 */
	public String getMeidaName(String mediaName) {
		int index = mediaName.indexOf(".");
		String imageTimes[] = mediaName.substring(0, index).split("_");
		StringBuffer name = new StringBuffer();
		name.append(imageTimes[3]).append(":").append(imageTimes[4])
				.append(":").append(imageTimes[5]);
		return name.toString();
	}

	/**
	 * These caches are replaced on each successful load and handed out directly by the getters
	 * below.
	 */
	private List<MediaInfo> mediaImageInfoList = new ArrayList<MediaInfo>();
	private List<MediaInfo> mediaVideoInfoList = new ArrayList<MediaInfo>();
	/**
	 * Maps a date header to its section number during one progressMediaInfoData call; it is
	 * cleared at the end of the call.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	private static int mSection = 1;

	private List<GroupInfo> progressMediaInfoData(List<MediaInfo> mediaInfoList,
			boolean isFromPicture) {
		// Walks the media list in order, giving each item a section number, its current device
		// name, a group for its device, a child for its date, and the indexes of that group and
		// child.
		List<GroupInfo> listGroups = new ArrayList<GroupInfo>();
		GroupInfo lGroup = null;
		ChildInfo lChild = null;

		// This local counter starts at 1 on every call, so section numbers begin again for each
		// load.
		int mSection = 1;
		DevicesManager mDevicesManager = DevicesManager.getInstance(context);

		for (MediaInfo mediaInfo : mediaInfoList) {

			String ym = mediaInfo.getHeaderTime();// date header of the media
			// Each new header gets the next number and a repeated header reuses its number, so
			// headers X, Y, X give sections 1, 2, 1.
			if (!mSectionMap.containsKey(ym)) {
				mediaInfo.setSection(mSection);
				mSectionMap.put(ym, mSection++);
			} else {
				mediaInfo.setSection(mSectionMap.get(ym));
			}

			// Replaces the stored name with the current name of the device that has this id, so
			// renamed devices show under their new name.
			EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(
					mediaInfo.getDvrID());
			if (null != dev) {

				// update to new device name,
				if (!dev.getDeviceName().equals(mediaInfo.getDeviceName()))
					mediaInfo.setDeviceName(dev.getDeviceName());
			}
			// A device id not seen before starts a new group with one child named after the date
			// in the file name.
			if (!checkListGroupExist(listGroups, mediaInfo.getDvrID())) {
				lGroup = new GroupInfo(mediaInfo.getDvrID(),
						mediaInfo.getDeviceName());
				String dateStr = getDateStr(mediaInfo.getImageName());
				lChild = new ChildInfo(mediaInfo.getDvrID(),
						mediaInfo.getDeviceName(), getListChildName(dateStr),
						mediaInfo.getChannel(), mediaInfo.getImageName());
				lGroup.getListChilds().add(lChild);
				lChild.getMediaInfoList().add(mediaInfo);
				listGroups.add(lGroup);
			} else {
				// An item for a device already seen is added to the most recently created group
				// and child, so items of one device, and of one date within it, must arrive one
				// after another.
				String dateStr = getDateStr(mediaInfo.getImageName());
				String name = getListChildName(dateStr);
				if (!this.checkListChildExist(lGroup.getListChilds(), name)) {
					lChild = new ChildInfo(mediaInfo.getDvrID(),
							mediaInfo.getDeviceName(), name,
							mediaInfo.getChannel(), mediaInfo.getImageName());
					lGroup.getListChilds().add(lChild);
				}
				lChild.getMediaInfoList().add(mediaInfo);
			}

			// The group and child positions are stored on the item so the UI can find it in the
			// returned tree.
			int groupIndex = listGroups.indexOf(lGroup);
			int childIndex = lGroup.getListChilds().indexOf(lChild);

			mediaInfo.setGroupIndex(groupIndex);
			mediaInfo.setChildIndex(childIndex);
		}

		// The flat list of processed items becomes the cache for pictures or for videos, depending
		// on the flag.
		if (isFromPicture) {
			mediaImageInfoList.clear();
			mediaImageInfoList.addAll(mediaInfoList);
		} else {
			mediaVideoInfoList.clear();
			mediaVideoInfoList.addAll(mediaInfoList);
		}
		// Clearing the map keeps one load's section numbers from carrying into the next.
		mSectionMap.clear();

		return listGroups;
	}

	/**
	 * Matches by the child's name, which here is the date label, not a device name.
	 */
	private boolean checkListChildExist(List<ChildInfo> listcChilds,
			String deviceName) {
		for (ChildInfo c : listcChilds) {
			if (deviceName.equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text before the first "."; a name with no "." makes substring throw, and the
	 * result is then "".
	 */
	private String getDateStr(String pngName) {
		int end = pngName.indexOf(".");
		String str = "";
		try {
			str = pngName.substring(0, end);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Joins the first three "_" parts with dashes, so "1_2_3_4_5_6" gives "1-2-3"; fewer than
	 * three parts throws.
	 */
	private String getListChildName(String dateStr) {
		String str[] = dateStr.split("_");
		StringBuffer buffer = new StringBuffer();
		buffer.append(str[0]).append("-").append(str[1]).append("-")
				.append(str[2]);

		return buffer.toString();
	}

	/**
	 * Matches a group by device id only.
	 */
	private boolean checkListGroupExist(List<GroupInfo> listGroups, int dvrid) {
		for (GroupInfo g : listGroups) {
			if (dvrid == g.getDvrId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Insert data into DB
	 * 
	 * @param listEyeHomeDevice
	 */
	public void insertEyeHomeDevices(List<EyeHomeDevice> listEyeHomeDevice) {
		// For each device, looks for a row with the same name, port, user, encoded password, DDNS
		// flag and either DDNS id or IP; inserts a row if none exists, reads back its id, and logs
		// in only devices that were newly inserted.
		boolean isExist = false;
		if (null == listEyeHomeDevice || 0 == listEyeHomeDevice.size())
			return;

		int len = listEyeHomeDevice.size();
		for (int i = 0; i < len; i++) {

			isExist = false;
			EyeHomeDevice eDev = listEyeHomeDevice.get(i);

			Cursor cur = null;
			String strQuery = null;
			String useddnsid = "0";
			if (eDev.isUseDDNSid())
				useddnsid = "1";

			String usedpush = "0";
			if (eDev.isUsedPush())
				usedpush = "1";

			// The six values are bound in the same order as the placeholders of the query built
			// below.
			String schema[] = new String[6];
			schema[0] = eDev.getDeviceName();
			schema[1] = String.valueOf(eDev.getDevicePort());
			schema[2] = eDev.getUsrName();
			// The lookup compares encoded passwords, so it finds a row only if encoding the same
			// password gives the same text each time.
			schema[3] = AppUtil.encodeDevPwd(eDev.getUsrPassword());
			schema[4] = useddnsid;
			// With DDNS in use the last value is the DDNS id, matched against ddnsid; otherwise it
			// is the IP, matched against deviceip.
			if (eDev.isUseDDNSid())
				schema[5] = eDev.getDdnsid();
			else
				schema[5] = eDev.getDeviceIP();

			StringBuffer buffer = new StringBuffer();
			buffer.append("select * from dvr_usr where devicename= ? ");
			buffer.append("and deviceport= ? and usrname = ? ");
			buffer.append("and usrpwd = ? and useddnsid= ? ");
			if (eDev.isUseDDNSid())
				buffer.append("and ddnsid = ? ");
			else
				buffer.append("and deviceip = ? ");

			strQuery = buffer.toString();
			cur = db.rawQuery(strQuery, schema);
			// A null cursor goes to the else branch, so the device counts as existing and is
			// neither inserted nor logged in.
			if (null != cur && 0 == cur.getCount()) {

				// Thirteen values follow the null id; usedpush is placed at column 10, and column
				// 11 is fixed to '0'.
				String insertData = "insert into dvr_usr values(null,"
						+ "?,?,?,?,?,?,?,?,?,?,'0',?,?); ";
				// String.valueOf on a null field stores the text "null" rather than SQL NULL.
				db.execSQL(insertData, new Object[] {
						String.valueOf(eDev.getDeviceName()),
						String.valueOf(eDev.getDeviceIP()),
						String.valueOf(eDev.getDevicePort()),
						String.valueOf(eDev.getUsrName()),
						String.valueOf(AppUtil.encodeDevPwd(eDev.getUsrPassword())),
						String.valueOf(eDev.getChannelNum()),
						String.valueOf(eDev.getDdnsid()),
						useddnsid,
						String.valueOf(eDev.getPushId()),
						usedpush,
						String.valueOf(eDev.getProductId()),
						eDev.isUseProductId() ? "1" : "0" });
			} else {
				isExist = true;
			}
			if (null != cur) {
				cur.close();
			}
			// The same query runs again so the id of a just-inserted row, or of the existing row,
			// can be read.
			cur = db.rawQuery(strQuery, schema);
			if (null != cur) {
				// The id is copied only when exactly one row matches; with duplicates the device
				// keeps its previous id.
				if (1 == cur.getCount()) {
					cur.moveToNext();
					eDev.setDvrId(cur.getInt(0));
				}
			}

			if (!isExist){
				AppUtil.loginDevices(eDev, context);
			}
			if (null != cur) {
				cur.close();
			}
		}
	}

	/**
	 * Stores a new device row in the dvr_usr column order (usedpush and reserve '0'); the
	 * password is stored encoded. Its id is then read back with getDBid.
	 */
	public void insertEyeHomeDevice(String deviceName, String deviceIP, int devicePort,
			String ddnsId, String usrName, String usrPwd, int chNum, int useDDNSId, String pushId,
			String productId, int useProductId) {
		db.execSQL("insert into dvr_usr values(null,?,?,?,?,?,?,?,?,?,'0','0',?,?)",
				new Object[] { deviceName, deviceIP, devicePort, usrName,
						AppUtil.encodeDevPwd(usrPwd), chNum, ddnsId, useDDNSId, pushId, productId,
						useProductId });
	}

	/** Rewrites the stored fields of the device row dvrId (the password encoded). */
	public void updateEyeHomeDevice(String deviceName, String deviceIP, int devicePort,
			String ddnsId, String usrName, String usrPwd, int chNum, int useDDNSId, String pushId,
			int dvrId, String productId, int useProductId) {
		db.execSQL("update dvr_usr set devicename=?,deviceip=?,deviceport=?,usrname=?,usrpwd=?,"
				+ "chnum=?,ddnsid=?,useddnsid=?,pushid=?,productid=?,useproductid=? where id=?",
				new Object[] { deviceName, deviceIP, devicePort, usrName,
						AppUtil.encodeDevPwd(usrPwd), chNum, ddnsId, useDDNSId, pushId, productId,
						useProductId, dvrId });
	}

	/**
	 * update the push ID of the device with the given id
	 * 
	 * @param pushID
	 * @param dvrID
	 */
	public void updataDevPushID(String pushID, int dvrID) {
		// Sets only the push id of the row with this id; the id is bound as a string.
		String updateStr = "update dvr_usr set " + "pushid=? "
				+ "where id=?";
		db.execSQL(updateStr, new Object[] { pushID, String.valueOf(dvrID) });
	}

	/**
	 * Returns true whenever a select on dvr_usr succeeds, even on an empty table, and false only
	 * when the query throws.
	 */
	public boolean checkDBTableExist() {
		Cursor cur = null;

		try {
			cur = db.rawQuery("select * from dvr_usr ", null);
		} catch (Exception e) {
			return false;
		}

		if (null != cur) {
			cur.close();
		}
		return true;
	}

	/**
	 * Returns every snapshot of one device id as MediaInfo items, or an empty list; devName is not
	 * used in the query.
	 */
	public List<MediaInfo> getImageMediaInfos(Context context, String devName,
			int dvrId) {
		List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
		String imageSql = "select devicename,imagename,channel,"
				+ "savetime,deviceid from images where deviceid='"
				+ dvrId + "'";
		DevicesManager devicesManager = DevicesManager.getInstance(context);
		Cursor cur = db.rawQuery(imageSql, null);
		if (null != cur) {
			if (0 == cur.getCount()) {
				cur.close();
			} else {
				while (cur.moveToNext()) {
					String deviceName = cur.getString(0);
					String imageName = cur.getString(1);
					int channel = cur.getInt(2);
					String saveTime = cur.getString(3);
					// The save time is turned into a year-month label by AppUtil for the extra
					// MediaInfo field.
					String time = AppUtil.paserTimeToYM(context, cur.getString(3));
					int dvrID = cur.getInt(4);
					EyeHomeDevice dev = 
							devicesManager.getEyeHomeDeviceByDvrID(dvrID);
					// The current name of the device with this id replaces the name stored in the
					// row.
					if (null != dev) {
						if (!dev.getDeviceName().equals(deviceName))
							deviceName = dev.getDeviceName();
					}
					MediaInfo mediaInfo = new MediaInfo(
							dvrID, deviceName, channel,
							getMeidaName(imageName), imageName, "",
							saveTime, time);
					mediaInfoList.add(mediaInfo);
				}
				cur.close();
			}
		}
		return mediaInfoList;
	}

	/**
	 * Does the same as getImageMediaInfos for the videos table, also keeping each video file name.
	 */
	public List<MediaInfo> getRecordMediaInfos(Context context, String devName,
			int dvrId) {
		List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
		String videosSql = "select devicename,videoname,imagename,channel,"
				+ "savetime,deviceid from videos where deviceid='"
				+ dvrId + "'";
		Cursor cur = db.rawQuery(videosSql, null);
		DevicesManager devicesManager = DevicesManager.getInstance(context);
		if (null != cur) {
			if (0 == cur.getCount()) {
				cur.close();
			} else {
				while (cur.moveToNext()) {
					String deviceName = cur.getString(0);
					String videoName = cur.getString(1);
					String imageName = cur.getString(2);
					int channel = cur.getInt(3);
					String saveTime = cur.getString(4);
					String time = AppUtil.paserTimeToYM(context, saveTime);
					int dvrID = cur.getInt(5);
					EyeHomeDevice dev = 
							devicesManager.getEyeHomeDeviceByDvrID(dvrID);
					if (null != dev) {
						if (!dev.getDeviceName().equals(deviceName))
							deviceName = dev.getDeviceName();
					}
					MediaInfo mediaInfo = new MediaInfo(
							dvrID, deviceName, channel,
							getMeidaName(imageName), imageName, videoName,
							saveTime, time);
					mediaInfoList.add(mediaInfo);
				}
				cur.close();
			}
		}
		return mediaInfoList;
	}

	/**
	 * Joins the first three "_" parts before the first "." with dashes, so "1_2_3_4_5_6.png" gives
	 * "1-2-3"; this is the key used for sections.
	 */
	public String getMeidaHeaderTime(String mediaName) {
		int index = mediaName.indexOf(".");
		String imageTimes[] = mediaName.substring(0, index).split("_");
		StringBuffer name = new StringBuffer();
		name.append(imageTimes[0]).append("-").append(imageTimes[1])
				.append("-").append(imageTimes[2]);
		return name.toString();
	}

	/**
	 * Returns the cache field itself, so a later loadPictureData changes what the caller holds.
	 */
	public List<MediaInfo> getAllImageMediaInfo() {
		return mediaImageInfoList;
	}

	/**
	 * Returns the video cache field itself, which loadLocalVideoData replaces on each successful
	 * load.
	 */
	public List<MediaInfo> getAllVideoMediaInfo() {
		return mediaVideoInfoList;
	}
	
	/**
	 * Reads each stored password exactly as stored and writes it back through updataPasswd, which
	 * encodes it; each run therefore encodes every stored value one more time.
	 */
	public void updataUpgradePwd(){
		if (null == db)
			System.err.println("DB invalid status");
		Cursor cur = null;
		try {
			cur = db.rawQuery("select * from dvr_usr ", null);
			if (null == cur) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		if (0 == cur.getCount()) {
			cur.close();
		} else {
			while (cur.moveToNext()) {
				int dvrId = cur.getInt(0);
				// Column 5 is usrpwd, read here without decoding.
				String password = cur.getString(5);
				updataPasswd(password, dvrId);
			}
			cur.close();
		}
	}
}
