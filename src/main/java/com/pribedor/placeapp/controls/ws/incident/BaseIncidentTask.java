/*
 * Gives every incident task its own IncidentApi, built in the constructor from the context and a
 * fixed base address.
 */
package com.pribedor.placeapp.controls.ws.incident;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.IncidentApi;

/**
 * Subclasses do their work in callApiMethod against mApi, the incident portal client.
 */
public abstract class BaseIncidentTask<Output> extends BaseTask<Output> {
    protected IncidentApi mApi;

    public BaseIncidentTask(Context context, @Nullable ApiListener<Output> listener) {
        super(context, listener);
        // mApi is protected and not final, so a subclass can replace it after super returns.
        mApi = new IncidentApi(context, "https://incident-portal.example/api");
    }
}
