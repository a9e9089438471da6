/*
 * Keeps the user id; callApiMethod returns the list of AuditProject that mApi.getAuditProjetList
 * gives for it. Any exception from that call leaves callApiMethod, which declares throws
 * Exception.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.AuditProject;

import java.util.List;

/**
 * GetAuditProjectListTask : charge les projets d'audit
 */
public class GetAuditProjectListTask extends BaseCRMTask<List<AuditProject>>
{
	String userId;

	public GetAuditProjectListTask(Context context, @Nullable ApiListener<List<AuditProject>> listener, String userId)
	{
		super(context, listener);
		this.userId = userId;
	}

	@Override protected List<AuditProject> callApiMethod() throws Exception
	{
		return mApi.getAuditProjetList(userId);
	}
}
