package com.pribedor.placeapp.controls.ws.tournee;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.TourneeApi;
import com.pribedor.placeapp.utils.Base64;

/**
 * Checks a user and password against the tournee service, using the credentials given here rather
 * than the stored ones.
 */
public class LoginTask extends BaseTourneeTask<Void> {

    public LoginTask(Context context, @Nullable ApiListener<Void> listener, String user, String password) {
        super(context, listener);
        // The Base64 of "user:password" replaces the stored credentials for this request.
        mApi = new TourneeApi(mContext, DOMAIN, Base64.encodeBytes((user + ":" + password).getBytes()));
    }

    /**
     * The encoded credentials, saved by the caller after a successful login.
     */
    public String getAuthentication() {
        // The credentials are available right after construction, so a successful login must be
        // confirmed before they are saved.
        return mApi.getAuthentication();
    }

    @Override
    protected Void callApiMethod() throws Exception {
        mApi.login();
        return null;
    }
}
