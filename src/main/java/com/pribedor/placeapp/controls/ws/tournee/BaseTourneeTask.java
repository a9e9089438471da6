package com.pribedor.placeapp.controls.ws.tournee;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.TourneeApi;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;

/**
 * Subclasses do their work in callApiMethod against mApi, which is built with the stored tournee
 * credentials (as the inventory tasks are).
 */
public abstract class BaseTourneeTask<Output> extends BaseTask<Output> {
    static final String DOMAIN = "https://tournee-service.example/meaweb/services";

    protected TourneeApi mApi;
    protected Context mContext;

    public BaseTourneeTask(Context context, @Nullable ApiListener<Output> listener) {
        super(context, listener);
        mContext = context;
        // The stored credentials are read once, when the task is built, so a later change does not
        // reach a task already created. LoginTask replaces mApi to use its own credentials.
        mApi = new TourneeApi(mContext, DOMAIN, SharedPreferenceHelper.getInstance(mContext).getTourneeAuthentication());
    }
}
