/*
 * Sends a project's comment change to the CRM API for the given user and returns the API's Boolean
 * result.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Project;

public class UpdateCommentProjectTask extends BaseCRMTask<Boolean> {
    String userId;
    Project project;

    public UpdateCommentProjectTask(Context context, @Nullable ApiListener<Boolean> listener, String userId, Project contact) {
        super(context, listener);
        this.userId = userId;
        this.project = contact;
    }

    @Override
    protected Boolean callApiMethod() throws Exception {
        // The Project given to the constructor as contact is passed on unchanged, and nothing is
        // stored locally.
        return mApi.updateCommentProject(project, userId);
    }
}
