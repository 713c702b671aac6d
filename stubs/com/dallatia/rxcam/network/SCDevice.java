package com.dallatia.rxcam.network;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.media.AudioPlayer;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.DevStatRptData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PushInfoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;
import com.example.gooanliansdk.GooLinkClient;

/**
 * Stand-in for the native DVR/NVR/IPC recorder SDK and the devices behind it, for running the
 * program on this machine. It simulates the recorders described in devices.json (next to this
 * class; read by SimDevices): logins by ip:port, P2P id, product id or GooLink tunnel, rights,
 * channel status, live and playback streams as generated pictures (SimMedia, a few frames per
 * second), searches of the recordings the file lists, snapshots (JPEG), local recordings in the
 * stand-in's own text format (read by SCMediaPlayer), dual talk and PTZ. Every answer is computed
 * from the call and the file and arrives through the DataUpdater on the stand-in's own daemon
 * threads, with the SDK's codes (PlayInfo) and the caller's flag echoed. No socket is opened to a
 * device.
 * A device given lockAfter in the file refuses logins (113) for lockSeconds after that many
 * failed logins in a row. Each device keeps its network parameters (from the file's "network"
 * values at first) while the program runs; an admin's session can change them.
 *
 * Record file format (UTF-8 text, one "key=value" a line): "RXCAMREC 1", then device, dvrId,
 * channel, stream, source (live|playback), width, height, audio (0|1), start (µs), then one
 * "f=µs" line per frame the stream sent while recording, and "end=µs" when it stops. Times are the
 * device's wall clock read as UTC, in microseconds, as getPlayTime gives them.
 */
public class SCDevice {

	/** Commands of ptzControl; param is the speed, or the preset point for the PTZ_PRESET_* ones. */
	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_LEFT_UP = 5;
	public static final int PTZ_LEFT_DOWN = 6;
	public static final int PTZ_RIGHT_UP = 7;
	public static final int PTZ_RIGHT_DOWN = 8;
	public static final int PTZ_ZOOM_IN = 9;
	public static final int PTZ_ZOOM_OUT = 10;
	public static final int PTZ_FOCUS_NEAR = 11;
	public static final int PTZ_FOCUS_FAR = 12;
	public static final int PTZ_IRIS_OPEN = 13;
	public static final int PTZ_IRIS_CLOSE = 14;
	public static final int PTZ_PRESET_SET = 15;
	public static final int PTZ_PRESET_CALL = 16;
	public static final int PTZ_PRESET_DEL = 17;
	public static final int PTZ_AUTO_SCAN = 18;
	private static final String[] PTZ_NAMES = { "", "UP", "DOWN", "LEFT", "RIGHT", "LEFT-UP", "LEFT-DOWN",
			"RIGHT-UP", "RIGHT-DOWN", "ZOOM IN", "ZOOM OUT", "FOCUS NEAR", "FOCUS FAR", "IRIS OPEN", "IRIS CLOSE",
			"PRESET SET", "PRESET", "PRESET DEL", "AUTO SCAN" };

	/** What a simulated camera channel last received by PTZ (a copy from getPtzState). */
	public static class PtzState {
		/** Last PTZ_* command, 0 before any. */
		public int command;
		/** Its speed or preset point. */
		public int param;
		/** Its stop flag: 0 moving, 1 stopped. */
		public int stopFlag = 1;
		/** Commands received. */
		public int count;
		/** Preset points set and not deleted. */
		public final TreeSet<Integer> presets = new TreeSet<>();
		/** Last preset point called that existed, -1 before. */
		public int calledPreset = -1;

		synchronized PtzState copy() {
			PtzState c = new PtzState();
			c.command = command;
			c.param = param;
			c.stopFlag = stopFlag;
			c.count = count;
			c.presets.addAll(presets);
			c.calledPreset = calledPreset;
			return c;
		}
	}

	private static final int LOGIN = 0, LIVE = 1, PLAYBACK = 2, STATUS = 4, NO_DECODE = 5;
	private static final int TICK_MS = 250;
	private static final int STEP_MS = 40;
	private static final int RETRY_MS = 5000;
	private static final int[][] SIZES = { { 640, 360 }, { 320, 180 }, { 176, 144 } };
	private static final String[] STREAMS = { "MAIN", "SUB", "FLUENT" };

	private static SCDevice instance = null;
	private static volatile DataUpdater updater;
	private static ScheduledExecutorService executor;
	private static AudioPlayer audio;
	private static boolean inited;
	private static volatile boolean syncRunning;

	/** Guards the maps below. No callback is made while it is held. */
	private static final Object LOCK = new Object();
	private static final Map<Integer, Session> sessions = new HashMap<>();
	private static final Map<Long, LiveStream> lives = new HashMap<>();
	private static final Map<Long, PlayStream> plays = new HashMap<>();
	private static final Map<Long, ArrayList<SearchChannelObject>> dayResults = new HashMap<>();

	private static final class Session {
		final int dvrId;
		final long flag;
		final String user, pwd;
		final int loginType, p2pType;
		String address, port;
		SimDevices.Device device;
		SimDevices.User account;
		volatile boolean loggedIn, closed, statusRequested, talking;
		volatile int activeMask = -1;
		long talkBytes;
		ScheduledFuture<?> pending;
		volatile DevStatRptData lastStat, lastLoss;
		PushInfoData push;

		Session(int dvrId, long flag, String address, String port, String user, String pwd, int loginType,
				int p2pType) {
			this.dvrId = dvrId;
			this.flag = flag;
			this.address = address;
			this.port = port;
			this.user = user;
			this.pwd = pwd;
			this.loginType = loginType;
			this.p2pType = p2pType;
		}
	}

	private abstract static class Stream {
		final Session session;
		final int channel, streamType;
		final long flag;
		final int width, height;
		final boolean undecodable;
		volatile boolean stopped, audioOn;
		ScheduledFuture<?> ticker;
		volatile Recorder recorder;
		private final long[] sent = new long[16];
		private int sentNext;

		Stream(Session session, int channel, int streamType, long flag) {
			this.session = session;
			this.channel = channel;
			this.streamType = streamType < 0 || streamType > 2 ? 1 : streamType;
			this.flag = flag;
			this.width = SIZES[this.streamType][0];
			this.height = SIZES[this.streamType][1];
			// the stand-in's decoder takes up to 1080 lines
			this.undecodable = this.streamType == 0 && channel >= 0 && session.device != null
					&& channel < session.device.chans.length && session.device.chans[channel].mainRes > 1080;
		}

