/*
 * Collects an email and password, makes sure the CRM template configs are loaded, then logs in
 * through LoginTask, with results arriving through the ApiListener callbacks. If the configs are
 * not loaded yet, GetTemplateTask runs first and its success callback starts the login, steered by
 * the isLoggingIn flag. A successful login stores the user info, directory flags and CRM code. It
 * then replaces this page with a HomeFragment that fetches the template instead of verifying the
 * user.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crm.ForgotPasswordActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.crm.GetTemplateTask;
import com.pribedor.placeapp.controls.ws.crm.LoginTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener,
		ApiListener {

	private LoadingDialog mDialog;
	private SessionManager mSessionManager;
	private EditText mEdtEmail;
	private EditText mEdtPassword;
	private TextView mTvForgotPassword;
	private Button mBtnLogin;
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	
	/**
	 * Set on a valid connect attempt so that a template fetch finishing afterwards continues with
	 * LoginTask. It is never reset in this class.
	 */
	private boolean isLoggingIn = false;

	@SuppressLint("NewApi") 
	@Override
	protected void initComponents() {
		IntranetIconsHelper.clear();
		
		mTATranslations = TranslationsDataHelper.getInstance(IApplication.getInstance());
		mTAConfigs = ConfigsDataHelper.getInstance(IApplication.getInstance());
		
		mSessionManager = new SessionManager(IApplication.getInstance());
		mBtnLogin = (Button) getView().findViewById(R.id.btn_connect);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtPassword = (EditText) getView().findViewById(R.id.edt_password);
		mTvForgotPassword = (TextView) getView().findViewById(R.id.tv_forgot_password);
		// The current widget texts and hints serve as fallbacks when a translation key is missing.
		mBtnLogin.setText(mTATranslations.getTranslation("connect", mBtnLogin.getText().toString()).getValue());
		mTvForgotPassword.setText(mTATranslations.getTranslation("password_lost", "Password lost").getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
		mEdtPassword.setHint(mTATranslations.getTranslation("your_pwd", mEdtPassword.getHint().toString()).getValue());
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_login, container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect:
			// Both fields must be non-empty before the format check. If either is empty, the email
			// prompt is shown whichever field is missing.
			if (mEdtEmail.getText().toString().length() > 0
					&& mEdtPassword.getText().toString().length() > 0) {
				if (!validateEmail(mEdtEmail)) {// Check email format
					showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
				} else {
					isLoggingIn = true;
					// With configs already loaded the login is sent at once; otherwise the
					// template is fetched first and onConnectionSuccess chains the login.
					if(CRMConfigsHelper.getInstance(IApplication.getInstance()).isLoaded()){
						// The email is trimmed, but the password is sent exactly as typed.
						LoginTask task = new LoginTask(getActivity(), this, 
								mEdtEmail.getText().toString().trim(),
								mEdtPassword.getText().toString());
						task.execute();
					}else{
						GetTemplateTask task = new GetTemplateTask(getActivity(), this);
						task.execute();
					}
				}
			} else {
				showToast(mTATranslations.getTranslation("alert_email", "Please input email!").getValue());
			}
			break;
		case R.id.tv_forgot_password:
			startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
			break;
		}
	}

	public boolean validateEmail(EditText edt) {
		return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString())
				.matches();
	}

	@Override
	protected void addListener() {
		mBtnLogin.setOnClickListener(this);
		mTvForgotPassword.setOnClickListener(this);
	}

	@Override
	public void onConnectionOpen(BaseTask task) {
		mDialog.show();
	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {
		mDialog.dismiss();
		// The fragment may have been detached while the task ran. The loading dialog is still
		// dismissed before returning.
		if(getActivity() == null)
			return;
		if(task instanceof LoginTask){
			LoginTask.CRMLoginOutput result = (LoginTask.CRMLoginOutput) data;
			// The user info must be stored before the page change, because HomeFragment.onResume
			// sends the user back to login when no CRM user id is stored.
			SharedPreferenceHelper.getInstance(IApplication.getInstance()).saveCRMUserInfo(result.getUserId(), result.getUserName(), result.getEmail(), result.getClientId());
			CRMConfigsHelper.getInstance(IApplication.getInstance()).saveCRMAnnuaireIsCommercial(result.isAnnuaireCommercial());
			CRMConfigsHelper.getInstance(IApplication.getInstance()).saveCRMAnnuaireIsAudit(result.isAnnuaireAudit());
			SharedPreferenceHelper.getInstance(IApplication.getInstance()).setCRMCode(result.getCrmCode());
			((BaseFragmentActivity) getActivity()).setNewPage(HomeFragment.newInstance(true));
		}else{
			// Any task other than LoginTask is handled as GetTemplateTask, with its data taken as
			// the config map.
			@SuppressWarnings("unchecked")
			Map<String, String> configs = (Map<String, String>) data;
			CRMConfigsHelper.getInstance(IApplication.getInstance()).saveData(configs);
			// The configs are saved either way, but the login only follows if the user has pressed
			// connect.
			if(isLoggingIn){
				LoginTask login = new LoginTask(getActivity(), this, 
						mEdtEmail.getText().toString().trim(),
						mEdtPassword.getText().toString());
				login.execute();
			}
		}
	}

	@Override
	public void onConnectionError(BaseTask task, Exception exception) {
		mDialog.dismiss();
		// Login failures show the exception's message. Any other failure shows the generic network
		// error.
		if(task instanceof LoginTask){
			((BaseFragmentActivity) getActivity()).showAlert(exception.getMessage());
		}else{
			((BaseFragmentActivity) getActivity()).showNetworkError();
		}
	}
}
