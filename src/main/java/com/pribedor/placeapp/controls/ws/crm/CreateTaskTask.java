/*
 * Creates one task on the CRM service for the given user and returns whatever createTask gives
 * back.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Task;

/**
 * CreateTaskTask : Ce task permettra d'ajouter une tache
 */
public class CreateTaskTask extends BaseCRMTask<Task>
{
	Task task;
	String userId;
	/**
	 * The parameter named contact holds the task to create.
	 */
	public CreateTaskTask(Context context, @Nullable ApiListener<Task> listener, String userId, Task contact)
	{
		super(context, listener);
		this.userId = userId;
		task = contact;
	}

	@Override protected Task callApiMethod() throws Exception
	{
		return mApi.createTask(task, userId);
	}
}
