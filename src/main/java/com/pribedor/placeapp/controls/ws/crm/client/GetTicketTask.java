/*
 * Fetches a project's tickets after first making the ticket-category and ticket-exchange requests,
 * then records the caller's ticket version for the project.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Ticket;

import java.util.List;

public class GetTicketTask extends BaseCRMTask<List<Ticket>> {
    String userId;
    String projectId;
    long ticketVersion;

    /**
     * The last argument, named billVersion here, is stored as the ticket version.
     */
    public GetTicketTask(Context context, @Nullable ApiListener<List<Ticket>> listener, String userId, String projectId, long billVersion) {
        super(context, listener);
        this.userId = userId;
        this.projectId = projectId;
        this.ticketVersion = billVersion;
    }

    @Override
    protected List<Ticket> callApiMethod() throws Exception {
        // The category and exchange results are thrown away here; the three calls run in order,
        // and if any of them throws, the later calls and the version update are skipped.
        mApi.getTicketCategory(userId);
        mApi.getTicketExchanges(userId, projectId);
        List<Ticket> result = mApi.getTicket(userId, projectId);
        ProjectTableAdapter.getInstance().updateOldTicketVersion(projectId, ticketVersion);
        return result;
    }
}
