/*
 * Lets the user scan a contact's QR code with the camera and then shows that contact's details. A
 * button click checks the camera permission and requests it under code 10 if needed, then opens
 * ScannerActivity under request code 1001. The scanned text, returned in the "data" extra, goes
 * with the session's app code to ScanContactWS, with this fragment as listener. The loading dialog
 * shows when the connection opens and is dismissed on error or completion. A parsed contact opens
 * ScanContactDetailActivity; otherwise the result text shows a translated message.
 */
package com.pribedor.placeapp.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ScanContactDetailActivity;
import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ScanContactWS;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class ScanContactFragment extends BaseFragment implements
		View.OnClickListener, WebServiceCommunicatorListener {

	private TextView mTvResult;
	private Button mBtnScan;

	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;

	private LoadingDialog mLoadingDialog;


	public enum ScanType {
		BAR_CODE, QRCODE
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
		// Only the scan button is handled; addListener registers this fragment as its click
		// listener.
		if (v == mBtnScan) {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				onScan();
			} else {
				// Present the request for permission
				ActivityCompat.requestPermissions(getActivity(),
						new String[] { Manifest.permission.CAMERA }, 10);
			}
		}
	}

	private void onScan() {
		// Open camera to scan qr code
		Intent intent = new Intent(getActivity(), ScannerActivity.class);
		intent.putExtra("mode", 1);
		// Request code 1001 is matched in onActivityResult to read the scanned code.
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 10:
			// A denied or empty grant result starts no scan and leaves the screen unchanged.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onScan();
			}
			break;
		}
	}

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mBtnScan = (Button) getView().findViewById(R.id.btn_scan);

		mTvResult = (TextView) getView().findViewById(R.id.tv_result);
		mTvResult.setTextColor(((BaseActivity) getActivity()).getTextColor());
		// The same legend is restored in onActivityResult for any request code other than 1001.
		mTvResult.setText(mTATranslations.getTranslation(
				"legend_scan_contact", "Scan the QRCODE of your contact").getValue());
		// Created once here and reused by the connection callbacks below.
		mLoadingDialog = new LoadingDialog(getActivity());

		// Update translations
		mBtnScan.setText(mTATranslations.getTranslation("scann",
				mBtnScan.getText().toString()).getValue());

		// Update drawable
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// The button gets normal and pressed colors only when both configs exist; otherwise its
		// layout background stays.
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists from Jelly Bean on; older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnScan.setBackground(new IStateListDrawable(
						colorNormal, colorPressed));
			} else {
				mBtnScan.setBackgroundDrawable(new IStateListDrawable(
						colorNormal, colorPressed));
			}
		}

		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The config holds hex without '#', e.g. "FFFFFF" becomes "#FFFFFF".
			int color = Color.parseColor("#" + value);
			mBtnScan.setTextColor(color);
		}

	}

	@Override
	protected void addListener() {
		mBtnScan.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			// A cancelled scan does nothing, and no data is read in that case.
			if (resultCode == Activity.RESULT_OK) {
				String qrCode = data.getStringExtra("data");
				// The reply arrives asynchronously through onConnectionOpen, onConnectionError and
				// onConnectionDone.
				new ScanContactWS(getActivity(), this).getScanContact(
						new SessionManager(getActivity()).getAppCode(), qrCode);
			}
			break;

		// Any other request code, including 1000 from the details screen, resets the legend.
		default:

			mTvResult.setText(mTATranslations.getTranslation(
					"legend_scan_contact", "Scan the QRCODE of your contact").getValue());
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLoadingDialog.show();		
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String message) {
		mLoadingDialog.dismiss();
		mTvResult.setText(mTATranslations.getTranslation("network_error",
				"Network error").getValue());
	}
	
	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String result) {
		mLoadingDialog.dismiss();
		
		// A null contact means the reply held no usable contact; the "code_unknow" translation is
		// then shown.
		IntranetContact contact = ScanContactWS.getContacts(result);
		if (contact != null) {
			Intent i = new Intent(getActivity(), ScanContactDetailActivity.class);
			i.putExtra("contact", contact);
			// Coming back from the details screen reaches the default branch of onActivityResult,
			// which restores the legend.
			startActivityForResult(i, 1000);
		} else {
			// Error
			mTvResult.setText(mTATranslations.getTranslation("code_unknow",
					"Network error").getValue());

		}
	}
}
