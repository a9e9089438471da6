/*
 * Rebuilds local inventory data from the service: callApiMethod wipes both local tables, then for
 * each given store fetches its items for the given time and re-adds the store, and finally fetches
 * the store list. Progress goes through mHandler, which turns message 1 into onSendingStore and
 * message 2 into onSendingComplete on the optional SendStoreListener.
 */
package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;

import java.util.ArrayList;
import java.util.List;

public class ReloadStoresTask extends BaseInventoryTask<ArrayList<Inventory>> {

    /**
     * Stores to reload, processed in list order.
     */
    List<Store> mStores;
    SendStoreListener mSendStoreListener;
    /**
     * Passed unchanged to every getItems call.
     */
    long time;

    public ReloadStoresTask(Context context,
                            @Nullable ApiListener<ArrayList<Inventory>> listener,
                            List<Store> usersToBeAdded,
                            SendStoreListener sendStoreListener,
                            long _time) {
        super(context, listener);
        mSendStoreListener = sendStoreListener;
        mStores = usersToBeAdded;
        time = _time;
    }

    @Override
    protected ArrayList<Inventory> callApiMethod() throws Exception {
        ArrayList<Inventory> errorItems = new ArrayList<>();
        // Both tables are cleared in full first, so stores missing from mStores are dropped as
        // well.
        InventoryTableAdapter.getInstance(mContext).clear();
        StoreTableAdapter.getInstance(mContext).clear();

        for (Store store : mStores) {
            Message message = mHandler.obtainMessage(1);
            message.obj = store;
            mHandler.sendMessage(message);

            InventoryTableAdapter.getInstance(mContext).clear(store.getLocation());
            StoreTableAdapter.getInstance(mContext).remove(store.getLocation());

            // An exception here ends the loop: later stores are not reloaded, and this store gets
            // onSendingStore but no completion message.
            mApi.getItems(store.getLocation(), time);

            StoreTableAdapter.getInstance(mContext).addOrUpdate(store);
            message = mHandler.obtainMessage(2);
            message.obj = store;
            // arg1 is 0 here, so onSendingComplete reports hasError as false.
            message.arg1 = 0;
            mHandler.sendMessage(message);
        }
        mApi.getStores();
        return errorItems;
    }

    /**
     * Made with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * builds the task, and listener callbacks run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Store store = (Store)msg.obj;
                if (mSendStoreListener != null) {
                    mSendStoreListener.onSendingStore(store);
                }
            }
            else if (msg.what == 2) {
                Store store = (Store)msg.obj;
                if (mSendStoreListener != null) {
                    mSendStoreListener.onSendingComplete(store, msg.arg1 == 1);
                }
            }
        }
    };

    public interface SendStoreListener {
        void onSendingStore(Store store);
        void onSendingComplete(Store store, boolean hasError);
    }
}
