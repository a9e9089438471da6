/*
 * Starts a camera scan. A click checks the camera permission and either opens ScannerActivity at
 * once or requests the permission, and onRequestPermissionsResult calls onScan again when the
 * request is granted. The scanner is started through the host activity's startActivityForResult,
 * so the result is delivered to that activity's onActivityResult with request code 0.
 * initComponents finds the button, and addListener styles and wires it.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class MembershipBuyCardScanFragment extends BaseFragment implements OnClickListener {

	private Button mBtnScan;
	
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_scan, container, false);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnScan){
			// Check camera permission
			if(ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				
				onScan();
			}else{
				// Request code 10 is the value that onRequestPermissionsResult below matches.
				ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 10);
			}
		}
	}
	
	private void onScan(){
		Intent intent = new Intent(getActivity(), ScannerActivity.class);
		// Mode 1: ScannerActivity reads QR codes.
		intent.putExtra("mode", 1);
		// Started from the activity, not the fragment, with request code 0.
		getActivity().startActivityForResult(intent, 0);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any request code other than 10 is ignored.
		switch(requestCode){
			case 10:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					onScan();
				}
				break;
		}
	}

	@Override
	protected void initComponents() {
		mBtnScan = (Button) getView().findViewById(R.id.btn_scan);
	}
	
	@Override
	protected void addListener() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		// The layout text is the fallback when "scann" has no translation.
		mBtnScan.setText(mTATranslations.getTranslation("scann", mBtnScan.getText().toString()).getValue());
        
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        // If either color is missing, the button keeps its layout background.
        if(colorNormal != null && colorPressed != null){
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        		mBtnScan.setBackground(new IStateListDrawable(colorNormal, colorPressed));
        	}else{
        		mBtnScan.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
        	}
        }
        String value = mTAConfigs.getConfig("color_nav_text", null);
        if(value != null){
        	// A '#' is prefixed to the configured hex digits; a malformed value makes parseColor
        	// throw.
        	int color = Color.parseColor("#" + value);
        	mBtnScan.setTextColor(color);
        }
        
		mBtnScan.setOnClickListener(this);
	}
}
