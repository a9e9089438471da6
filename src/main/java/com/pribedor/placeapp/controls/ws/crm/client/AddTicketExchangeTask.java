/*
 * Adds an exchange to a ticket through the API and stores the returned exchange in the local table
 * under its project.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.TicketExchangeTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.TicketExchange;

import java.util.ArrayList;
import java.util.List;

public class AddTicketExchangeTask extends BaseCRMTask<TicketExchange> {
    String message;
    String userId;
    String projectId;
    String ticketId;
    String filename;
    String fileBase64;

    public AddTicketExchangeTask(Context context, @Nullable ApiListener<TicketExchange> listener, String userId, String projectId, String ticketId, String message, String fileName, String fileBase64) {
        super(context, listener);
        this.userId = userId;
        this.ticketId = ticketId;
        this.projectId = projectId;
        this.message = message;
        this.filename = fileName;
        this.fileBase64 = fileBase64;
    }

    @Override
    protected TicketExchange callApiMethod() throws Exception {
        // projectId is not sent to the server; it is used only to file the stored row under its
        // project.
        TicketExchange result = mApi.addTicketExchange(userId, ticketId, message, filename, fileBase64);
        if (result != null) {
            // The table adapter's add takes a list, so the single result is wrapped in a
            // one-element list; a null result is not stored and is returned as is.
            List<TicketExchange> arrs = new ArrayList<>();
            arrs.add(result);

            TicketExchangeTableAdapter.getInstance().add(arrs, projectId);
        }
        return result;
    }
}
