/*
 * Creates a ticket through the API from the project, category, block flag, title, description and
 * optional attachment, then stores the created ticket locally.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.TicketTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Ticket;

import java.util.ArrayList;
import java.util.List;

public class AddTicketTask extends BaseCRMTask<Ticket> {
    String title;
    String desc;
    String userId;
    String projectId;
    String categoryId;
    String isBlock;
    String filename;
    String fileBase64;

    public AddTicketTask(Context context, @Nullable ApiListener<Ticket> listener, String userId, String projectId,
                         String categoryId, String isBlock, String title, String desc, String fileName, String fileBase64) {
        super(context, listener);
        this.userId = userId;
        this.projectId = projectId;
        this.categoryId = categoryId;
        this.isBlock = isBlock;
        this.title = title;
        this.desc = desc;
        this.filename = fileName;
        this.fileBase64 = fileBase64;
    }

    @Override
    protected Ticket callApiMethod() throws Exception {
        // The block flag is passed to the API as the String the caller gave, with no conversion.
        Ticket result = mApi.addTicket(userId, projectId, categoryId, isBlock, title, desc, filename, fileBase64);
        if (result != null) {
            // add takes a list, so the one created ticket is wrapped in a one-element list; when
            // the API returns null, nothing is stored and null is returned.
            List<Ticket> arrs = new ArrayList<>();
            arrs.add(result);
            TicketTableAdapter.getInstance().add(arrs);
        }
        return result;
    }
}
