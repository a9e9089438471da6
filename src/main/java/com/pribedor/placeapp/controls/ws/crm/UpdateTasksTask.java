/*
 * Keeps a Task by reference, and callApiMethod returns the Boolean from mApi.updateTask. Any
 * change made to that Task before the call runs is what the API receives.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Task;

/**
 * UpdateTasksTask : envoie le commentaire d'une tache
 */
public class UpdateTasksTask extends BaseCRMTask<Boolean>
{
	Task task;

	public UpdateTasksTask(Context context, @Nullable ApiListener<Boolean> listener, Task task)
	{
		super(context, listener);
		this.task = task;
	}

	@Override protected Boolean callApiMethod() throws Exception
	{
		return mApi.updateTask(task);
	}
}
