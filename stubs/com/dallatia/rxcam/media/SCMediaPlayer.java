package com.dallatia.rxcam.media;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SimMedia;

/**
 * Stand-in for the native local file player, for running the program on this machine. It plays
 * the files the SDK stand-in (SCDevice) records (format described there): the recorded frame
 * times are played back at the chosen speed, a few pictures a second, regenerated like the
 * device's (SimMedia) into render slot (0, 0), each announced by viewUpdate(0, 0, 0); the end of
 * the file is announced by update(9999, ...). Times are µs of the device's wall clock read as UTC.
 */
public class SCMediaPlayer {

	private static final int TICK_MS = 250;

	private static SCMediaPlayer instance;

	private DataUpdater updater;
	private ScheduledExecutorService executor;
	private AudioPlayer audio;

	private String device;
	private int channel;
	private String source;
	private int width, height;
	private boolean hasAudio;
	private long[] frames;
	private long start, end;

	private long pos;
	private double rate = 1;
	private boolean playing, paused, stepping, soundOn;

	/** The player the tablet screens share (the phone's screen makes its own with new). */
	public static synchronized SCMediaPlayer getInstance() {
		if (instance == null) {
			instance = new SCMediaPlayer();
		}
		return instance;
	}

	public void setDataUpdater(DataUpdater updater) {
		this.updater = updater;
	}

	/** Opens and plays a recorded file; 1 on success, -1 when it is missing or not a recording. */
	public synchronized int localStart(String path) {
		localStop();
		if (!read(path)) {
			return -1;
		}
		pos = start;
		rate = 1;
		paused = false;
		stepping = false;
		playing = true;
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "rxcam-localplayer");
			t.setDaemon(true);
			return t;
		});
		executor.scheduleAtFixedRate(this::tick, 0, TICK_MS, TimeUnit.MILLISECONDS);
		return 1;
	}

	private boolean read(String path) {
		ArrayList<Long> times = new ArrayList<>();
		long first = -1, last = -1;
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			if (!"RXCAMREC 1".equals(in.readLine())) {
				return false;
			}
			device = "";
			source = "";
			width = 320;
			height = 180;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int eq = line.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String k = line.substring(0, eq), v = line.substring(eq + 1);
				switch (k) {
				case "f": times.add(Long.parseLong(v)); break;
				case "device": device = v; break;
				case "channel": channel = Integer.parseInt(v); break;
				case "source": source = v; break;
				case "width": width = Integer.parseInt(v); break;
				case "height": height = Integer.parseInt(v); break;
				case "audio": hasAudio = "1".equals(v); break;
				case "start": first = Long.parseLong(v); break;
				case "end": last = Long.parseLong(v); break;
				default: break;
				}
			}
		} catch (IOException | RuntimeException e) {
			return false;
		}
		frames = new long[times.size()];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = times.get(i);
		}
		Arrays.sort(frames);
		start = frames.length > 0 ? frames[0] : first;
		end = frames.length > 0 ? frames[frames.length - 1] : Math.max(first, last);
		return start >= 0;
	}

	private synchronized void tick() {
		if (!playing || paused || stepping) {
			return;
		}
		if (pos > end) {
			playing = false;
			executor.shutdown();
			if (updater != null) {
				updater.update(PlayInfo.PlayMsgMediaEnd.getValue(), 0, 0, 0, 0, 0);
			}
			return;
		}
		show(rate == 1);
		pos += (long) (TICK_MS * 1000L * rate);
	}

	/** Shows the last recorded frame at or before pos. */
	private void show(boolean sound) {
		int i = Arrays.binarySearch(frames, pos);
		if (i < 0) {
			i = Math.max(0, -i - 2);
		}
		final long at = frames.length > 0 ? frames[i] : pos;
		final String title = device + "  CH" + String.format("%02d", channel + 1);
		final String mode = "RECORD " + source + (rate == 1 ? "" : rate > 1 ? " x" + (int) rate : " 1/" + Math.round(1 / rate));
		SimMedia.publish(0, 0, width, height,
				(c, w, h) -> SimMedia.paintPicture(c, w, h, channel, title, at, mode, null, false));
		if (sound && soundOn && hasAudio) {
			if (audio == null) {
				audio = new AudioPlayer();
			}
			audio.write(SimMedia.beep(channel));
		}
		if (updater != null) {
			updater.viewUpdate(0, 0, 0);
		}
	}

	public synchronized int localStop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		playing = false;
		pos = 0;
		if (audio != null) {
			audio.destroy();
			audio = null;
		}
		SimMedia.clear(0, 0);
		return 0;
	}

	public synchronized int localPlayPause() {
		if (!playing) {
			return -1;
		}
		paused = true;
		return 0;
	}

	public synchronized int localPlayResume() {
		if (!playing) {
			return -1;
		}
		paused = false;
		stepping = false;
		return 0;
	}

	/** speed 2..16 faster, -2..-16 slower, 1 normal; ends step mode. */
	public synchronized int localPlayFF(int speed) {
		rate = speed >= 1 ? speed : speed <= -2 ? 1.0 / -speed : 1;
		stepping = false;
		return playing ? 0 : -1;
	}

	/** 0 plays the recording's sound, 1 mutes it. */
	public synchronized int localPlayMute(int mode) {
		soundOn = mode == 0;
		if (!soundOn && audio != null) {
			audio.destroy();
			audio = null;
		}
		return 0;
	}

	/** Holds playback in step mode and shows the next recorded frame. */
	public synchronized int localPlayStep() {
		if (!playing) {
			return -1;
		}
		stepping = true;
		int i = Arrays.binarySearch(frames, pos);
		i = i < 0 ? -i - 1 : i + 1;
		if (i < frames.length) {
			pos = frames[i];
			executor.execute(() -> {
				synchronized (SCMediaPlayer.this) {
					if (playing) {
						show(false);
					}
				}
			});
		}
		return 0;
	}

	/** Moves to the absolute time us (within the recording's range). */
	public synchronized int localSeek(long timeUs) {
		if (!playing) {
			return -1;
		}
		pos = Math.max(start, Math.min(end, timeUs));
		return 0;
	}

	/** The current position in µs; 0 when nothing plays. */
	public synchronized long getLocalTime() {
		return playing ? pos : 0;
	}

	/** [start, end] of the opened recording in µs, or null. */
	public synchronized ArrayList<Long> getLocalRange() {
		if (frames == null) {
			return null;
		}
		ArrayList<Long> range = new ArrayList<>();
		range.add(start);
		range.add(end);
		return range;
	}
}
