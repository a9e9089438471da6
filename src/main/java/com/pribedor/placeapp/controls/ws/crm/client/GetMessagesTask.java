/*
 * Fetches a project's messages and then records the caller's message version for that project in
 * the local project table.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Message;

import java.util.List;

public class GetMessagesTask extends BaseCRMTask<List<Message>> {
    String userId;
    String projectId;
    /**
     * Not compared with anything here; it is written as given once the fetch has finished.
     */
    long messageVersion;

    public GetMessagesTask(Context context, @Nullable ApiListener<List<Message>> listener, String userId, String projectId, long messageVersion) {
        super(context, listener);
        this.userId = userId;
        this.projectId = projectId;
        this.messageVersion = messageVersion;
    }

    @Override
    protected List<Message> callApiMethod() throws Exception {
        // The messages are returned, not stored; the version is written only after getMessages
        // returns, so a fetch that throws leaves the old version in place.
        List<Message> result = mApi.getMessages(userId, projectId);
        ProjectTableAdapter.getInstance().updateOldMessageVersion(projectId, messageVersion);
        return result;
    }
}