		synchronized void countFrame() {
			sent[sentNext] = System.nanoTime();
			sentNext = (sentNext + 1) % sent.length;
		}

		synchronized int framesLastSecond() {
			long now = System.nanoTime();
			int n = 0;
			for (long t : sent) {
				if (t != 0 && now - t < 1000000000L) {
					n++;
				}
			}
			return n;
		}

		int fps() {
			return undecodable ? 0 : framesLastSecond();
		}

		/** kbit/s: each frame counts as width * height / 10 bytes. */
		int kbps() {
			return framesLastSecond() * width * height * 8 / 10 / 1000;
		}

		void stop() {
			stopped = true;
			if (ticker != null) {
				ticker.cancel(false);
			}
			Recorder r = recorder;
			recorder = null;
			if (r != null) {
				r.close();
			}
			SimMedia.clear(session.dvrId, channel);
		}
	}

	private static final class LiveStream extends Stream {
		int tickNo;

		LiveStream(Session s, int channel, int streamType, long flag) {
			super(s, channel, streamType, flag);
		}
	}

	private static final class PlayStream extends Stream {
		final boolean sync;
		long dayUs;
		int fromSec, toSec;
		int recordTypes;
		final ArrayList<int[]> segments = new ArrayList<>();
		int seg;
		double pos;
		volatile boolean paused, stepping;
		volatile double rate = 1;

		PlayStream(Session s, int channel, int streamType, long flag, boolean sync, long dayUs, int fromSec,
				int toSec) {
			super(s, channel, streamType, flag);
			this.sync = sync;
			this.dayUs = dayUs;
			this.fromSec = fromSec;
			this.toSec = toSec;
		}

		/** To the first recording at or after the start; false when there is none. */
		synchronized boolean rewind() {
			for (seg = 0; seg < segments.size(); seg++) {
				if (segments.get(seg)[1] >= fromSec) {
					pos = Math.max(fromSec, segments.get(seg)[0]);
					return pos <= toSec;
				}
			}
			return false;
		}

		/** Moves on by sec of recording time, over gaps; false past the last recording or the end. */
		synchronized boolean advance(double sec) {
			pos += sec;
			while (seg < segments.size() && pos > segments.get(seg)[1]) {
				seg++;
				if (seg < segments.size() && pos < segments.get(seg)[0]) {
					pos = segments.get(seg)[0];
				}
			}
			return seg < segments.size() && pos <= toSec;
		}

		/** To another day's recordings (or the same), from fromSec; false when none is left. */
		synchronized boolean seek(long dayUs, ArrayList<int[]> daySegments, int fromSec, int toSec) {
			this.dayUs = dayUs;
			segments.clear();
			segments.addAll(daySegments);
			this.fromSec = fromSec;
			this.toSec = toSec;
			return rewind();
		}

		synchronized long posUs() {
			return dayUs + (long) (pos * 1000000L);
		}

		synchronized int recordType() {
			return seg < segments.size() ? segments.get(seg)[2] : 0;
		}
	}

	private static final class Recorder {
		private final Writer out;
		private long last;
		private boolean closed;

		Recorder(String path, Stream st, String source, long startUs) throws IOException {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
			SimDevices.Device d = st.session.device;
			out.write("RXCAMREC 1\ndevice=" + d.name + "\ndvrId=" + st.session.dvrId + "\nchannel=" + st.channel
					+ "\nstream=" + st.streamType + "\nsource=" + source + "\nwidth=" + st.width + "\nheight="
					+ st.height + "\naudio=" + (st.channel < d.audioChannels ? 1 : 0) + "\nstart=" + startUs + "\n");
			out.flush();
			last = startUs;
		}

		synchronized void frame(long us) {
			if (closed) {
				return;
			}
			try {
				out.write("f=" + us + "\n");
				out.flush();
				last = us;
			} catch (IOException e) {
				close();
			}
		}

		synchronized void close() {
			if (closed) {
				return;
			}
			closed = true;
			try {
				out.write("end=" + last + "\n");
				out.close();
			} catch (IOException e) {
				// the file keeps what was written
			}
		}
	}

	public static synchronized SCDevice getInstance() {
		if (instance == null) {
			instance = new SCDevice();
		}
		return instance;
	}

	/** Idempotent; the first call loads the devices and starts the DDNS stand-in. */
	public void init() {
		synchronized (SCDevice.class) {
			if (inited) {
				return;
			}
			inited = true;
		}
		SimDevices.all();
		SimDDNSServer.start();
	}

	public void setDataUpdater(DataUpdater updater) {
		SCDevice.updater = updater;
	}

	public void deInitP2P() {
		GooLinkClient.deinit();
	}

	/** Closes every session and stream and stops the stand-in's threads. */
	public static void destroyAll() {
		Session[] all;
		synchronized (LOCK) {
			all = sessions.values().toArray(new Session[0]);
			sessions.clear();
			dayResults.clear();
		}
		for (Session s : all) {
			close(s);
		}
		syncRunning = false;
		SimMedia.clearAll();
		for (SimDevices.Device d : SimDevices.all()) {
			synchronized (d) {
				d.failures = 0;
				d.lockedUntil = 0;
				d.network = SimDevices.copy(d.networkDefault);
			}
		}
		synchronized (SCDevice.class) {
			if (audio != null) {
				audio.destroy();
				audio = null;
			}
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}
	}

	// ---- sessions -------------------------------------------------------------------------

	public int loginDevice(String address, String port, String user, String pwd, String ddnsid, int loginType,
			int dvrId, int p2pType, long flag) {
		final Session s = new Session(dvrId, flag, address, port, user, pwd, loginType, p2pType);
		Session old;
		synchronized (LOCK) {
			old = sessions.put(dvrId, s);
		}
		if (old != null) {
			close(old);
		}
		if (loginType == 1 && p2pType == 2) {
			// the tunnel's callback logs in again to 127.0.0.1:localPort
			soon(() -> report(LOGIN, PlayInfo.NetMsgConnectStart.getValue(), dvrId, 0, flag));
			return GooLinkClient.createTunnel(address);
		}
		s.device = resolve(s);
		later(s, 0, STEP_MS);
		return 0;
	}

