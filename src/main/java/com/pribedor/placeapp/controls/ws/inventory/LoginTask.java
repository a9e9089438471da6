/*
 * Checks inventory credentials: the constructor replaces the inherited api with one built from the
 * Base64 of "email:password", callApiMethod calls login on it, and getAuthentication lets a caller
 * read that encoded string back.
 */
package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.InventoryApi;
import com.pribedor.placeapp.utils.Base64;

public class LoginTask extends BaseInventoryTask<Void> {
    Context context;
    public LoginTask(Context context, @Nullable ApiListener<Void> listener,
                     String email, String password) {
        super(context, listener);
        this.context = context;
        String authentication = email + ":" + password;
        // The bytes come from getBytes(), so they use the platform default charset.
        mApi = new InventoryApi(mContext, "https://inventory-service.example/meaweb/services",
                Base64.encodeBytes(authentication.getBytes()));
    }

    public String getAuthentication() {
        return mApi.getAuthentication();
    }

    @Override
    protected Void callApiMethod() throws Exception {
        mApi.login();
        return null;
    }
}
