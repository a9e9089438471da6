/*
 * Lets a user request a password reminder by email. initComponents builds the views and applies
 * translated texts and configured colours. addListener wires back navigation and the send button,
 * which validates the email and starts a forgot-password request through GetRegistrationWSControl
 * with this activity as listener. The listener callbacks drive a non-cancelable loading dialog
 * and, on completion, report success or failure in a toast.
 */
package com.pribedor.placeapp.activities;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetRegistrationWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity implements WebServiceCommunicatorListener {
	private TextView mTvCaption;
	private EditText mEdtEmail;
	private Button mBtnSend;
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Case-insensitive match: word, dot or hyphen characters, "@", one or more dot-terminated
	 * labels, then two to four letters; a five-letter ending or no dot after "@" fails.
	 */
	public static boolean isEmailValid(String email) {
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_forgot_password_dialog_two;
	}
	
	@Override
	protected void initComponents() {
		// Not cancelable, so only the connection callbacks can close it; both onConnectionError
		// and onConnectionDone dismiss it.
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		mTvCaption = (TextView) findViewById(R.id.tv_caption);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		
		mTvCaption.setText(mTATranslations.getTranslation("intro_pwd_lost",
				"Enter your email to receive your password").getValue());
		mEdtEmail
				.setHint(mTATranslations.getTranslation("your_email", "Email").getValue());
		mBtnSend.setText(mTATranslations.getTranslation("send", "Send").getValue());
		
		// Colour configs are hex digits without the "#", which is prefixed before
		// Color.parseColor; a malformed value makes parseColor throw. A missing text colour falls
		// back to opaque black, and a missing background keeps the layout's own.
		String colorText = mTAConfigs.getConfig("color_nav_text");
		String colorBg = mTAConfigs.getConfig("color_nav");
		if (colorText != null) {
			mBtnSend.setTextColor(Color.parseColor("#" + colorText));
		} else {
			mBtnSend.setTextColor(0xFF000000);
		}
		
		if (colorBg != null) {
			mBtnSend.setBackgroundColor(Color.parseColor("#" + colorBg));
		}
		
		String colorTextForgotPass = mTAConfigs.getConfig("color_text");
		if (colorTextForgotPass != null) {
			mTvCaption.setTextColor(Color.parseColor("#" + colorTextForgotPass));
		} else {
			mTvCaption.setTextColor(0xFF000000);
		}
		setNavTitle(getIntent().getStringExtra("title"));
	}
	
	@Override
	protected void addListener() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mBtnSend.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// No request is sent unless isValid passes; app code and language come from the
				// session.
				if (isValid()) {
					new GetRegistrationWSControl(getApplicationContext(), ForgotPasswordActivity.this)
							.forgotPassword(mSessionManager.getAppCode(), mEdtEmail.getText().toString(),
									mSessionManager.getLanguage());
				}
			}
		});
	}
	
	/**
	 * Shows at most one toast: the compulsory-field message with [FIELD] replaced by the
	 * translated email label when the field is empty, otherwise the format message when
	 * isEmailValid fails.
	 */
	private boolean isValid() {
		boolean valid = false;
		if (mEdtEmail.getText().length() == 0) {
			Toast.makeText(
					getApplicationContext(),
					mTATranslations
							.getTranslation("compulsory_field", "Please enter [FIELD]")
							.getValue()
							.replace("[FIELD]",
									mTATranslations.getTranslation("your_email", "Email")
											.getValue()), Toast.LENGTH_SHORT).show();
		} else if (!isEmailValid(mEdtEmail.getText().toString())) {
			Toast.makeText(
					getApplicationContext(),
					mTATranslations.getTranslation("alert_email_format",
							"Wrong email format").getValue(), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag requestFlag) {
		mLoadingDialog.show();
	}
	
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag requestFlag, String error) {
		mLoadingDialog.dismiss();
	}
	
	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag requestFlag, String response) {
		// Dismissed before the flag check, so the dialog closes for any request this listener
		// receives.
		mLoadingDialog.dismiss();
		if (requestFlag == WebServiceFlag.PLACEAPP_FORGOT_PASSWORD) {
			// A result of 1 means the email was accepted: the field is cleared and the screen
			// closed before the success toast, which uses the application context.
			if (GetRegistrationWSControl.getPlaceAppPasswordResult(response) == 1) {
				mEdtEmail.setText("");
				onBackPressed();
				finish();
				Toast.makeText(
						getApplicationContext(),
						mTATranslations.getTranslation("password_sent", "Forgot password successful")
								.getValue(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						mTATranslations.getTranslation("email_unkown", "Forgot password unsuccessful")
								.getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