	public int logoutDevice(int dvrId) {
		Session s;
		synchronized (LOCK) {
			s = sessions.remove(dvrId);
		}
		if (s == null) {
			return -1;
		}
		close(s);
		return 0;
	}

	/** Retargets the session (keeping its flag) and connects again; a port below 0 only disconnects. */
	public int resetIPAndPort(int dvrId, String ip, int port) {
		Session s = session(dvrId);
		if (s == null) {
			return -1;
		}
		disconnect(s);
		if (port < 0) {
			s.device = null;
			return 0;
		}
		if (s.p2pType == 2 && !SimDevices.isLoopback(ip)) {
			// a GooLink device: a new tunnel, whose callback logs in again
			soon(() -> report(LOGIN, PlayInfo.NetMsgConnectStart.getValue(), dvrId, 0, s.flag));
			return GooLinkClient.createTunnel(ip);
		}
		s.address = ip;
		s.port = String.valueOf(port);
		s.device = resolve(s);
		later(s, 0, STEP_MS);
		return 0;
	}

	private static SimDevices.Device resolve(Session s) {
		if (s.loginType == 1) {
			return SimDevices.byP2pId(s.address);
		}
		if (s.loginType == 2) {
			return SimDevices.byProductId(s.address);
		}
		int port;
		try {
			port = Integer.parseInt(s.port.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		String uid = SimDevices.isLoopback(s.address) ? GooLinkClient.uidOfLocalPort(port) : null;
		return uid != null ? SimDevices.byGooLink(uid) : SimDevices.byAddress(s.address, port);
	}

	/** One step of the login: 0 connect, 1 connect failed (retries), 2 connected, 3 request, 4 result. */
	private static void loginStep(Session s, int step) {
		if (s.closed) {
			return;
		}
		switch (step) {
		case 0:
			report(LOGIN, PlayInfo.NetMsgConnectStart.getValue(), s.dvrId, 0, s.flag);
			later(s, s.device == null ? 1 : 2, s.device == null ? 300 : STEP_MS);
			break;
		case 1:
			report(LOGIN, PlayInfo.NetMsgConnectFail.getValue(), s.dvrId, 0, s.flag);
			later(s, 0, RETRY_MS);
			break;
		case 2:
			report(LOGIN, PlayInfo.NetMsgConnectSuccess.getValue(), s.dvrId, 0, s.flag);
			later(s, 3, STEP_MS);
			break;
		case 3:
			report(LOGIN, PlayInfo.NetMsgLoginRequest.getValue(), s.dvrId, 0, s.flag);
			later(s, 4, STEP_MS);
			break;
		default:
			SimDevices.Device d = s.device;
			SimDevices.User u = d.user(s.user);
			String pwd = " ".equals(s.pwd) ? "" : s.pwd;
			PlayInfo code;
			synchronized (d) {
				long now = System.currentTimeMillis();
				if (now < d.lockedUntil) {
					code = PlayInfo.NetMsgLoginForbidIP;
				} else if (u != null && u.password.equals(pwd)) {
					d.failures = 0;
					code = PlayInfo.NetMsgLoginSuccess;
				} else if (d.lockAfter > 0 && ++d.failures >= d.lockAfter) {
					// the failure that reaches the limit is answered with the refusal
					d.failures = 0;
					d.lockedUntil = now + d.lockSeconds * 1000L;
					code = PlayInfo.NetMsgLoginForbidIP;
				} else {
					code = u == null ? PlayInfo.NetMsgLoginNoUserName : PlayInfo.NetMsgLoginPasswordError;
				}
			}
			if (code == PlayInfo.NetMsgLoginSuccess) {
				s.account = u;
				s.loggedIn = true;
			}
			report(LOGIN, code.getValue(), s.dvrId, 0, s.flag);
			break;
		}
	}

	private static void later(final Session s, final int step, long ms) {
		synchronized (s) {
			if (!s.closed) {
				s.pending = after(() -> loginStep(s, step), ms);
			}
		}
	}

	/** Stops the session's login steps and streams; it stays registered (resetIPAndPort). */
	private static void disconnect(Session s) {
		synchronized (s) {
			if (s.pending != null) {
				s.pending.cancel(false);
			}
		}
		s.loggedIn = false;
		s.statusRequested = false;
		s.talking = false;
		ArrayList<Stream> stop = new ArrayList<>();
		synchronized (LOCK) {
			removeStreams(lives, s, stop);
			removeStreams(plays, s, stop);
		}
		for (Stream st : stop) {
			st.stop();
		}
		releaseSoundIfUnused();
	}

	private static void close(Session s) {
		synchronized (s) {
			s.closed = true;
		}
		disconnect(s);
		synchronized (LOCK) {
			dayResults.keySet().removeIf(k -> (int) (k >> 32) == s.dvrId);
		}
	}

	private static <T extends Stream> void removeStreams(Map<Long, T> map, Session s, ArrayList<Stream> out) {
		for (java.util.Iterator<T> it = map.values().iterator(); it.hasNext();) {
			T st = it.next();
			if (st.session == s) {
				out.add(st);
				it.remove();
			}
		}
	}

	private static Session session(int dvrId) {
		synchronized (LOCK) {
			return sessions.get(dvrId);
		}
	}

	private static Session loggedIn(int dvrId) {
		Session s = session(dvrId);
		return s != null && s.loggedIn ? s : null;
	}

	public LoginRsp getLoginRsp(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		SimDevices.Device d = s.device;
		LoginRsp r = new LoginRsp();
		r.setMacAddr(d.mac.getBytes(StandardCharsets.UTF_8));
		r.setP2pId((d.p2pId == null ? "" : d.p2pId).getBytes(StandardCharsets.UTF_8));
		r.setIsAdmin(s.account.admin ? 1 : 0);
		r.setChannelNum(d.chans.length);
		r.setDevType(d.devType);
		r.setAudioNum(d.audioChannels);
		r.setAnalogChNum(d.analogChannels);
		r.setHybirdDVRFlag(d.devType == 6 ? 1 : 0);
		r.setDualtalkShowTag(d.dualTalk ? 1 : 0);
		r.setDevPlayBackCap(1);
		// bit 11: the device plays back its sub stream
		r.setPageControl(d.playbackSubStream ? 1 << 11 : 0);
		r.setMaxChFps(1000 / TICK_MS);
		r.setTotalFPS(1000 / TICK_MS * d.chans.length);
		r.setVideoActivateSwitch(1);
		return r;
	}

	public int getUserRight(int dvrId, UserRightParam right) {
		Session s = loggedIn(dvrId);
		if (s == null || right == null) {
			return -1;
		}
		int[] r = s.account.rights;
		right.UserPreview = r[0] != 0 ? 1 : 0;
		right.UserPlayBack = r[1] != 0 ? 1 : 0;
		right.UserPtzControl = r[3] != 0 ? 1 : 0;
		System.arraycopy(r, 0, right.ChannelRights, 0, r.length);
		return 0;
	}

	public int getDeviceType(int dvrId) {
		Session s = loggedIn(dvrId);
		return s == null ? -1 : s.device.sdkType;
	}

	public int setPushParameter(int dvrId, PushInfoData pushInfo) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return -1;
		}
		s.push = pushInfo;
		return 0;
	}

