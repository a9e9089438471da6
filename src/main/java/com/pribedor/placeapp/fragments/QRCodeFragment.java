/*
 * Shows a scan button that opens ScannerActivity in QR or barcode mode once the camera permission
 * is granted. onClick either scans or asks for the permission, and onRequestPermissionsResult
 * starts the scan after a grant. onActivityResult shows the returned text and opens it in
 * BrowserActivity when it parses as a URL. addListener styles the button from config colors and
 * translations and attaches the click handler.
 */
package com.pribedor.placeapp.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.net.URL;

@SuppressLint("NewApi")
public class QRCodeFragment extends BaseFragment implements View.OnClickListener {
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;

	private Button mBtnScan;
	private TextView mTvResult;
	/**
	 * QR mode is the default; setScanType must be called before the button is clicked to switch to
	 * barcode mode.
	 */
	private ScanType mType = ScanType.QRCODE;

	public void setScanType(ScanType type) {
		mType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_scan,
				container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnScan) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				onScan();
			} else {
				// Request code 10 is the code onRequestPermissionsResult checks before starting
				// the scan.
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 10);
			}
		}
	}

	private void onScan() {
		Intent intent = new Intent(getActivity(), ScannerActivity.class);
		// ScannerActivity gets mode 2 for barcodes and 1 for QR codes. Request code 1001 ties its
		// reply to onActivityResult.
		if (mType == ScanType.BAR_CODE) {
			intent.putExtra("mode", 2);
		} else {
			intent.putExtra("mode", 1);
		}
		startActivityForResult(intent, 1001);
	}
	public enum ScanType {
		BAR_CODE, QRCODE
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode){
		case 10: {
			// An empty grantResults array means the request was interrupted, so the scan starts
			// only on an explicit grant.
			if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
				onScan();
			}
		}break;
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void initComponents() {
		mBtnScan = (Button) getView().findViewById(R.id.btn_scan);
		mTvResult = (TextView) getView().findViewById(R.id.tv_result);
		mTvResult.setTextColor(((BaseActivity) getActivity()).getTextColor());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void addListener() {

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		// The button's layout text is the fallback when there is no "scann" translation.
		mBtnScan.setText(mTATranslations.getTranslation("scann", mBtnScan.getText().toString()).getValue());
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// The pressed-state background needs both colors; if either config is missing, the
		// layout's background stays.
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable, which the suppression allows.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mBtnScan.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnScan.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The config stores the color without a leading '#', so "FF0000" becomes "#FF0000". A
			// value parseColor cannot read throws IllegalArgumentException.
			int color = Color.parseColor("#" + value);
			mBtnScan.setTextColor(color);
		}
		mBtnScan.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					String qrCode = data.getStringExtra("data");
					mTvResult.setText(qrCode);
					try {
						// Check if valid url
						new URL(qrCode);
						Intent intent = new Intent(getActivity(),
								BrowserActivity.class);
						intent.putExtra("_url", qrCode);
						intent.putExtra(
								"_title",
								mTAConfigs.getConfig("TabQRReader",
										mTATranslations.getTranslation("menu_qrreader", "menu_qrreader").getValue()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				break;
		}
	}

}
