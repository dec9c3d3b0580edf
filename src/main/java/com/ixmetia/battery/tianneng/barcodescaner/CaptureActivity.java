/*
 * Scans a barcode from the camera preview with ZXing and returns its text. The camera opens in
 * onResume and the surface arrives through surfaceCreated, in either order. Whichever comes second
 * calls startPreview, so the preview starts only when both exist. Every preview frame is decoded
 * until one succeeds; the decoded flag then ignores later frames, and onPause releases the camera.
 */
package com.ixmetia.battery.tianneng.barcodescaner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixmetia.battery.tianneng.R;

import java.io.IOException;

/**
 * 扫描条码：解码相机预览帧，返回 "barcodeStr" 和 "flg"。结果码 16；以 "transport_code" = "true" 启动时 600，
 * 以 "tab3" = "true" 启动时 601。返回键取消（RESULT_CANCELED）。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks, and lets onResume know whether the surface is already there.
	 */
	private boolean hasSurface = false;
	/**
	 * Once true, later frames are skipped, so setResult and finish run only once even if frames
	 * keep arriving before onPause.
	 */
	private boolean decoded = false;
	/**
	 * One reader for all frames, reset after every attempt in the finally block.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() opens the first back-facing camera and is released again in onPause, so
		// resuming after a pause always reopens it.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so no frame reaches onPreviewFrame with a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			// An IOException here is only logged, and startPreview still runs.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Also skips frames that arrive after onPause has set camera to null.
		if (decoded || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The luminance source covers the full preview frame (left 0, top 0, full width and
		// height) with no horizontal mirroring. For a 640×480 frame it reads the first 640×480
		// bytes as the Y plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// Throws a ReaderException subclass when the frame holds no readable code, which the
			// catch below treats as try again.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			// transport_code is checked first, so when both extras are "true" the result code is
			// 600. With neither extra set it stays 16.
			int code = 16;
			if ("true".equals(getIntent().getStringExtra("transport_code"))) {
				code = 600;
			} else if ("true".equals(getIntent().getStringExtra("tab3"))) {
				code = 601;
			}
			Intent intent = new Intent();
			intent.putExtra("barcodeStr", result.getText());
			intent.putExtra("flg", "1");
			setResult(code, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧未识别到条码，等下一帧
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
