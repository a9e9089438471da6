/*
 * Keeps one task id; callApiMethod returns the Boolean that mApi.removeTask gives for it.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * RemoveTaskTask : supprime une tache
 */
public class RemoveTaskTask extends BaseCRMTask<Boolean>
{
	long taskId;

	public RemoveTaskTask(Context context, @Nullable ApiListener<Boolean> listener, long taskId)
	{
		super(context, listener);
		this.taskId = taskId;
	}

	@Override protected Boolean callApiMethod() throws Exception
	{
		return mApi.removeTask(taskId);
	}
}
