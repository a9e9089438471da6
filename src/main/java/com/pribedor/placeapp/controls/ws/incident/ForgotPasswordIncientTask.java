package com.pribedor.placeapp.controls.ws.incident;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * Asks the portal to send the password of an account by mail.
 */
public class ForgotPasswordIncientTask extends BaseIncidentTask<Integer> {
    private String mEmail;

    public ForgotPasswordIncientTask(Context context, @Nullable ApiListener<Integer> listener, String email) {
        super(context, listener);
        mEmail = email;
    }

    @Override
    protected Integer callApiMethod() throws Exception {
        // The Integer is the portal's result, returned unchanged. The email is passed with no
        // format check.
        return mApi.forgotPassword(mEmail);
    }
}
