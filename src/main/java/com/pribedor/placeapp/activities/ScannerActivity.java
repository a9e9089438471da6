/*
 * Camera barcode scanner built on ZXingScannerView. onCreate narrows the decoder's formats from
 * the "mode" extra, onResume starts the camera once CAMERA permission is held or asks for it, and
 * onPause stops it. The permission callback ends the screen on refusal. The first decoded code
 * ends it through handleResult.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scanner. Extra "mode": 1 reads QR codes, 2 barcodes, anything else every
 * format. The text read comes back with RESULT_OK in extra "data"; back or a refused camera
 * permission gives RESULT_CANCELED.
 */
public class ScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
	private static final int REQUEST_CAMERA = 1;
	private ZXingScannerView mScannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScannerView = new ZXingScannerView(this);
		int mode = getIntent().getIntExtra("mode", 0);
		// Copied into a new list so that removing QR_CODE for mode 2 does not change the shared
		// ALL_FORMATS constant.
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>(ZXingScannerView.ALL_FORMATS);
		if (mode == 1) {
			formats = Collections.singletonList(BarcodeFormat.QR_CODE);
		} else if (mode == 2) {
			// Mode 2 keeps every format except QR, so 1D codes and other 2D codes such as Data
			// Matrix still decode.
			formats.remove(BarcodeFormat.QR_CODE);
		}
		mScannerView.setFormats(formats);
		setContentView(mScannerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			mScannerView.setResultHandler(this);
			mScannerView.startCamera();
		} else if (!isFinishing()) {
			// Skipped while finishing, so after a refusal has called finish(), the onResume that
			// follows the dialog does not ask again.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause and restarted by onResume, so it is never held
		// while the screen is hidden.
		mScannerView.stopCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Granted: onResume, which follows, starts the camera.
		if (requestCode == REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void handleResult(Result result) {
		// Only the decoded text is returned; a QR code holding "ABC-123" comes back as extra
		// "data" = "ABC-123".
		setResult(RESULT_OK, new Intent().putExtra("data", result.getText()));
		finish();
	}
}
