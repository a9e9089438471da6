/*
 * Intranet settings screen offering logout and password change. initComponents styles both buttons
 * from the color_nav, color_active and color_nav_text configs, localizes texts and hints, and adds
 * a back button. Logout clears two locally saved form tables, resets the session member ID and
 * finishes with RESULT_OK. Change password validates three fields locally, then calls
 * IntranetLoginWSControl.changePasssword with this activity as its WebServiceCommunicatorListener.
 * That listener's callbacks manage a loading dialog and report the outcome by toast.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.GroupFormsQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.GroupFormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class ConfigActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
	
	private Button mBtnLogout;
	private Button mBtnChangePassword;
	private SessionManager mSessionManager;
	private LoadingDialog mDialog;
	
	private EditText mEdtOldPassword;
	private EditText mEdtNewPassword;
	private EditText mEdtConfirmPassword;

	/**
	 * Held by showToast so repeated messages reuse one Toast; null until the first call.
	 */
	private Toast toast;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_config;
	}

	@Override
	protected void initComponents() {
		mSessionManager = new SessionManager(this);
		mBtnChangePassword = (Button) findViewById(R.id.btn_changepassword);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		
		mEdtOldPassword = (EditText) findViewById(R.id.edt_oldpassword);
		mEdtNewPassword = (EditText) findViewById(R.id.edt_newpassword);
		mEdtConfirmPassword = (EditText) findViewById(R.id.edt_confirmpassword);
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Both colors must be configured; if either is missing the buttons keep their layout
		// backgrounds.
		if (colorNormal != null && colorPressed != null) {
			// View.setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnChangePassword.setBackground(new IStateListDrawable(colorNormal, colorPressed));
				mBtnLogout.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnChangePassword.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnLogout.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		
		mBtnLogout.setText(mTATranslations.getTranslation("disconnect", "Disconnect").getValue());
		mBtnChangePassword.setText(mTATranslations.getTranslation("change_password", "Change Password").getValue());
		
		mEdtOldPassword.setHint(mTATranslations.getTranslation("old_password", mEdtOldPassword.getHint().toString()).getValue());
		mEdtNewPassword.setHint(mTATranslations.getTranslation("new_password", mEdtNewPassword.getHint().toString()).getValue());
		mEdtConfirmPassword.setHint(mTATranslations.getTranslation("confirm_password", mEdtConfirmPassword.getHint().toString()).getValue());
		
		String colorNavText = mTAConfigs.getConfig("color_nav_text", null);
		if (colorNavText != null) {
			// The config value is prefixed with #, as Color.parseColor expects, so FF0000 becomes
			// #FF0000; a value parseColor cannot read throws IllegalArgumentException.
			colorNavText = "#" + colorNavText;
			int textColor = Color.parseColor(colorNavText);
			mBtnChangePassword.setTextColor(textColor);
			mBtnLogout.setTextColor(textColor);
		}
		
		mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		setNavTitle(mTATranslations.getTranslation("password_lost", "Forgot Password").getValue());
		
	}
	
	@Override
	protected void addListener() {
		mBtnLogout.setOnClickListener(this);
		mBtnChangePassword.setOnClickListener(this);
	}

	
	/**
	 * On the first call toast is null, so toast.getView() throws and the catch builds a centered
	 * short toast; a null view also lands in the catch. Later calls only swap the text on that
	 * same Toast before showing it.
	 */
	public void showToast(String st) {
		// Reuse the existing toast; create it when there is none yet
		try {
			toast.getView().isShown();
			toast.setText(st);
		} catch (Exception e) {
			toast = Toast.makeText(this, st, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			// Saved forms and their answers are cleared before the member ID is reset to 0, and
			// RESULT_OK is returned to a caller that started this screen for a result.
			new GroupFormsSaveTableAdapter(getApplicationContext()).clear();
			new GroupFormsQuestionAnswersTableAdapter(getApplicationContext()).clear();
			mSessionManager.setIntranetMemberID(0L);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_changepassword:
			// Checks stop at the first failure and show one long toast: old password present, new
			// password present, new password at least 5 characters (abcd fails, abcde passes),
			// confirmation identical to the new password. The server is called only when all of
			// them pass.
			if (mEdtOldPassword.getText().toString().length() == 0) {
				Toast.makeText(this, mTATranslations.getTranslation("enter_old_password", "Password is required").getValue(), Toast.LENGTH_LONG).show();
			} else if (mEdtNewPassword.getText().toString().length() == 0) {
				Toast.makeText(this, mTATranslations.getTranslation("enter_password", "New password is required").getValue(), Toast.LENGTH_LONG).show();
			} else if (mEdtNewPassword.getText().toString().length() < 5) {
				Toast.makeText(this, mTATranslations.getTranslation("format_password", "Password must be at least 5 character").getValue(), Toast.LENGTH_LONG).show();
			} else if (!mEdtConfirmPassword.getText().toString().equals(mEdtNewPassword.getText().toString())) {
				Toast.makeText(this, mTATranslations.getTranslation("different_password", "Confirm password does not match").getValue(), Toast.LENGTH_LONG).show();
			} else {
				// Sends the app code, member ID and language from the session together with both
				// passwords; the reply arrives in onConnectionDone or onConnectionError.
				new IntranetLoginWSControl(this, this).changePasssword(mSessionManager.getAppCode(),mSessionManager.getIntranetMemberID(), mSessionManager.getLanguage(), mEdtOldPassword.getText().toString(), mEdtNewPassword.getText().toString());
			}
			break;
		}
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String errorMsg) {
		// Errors only close the dialog; no toast is shown and the fields keep their text.
		mDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String response) {
		// An empty response or a result of 0 means the old password was rejected.
		if (TextUtils.isEmpty(response) || IntranetLoginWSControl.getMemberId(response) == 0) {
			Toast.makeText(this, mTATranslations.getTranslation("wrong_change_password", "Wrong password").getValue(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, mTATranslations.getTranslation("password_changed", "Password changed").getValue(), Toast.LENGTH_LONG).show();
			// On success the three fields are emptied, so a second tap fails the old-password
			// check until new text is entered.
			mEdtConfirmPassword.setText("");
			mEdtNewPassword.setText("");
			mEdtOldPassword.setText("");
		}
		mDialog.dismiss();
	}

}
