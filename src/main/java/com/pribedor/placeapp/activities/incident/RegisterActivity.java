/*
 * Creates an incident account from first name, last name, email and password. The BaseActivity
 * hooks localize the title, button and hints and color the button from IncidentConfig. They also
 * add a left back button and a right lock button that opens ForgotPasswordActivity. A tap on
 * register validates the fields in order and runs RegisterIncientTask with this activity as its
 * ApiListener. The callbacks show a non-cancelable loading dialog while it runs, then either close
 * the screen on a new registration or show an alert.
 */
package com.pribedor.placeapp.activities.incident;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.IncidentConfig;
import com.pribedor.placeapp.controls.ws.incident.RegisterIncientTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IncidentLayoutEditText;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity implements View.OnClickListener, ApiListener {
	
	private Button mBtnRegister;
	private LoadingDialog mDialog;
	
	private IncidentLayoutEditText mEdtFirstName;
	private IncidentLayoutEditText mEdtLastName;
	private IncidentLayoutEditText mEdtEmail;
	private IncidentLayoutEditText mEdtPassword;

	@Override
	protected int initLayout() {
		return R.layout.activity_incident_register;
	}

	@Override
	protected void initComponents() {
		
		setNavTitle(mTATranslations.getTranslation("ask_code", "Register").getValue());
		
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mEdtFirstName = (IncidentLayoutEditText) findViewById(R.id.edt_first_name);
		mEdtLastName = (IncidentLayoutEditText) findViewById(R.id.edt_lastname);
		mEdtEmail = (IncidentLayoutEditText) findViewById(R.id.edt_email);
		mEdtPassword = (IncidentLayoutEditText) findViewById(R.id.edt_pass);
		
		mBtnRegister.setBackgroundColor(IncidentConfig.getInstance(this).getColorBackground());
		mBtnRegister.setTextColor(IncidentConfig.getInstance(this).getTextColor());
		mBtnRegister.setText(mTATranslations.getTranslation("register", "Register").getValue());
		
		// Each translation falls back to the hint from the layout, and that hint later also names
		// the field in the compulsory_field alert.
		mEdtFirstName.setHint(mTATranslations.getTranslation("your_firstname", mEdtFirstName.getHint().toString()).getValue());
		mEdtLastName.setHint(mTATranslations.getTranslation("your_lastname", mEdtLastName.getHint().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
		mEdtPassword.setHint(mTATranslations.getTranslation("your_pwd", mEdtPassword.getHint().toString()).getValue());
		
		mDialog = new LoadingDialog(this);
		// Not cancelable, so the user cannot dismiss it while the request runs; only the success
		// or error callback closes it.
		mDialog.setCancelable(false);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		// This title replaces the one set with the ask_code key at the start of this method, so
		// the register text is what shows.
		setNavTitle(mTATranslations.getTranslation("register", "Register").getValue());
		
		showNavBtnRight(null, R.drawable.ic_lock, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, ForgotPasswordActivity.class));
			}
		});
	}


	@Override
	protected void addListener() {
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			if (isValidData()) {
				// Names and email are trimmed before sending; the password goes as typed.
				RegisterIncientTask task = new RegisterIncientTask(this, this, mEdtFirstName.getText().toString().trim(), mEdtLastName.getText().toString().trim(), mEdtEmail.getText().toString().trim(), mEdtPassword.getText().toString());
				task.execute();
			}
			break;
		}
	}
	
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one alert shows: first
	 * name, last name, email present, email format, password present. Names must have non-blank
	 * content after trimming, while the email and password presence checks test the raw length, so
	 * a password of only spaces passes.
	 */
	private boolean isValidData() {
		boolean isValid = false;
		if (mEdtFirstName.getText().toString().trim().length() == 0) {
			showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtFirstName.getHint()));
		} else if (mEdtLastName.getText().toString().trim().length() == 0) {
			showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtLastName.getHint()));
		} else if (mEdtEmail.getText().toString().length() > 0) {
			if (Utils.isEmailValid(mEdtEmail.getText().toString().trim())) {
				if (mEdtPassword.getText().toString().length() > 0) {
					isValid = true;
				} else {
					showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtPassword.getHint()));
				}
			} else {
				showAlert(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
			}
		} else {
			showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtEmail.getHint()));
		}
		return isValid;
	}
	

	@Override
	public void onConnectionOpen(BaseTask task) {
		mDialog.show();
	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object object) {
		mDialog.dismiss();
		if (task instanceof RegisterIncientTask) {
			// The task result is expected to be an Integer; any value other than 1 or 2 leaves the
			// screen open with no alert.
			int result = (Integer) object;
			// 2: user already exists, 1: registered
			if (result == 2) {
				showAlert(TranslationsDataHelper.getInstance(this).getTranslation("user_exist", "User exist").getValue());
			} else if (result == 1) {
				finish();
			}
		} 
	}

	@Override
	public void onConnectionError(BaseTask task, Exception e) {
		mDialog.dismiss();
		// Every failure, whatever the exception type, shows the same translated network error.
		showAlert(TranslationsDataHelper.getInstance(this).getTranslation("error_network", "Network error").getValue());
	}

	
}
