/*
 * Creates each project in the list on the CRM service for the given user, one call per project, in
 * list order.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Project;

import java.util.List;

/**
 * CreateProjectsTask : Ce task permettra d'ajouter une liste de projets
 */
public class CreateProjectsTask extends BaseCRMTask<Boolean>
{
	List<Project> projects;
	String userId;
	public CreateProjectsTask(Context context, @Nullable ApiListener<Boolean> listener, String userId, List<Project> projects)
	{
		super(context, listener);
		this.userId = userId;
		this.projects = projects;
	}

	/**
	 * The created results are discarded. An exception stops the loop, so later projects are not
	 * sent, and an empty list returns true with no calls.
	 */
	@Override protected Boolean callApiMethod() throws Exception
	{
		for(Project project : projects)
		{
			mApi.createProject(project, userId);
		}

		return true;
	}
}
