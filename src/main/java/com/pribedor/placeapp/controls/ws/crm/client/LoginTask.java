/*
 * Keeps an email and a password; callApiMethod returns the UserInfo that mApi.loginClient gives
 * for them. The user login in the parent package returns a CRMLoginOutput instead.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.UserInfo;

/**
 * LoginTask : connexion d'un client du CRM
 */
public class LoginTask extends BaseCRMTask<UserInfo>
{
	String email;
	String password;

	public LoginTask(Context context, @Nullable ApiListener<UserInfo> listener, String email, String password)
	{
		super(context, listener);
		this.email = email;
		this.password = password;
	}

	@Override protected UserInfo callApiMethod() throws Exception
	{
		return mApi.loginClient(email, password);
	}
}
