/*
 * Posts a message to a project, with an optional attachment given as a file name and Base64 text,
 * and caches the message that the server returns.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.MessageTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Message;

public class AddMessageTask extends BaseCRMTask<Message> {
    String userId;
    String projectId;
    String message;
    String filename;
    String fileBase64;

    public AddMessageTask(Context context, @Nullable ApiListener<Message> listener, String userId, String projectId, String message, String fileName, String fileBase64) {
        super(context, listener);
        this.userId = userId;
        this.projectId = projectId;
        this.message = message;
        this.filename = fileName;
        this.fileBase64 = fileBase64;
    }

    @Override
    protected Message callApiMethod() throws Exception {
        // If addMessage throws, nothing is cached and the exception propagates.
        Message result = mApi.addMessage(userId, projectId, message, filename, fileBase64);
        // Only a non-null result is written to the local message table, through addOrUpdate; a
        // null result is returned without touching the table.
        if (result != null) {
            MessageTableAdapter.getInstance().addOrUpdate(result);
        }
        return result;
    }
}
