/*
 * Creates one project for the given user, then makes two follow-up calls with the same user id.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Project;

/**
 * CreateProjectTask : Ce task permettra d'ajouter un projet
 */
public class CreateProjectTask extends BaseCRMTask<Project>
{
	Project project;
	String userId;
	public CreateProjectTask(Context context, @Nullable ApiListener<Project> listener, String userId, Project contact)
	{
		super(context, listener);
		this.userId = userId;
		project = contact;
	}

	@Override protected Project callApiMethod() throws Exception
	{
		// The returned project replaces the field and becomes the task result. A failure in either
		// following call fails the task even though the project was already created.
		project = mApi.createProject(project, userId);
		mApi.getProjectTeams2(userId);
		mApi.getProjectContacts2(userId);

		return project;
	}
}
