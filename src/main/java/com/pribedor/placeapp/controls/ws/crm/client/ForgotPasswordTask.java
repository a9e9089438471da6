/*
 * Has the same shape as the user variant in the parent package. Here callApiMethod passes the
 * stored email and language to mApi.forgotPasswordClient and returns its Boolean.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;

/**
 * ForgotPasswordTask : demande l'envoi du mot de passe d'un client
 */
public class ForgotPasswordTask extends BaseCRMTask<Boolean>
{
	String email;
	String language;

	public ForgotPasswordTask(Context context, @Nullable ApiListener<Boolean> listener, String email, String language)
	{
		super(context, listener);
		this.email = email;
		this.language = language;
	}

	@Override protected Boolean callApiMethod() throws Exception
	{
		return mApi.forgotPasswordClient(email, language);
	}
}
