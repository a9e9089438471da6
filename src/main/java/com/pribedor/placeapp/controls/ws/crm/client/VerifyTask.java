/*
 * Keeps a user id; callApiMethod returns the list of Project that mApi.verifyClient gives for it.
 * The VerifyTask in the parent package returns a Long instead.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Project;

import java.util.List;

/**
 * VerifyTask : verifie le compte client et synchronise ses projets
 */
public class VerifyTask extends BaseCRMTask<List<Project>>
{
	String userId;

	public VerifyTask(Context context, @Nullable ApiListener<List<Project>> listener, String userId)
	{
		super(context, listener);
		this.userId = userId;
	}

	@Override protected List<Project> callApiMethod() throws Exception
	{
		return mApi.verifyClient(userId);
	}
}
