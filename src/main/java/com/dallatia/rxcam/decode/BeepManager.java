package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Vibrator;

/**
 * The shutter sound of a snapshot, and a short vibration when the screen asks for one. The sound
 * is played only while the ringer is in normal mode (silent and vibrate modes keep it quiet);
 * updatePrefs reads the mode again, e.g. on each resume.
 */
public class BeepManager {

	private static final long VIBRATE_DURATION = 200L;

	private final Activity mActivity;
	private final boolean isVibrate;
	private final MediaActionSound mSound = new MediaActionSound();
	private boolean isPlayBeep;

	public BeepManager(Activity activity, boolean isVibrate) {
		mActivity = activity;
		this.isVibrate = isVibrate;
		mSound.load(MediaActionSound.SHUTTER_CLICK);
		updatePrefs();
	}

	public void updatePrefs() {
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		isPlayBeep = audioManager != null
				&& audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public void playBeepSoundAndVibrate() {
		if (isPlayBeep) {
			mSound.play(MediaActionSound.SHUTTER_CLICK);
		}
		if (isVibrate) {
			Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

	public void release() {
		mSound.release();
	}
}
