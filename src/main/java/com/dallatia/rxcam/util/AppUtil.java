package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBOpenHelper;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.PNotificationService;
import com.example.gooanliansdk.GooLinkClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Program-wide helpers: start-up, paths, device login, the stored password format, media file
 * names and small conversions.
 */
public class AppUtil {

	/** Large-screen (tablet) layout; set by initTable. */
	public static boolean isTable = false;

	/** Prefix of an encoded password: the UTF-8 bytes follow as lower-case hex. */
	private static final String PWD_PREFIX = "hex:";

	private static final String[] ENGLISH_MONTHS = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October", "November", "December" };

	/** Last time used in a media file name, so every name is unique. */
	private static long lastMediaTime = 0;

	public static void initTable(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		isTable = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * One-time start-up work, run off the UI thread before init: sets up the program's
	 * directories.
	 */
	public static void startInit(Context context) {
		if (!Intents.isStartInit) {
			initProgramName(context);
			Intents.isStartInit = true;
		}
	}

	/**
	 * Per-process init on the UI thread: paths, crash handler, the device manager (its handler
	 * binds to this thread's Looper), the P2P tunnel callback and the alarm push service.
	 */
	public static void init(Context context) {
		Context appContext = context.getApplicationContext();
		initProgramName(appContext);
		CrashHandler.getInstance().init();
		GooLinkClient.setCallBack(DevicesManager.getInstance(appContext));
		appContext.startService(new Intent(appContext, PNotificationService.class));
	}

	public static void loadAllDevicesFromDB(Context context) {
		EyeHomeDevice[] devs = DBhelper.getInstance(context).getAllDevices();
		DevicesManager devicesManager = DevicesManager.getInstance(context);
		devicesManager.insertDevices(devs);
		devicesManager.loginAllDev(context);
	}

	/**
	 * Adds a device just stored in the database to the manager and logs it in on a new thread,
	 * after any login thread of it has stopped.
	 */
	public static void loginDevices(final EyeHomeDevice dev, Context context) {
		final DevicesManager devicesManager = DevicesManager.getInstance(context);
		devicesManager.insertDevice(dev);
		new Thread() {
			@Override
			public void run() {
				while (dev.isLoginThreadRunning()) {
					dev.setLoginThreadStop(true);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				dev.setLoginThreadStop(false);
				if (devicesManager.deviceLogin(dev) == -1) {
					dev.setLogined(false);
				}
			}
		}.start();
	}

	/** Re-stores every password in the encoded form (legacy rows held plain text). */
	public static void updataUpgradePwd(Context context) {
		DBhelper.getInstance(context).updataUpgradePwd();
	}

	/**
	 * Sets (and creates) the snapshot, record, crash-log and database directories under the
	 * app's external files directory, or its internal one when there is none.
	 */
	public static void initProgramName(Context context) {
		ApplicationAttr.SnapshotImageDir = makeDir(context, "snapshot");
		ApplicationAttr.RecordVideoDir = makeDir(context, "record");
		ApplicationAttr.CrashLogSaveDir = makeDir(context, "crash");
		initDBPath(context);
	}

	public static void initDBPath(Context context) {
		ApplicationAttr.Eyehomedbdir = makeDir(context, "db");
	}

	private static String makeDir(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * There is no bundled database to copy: the tables are made again in the open database,
	 * emptied first when overwrite is set.
	 */
	public static void copyDatabase(Context context, boolean overwrite) {
		SQLiteDatabase db = DBhelper.getInstance(context).getSqlDB();
		if (db == null) {
			return;
		}
		DBOpenHelper helper = new DBOpenHelper(context);
		if (overwrite) {
			for (String table : DBOpenHelper.TABLES) {
				db.execSQL("drop table if exists " + table);
			}
		}
		helper.onCreate(db);
	}

	/**
	 * The stored password form: a prefix and the UTF-8 bytes as hex. Deterministic, and safe
	 * inside a quoted SQL literal.
	 */
	public static String encodeDevPwd(String pwd) {
		if (pwd == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(PWD_PREFIX);
		for (byte b : pwd.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Reverses encodeDevPwd; a value not in that form (a legacy plain password) is returned as it is. */
	public static String decodeDevPwd(String stored) {
		if (stored == null || !stored.startsWith(PWD_PREFIX)) {
			return stored;
		}
		String hex = stored.substring(PWD_PREFIX.length());
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-f]*")) {
			return stored;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Escapes a value for a single-quoted SQL literal. */
	public static String sqliteEscape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * The kind of a DDNS id: 2 = GooLink tunnel UID (starts with "GL", any case; no port),
	 * 1 = SDK P2P id (digits only; needs a port), 0 = DDNS name resolved over HTTP (no port).
	 */
	public static int checkDDNSIDType(String id) {
		if (id == null || id.length() == 0) {
			return 0;
		}
		if (id.regionMatches(true, 0, "GL", 0, 2)) {
			return 2;
		}
		return checkStrIsNum(id) ? 1 : 0;
	}

	public static boolean checkStrIsNum(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public static boolean checkStrIsNumChar(String str) {
		return str != null && str.matches("[0-9A-Za-z]+");
	}

	/**
	 * The device class (Intents DEV_TYPE_*: 0 DVR, 1 NVR, 2 to 4 IPC, 6 hybrid) from the login
	 * reply; -1 before login.
	 */
	public static int getDeviceType(EyeHomeDevice dev) {
		if (dev == null || dev.getLoginRsp() == null) {
			return -1;
		}
		return (int) dev.getLoginRsp().getDevType();
	}

	/**
	 * Whether the user may use this channel: kind 0 preview, 1 playback, 2 record, 3 PTZ. Needs
	 * the global right (where there is one) and the channel's bit for that kind; no rights known
	 * means no.
	 */
	public static boolean checkChannelRight(UserRightParam right, int channel, int kind) {
		if (right == null || right.ChannelRights == null || kind < 0
				|| kind >= right.ChannelRights.length || channel < 0 || channel > 31) {
			return false;
		}
		if ((kind == 0 && right.UserPreview == 0) || (kind == 1 && right.UserPlayBack == 0)
				|| (kind == 3 && right.UserPtzControl == 0)) {
			return false;
		}
		return ((right.ChannelRights[kind] >> channel) & 1) == 1;
	}

	public static boolean checkChannelRight(EyeHomeDevice dev, int channel, int kind) {
		return dev != null && checkChannelRight(dev.getUsrRight(), channel, kind);
	}

	public static String getChannelName(Context context, int channel, EyeHomeDevice dev,
			int analogChNum) {
		return getChannelName(context, channel, analogChNum);
	}

	/**
	 * "Channel NN" (1-based, two digits). On a hybrid device (analogChNum > 0) the channels after
	 * the analog ones are its IP channels, numbered from 1 again.
	 */
	public static String getChannelName(Context context, int channel, int analogChNum) {
		if (analogChNum > 0 && channel >= analogChNum) {
			return context.getString(R.string.ip_channel) + " " + pad2(channel - analogChNum + 1);
		}
		return context.getString(R.string.channel) + " " + pad2(channel + 1);
	}

	private static String pad2(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * A new media file name: yyyy_MM_dd_HH_mm_ss_SSS_suffix plus ".png" for "IMAGE" or ".mp4"
	 * for "VIDEO". The time moves on by a millisecond where needed so no two names are equal.
	 */
	public static synchronized String getMediaFileName(String kind, String suffix) {
		long now = System.currentTimeMillis();
		lastMediaTime = Math.max(now, lastMediaTime + 1);
		String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US)
				.format(new Date(lastMediaTime));
		return time + "_" + suffix + ("VIDEO".equals(kind) ? ".mp4" : ".png");
	}

	/** A millisecond time string as "yyyy-MM-dd HH:mm:ss"; other text is returned unchanged. */
	public static String paserTimeToYM(Context context, String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(new Date(Long.parseLong(millis)));
		} catch (Exception e) {
			return millis;
		}
	}

	/** Deletes a local file; false when it was not there or could not be deleted. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/** Whether the shared (external) storage is mounted for writing. */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** "a.b.c.d" as its 4 bytes; null when the text is not an IPv4 address. */
	public static byte[] IPStrToByte(String ip) {
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			return null;
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			if (!checkStrIsNum(parts[i]) || parts[i].length() > 3 || Integer.parseInt(parts[i]) > 255) {
				return null;
			}
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		}
		return bytes;
	}

	/** 4 address bytes as "a.b.c.d"; "" for anything else. */
	public static String byteToIPStr(byte[] ip) {
		if (ip == null || ip.length != 4) {
			return "";
		}
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}

	/** The 32 bits of value as ASCII '0'/'1', most significant first. */
	public static byte[] int2Bytes(int value) {
		byte[] bits = new byte[32];
		for (int i = 0; i < 32; i++) {
			bits[i] = (byte) (((value >>> (31 - i)) & 1) == 1 ? '1' : '0');
		}
		return bits;
	}

	public static byte[] byteMerger(byte[] first, byte[] second) {
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	public static String[] String2StringsArr(String str, String separator) {
		return str.split(Pattern.quote(separator));
	}

	/** UTF-8 text up to the first NUL byte. */
	public static String byteToUTF8Str(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len, StandardCharsets.UTF_8);
	}

	/** The window layout (1, 4, 6, 8, 9 or 16 windows) that holds count channels. */
	public static int getShowViews(int count) {
		if (count <= 1) {
			return 1;
		} else if (count <= 4) {
			return 4;
		} else if (count <= 6) {
			return 6;
		} else if (count <= 8) {
			return 8;
		} else if (count <= 9) {
			return 9;
		}
		return 16;
	}

	/** Sorts ascending in place. */
	public static void BubbleSort(int[] values) {
		for (int i = 0; i < values.length - 1; i++) {
			for (int j = 0; j < values.length - 1 - i; j++) {
				if (values[j] > values[j + 1]) {
					int tmp = values[j];
					values[j] = values[j + 1];
					values[j + 1] = tmp;
				}
			}
		}
	}

	/** The default locale as "language-COUNTRY", e.g. "de-DE". */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/** The English name of month 1 to 12; "" otherwise. */
	public static String getEnglishMonth(int month) {
		if (month < 1 || month > 12) {
			return "";
		}
		return ENGLISH_MONTHS[month - 1];
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
