/*
 * Takes no arguments of its own; callApiMethod returns the ArrayList of Store that the inherited
 * mApi.getStores gives.
 */
package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.inventory.Store;

import java.util.ArrayList;

/**
 * Fetches the storerooms that can be counted (MOP_MAG_MOB), sorted by location.
 */
public class GetStoreTask extends BaseInventoryTask<ArrayList<Store>> {

    public GetStoreTask(Context context, @Nullable ApiListener<ArrayList<Store>> listener) {
        super(context, listener);
    }

    @Override
    protected ArrayList<Store> callApiMethod() throws Exception {
        return mApi.getStores();
    }
}