	// ---- channel status -------------------------------------------------------------------

	public int initChanneslStatus(final int dvrId, int channelNum) {
		final Session s = loggedIn(dvrId);
		if (s == null) {
			return -1;
		}
		after(() -> {
			if (s.loggedIn) {
				s.statusRequested = true;
				report(STATUS, PlayInfo.MsgRemoteCHStatusReq.getValue(), dvrId, 0, s.flag);
			}
		}, 60);
		return 0;
	}

	public ArrayList<RemoteChnStatusRptData> getChanneslStatus(int dvrId, int channelNum) {
		Session s = loggedIn(dvrId);
		if (s == null || !s.statusRequested) {
			return null;
		}
		SimDevices.Device d = s.device;
		ArrayList<RemoteChnStatusRptData> list = new ArrayList<>();
		for (int c = 0; c < d.chans.length; c++) {
			RemoteChnStatusRptData row = new RemoteChnStatusRptData();
			DevChnInfoData info = row.getChnInfo();
			info.setCurChnState(d.chans[c].online ? 2 : 0);
			info.setvLossState(d.chans[c].videoLoss ? 1 : 0);
			info.setAbilities(d.chans[c].abilities);
			info.setCurChnName(String.format("CH%02d", c + 1).getBytes(StandardCharsets.UTF_8));
			info.setDevType(d.devType);
			info.setChannelNum(d.chans.length);
			list.add(row);
		}
		return list;
	}

	public DevStatRptData getOneChannelStatus(int dvrId) {
		Session s = loggedIn(dvrId);
		return s == null ? null : s.lastStat;
	}

	public DevStatRptData getOneChannelStatusIsLoss(int dvrId) {
		Session s = loggedIn(dvrId);
		return s == null ? null : s.lastLoss;
	}

	/**
	 * Device side: channel of the device behind session dvrId goes on/offline or loses/regains its
	 * video. Every session logged in to that device then gets the reports the SDK sends: 189 (video
	 * loss bitmap) when the loss changed, then 190 (that channel's status) when the state changed;
	 * live streams of a channel going offline end with 205.
	 */
	public int simulateChannelChange(int dvrId, final int channel, boolean online, boolean videoLoss) {
		Session s = loggedIn(dvrId);
		if (s == null || channel < 0 || channel >= s.device.chans.length) {
			return -1;
		}
		final SimDevices.Device d = s.device;
		SimDevices.Chan c = d.chans[channel];
		final boolean lossChanged = c.videoLoss != videoLoss;
		final boolean stateChanged = c.online != online;
		c.videoLoss = videoLoss;
		c.online = online;
		soon(() -> {
			int all = 0, loss = 0;
			for (int i = 0; i < d.chans.length && i < 31; i++) {
				all |= 1 << i;
				loss |= d.chans[i].videoLoss ? 1 << i : 0;
			}
			ArrayList<Session> targets = new ArrayList<>();
			ArrayList<LiveStream> offline = new ArrayList<>();
			synchronized (LOCK) {
				for (Session t : sessions.values()) {
					if (t.loggedIn && t.device == d) {
						targets.add(t);
					}
				}
				if (!d.chans[channel].online) {
					for (java.util.Iterator<LiveStream> it = lives.values().iterator(); it.hasNext();) {
						LiveStream ls = it.next();
						if (ls.session.device == d && ls.channel == channel) {
							offline.add(ls);
							it.remove();
						}
					}
				}
			}
			for (Session t : targets) {
				if (lossChanged) {
					t.lastLoss = new DevStatRptData(all, loss, 0, 0);
					report(STATUS, PlayInfo.MsgVLossAlarm.getValue(), t.dvrId, 0, t.flag);
				}
				if (stateChanged) {
					t.lastStat = new DevStatRptData(channel, d.chans[channel].online ? 2 : 0,
							d.chans[channel].abilities, 0);
					report(STATUS, PlayInfo.MsgDevStatReport.getValue(), t.dvrId, 0, t.flag);
				}
			}
			for (LiveStream ls : offline) {
				ls.stop();
				report(LIVE, PlayInfo.NetMsgPreviewDevOffLine.getValue(), ls.session.dvrId, channel, ls.flag);
			}
		});
		return 0;
	}

	// ---- live -----------------------------------------------------------------------------

	private static long key(int dvrId, int channel) {
		return ((long) dvrId << 32) | (channel & 0xffffffffL);
	}

	private static boolean hasRight(Session s, int kind, int channel) {
		return channel >= 0 && channel < 31 && ((s.account.rights[kind] >> channel) & 1) == 1;
	}

	public int liveStart(final int dvrId, final int channel, int streamType, final long flag) {
		Session s = session(dvrId);
		if (s == null) {
			return -1;
		}
		final LiveStream ls = new LiveStream(s, channel, streamType, flag);
		LiveStream old;
		synchronized (LOCK) {
			old = lives.put(key(dvrId, channel), ls);
		}
		if (old != null) {
			old.stop();
		}
		after(() -> openLive(ls), STEP_MS);
		return 0;
	}

