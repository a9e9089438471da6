/*
 * Collects an email address and asks the server to send a lost-password message for the incident
 * account. The BaseActivity hooks build the screen and attach the click listener: they set the
 * localized title, button text and hint, and color the button from IncidentConfig. A tap on send
 * validates the field and starts ForgotPasswordIncientTask with this activity as its ApiListener.
 * The task's callbacks drive a non-cancelable loading dialog, then either close the screen or show
 * an alert.
 */
package com.pribedor.placeapp.activities.incident;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ApiException;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.IncidentConfig;
import com.pribedor.placeapp.controls.ws.incident.ForgotPasswordIncientTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IncidentLayoutEditText;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, ApiListener {
	
	private Button mBtnSend;
	private LoadingDialog mDialog;
	
	
	private IncidentLayoutEditText mEdtEmail;

	@Override
	protected int initLayout() {
		return R.layout.activity_incident_forgot_password;
	}

	@Override
	protected void initComponents() {
		
		setNavTitle(mTATranslations.getTranslation("password_lost", "Forgot Password").getValue());
		
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEdtEmail = (IncidentLayoutEditText) findViewById(R.id.edt_email);
		
		mBtnSend.setBackgroundColor(IncidentConfig.getInstance(this).getColorBackground());
		mBtnSend.setTextColor(IncidentConfig.getInstance(this).getTextColor());
		mBtnSend.setText(mTATranslations.getTranslation("send", "send").getValue());
		
		// The hint set in the layout is the fallback, so an untranslated key keeps the layout
		// text.
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
		
		
		mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
	}


	@Override
	protected void addListener() {
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The trimmed address is sent, while the validation below checks the raw text.
			if (isValidData()) {
				ForgotPasswordIncientTask task = new ForgotPasswordIncientTask(this, this, mEdtEmail.getText().toString().trim());
				task.execute();
			}
			break;
		}
	}
	
	
	private boolean isValidData() {
		boolean isValid = false;
		if (mEdtEmail.getText().toString().length() > 0) {
			if (Utils.isEmailValid(mEdtEmail.getText().toString())) {
				isValid = true;
			} else {
				showAlert(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
			}
		} else {
			// The hint fills the [FIELD] placeholder, so with the default text a hint of Email
			// gives "Please enter Email!".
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
		// Any success from the forgot-password task closes the screen; the returned object is not
		// read.
		mDialog.dismiss();
		if (task instanceof ForgotPasswordIncientTask) {
			finish();
		} 
	}

	@Override
	public void onConnectionError(BaseTask task, Exception e) {
		mDialog.dismiss();
		// An ApiException carries a server message that is shown as is; other failures get the
		// translated network error.
		if (e instanceof ApiException) {
			showAlert(e.getMessage());
		} else {
			showAlert(TranslationsDataHelper.getInstance(this).getTranslation("error_network", "Network error").getValue());
		}
	}

	
}
