/*
 * Base for the CRM tasks. The constructor keeps the context in mContext and builds a new CRMApi
 * bound to a fixed service endpoint, so each task instance calls the server through its own mApi.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.CRMApi;

/**
 * BaseCRMTask: Class de base a tous les service de l'application
 */
public abstract class BaseCRMTask<Output> extends BaseTask<Output>
{
    protected CRMApi mApi;
    protected Context mContext;
    public BaseCRMTask(Context context, @Nullable ApiListener<Output> listener)
    {
        super(context, listener);
        mContext = context;

        mApi = new CRMApi(context, "https://crm.example/services/crmService.asmx");
    }
}