	private static void openLive(final LiveStream ls) {
		if (ls.stopped) {
			return;
		}
		final Session s = ls.session;
		final int dvrId = s.dvrId, ch = ls.channel;
		report(LIVE, PlayInfo.NetMsgPreviewOpenStream.getValue(), dvrId, ch, ls.flag);
		int fail = 0;
		SimDevices.Device d = s.device;
		if (!s.loggedIn || ch < 0 || ch >= d.chans.length || !hasRight(s, 0, ch) || !d.chans[ch].online
				|| ((d.chans[ch].abilities >> ls.streamType) & 1) == 0) {
			fail = PlayInfo.NetMsgPreviewOpenStreamFail.getValue();
		} else if (ls.streamType == 0 && devicePlayingBack(d)) {
			fail = PlayInfo.NetMsgRecordPlayDevicePlayback.getValue();
		}
		if (fail != 0) {
			synchronized (LOCK) {
				lives.remove(key(dvrId, ch), ls);
			}
			ls.stopped = true;
			report(LIVE, fail, dvrId, ch, ls.flag);
			return;
		}
		ls.ticker = every(() -> liveTick(ls), 2 * STEP_MS, TICK_MS);
		after(() -> {
			if (!ls.stopped) {
				report(LIVE, PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue(), dvrId, ch, ls.flag);
				if (ls.undecodable) {
					report(NO_DECODE, 0, dvrId, ch, ls.flag);
				}
			}
		}, STEP_MS);
	}

	/** The device is busy playing back: at its console (data file) or for any playback session. */
	private static boolean devicePlayingBack(SimDevices.Device d) {
		if (d.consolePlayback) {
			return true;
		}
		synchronized (LOCK) {
			for (PlayStream ps : plays.values()) {
				if (ps.session.device == d) {
					return true;
				}
			}
		}
		return false;
	}

	private static void liveTick(LiveStream ls) {
		if (ls.stopped) {
			return;
		}
		// channels left out of the last sendVideoActiveReq get one frame a second
		int ch = ls.channel;
		if (ch < 31 && ((ls.session.activeMask >> ch) & 1) == 0 && (ls.tickNo++ % (1000 / TICK_MS)) != 0) {
			return;
		}
		SimDevices.Chan c = ls.session.device.chans[ch];
		frame(ls, SimDevices.wallNowUs(), "LIVE " + STREAMS[ls.streamType], c.videoLoss, true);
	}

	/** One frame of a stream: counted, recorded, painted into its slot, sounded, reported. */
	private static void frame(Stream st, final long wallUs, final String mode, final boolean videoLoss,
			boolean sound) {
		st.countFrame();
		Recorder r = st.recorder;
		if (r != null) {
			r.frame(wallUs);
		}
		if (st.undecodable || st.stopped) {
			return;
		}
		final int dvrId = st.session.dvrId, ch = st.channel;
		SimDevices.Device d = st.session.device;
		final String title = d.name + "  CH" + String.format("%02d", ch + 1);
		final String overlay = ptzOverlay(d.chans[ch].ptz);
		SimMedia.publish(dvrId, ch, st.width, st.height,
				(c, w, h) -> SimMedia.paintPicture(c, w, h, ch, title, wallUs, mode, overlay, videoLoss));
		if (sound && st.audioOn && ch < d.audioChannels) {
			playSound(ch);
		}
		DataUpdater u = updater;
		if (u != null) {
			u.viewUpdate(dvrId, ch, st.flag);
		}
	}

	private static String ptzOverlay(PtzState p) {
		synchronized (p) {
			if (p.command == PTZ_PRESET_CALL && p.calledPreset >= 0) {
				return "PRESET " + p.calledPreset;
			}
			if (p.command > 0 && p.command < PTZ_PRESET_SET && p.stopFlag == 0) {
				return "PTZ " + PTZ_NAMES[p.command] + " " + p.param;
			}
			return null;
		}
	}

	public int liveStop(int dvrId, int channel) {
		LiveStream ls;
		synchronized (LOCK) {
			ls = lives.remove(key(dvrId, channel));
		}
		if (ls == null) {
			return -1;
		}
		ls.stop();
		releaseSoundIfUnused();
		return 0;
	}

	/** mode 0 plays the channel's sound, -1 mutes it. */
	public int liveMute(int dvrId, int channel, int mode) {
		LiveStream ls;
		synchronized (LOCK) {
			ls = lives.get(key(dvrId, channel));
		}
		if (ls == null) {
			return -1;
		}
		ls.audioOn = mode == 0;
		releaseSoundIfUnused();
		return 0;
	}

	public int liveStartRecord(int dvrId, int channel, String fullPath) {
		LiveStream ls;
		synchronized (LOCK) {
			ls = lives.get(key(dvrId, channel));
		}
		return startRecord(ls, fullPath, "live", SimDevices.wallNowUs());
	}

	public int liveStopRecord(int dvrId, int channel) {
		LiveStream ls;
		synchronized (LOCK) {
			ls = lives.get(key(dvrId, channel));
		}
		return stopRecord(ls);
	}

	private static int startRecord(Stream st, String path, String source, long startUs) {
		if (st == null || st.stopped || st.recorder != null || path == null) {
			return -1;
		}
		try {
			st.recorder = new Recorder(path, st, source, startUs);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	private static int stopRecord(Stream st) {
		Recorder r = st == null ? null : st.recorder;
		if (r == null) {
			return -1;
		}
		st.recorder = null;
		r.close();
		return 0;
	}

	public int sendVideoActiveReq(int dvrId, int channelMask) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return -1;
		}
		s.activeMask = channelMask;
		return 0;
	}

	public int getLiveBitRate(int dvrId, int channel) {
		LiveStream ls;
		synchronized (LOCK) {
			ls = lives.get(key(dvrId, channel));
		}
		return ls == null ? 0 : ls.kbps();
	}

	public int getLiveDecodedFpsPerSecond(int dvrId, int channel) {
		LiveStream ls;
		synchronized (LOCK) {
			ls = lives.get(key(dvrId, channel));
		}
		return ls == null ? 0 : ls.fps();
	}

	public int getPlaybackBitRate(int dvrId, int channel) {
		PlayStream ps;
		synchronized (LOCK) {
			ps = plays.get(key(dvrId, channel));
		}
		return ps == null ? 0 : ps.kbps();
	}

