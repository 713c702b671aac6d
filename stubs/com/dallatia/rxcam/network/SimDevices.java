package com.dallatia.rxcam.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import com.dallatia.rxcam.viewdata.ConfNetworkData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in data: the simulated recorders behind the SDK stand-in (SCDevice), the P2P tunnel
 * stand-in (GooLinkClient) and the DDNS stand-in (SimDDNSServer), for running the program on this
 * machine. They are read once from devices.json next to this class (see its "about" line). Their
 * channel state (online, video loss, PTZ) and network parameters can change while the program
 * runs.
 */
public final class SimDevices {

	static final class User {
		String name;
		String password;
		boolean admin;
		/** Channel bitmask per right kind: 0 preview, 1 playback, 2 record, 3 PTZ. */
		final int[] rights = new int[4];
	}

	static final class Chan {
		volatile boolean online = true;
		volatile boolean videoLoss;
		int abilities = 0x0003;
		int mainRes = 1080;
		final SCDevice.PtzState ptz = new SCDevice.PtzState();
	}

	static final class Recordings {
		int channels;
		String[] days;
		/** {start second of day, end second of day, record type} */
		int[][] segments;
	}

	static final class Device {
		String name, address, ddns, p2pId, gooLink, productId, mac;
		int port, gooLinkNetMode, devType, sdkType, analogChannels, audioChannels, maxPlayback;
		boolean dualTalk, playbackSubStream, consolePlayback;
		/** Failed logins in a row after which the device refuses this machine for lockSeconds (0: never). */
		int lockAfter, lockSeconds;
		/** Guarded by the device: failed logins in a row, and the end of a refusal (ms). */
		int failures;
		long lockedUntil;
		final List<User> users = new ArrayList<>();
		Chan[] chans;
		final List<Recordings> recordings = new ArrayList<>();
		/** The file's network parameters, and those the device has now (guarded by the device). */
		ConfNetworkData networkDefault, network;

		User user(String name) {
			for (User u : users) {
				if (u.name.equals(name)) {
					return u;
				}
			}
			return null;
		}
	}

	private static List<Device> devices;

	private SimDevices() {
	}

	static synchronized List<Device> all() {
		if (devices == null) {
			devices = Collections.unmodifiableList(load());
		}
		return devices;
	}

	/** The tunnel mode of a GooLink uid (1 direct, 2 relay), 0 for an unknown uid. */
	public static int gooLinkNetMode(String uid) {
		Device d = byGooLink(uid);
		return d == null ? 0 : d.gooLinkNetMode;
	}

	static Device byAddress(String address, int port) {
		for (Device d : all()) {
			if (d.port == port && sameHost(d.address, address)) {
				return d;
			}
		}
		return null;
	}

	static Device byP2pId(String id) {
		for (Device d : all()) {
			if (d.p2pId != null && d.p2pId.equals(id)) {
				return d;
			}
		}
		return null;
	}

	static Device byProductId(String id) {
		for (Device d : all()) {
			if (d.productId != null && d.productId.equals(id)) {
				return d;
			}
		}
		return null;
	}

	static Device byGooLink(String uid) {
		for (Device d : all()) {
			if (d.gooLink != null && d.gooLink.equals(uid)) {
				return d;
			}
		}
		return null;
	}

	static Device byDdns(String name) {
		for (Device d : all()) {
			if (d.ddns != null && d.ddns.equalsIgnoreCase(name)) {
				return d;
			}
		}
		return null;
	}

	static boolean isLoopback(String host) {
		return "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host) || "::1".equals(host);
	}

	private static boolean sameHost(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		return a.equalsIgnoreCase(b.trim()) || (isLoopback(a) && isLoopback(b.trim()));
	}

