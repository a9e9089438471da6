/*
 * Fetches a project's bills and then records the caller's bill version for that project in the
 * local project table.
 */
package com.pribedor.placeapp.controls.ws.crm.client;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.BaseCRMTask;
import com.pribedor.placeapp.objects.crmclient.Bill;

import java.util.List;

public class GetBillsTask extends BaseCRMTask<List<Bill>> {
    String userId;
    String projectId;
    /**
     * Not compared with anything here; it is written as given once the fetch has finished.
     */
    long billVersion;

    public GetBillsTask(Context context, @Nullable ApiListener<List<Bill>> listener, String userId, String projectId, long billVersion) {
        super(context, listener);
        this.userId = userId;
        this.projectId = projectId;
        this.billVersion = billVersion;
    }

    @Override
    protected List<Bill> callApiMethod() throws Exception {
        // The bills are returned, not stored; the version is written only after getBills returns,
        // so a fetch that throws leaves the old version in place.
        List<Bill> result = mApi.getBills(userId, projectId);
        ProjectTableAdapter.getInstance().updateOldBillVersion(projectId, billVersion);
        return result;
    }
}
