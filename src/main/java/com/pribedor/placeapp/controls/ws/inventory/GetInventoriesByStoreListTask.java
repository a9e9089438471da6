package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * The items of several stores at once. The stores screen only tests for this type; the items are
 * loaded store by store through ReloadStoresTask.
 */
public abstract class GetInventoriesByStoreListTask extends BaseInventoryTask<Void> {

    /**
     * The class is abstract and defines no callApiMethod, so only a subclass can run.
     */
    public GetInventoriesByStoreListTask(Context context, @Nullable ApiListener<Void> listener) {
        super(context, listener);
    }
}
