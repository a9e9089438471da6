/*
 * Signs a CRM client in from an email and password and, on success, stores the returned UserInfo
 * and replaces the page with HomeFragment.newInstance(true). Input is checked before any request:
 * both fields must be non-empty and the email must match Patterns.EMAIL_ADDRESS. Any task other
 * than LoginTask that reports success to this listener has its Map result saved to
 * CRMConfigsHelper; once a login has been submitted, that success starts LoginTask again with the
 * current field values. The loading dialog is shown in onConnectionOpen and dismissed in both
 * result callbacks. addListener uses views that initComponents looks up, so initComponents must
 * run first.
 */
package com.pribedor.placeapp.fragments.crmclient;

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
import com.pribedor.placeapp.activities.crmclient.ForgotPasswordActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.crm.client.LoginTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crmclient.UserInfo;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener, ApiListener{

	private EditText mEdtEmail;
	private EditText mEdtPassword;
	/**
	 * Set only when a valid login is submitted and never cleared here, so every later non-login
	 * success starts another login.
	 */
	private boolean isLoggingIn = false;

	private TextView mTvForgotPassword;
	private Button mBtnLogin;

	private LoadingDialog mDialog;

	private SessionManager mSessionManager;
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;

	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		IntranetIconsHelper.clear();
		mTATranslations = TranslationsDataHelper.getInstance(IApplication.getInstance());
		mTAConfigs = ConfigsDataHelper.getInstance(IApplication.getInstance());
		mSessionManager = new SessionManager(IApplication.getInstance());
		mBtnLogin = (Button) getView().findViewById(R.id.btn_connect);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtPassword = (EditText) getView().findViewById(R.id.edt_password);
		mTvForgotPassword = (TextView) getView().findViewById(R.id.tv_forgot_password);

		// Each lookup falls back to the layout's own text or hint, or to a fixed English string,
		// when the key has no translation.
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
				if (mEdtEmail.getText().toString().length() > 0 && mEdtPassword.getText().toString().length() > 0) {
					if (validateEmail(mEdtEmail)){
						isLoggingIn = true;
						// The outcome reaches onConnectionSuccess or onConnectionError below,
						// through this fragment as the ApiListener.
						new LoginTask(getActivity(), LoginFragment.this, mEdtEmail.getText().toString().trim(), mEdtPassword.getText().toString()).execute();
					}
					else
						showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
				}
				else{
					showToast(mTATranslations.getTranslation("alert_email", "Please input email!").getValue());
				}

				break;
			case R.id.tv_forgot_password:
				startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
				break;

			default:
				break;
		}
	}

	public boolean validateEmail(EditText edt) {
		String email = edt.getText().toString();
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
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
	public void onConnectionSuccess(BaseTask task, Object result) {
		// The dialog is closed before the attachment check, so it is dismissed even when the
		// fragment has left its activity.
		mDialog.dismiss();
		if(getActivity() == null)
			return;
		if(task instanceof LoginTask){
            // A LoginTask result is taken to be a UserInfo; it is saved before the page switch so
            // HomeFragment finds a user id in onResume.
            UserInfo user = (UserInfo) result;
            CRMClientConfigsHelper.getInstance().saveUserInfo(user);
			((BaseFragmentActivity) getActivity()).setNewPage(HomeFragment.newInstance(true));

        }else{
            // Non-login results are cast to a raw Map and stored as CRM configuration.
            CRMConfigsHelper.getInstance(IApplication.getInstance()).saveData((Map) result);
            if(isLoggingIn){
                // The fields are read again here, so edits made while the earlier request ran are
                // the ones sent.
                new LoginTask(getActivity(), LoginFragment.this, mEdtEmail.getText().toString().trim(), mEdtPassword.getText().toString()).execute();
            }
        }
	}

	@Override
	public void onConnectionError(BaseTask task, Exception e) {
		mDialog.dismiss();
		// A LoginTask failure shows the exception's own message in an alert; any other task
		// failure shows the generic network error.
		if (task instanceof LoginTask) {
			((BaseFragmentActivity) getActivity()).showAlert(e.getMessage());
		}else{
			((BaseFragmentActivity) getActivity()).showNetworkError();
		}
	}

}
