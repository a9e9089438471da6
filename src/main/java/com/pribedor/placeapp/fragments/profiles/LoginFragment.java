/*
 * Collects an email and password and sends them to the profile web service, then finishes the host
 * activity with RESULT_OK when parseLogin accepts the response. initComponents finds the views,
 * and addListener creates the translation, config and session helpers, applies texts and colors
 * and wires the button, so both must run before a click can be handled. The web-service control is
 * created on the first click and reports through the three connection callbacks, which manage a
 * loading dialog that cannot be cancelled.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class LoginFragment extends BaseFragment implements OnClickListener, WebServiceCommunicatorListener {

	private Button mBtnValidate;
	private EditText mEdtEmail, mEdtPassword;
	
	private SessionManager mSessionManager;
	
	private ProfileWSControl mWSProfile;
	private LoadingDialog mDialog;
	
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profile_login, container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnValidate){
			// Created on the first click and reused for later attempts.
			if(mWSProfile == null)mWSProfile = new ProfileWSControl(getActivity(), this);
			// Both fields are trimmed, so a field holding only spaces counts as empty; in that
			// case the click sends nothing and shows no message.
			String email = mEdtEmail.getText().toString().trim();
			String pwd = mEdtPassword.getText().toString().trim();
			if(email != null && email.length() > 0 && 
					pwd != null && pwd.length() > 0){
				// The app code comes from the session, and the string "fr" is passed as is.
				mWSProfile.login(mSessionManager.getAppCode(), email, pwd, "fr");
			}
		}
	}

	@Override
	protected void initComponents() {
		mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtPassword = (EditText) getView().findViewById(R.id.edt_pass);
	}
	
	@Override
	protected void addListener() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		
		// The text or hint set in the layout is the fallback when no translation exists for the
		// key.
		mBtnValidate.setText(mTATranslations.getTranslation("validate", mBtnValidate.getText().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("your_pwd", mEdtPassword.getHint().toString()).getValue());
        
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        if(colorNormal != null && colorPressed != null){
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        		mBtnValidate.setBackground(new IStateListDrawable(colorNormal, colorPressed));
        	}else{
        		mBtnValidate.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
        	}
        }
        String value = mTAConfigs.getConfig("color_nav_text", null);
        if(value != null){
        	int color = Color.parseColor("#" + value);
        	mBtnValidate.setTextColor(color);
        }
        
		mBtnValidate.setOnClickListener(this);
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Any earlier dialog is dismissed first, so at most one is on screen.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(getActivity());
		// The dialog cannot be cancelled, so only onConnectionError or onConnectionDone closes it.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		// The response can arrive after the fragment has detached, when getActivity() is null;
		// returning here avoids a NullPointerException.
		if(getActivity() == null)
			return;
		if(flag == WebServiceFlag.LOGIN){
			// If parseLogin returns false, the screen stays open with the entered values and shows
			// no message.
			if(mWSProfile.parseLogin(response)){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}
}
