/*
 * Lets the user ask for a password reset by email. initComponents styles the send button and texts
 * from the configs and translations held by BaseActivity, and addListener routes taps on the
 * button to onClick. onClick checks the email field and, if the address is valid, starts a
 * forgotPassword request on MaintenanceFormWSControl. The request reports back through the three
 * connection callbacks. These show a blocking loading dialog, hide it again, and close the screen
 * when the server confirms the reset.
 */
package com.pribedor.placeapp.activities.maintenance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MaintenanceFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

/**
 * The class handles two kinds of events: taps on the send button, and connection events from
 * MaintenanceFormWSControl, which is built with this instance as its listener.
 */
@SuppressLint("NewApi")
public class ForgotPasswordMaintenanceActivity extends BaseActivity implements
		OnClickListener, WebServiceCommunicatorListener {
	private Button mBtnSend;
	private EditText mEdtEmail;
	/**
	 * Not cancelable, so the user cannot dismiss it while a request is open. onConnectionError and
	 * onConnectionDone close it.
	 */
	private LoadingDialog mDialog;
	/**
	 * Stays null until the first showToast call creates it. It is then reused for every later
	 * message.
	 */
	private Toast toast;
	private SessionManager mSessionManager;

	@Override
	protected int initLayout() {
		return R.layout.activity_forgot_password;
	}

	@Override
	protected void initComponents() {
		mSessionManager = new SessionManager(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		// The pressed/normal background needs both colors. If either config is missing, the button
		// keeps the background from the layout.
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		if (colorNormal != null && colorPressed != null) {
			// View.setBackground exists only from API 16, so older devices fall back to the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnSend.setBackground(new IStateListDrawable(colorNormal,
						colorPressed));
			} else {
				mBtnSend.setBackgroundDrawable(new IStateListDrawable(
						colorNormal, colorPressed));
			}
		}
		mBtnSend.setText(mTATranslations.getTranslation(
				"send", "Send").getValue());
		// If no translation exists, the fallback is the hint already set in the layout.
		mEdtEmail.setHint(mTATranslations.getTranslation(
				"your_email",
				mEdtEmail.getHint().toString()).getValue());
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The config stores the hex value without a leading '#'. For example, "FFFFFF" becomes
			// "#FFFFFF". Color.parseColor throws IllegalArgumentException if the value cannot be
			// parsed.
			int color = Color.parseColor("#" + value);
			mBtnSend.setTextColor(color);
		}

		mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(mTATranslations.getTranslation(
				"password_lost", "Forgot Password").getValue());
		
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
	}

	@Override
	protected void addListener() {
		mBtnSend.setOnClickListener(this);
	}

	public void showToast(String text) {
		// On the first call toast is null, so getView throws and the catch block builds a new
		// centered toast. Later calls only replace the text of the existing toast, so repeated
		// messages reuse one toast.
		try {
			toast.getView().isShown();
			toast.setText(text);
		} catch (Exception e) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	public boolean validateEmail(EditText edt) {
		// An empty string does not match the pattern either. onClick checks for empty input first
		// so it can show a separate message.
		return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString())
				.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// An empty field gets the "input email" message. Non-empty input must match the email
			// pattern before the request is sent together with the session's language.
			if (mEdtEmail.getText().toString().length() > 0) {
				if (!validateEmail(mEdtEmail)) {
					showToast(mTATranslations.getTranslation(
							"alert_format_email",
							"Invalid email format!").getValue());
				} else {
					new MaintenanceFormWSControl(this, this)
							.forgotPassword(mEdtEmail.getText().toString(),
									mSessionManager.getLanguage());
				}
			} else {
				showToast(mTATranslations.getTranslation(
						"alert_email",
						"Please input email!").getValue());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		mDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		if (flag == WebServiceFlag.MAINTENANCE_FORGOT_PASSWORD) {
			// The response is parsed into a single yes/no outcome.
			boolean intranetGetPasswordResult = MaintenanceFormWSControl.getMaintenancePasswordResult(response);
			if(!intranetGetPasswordResult){
				// On failure the user stays on this screen and can try again. On success a
				// confirmation is shown and the activity finishes.
				Toast.makeText(this, mTATranslations.getTranslation("email_unkown", "Cannot forget password").getValue(), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, mTATranslations.getTranslation("password_sent", "Success").getValue(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		// Runs for every flag, after any result handling, so the dialog never stays open.
		mDialog.dismiss();
	}

}