	public int getPlaybackDecodedFpsPerSecond(int dvrId, int channel) {
		PlayStream ps;
		synchronized (LOCK) {
			ps = plays.get(key(dvrId, channel));
		}
		return ps == null ? 0 : ps.fps();
	}

	// ---- snapshots ------------------------------------------------------------------------

	/** Writes the current picture of (dvrId, channel) ((0, 0): the local player's) as JPEG; 1 on success. */
	public static int snapshot(int dvrId, int channel, String fullPath, int mode) {
		return SimMedia.snapshot(dvrId, channel, fullPath, mode);
	}

	public static void snapshotCapture() {
		SimMedia.capture();
	}

	public static void releaseSnapshotCapture() {
		SimMedia.release();
	}

	// ---- dual talk ------------------------------------------------------------------------

	/** -1 when the device has no talk or another session of it is talking. */
	public int startDualTalk(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null || !s.device.dualTalk) {
			return -1;
		}
		synchronized (LOCK) {
			for (Session t : sessions.values()) {
				if (t.talking && t.device == s.device) {
					return -1;
				}
			}
			s.talking = true;
			s.talkBytes = 0;
		}
		return 0;
	}

	public int stopDualTalk(int dvrId) {
		Session s = session(dvrId);
		if (s == null || !s.talking) {
			return -1;
		}
		s.talking = false;
		return 0;
	}

	/** The device takes the talk PCM; a negative len (a recorder error) is ignored. */
	public int sendRecordData(byte[] data, int len, int dvrId) {
		Session s = session(dvrId);
		if (s == null || !s.talking || data == null || len <= 0) {
			return -1;
		}
		synchronized (LOCK) {
			s.talkBytes += Math.min(len, data.length);
		}
		return len;
	}

	/** Device side: talk bytes the device behind dvrId received since the talk started, -1 when not talking. */
	public long getDualTalkReceived(int dvrId) {
		Session s = session(dvrId);
		if (s == null || !s.talking) {
			return -1;
		}
		synchronized (LOCK) {
			return s.talkBytes;
		}
	}

	// ---- PTZ ------------------------------------------------------------------------------

	/**
	 * Sends a PTZ_* command to a channel: param is the speed or the preset point, stopFlag 0
	 * starts/continues a move and 1 stops it. -1 without a session, PTZ right or PTZ ability.
	 */
	public int ptzControl(int dvrId, int channel, int command, int param, int stopFlag) {
		Session s = loggedIn(dvrId);
		if (s == null || channel < 0 || channel >= s.device.chans.length || !hasRight(s, 3, channel)
				|| command < PTZ_UP || command > PTZ_AUTO_SCAN) {
			return -1;
		}
		SimDevices.Chan c = s.device.chans[channel];
		if (((c.abilities >> 10) & 1) == 0) {
			return -1;
		}
		PtzState p = c.ptz;
		synchronized (p) {
			p.command = command;
			p.param = param;
			p.stopFlag = stopFlag;
			p.count++;
			if (command == PTZ_PRESET_SET) {
				p.presets.add(param);
			} else if (command == PTZ_PRESET_DEL) {
				p.presets.remove(param);
			} else if (command == PTZ_PRESET_CALL && p.presets.contains(param)) {
				p.calledPreset = param;
			}
		}
		return 0;
	}

	/** Device side: what the channel of the device behind dvrId last received by PTZ, or null. */
	public PtzState getPtzState(int dvrId, int channel) {
		Session s = session(dvrId);
		if (s == null || s.device == null || channel < 0 || channel >= s.device.chans.length) {
			return null;
		}
		return s.device.chans[channel].ptz.copy();
	}

	// ---- network parameters ---------------------------------------------------------------

	/** Asks the device for its network parameters: 0, or -1 without a logged-in session. */
	public int initNetworkParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	/** The device's network parameters as last set (a copy), null without a logged-in session. */
	public ConfNetworkData getNetworkParameter(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		synchronized (s.device) {
			return SimDevices.copy(s.device.network);
		}
	}

	/** The device keeps the parameters: 0, or -1 for a non-admin user or a malformed address. */
	public int setNetworkParameter(int dvrId, ConfNetworkData data) {
		Session s = loggedIn(dvrId);
		if (s == null || !s.account.admin || data == null || !isAddress(data.getIpAddress())
				|| !isAddress(data.getNetMask()) || !isAddress(data.getGateway())
				|| !isAddress(data.getDns1()) || !isAddress(data.getDns2())) {
			return -1;
		}
		synchronized (s.device) {
			s.device.network = SimDevices.copy(data);
		}
		return 0;
	}

	private static boolean isAddress(byte[] ip) {
		return ip != null && ip.length == 4;
	}

	// ---- search ---------------------------------------------------------------------------

	/** Replies 1001: data = bit (day - 1) per day with recordings, channel = the mask searched. */
	public int searchMonth(final int dvrId, final int channelMask, final int year, final int month,
			final int recordType, final long flag, int streamType) {
		final Session s = session(dvrId);
		after(() -> {
			int days = 0;
			if (s != null && s.loggedIn) {
				int mask = channelMask & s.account.rights[1];
				days = SimDevices.monthDays(s.device, mask, year, month, recordType);
			}
			report(PlayInfo.NetMsgSearchMonthDone.getValue(), days, dvrId, channelMask, flag);
		}, 150);
		return 0;
	}

	/** Replies 1002; searchDayDetail then lists the day's recordings. */
	public int searchDay(final int dvrId, final int channel, final int year, final int month, final int day,
			final int recordType, final long flag, int streamType) {
		final Session s = session(dvrId);
		after(() -> {
			ArrayList<SearchChannelObject> list = new ArrayList<>();
			if (s != null && s.loggedIn && hasRight(s, 1, channel)) {
				for (int[] seg : SimDevices.segments(s.device, channel, year, month, day, recordType)) {
					SearchChannelObject o = new SearchChannelObject();
					o.type = seg[2];
					o.startHour = seg[0] / 3600;
					o.startMin = seg[0] / 60 % 60;
					o.startSec = seg[0] % 60;
					o.endHour = seg[1] / 3600;
					o.endMin = seg[1] / 60 % 60;
					o.endSec = seg[1] % 60;
					list.add(o);
				}
			}
			synchronized (LOCK) {
				dayResults.put(key(dvrId, channel), list);
			}
			report(PlayInfo.NetMsgSearchDayDone.getValue(), 0, dvrId, channel, flag);
		}, 100);
		return 0;
	}

	/** The last day search of the channel, chronological; null before any, empty when nothing was found. */
	public ArrayList<SearchChannelObject> searchDayDetail(int dvrId, int channel) {
		synchronized (LOCK) {
			ArrayList<SearchChannelObject> list = dayResults.get(key(dvrId, channel));
			return list == null ? null : new ArrayList<>(list);
		}
	}

	// ---- playback -------------------------------------------------------------------------

	public int playStart(final int dvrId, final int channel, int year, int month, int day, int startHour,
			int startMin, int startSec, int endHour, int endMin, int endSec, boolean isSync, long flag,
			int recordType, int devPlayBackCap, int streamType) {
		Session s = session(dvrId);
		if (s == null) {
			return -1;
		}
		final PlayStream ps = new PlayStream(s, channel, streamType, flag, isSync,
				SimDevices.dayStartUs(year, month, day), startHour * 3600 + startMin * 60 + startSec,
				endHour * 3600 + endMin * 60 + endSec);
		ps.recordTypes = recordType;
		if (s.device != null && channel >= 0 && channel < s.device.chans.length) {
			ps.segments.addAll(SimDevices.segments(s.device, channel, year, month, day, recordType));
		}
		PlayStream old;
		synchronized (LOCK) {
			old = plays.put(key(dvrId, channel), ps);
		}
		if (old != null) {
			old.stop();
		}
		after(() -> openPlay(ps), STEP_MS);
		return 0;
	}

	private static void openPlay(final PlayStream ps) {
		if (ps.stopped) {
			return;
		}
		Session s = ps.session;
		int dvrId = s.dvrId, ch = ps.channel;
		report(PLAYBACK, PlayInfo.NetMsgRecordPlayOpenStream.getValue(), dvrId, ch, ps.flag);
		int fail = 0;
		if (!s.loggedIn || ch < 0 || ch >= s.device.chans.length || !hasRight(s, 1, ch)
				|| (ps.streamType == 1 && !s.device.playbackSubStream) || !ps.rewind()) {
			fail = PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue();
		} else {
			int playing = 0;
			synchronized (LOCK) {
				for (PlayStream other : plays.values()) {
					if (other != ps && other.session.device == s.device) {
						playing++;
					}
				}
			}
			if (playing >= s.device.maxPlayback) {
				fail = PlayInfo.NetMsgRecordPlayMutexPlayback.getValue();
			}
		}
		if (fail != 0) {
			synchronized (LOCK) {
				plays.remove(key(dvrId, ch), ps);
			}
			ps.stopped = true;
			report(PLAYBACK, fail, dvrId, ch, ps.flag);
			return;
		}
		after(() -> {
			if (ps.stopped) {
				return;
			}
			report(PLAYBACK, PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue(), dvrId, ch, ps.flag);
			if (ps.undecodable) {
				report(NO_DECODE, 0, dvrId, ch, ps.flag);
			}
			playFrame(ps);
			ps.ticker = every(() -> playTick(ps), TICK_MS, TICK_MS);
		}, STEP_MS);
	}

	private static void playTick(PlayStream ps) {
		if (ps.stopped || ps.paused || ps.stepping || (ps.sync && !syncRunning)) {
			return;
		}
		if (!ps.advance(TICK_MS / 1000.0 * ps.rate)) {
			closeAtEnd(ps);
			return;
		}
		playFrame(ps);
	}

	/** Past the last recording: the stream closes. */
	private static void closeAtEnd(PlayStream ps) {
		synchronized (LOCK) {
			plays.remove(key(ps.session.dvrId, ps.channel), ps);
		}
		ps.stop();
		releaseSoundIfUnused();
		report(PLAYBACK, PlayInfo.NetMsgRecordPlayClosed.getValue(), ps.session.dvrId, ps.channel, ps.flag);
	}

	/**
	 * Moves the channel's playback to the first recording of the day at or after the start, to
	 * play until the end time; past the last recording the stream closes (300 with its flag). A
	 * stream of the sync group (isSync) shows the new place once the group runs again, another
	 * one at once. -1 without a stream.
	 */
	public int playSeek(int dvrId, int channel, int year, int month, int day, int startHour, int startMin,
			int startSec, int endHour, int endMin, int endSec, boolean isSync) {
		final PlayStream ps = play(dvrId, channel);
		if (ps == null) {
			return -1;
		}
		SimDevices.Device d = ps.session.device;
		ArrayList<int[]> daySegments = d == null || channel >= d.chans.length ? new ArrayList<>()
				: SimDevices.segments(d, channel, year, month, day, ps.recordTypes);
		if (!ps.seek(SimDevices.dayStartUs(year, month, day), daySegments,
				startHour * 3600 + startMin * 60 + startSec, endHour * 3600 + endMin * 60 + endSec)) {
			soon(() -> closeAtEnd(ps));
		} else if (!isSync) {
			soon(() -> {
				if (!ps.stopped) {
					playFrame(ps);
				}
			});
		}
		return 0;
	}

	private static void playFrame(PlayStream ps) {
		String speed = ps.rate >= 1 ? "x" + (int) ps.rate : "1/" + (int) Math.round(1 / ps.rate);
		int type = ps.recordType();
		String kind = type == 2 ? "ALARM" : type == 4 ? "MOTION" : type == 8 ? "IO" : "NORMAL";
		frame(ps, ps.posUs(), "PLAYBACK " + STREAMS[ps.streamType] + " " + speed + " " + kind, false,
				ps.rate == 1 && !ps.paused && !ps.stepping);
	}

	private static PlayStream play(int dvrId, int channel) {
		synchronized (LOCK) {
			return plays.get(key(dvrId, channel));
		}
	}

	private static ArrayList<PlayStream> syncPlays() {
		ArrayList<PlayStream> list = new ArrayList<>();
		synchronized (LOCK) {
			for (PlayStream ps : plays.values()) {
				if (ps.sync) {
					list.add(ps);
				}
			}
		}
		return list;
	}

	public int playStop(int dvrId, int channel, boolean isSync) {
		PlayStream ps;
		synchronized (LOCK) {
			ps = plays.remove(key(dvrId, channel));
		}
		if (ps == null) {
			return -1;
		}
		ps.stop();
		releaseSoundIfUnused();
		return 0;
	}

	public int playPause(int dvrId, int channel) {
		PlayStream ps = play(dvrId, channel);
		if (ps == null) {
			return -1;
		}
		ps.paused = true;
		return 0;
	}

	public int playResume(int dvrId, int channel) {
		PlayStream ps = play(dvrId, channel);
		if (ps == null) {
			return -1;
		}
		ps.paused = false;
		ps.stepping = false;
		return 0;
	}

	/** Holds the stream in step mode and shows its next frame. */
	public int playSingleFrame(int dvrId, int channel) {
		final PlayStream ps = play(dvrId, channel);
		if (ps == null) {
			return -1;
		}
		ps.stepping = true;
		soon(() -> {
			if (!ps.stopped && ps.advance(TICK_MS / 1000.0)) {
				playFrame(ps);
			}
		});
		return 0;
	}

	/** speed 2..16 plays that many times faster, -2..-16 that many times slower, 1 normal; ends step mode. */
	public int playFF(int dvrId, int channel, int speed, int devPlayBackCap) {
		PlayStream ps = play(dvrId, channel);
		if (ps == null) {
			return -1;
		}
		setSpeed(ps, speed);
		return 0;
	}

	private static void setSpeed(PlayStream ps, int speed) {
		ps.rate = speed >= 1 ? speed : speed <= -2 ? 1.0 / -speed : 1;
		ps.stepping = false;
	}

	/** mode 0 plays the channel's sound, 1 or -1 mutes it. */
	public int playMute(int dvrId, int channel, int mode) {
		PlayStream ps = play(dvrId, channel);
		if (ps == null) {
			return -1;
		}
		ps.audioOn = mode == 0;
		releaseSoundIfUnused();
		return 0;
	}

	/** Plays the channel again from its start (inside a freshly started sync group). */
	public int playReplayRecord(int dvrId, int channel) {
		PlayStream ps = play(dvrId, channel);
		if (ps == null || !ps.rewind()) {
			return -1;
		}
		ps.paused = false;
		ps.stepping = false;
		return 0;
	}

	public int playRecordStart(int dvrId, int channel, String fullPath) {
		PlayStream ps = play(dvrId, channel);
		return startRecord(ps, fullPath, "playback", ps == null ? 0 : ps.posUs());
	}

	public int playRecordStop(int dvrId, int channel) {
		return stopRecord(play(dvrId, channel));
	}

	/** The channel's playback position: the device's wall clock read as UTC, µs; -1 without a stream. */
	public long getPlayTime(int dvrId, int channel) {
		PlayStream ps = play(dvrId, channel);
		return ps == null ? -1 : ps.posUs();
	}

	/** The position of the sync group (its first channel), -1 without one. */
	public long getPlayTimeSync() {
		PlayStream first = null;
		for (PlayStream ps : syncPlays()) {
			if (first == null || key(ps.session.dvrId, ps.channel) < key(first.session.dvrId, first.channel)) {
				first = ps;
			}
		}
		return first == null ? -1 : first.posUs();
	}

	/** Sync streams move only while the group runs. */
	public int startPlaySync() {
		syncRunning = true;
		return 0;
	}

	/** Halts the group; with release its streams close too. */
	public int stopPlaySync(boolean release) {
		syncRunning = false;
		if (release) {
			ArrayList<PlayStream> list = syncPlays();
			synchronized (LOCK) {
				for (PlayStream ps : list) {
					plays.remove(key(ps.session.dvrId, ps.channel), ps);
				}
			}
			for (PlayStream ps : list) {
				ps.stop();
			}
			releaseSoundIfUnused();
		}
		return 0;
	}

	public int playPauseSync() {
		for (PlayStream ps : syncPlays()) {
			ps.paused = true;
		}
		return 0;
	}

	public int playResumeSync() {
		for (PlayStream ps : syncPlays()) {
			ps.paused = false;
			ps.stepping = false;
		}
		return 0;
	}

	public int playFFSync(int speed) {
		for (PlayStream ps : syncPlays()) {
			setSpeed(ps, speed);
		}
		return 0;
	}

	/** Puts the group in step mode; playSingleFrame then steps each channel. */
	public int playSingleFrameSync() {
		for (PlayStream ps : syncPlays()) {
			ps.stepping = true;
		}
		return 0;
	}

	// ---- plumbing -------------------------------------------------------------------------

	private static void report(int type, int data, int dvrId, int channel, long flag) {
		DataUpdater u = updater;
		if (u != null) {
			u.update(type, data, 0, dvrId, channel, flag);
		}
	}

	private static void soon(Runnable r) {
		exec().execute(guard(r));
	}

	private static ScheduledFuture<?> after(Runnable r, long ms) {
		return exec().schedule(guard(r), ms, TimeUnit.MILLISECONDS);
	}

	private static ScheduledFuture<?> every(Runnable r, long first, long period) {
		return exec().scheduleAtFixedRate(guard(r), first, period, TimeUnit.MILLISECONDS);
	}

	/** An exception thrown by a receiver goes to the thread's uncaught handler, as on an SDK thread. */
	private static Runnable guard(final Runnable r) {
		return () -> {
			try {
				r.run();
			} catch (Throwable e) {
				Thread t = Thread.currentThread();
				t.getUncaughtExceptionHandler().uncaughtException(t, e);
			}
		};
	}

	private static synchronized ScheduledExecutorService exec() {
		if (executor == null) {
			ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(2, r -> {
				Thread t = new Thread(r, "rxcam-sdk");
				t.setDaemon(true);
				return t;
			});
			e.setRemoveOnCancelPolicy(true);
			executor = e;
		}
		return executor;
	}

	private static synchronized void playSound(int channel) {
		if (audio == null) {
			audio = new AudioPlayer();
		}
		audio.write(SimMedia.beep(channel));
	}

	/** The audio output closes once no stream is unmuted. */
	private static void releaseSoundIfUnused() {
		synchronized (LOCK) {
			for (Stream st : lives.values()) {
				if (st.audioOn) {
					return;
				}
			}
			for (Stream st : plays.values()) {
				if (st.audioOn) {
					return;
				}
			}
		}
		synchronized (SCDevice.class) {
			if (audio != null) {
				audio.destroy();
				audio = null;
			}
		}
	}
}
