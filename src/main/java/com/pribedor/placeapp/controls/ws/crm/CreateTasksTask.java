/*
 * Creates each task in the list on the CRM service for the given user, one call per task, in list
 * order.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Task;

import java.util.List;

/**
 * CreateTasksTask : Ce task permettra d'ajouter une liste de tâches
 */
public class CreateTasksTask extends BaseCRMTask<Boolean>
{
	List<Task> tasks;
	String userId;
	public CreateTasksTask(Context context, @Nullable ApiListener<Boolean> listener, String userId, List<Task> tasks)
	{
		super(context, listener);
		this.userId = userId;
		this.tasks = tasks;
	}

	/**
	 * Results are discarded. An exception stops the loop, so later tasks are not sent, and an
	 * empty list returns true with no calls.
	 */
	@Override protected Boolean callApiMethod() throws Exception
	{
		for(Task task : tasks)
		{
			mApi.createTask(task, userId);
		}

		return true;
	}
}
