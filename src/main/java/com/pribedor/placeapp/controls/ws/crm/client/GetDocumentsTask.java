/*
 * Fetches a project's documents and then records the caller's document version for that project in
 * the local project table.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Document;

import java.util.List;

public class GetDocumentsTask extends BaseCRMTask<List<Document>> {
    String userId;
    String projectId;
    long documentVersion;

    /**
     * The last argument, named messageVersion here, is stored as the document version.
     */
    public GetDocumentsTask(Context context, @Nullable ApiListener<List<Document>> listener, String userId, String projectId, long messageVersion) {
        super(context, listener);
        this.userId = userId;
        this.projectId = projectId;
        this.documentVersion = messageVersion;
    }

    @Override
    protected List<Document> callApiMethod() throws Exception {
        // The documents are returned, not stored; the version is written only after getDocuments
        // returns, so a fetch that throws leaves the old version in place.
        List<Document> result = mApi.getDocuments(userId, projectId);
        ProjectTableAdapter.getInstance().updateOldDocumentVersion(projectId, documentVersion);
        return result;
    }
}