	/** The recordings of one channel on one day with a type in recordType, in chronological order. */
	static ArrayList<int[]> segments(Device d, int channel, int year, int month, int day, int recordType) {
		ArrayList<int[]> out = new ArrayList<>();
		for (Recordings r : d.recordings) {
			if (channel < 0 || channel > 30 || ((r.channels >> channel) & 1) == 0 || !hasDay(r, year, month, day)) {
				continue;
			}
			for (int[] s : r.segments) {
				if ((s[2] & recordType) != 0) {
					out.add(s);
				}
			}
		}
		Collections.sort(out, (a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
		return out;
	}

	/** Bit (day - 1) set for every day of the month on which one of the channels recorded. */
	static int monthDays(Device d, int channelMask, int year, int month, int recordType) {
		int days = 0;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int len = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= len; day++) {
			for (int ch = 0; ch < 31; ch++) {
				if (((channelMask >> ch) & 1) == 1 && !segments(d, ch, year, month, day, recordType).isEmpty()) {
					days |= 1 << (day - 1);
					break;
				}
			}
		}
		return days;
	}

	private static boolean hasDay(Recordings r, int year, int month, int day) {
		for (String spec : r.days) {
			int[] ymd = resolveDay(spec);
			if (ymd != null && ymd[0] == year && ymd[1] == month && ymd[2] == day) {
				return true;
			}
		}
		return false;
	}

	/** {year, month 1-12, day} of a day spec, relative to today where it says so. */
	private static int[] resolveDay(String spec) {
		Calendar c = Calendar.getInstance();
		if (spec.startsWith("today")) {
			if (spec.length() > 5) {
				c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(spec.substring(6)));
			}
		} else if (spec.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return new int[] { Integer.parseInt(spec.substring(0, 4)), Integer.parseInt(spec.substring(5, 7)),
					Integer.parseInt(spec.substring(8)) };
		} else {
			int colon = spec.indexOf(':');
			int day = Integer.parseInt(spec.substring(colon + 1));
			c.set(Calendar.DAY_OF_MONTH, 1);
			if (colon > 0) {
				c.add(Calendar.MONTH, Integer.parseInt(spec.substring(0, colon)));
			}
			if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				return null;
			}
			c.set(Calendar.DAY_OF_MONTH, day);
		}
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	/** Microseconds of year-month-day 00:00:00 read as UTC: the recorders' wall clock. */
	static long dayStartUs(int year, int month, int day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, 0, 0, 0);
		return c.getTimeInMillis() * 1000L;
	}

	/** Now on the recorders' wall clock (local time read as UTC), in microseconds. */
	static long wallNowUs() {
		long now = System.currentTimeMillis();
		return (now + TimeZone.getDefault().getOffset(now)) * 1000L;
	}

	private static List<Device> load() {
		List<Device> list = new ArrayList<>();
		try (InputStream in = SimDevices.class.getResourceAsStream("devices.json")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			JSONArray arr = new JSONObject(bytes.toString("UTF-8")).getJSONArray("devices");
			for (int i = 0; i < arr.length(); i++) {
				list.add(device(arr.getJSONObject(i)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("devices.json of the SDK stand-in cannot be read", e);
		}
		return list;
	}

	private static Device device(JSONObject o) throws JSONException {
		Device d = new Device();
		d.name = o.getString("name");
		d.address = o.getString("address");
		d.port = o.getInt("port");
		d.ddns = o.optString("ddns", null);
		d.p2pId = o.optString("p2pId", null);
		d.gooLink = o.optString("gooLink", null);
		d.gooLinkNetMode = o.optInt("gooLinkNetMode", 1);
		d.productId = o.optString("productId", null);
		d.mac = o.optString("mac", "");
		d.devType = o.getInt("devType");
		d.sdkType = o.getInt("sdkType");
		d.analogChannels = o.optInt("analogChannels");
		d.audioChannels = o.optInt("audioChannels");
		d.maxPlayback = o.optInt("maxPlayback", 4);
		d.dualTalk = o.optBoolean("dualTalk");
		d.playbackSubStream = o.optBoolean("playbackSubStream");
		d.consolePlayback = o.optBoolean("consolePlayback");
		d.lockAfter = o.optInt("lockAfter");
		d.lockSeconds = o.optInt("lockSeconds");
		int n = o.getInt("channels");
		d.chans = new Chan[n];
		for (int c = 0; c < n; c++) {
			d.chans[c] = new Chan();
		}
		JSONArray users = o.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			User user = new User();
			user.name = u.getString("name");
			user.password = u.getString("password");
			user.admin = u.optBoolean("admin");
			String[] kinds = { "preview", "playback", "record", "ptz" };
			for (int k = 0; k < 4; k++) {
				user.rights[k] = channelSet(u.optString(kinds[k], ""), n);
			}
			d.users.add(user);
		}
		JSONArray infos = o.optJSONArray("channelInfo");
		for (int i = 0; infos != null && i < infos.length(); i++) {
			JSONObject ci = infos.getJSONObject(i);
			int set = channelSet(ci.getString("channels"), n);
			for (int c = 0; c < n; c++) {
				if (((set >> c) & 1) == 0) {
					continue;
				}
				Chan ch = d.chans[c];
				ch.online = ci.optBoolean("online", ch.online);
				ch.videoLoss = ci.optBoolean("videoLoss", ch.videoLoss);
				ch.mainRes = ci.optInt("mainRes", ch.mainRes);
				if (ci.has("abilities")) {
					ch.abilities = Long.decode(ci.getString("abilities")).intValue();
				}
			}
		}
		d.networkDefault = network(o.getJSONObject("network"), d.port);
		d.network = copy(d.networkDefault);
		JSONArray recs = o.optJSONArray("recordings");
		for (int i = 0; recs != null && i < recs.length(); i++) {
			JSONObject ro = recs.getJSONObject(i);
			Recordings r = new Recordings();
			r.channels = channelSet(ro.getString("channels"), n);
			JSONArray days = ro.getJSONArray("days");
			r.days = new String[days.length()];
			for (int k = 0; k < days.length(); k++) {
				r.days[k] = days.getString(k);
			}
			JSONArray segs = ro.getJSONArray("segments");
			r.segments = new int[segs.length()][];
			for (int k = 0; k < segs.length(); k++) {
				// "HH:MM:SS-HH:MM:SS/type"
				String s = segs.getString(k);
				r.segments[k] = new int[] { seconds(s.substring(0, 8)), seconds(s.substring(9, 17)),
						Integer.parseInt(s.substring(18)) };
			}
			d.recordings.add(r);
		}
		return d;
	}

	/** "network" of the file: mode, ports, addresses, UPnP and the PPPoE / 3G texts. */
	private static ConfNetworkData network(JSONObject n, int port) throws JSONException {
		ConfNetworkData c = new ConfNetworkData();
		c.setNetworkMode(n.getInt("mode"));
		c.setPort(port);
		c.setWebPort(n.getInt("webPort"));
		c.setMobilePort(n.getInt("mobilePort"));
		c.setIpAddress(address(n.getString("ip")));
		c.setNetMask(address(n.getString("mask")));
		c.setGateway(address(n.getString("gateway")));
		c.setDns1(address(n.getString("dns1")));
		c.setDns2(address(n.getString("dns2")));
		c.setUseUPNP(n.optInt("upnp"));
		c.setpPPOEuser(utf8(n.optString("pppoeUser")));
		c.setPassword(utf8(n.optString("pppoePassword")));
		c.setApn(utf8(n.optString("apn")));
		c.setDialCode(utf8(n.optString("dialCode")));
		c.setWirelessUser(utf8(n.optString("wirelessUser")));
		c.setWirelessPwd(utf8(n.optString("wirelessPwd")));
		return c;
	}

	private static byte[] address(String ip) {
		String[] p = ip.split("\\.");
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) Integer.parseInt(p[i]);
		}
		return b;
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** A copy that shares no array with c. */
	static ConfNetworkData copy(ConfNetworkData c) {
		ConfNetworkData n = new ConfNetworkData();
		n.setNetworkMode(c.getNetworkMode());
		n.setPort(c.getPort());
		n.setWebPort(c.getWebPort());
		n.setMobilePort(c.getMobilePort());
		n.setIpAddress(c.getIpAddress().clone());
		n.setNetMask(c.getNetMask().clone());
		n.setGateway(c.getGateway().clone());
		n.setDns1(c.getDns1().clone());
		n.setDns2(c.getDns2().clone());
		n.setUseUPNP(c.getUseUPNP());
		n.setpPPOEuser(clone(c.getpPPOEuser()));
		n.setPassword(clone(c.getPassword()));
		n.setApn(clone(c.getApn()));
		n.setDialCode(clone(c.getDialCode()));
		n.setWirelessUser(clone(c.getWirelessUser()));
		n.setWirelessPwd(clone(c.getWirelessPwd()));
		return n;
	}

	private static byte[] clone(byte[] b) {
		return b == null ? new byte[0] : b.clone();
	}

	private static int seconds(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** "all", "" or a list like "0-3,5" as a channel bitmask. */
	private static int channelSet(String spec, int channels) {
		spec = spec.trim();
		if ("all".equals(spec)) {
			return channels >= 31 ? 0x7fffffff : (1 << channels) - 1;
		}
		int mask = 0;
		for (String part : spec.split(",")) {
			part = part.trim();
			if (part.isEmpty()) {
				continue;
			}
			int dash = part.indexOf('-');
			int from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash));
			int to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1));
			for (int c = from; c <= to; c++) {
				mask |= 1 << c;
			}
		}
		return mask;
	}
}
