/*
 * Maps each button to one SCDevice PTZ command constant and forwards it through control to
 * SCDevice.ptzControl, together with the dvr, channel and stop flag. The class holds no state but
 * the device. For moves, zoom, focus, iris and scan, the fourth argument is the speed. presetPoint
 * instead picks a preset command from the action and sends the point number in that place.
 */
package com.dallatia.rxcam.network;

import com.dallatia.rxcam.customwidget.Intents;

/**
 * Thin wrapper that turns the PTZ buttons into SDK PTZ commands. speed is the slider value;
 * stopFlag 0 starts or continues a move while the button is held, 1 stops it on release. Each
 * method returns the SDK's result (0 sent, -1 refused).
 */
public class PTZController {

	/**
	 * The device every command goes through, set once by the constructor.
	 */
	private SCDevice mScDevice;

	public PTZController(SCDevice scDevice) {
		mScDevice = scDevice;
	}

	/**
	 * param is the speed for moves and the preset number for presets. The device's return value is
	 * passed back unchanged.
	 */
	private int control(int dvrId, int channel, int command, int param, int stopFlag) {
		return mScDevice.ptzControl(dvrId, channel, command, param, stopFlag);
	}

	public int directionUp(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_UP, speed, stopFlag);
	}

	public int directionDown(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_DOWN, speed, stopFlag);
	}

	public int directionLeft(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_LEFT, speed, stopFlag);
	}

	public int directionRight(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_RIGHT, speed, stopFlag);
	}

	public int directionLeftUp(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_LEFT_UP, speed, stopFlag);
	}

	public int directionLeftDown(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_LEFT_DOWN, speed, stopFlag);
	}

	public int directionRightUp(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_RIGHT_UP, speed, stopFlag);
	}

	public int directionRightDown(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_RIGHT_DOWN, speed, stopFlag);
	}

	/**
	 * Zoom, focus and iris pass the speed the same way as the direction moves, and they are
	 * started and stopped with the same stopFlag convention.
	 */
	public int cameraZoomin(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_ZOOM_IN, speed, stopFlag);
	}

	public int cameraZoomout(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_ZOOM_OUT, speed, stopFlag);
	}

	public int cameraFocusNear(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_FOCUS_NEAR, speed, stopFlag);
	}

	public int cameraFocusFar(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_FOCUS_FAR, speed, stopFlag);
	}

	public int cameraIrisOpen(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_IRIS_OPEN, speed, stopFlag);
	}

	public int cameraIrisClose(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_IRIS_CLOSE, speed, stopFlag);
	}

	/** Starts (stopFlag 0) or stops (1) the camera's automatic pan scan. */
	public int directionAutoScan(int dvrId, int channel, int speed, int stopFlag) {
		return control(dvrId, channel, SCDevice.PTZ_AUTO_SCAN, speed, stopFlag);
	}

	/**
	 * action 1 sets, 2 calls and 3 deletes preset point (0-999; Intents PTZ_SET/CALL/DEL); other actions are not sent.
	 * reserved is always 0.
	 */
	public int presetPoint(int dvrId, int channel, int action, int point, int reserved) {
		int command;
		// Example: action Intents.PTZ_CALL with point 5 sends PTZ_PRESET_CALL with param 5 and
		// stop flag 0.
		switch (action) {
		case Intents.PTZ_SET:
			command = SCDevice.PTZ_PRESET_SET;
			break;
		case Intents.PTZ_CALL:
			command = SCDevice.PTZ_PRESET_CALL;
			break;
		case Intents.PTZ_DEL:
			command = SCDevice.PTZ_PRESET_DEL;
			break;
		default:
			// An unknown action returns -1 without reaching the device, which is the same value
			// the device gives for a refused command.
			return -1;
		}
		// The stop flag is fixed at 0, and the reserved argument is not passed on.
		return control(dvrId, channel, command, point, 0);
	}
}
