package com.dallatia.rxcam.network;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the native decoder's picture and sound output, for running the program on this
 * machine: the simulated devices' streams become generated pictures (a Bitmap drawn with Canvas
 * that shows the device, channel and time) kept per render slot (dvrId, channel), and short
 * generated tones. The renderer stand-in (OpenGLSurfaceView) draws a slot, snapshots compress it
 * to JPEG. Slot (0, 0) belongs to the local file player (SCMediaPlayer).
 */
public final class SimMedia {

	/** Paints one picture into a w x h canvas. */
	public interface Painter {
		void paint(Canvas canvas, int w, int h);
	}

	/** Two bitmaps: the painter fills back while readers draw front under lock, then they swap. */
	private static final class Slot {
		Bitmap front;
		Bitmap back;
	}

	private static final Map<Long, Slot> slots = new HashMap<>();
	private static Map<Long, Bitmap> captured;

	private SimMedia() {
	}

	private static long key(int dvrId, int channel) {
		return ((long) dvrId << 32) | (channel & 0xffffffffL);
	}

	private static Slot slot(int dvrId, int channel) {
		synchronized (slots) {
			Slot s = slots.get(key(dvrId, channel));
			if (s == null) {
				s = new Slot();
				slots.put(key(dvrId, channel), s);
			}
			return s;
		}
	}

	/** Paints a new picture for the slot and makes it the current one. */
	public static void publish(int dvrId, int channel, int w, int h, Painter painter) {
		Slot s = slot(dvrId, channel);
		Bitmap back;
		synchronized (s) {
			back = s.back;
			s.back = null;
		}
		if (back == null || back.getWidth() != w || back.getHeight() != h) {
			back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		painter.paint(new Canvas(back), w, h);
		synchronized (s) {
			s.back = s.front;
			s.front = back;
		}
	}

	/** Draws the slot's current picture into dst; false when the slot has none. */
	public static boolean draw(int dvrId, int channel, Canvas canvas, Rect dst, Paint paint) {
		Slot s;
		synchronized (slots) {
			s = slots.get(key(dvrId, channel));
		}
		if (s == null) {
			return false;
		}
		synchronized (s) {
			if (s.front == null) {
				return false;
			}
			canvas.drawBitmap(s.front, null, dst, paint);
			return true;
		}
	}

	/** {width, height} of the slot's current picture, or null. */
	public static int[] frameSize(int dvrId, int channel) {
		Slot s;
		synchronized (slots) {
			s = slots.get(key(dvrId, channel));
		}
		if (s == null) {
			return null;
		}
		synchronized (s) {
			return s.front == null ? null : new int[] { s.front.getWidth(), s.front.getHeight() };
		}
	}

	public static void clear(int dvrId, int channel) {
		synchronized (slots) {
			slots.remove(key(dvrId, channel));
		}
	}

	static void clearAll() {
		synchronized (slots) {
			slots.clear();
			captured = null;
		}
	}

	private static Bitmap copyFront(long key) {
		Slot s;
		synchronized (slots) {
			s = slots.get(key);
		}
		if (s == null) {
			return null;
		}
		synchronized (s) {
			return s.front == null ? null : s.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** Freezes every slot's current picture for a batch of snapshot(..., 1). */
	static void capture() {
		Map<Long, Bitmap> frozen = new HashMap<>();
		Long[] keys;
		synchronized (slots) {
			keys = slots.keySet().toArray(new Long[0]);
		}
		for (Long k : keys) {
			Bitmap b = copyFront(k);
			if (b != null) {
				frozen.put(k, b);
			}
		}
		synchronized (slots) {
			captured = frozen;
		}
	}

	static void release() {
		synchronized (slots) {
			captured = null;
		}
	}

	/** Writes the slot's picture (mode 1: the one frozen by capture) as JPEG; 1 on success, -1 without a picture. */
	static int snapshot(int dvrId, int channel, String path, int mode) {
		Bitmap b = null;
		synchronized (slots) {
			if (mode == 1 && captured != null) {
				b = captured.get(key(dvrId, channel));
			}
		}
		if (b == null) {
			b = copyFront(key(dvrId, channel));
		}
		if (b == null || path == null) {
			return -1;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			return b.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 1 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * The generated picture: a colour per channel, a bar that crosses the picture every 8 seconds
	 * of device time, the title, the device time (wallUs: wall clock read as UTC), the mode line and
	 * an optional overlay. Video loss gives the blue "VIDEO LOSS" screen.
	 */
	public static void paintPicture(Canvas c, int w, int h, int channel, String title, long wallUs,
			String mode, String overlay, boolean videoLoss) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (videoLoss) {
			c.drawColor(Color.rgb(0, 0, 140));
		} else {
			c.drawColor(Color.HSVToColor(new float[] { (channel * 47) % 360, 0.45f, 0.55f }));
			p.setColor(Color.argb(90, 255, 255, 255));
			float x = (float) ((wallUs / 1000L) % 8000L) / 8000f * w;
			c.drawRect(x, 0, x + w / 16f, h, p);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String[] time = f.format(new Date(wallUs / 1000L)).split(" ");
		p.setColor(Color.WHITE);
		p.setTextSize(h / 9f);
		c.drawText(title, w / 24f, h / 7f, p);
		p.setTextSize(h / 4.5f);
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(videoLoss ? "VIDEO LOSS" : time[1], w / 2f, h / 2f + h / 12f, p);
		p.setTextSize(h / 10f);
		c.drawText(time[0], w / 2f, h / 2f + h / 4.5f, p);
		p.setTextAlign(Paint.Align.LEFT);
		c.drawText(mode, w / 24f, h - h / 14f, p);
		if (overlay != null) {
			p.setTextAlign(Paint.Align.RIGHT);
			c.drawText(overlay, w - w / 24f, h / 7f, p);
		}
	}

	/** 250 ms of 8 kHz mono PCM16: an 80 ms beep whose pitch tells the channel, then silence. */
	public static byte[] beep(int channel) {
		byte[] pcm = new byte[4000];
		double hz = 400 + 100 * (channel % 8);
		for (int i = 0; i < 640; i++) {
			short v = (short) (Math.sin(2 * Math.PI * hz * i / 8000.0) * 6000);
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}
}
