/*
 * Uploads locally changed inventory: callApiMethod reads the stores marked as updated and submits
 * each updated inventory of each store, recording error text per store. A store whose submissions
 * all succeed is removed, together with its inventories, from the local tables; a store with
 * failures stays, with its joined error text. mHandler turns messages 1, 2 and 3 into
 * onBeginSynchronize, onSendingStore and onSendingComplete on the optional listener. The returned
 * list holds each inventory whose submission threw an ApiException.
 */
package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiException;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeTask extends BaseInventoryTask<ArrayList<Inventory>> {

    SendStoreListener mSendStoreListener;

    public SynchronizeTask(Context context, @Nullable ApiListener<ArrayList<Inventory>> listener, SendStoreListener sendStoreListener) {
        super(context, listener);
        mSendStoreListener = sendStoreListener;
    }

    @Override
    protected ArrayList<Inventory> callApiMethod() throws Exception {
        ArrayList<Inventory> errorItems = new ArrayList<>();
        ArrayList<Store> stores = StoreTableAdapter.getInstance(mContext).getUpdatedStores();
        Message message = mHandler.obtainMessage(1);
        message.obj = stores;
        mHandler.sendMessage(message);
        for (Store store : stores) {
            // Reset so that the null check after the loop reflects only this run; otherwise text
            // left from an earlier sync would keep the store.
            store.setErrorMessage(null);
            message = mHandler.obtainMessage(2);
            message.obj = store;
            mHandler.sendMessage(message);
            boolean hasError = false;
            ArrayList<Inventory> inventories = InventoryTableAdapter.getInstance(mContext).getByLocation(store.getLocation());
            for (Inventory inventory : inventories) {
                if (inventory.isUpdated()) {
                    try {
                        mApi.submitInventory(inventory);
                        // Marked submitted only after submitInventory returns normally; exceptions
                        // other than ApiException are not caught and end the whole task.
                        InventoryTableAdapter.getInstance(mContext).setSubmitted(store.getLocation(), inventory.getItemCode());
                    } catch (ApiException e) {
                        hasError = true;
                        errorItems.add(inventory);
                        String error = e.getDetailMessage();
                        if (store.getErrorMessage() != null) {
                            // Errors build up one per line, so two failures give "first\nsecond",
                            // and each new total is written to the store table at once.
                            error = store.getErrorMessage() + "\n" + error;
                        }
                        store.setErrorMessage(error);

                        StoreTableAdapter.getInstance(mContext).updateError(store.getLocation(), error);
                    }
                }
            }
            // Matches !hasError because the message was reset above; a store with no updated
            // inventories also counts as success and is removed.
            if (store.getErrorMessage() == null) {
                InventoryTableAdapter.getInstance(mContext).clear(store.getLocation());
                StoreTableAdapter.getInstance(mContext).remove(store.getLocation());
            }
            message = mHandler.obtainMessage(3);
            message.obj = store;
            // 1 tells the listener that at least one submission for this store failed.
            message.arg1 = hasError ? 1 : 0;
            mHandler.sendMessage(message);
        }
        // Reached only if no uncaught exception left the loop.
        StoreTableAdapter.getInstance(mContext).clearNotUpdatedStore();
        return errorItems;
    }

    /**
     * Message 1 carries the whole store list and is cast back to List<Store>; messages 2 and 3
     * carry a single Store.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (mSendStoreListener != null) {
                    mSendStoreListener.onBeginSynchronize((List<Store>)msg.obj);
                }
            } else if (msg.what == 2) {
                Store store = (Store)msg.obj;
                if (mSendStoreListener != null) {
                    mSendStoreListener.onSendingStore(store);
                }
            } else if (msg.what == 3) {
                Store store = (Store)msg.obj;
                if (mSendStoreListener != null) {
                    mSendStoreListener.onSendingComplete(store, msg.arg1 == 1);
                }
            }
        }
    };

    public interface SendStoreListener {
        void onBeginSynchronize(List<Store> stores);
        void onSendingStore(Store store);
        void onSendingComplete(Store store, boolean hasError);
    }
}
