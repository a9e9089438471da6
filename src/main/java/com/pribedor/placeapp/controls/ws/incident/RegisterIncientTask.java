/*
 * Keeps the four account fields; callApiMethod returns the Integer that mApi.register gives for
 * them.
 */
package com.pribedor.placeapp.controls.ws.incident;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * Registers a portal account; the result is the server's "ok" (1 registered, 2 user exists).
 */
public class RegisterIncientTask extends BaseIncidentTask<Integer> {
    private String mFirstName, mLastName, mEmail, mPassword;

    public RegisterIncientTask(Context context, @Nullable ApiListener<Integer> listener,
                               String firstName, String lastName, String email, String password) {
        super(context, listener);
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPassword = password;
    }

    @Override
    protected Integer callApiMethod() throws Exception {
        // All four arguments are strings, so the compiler does not check the order: first name,
        // last name, email, password. Swapping two of them would still build.
        return mApi.register(mFirstName, mLastName, mEmail, mPassword);
    }
}
