/*
 * Runs a one-shot scan. onResume opens the first back camera and onPause releases it. Preview
 * starts only once both the camera and the preview surface exist, so openCamera and surfaceCreated
 * each start it if the other has already happened. Each frame that reaches onPreviewFrame is
 * handed to a single-thread executor for decoding. A decoded text is posted back to the main
 * thread, which sets the result and finishes. mDecoding lets at most one frame be queued or
 * decoding at a time.
 */
package com.dallatia.rxcam.decode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AppBaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Code scanner: shows the back camera's preview and decodes its frames (QR and the other ZXing
 * formats) on a background thread. The first code read is returned as RESULT_OK with
 * "decode_content" and the caller's "scan_id" echoed; back returns RESULT_CANCELED. Without a
 * usable back camera the screen closes at once (RESULT_CANCELED).
 */
public class CaptureActivity extends AppBaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	private int mScanId;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private ExecutorService mDecodeThread;
	/** Set while a frame is being decoded; frames arriving meanwhile are dropped. */
	private final AtomicBoolean mDecoding = new AtomicBoolean(false);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		mScanId = getIntent().getIntExtra("scan_id", 0);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		mHolder.addCallback(this);
		mDecodeThread = Executors.newSingleThreadExecutor();
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		mDecodeThread.shutdownNow();
		super.onDestroy();
	}

	private void openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop stops at the first back camera that opens, so afterwards info describes that
		// camera. If opening throws, the loop ends with mCamera still null.
		for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					mCamera = Camera.open(id);
				} catch (RuntimeException e) {
					// in use elsewhere, or no camera permission
					break;
				}
			}
		}
		// There was no back camera, or none could be opened, so the screen closes.
		if (mCamera == null) {
			finish();
			return;
		}
		// Surface.ROTATION_0..270 are 0..3
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		// Example: a back camera mounted at 90 with the display at ROTATION_90 (degrees 90) gives
		// (90 - 90 + 360) % 360 = 0, and at ROTATION_0 it gives 90. Adding 360 keeps the value
		// non-negative.
		mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		Camera.Parameters params = mCamera.getParameters();
		// Continuous focus is set only where the camera lists it, and that list may be null.
		if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes()
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(params);
		}
		mCamera.setPreviewCallback(this);
		// When resuming with the surface already there, surfaceCreated does not fire again, so
		// preview has to start here.
		if (mHasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			finish();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is removed before stopping and releasing, so no frame is delivered for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/** An NV21 frame: its first width * height bytes are the luminance plane ZXing reads. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames are dropped while a decode is queued or running. compareAndSet both tests the
		// slot and claims it in one step.
		if (data == null || isFinishing() || !mDecoding.compareAndSet(false, true)) {
			return;
		}
		// The size is read here so the worker needs only the byte array and the dimensions, not
		// the camera, which onPause may release in the meantime.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecodeThread.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				if (text == null) {
					// Only a failed frame frees the slot. After a success it stays taken, so no
					// further frame is decoded before the screen finishes.
					mDecoding.set(false);
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						handleDecode(text);
					}
				});
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		// The whole frame is the crop (left 0, top 0, full width and height), and it is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			// mReader is used only here, on the single decode thread, so two frames never use it
			// at once.
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reader is reset after every attempt, hit or miss, so no state from this frame
			// carries into the next.
			mReader.reset();
		}
	}

	private void handleDecode(String text) {
		// A result posted after the screen began finishing, for example after back, is ignored so
		// it does not replace the cancelled result.
		if (isFinishing()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("scan_id", mScanId);
		data.putExtra("decode_content", text);
		setResult(RESULT_OK, data);
		finish();
	}
}
