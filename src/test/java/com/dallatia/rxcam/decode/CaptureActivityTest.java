/*
 * Checks the QR scan path end to end. DeviceAddActivity's camera button starts CaptureActivity for
 * a result, a generated NV21 preview frame holding a QR code goes through the shadow camera, and
 * the decoded text must come back as the result and end up in the DDNS id field. setUp registers
 * one back camera with ShadowCamera so that CaptureActivity has a camera to open. tearDown clears
 * that camera info and shuts down the DBhelper, SCDevice and GooLinkClient singletons.
 */
package com.dallatia.rxcam.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.DeviceAddActivity;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.example.gooanliansdk.GooLinkClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.init(app);
		// the host's back camera
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
	}

	@After
	public void tearDown() {
		ShadowCamera.clearCameraInfo();
		DBhelper.getInstance(app).destroy();
		SCDevice.destroyAll();
		GooLinkClient.deinit();
	}

	/** An NV21 preview frame showing the QR code of text, dark on white, in the middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		// NV21 is a full-size luma plane followed by interleaved chroma at a quarter size, which
		// makes width*height*3/2 bytes; 640x480 gives 460800.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the frame is grey-scale; the loop below writes only the luma
		// plane.
		Arrays.fill(nv21, (byte) 128);
		// Centres the 240-pixel code; in a frame 640 wide, left is (640-240)/2 = 200.
		int left = (width - qr.getWidth()) / 2;
		int top = (height - qr.getHeight()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && y >= top && x < left + qr.getWidth() && y < top + qr.getHeight()
						&& qr.get(x - left, y - top);
				// Dark modules get luma 0 and every other pixel gets 255, so the code sits on a
				// white background.
				nv21[y * width + x] = dark ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	@Test
	public void scannedCodeFillsTheDdnsIdField() throws Exception {
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		add.findViewById(R.id.ddns_id_opencamerabut).performClick();
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(100, request.requestCode);

		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		// Builds the frame at the preview size the activity set, so its byte count matches what
		// the preview callback receives.
		Camera.Size size = scan.mCamera.getParameters().getPreviewSize();
		shadowOf(scan.mCamera).invokePreviewCallback(frame("dvrhome01", size.width, size.height));
		// Decoding may finish on another thread, so this polls up to 100 times, 20 ms apart (about
		// 2 s), and runs the main looper each time until the activity finishes.
		for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent result = shadowOf(scan).getResultIntent();
		// The result carries the scan_id 10002 along with the decoded text.
		assertEquals(10002, result.getIntExtra("scan_id", 0));
		assertEquals("dvrhome01", result.getStringExtra("decode_content"));
		// Hands the result back to the add screen as the framework would; the screen must then
		// copy the text into its DDNS id field.
		shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("dvrhome01", ((EditText) add.findViewById(R.id.dev_ddns_id_text)).getText().toString());
	}
}
