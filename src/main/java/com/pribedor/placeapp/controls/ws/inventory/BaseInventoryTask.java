/*
 * Base for inventory web-service tasks: it keeps the context and builds an InventoryApi with the
 * authentication string stored in shared preferences, so subclasses can call mApi from
 * callApiMethod.
 */
package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.InventoryApi;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;

public abstract class BaseInventoryTask<Output> extends BaseTask<Output> {
    protected InventoryApi mApi;
    protected Context mContext;

    public BaseInventoryTask(Context context, @Nullable ApiListener<Output> listener) {
        super(context, listener);
        mContext = context;

        // Built at construction, so the credentials saved at that moment are the ones used;
        // LoginTask replaces this instance.
        mApi = new InventoryApi(mContext, "https://inventory-service.example/meaweb/services",
                SharedPreferenceHelper.getInstance(mContext).getInventoryAuthentication());
    }
}
