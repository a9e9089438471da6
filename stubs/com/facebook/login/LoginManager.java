/* Stand-in for the Facebook SDK (com.facebook.login.LoginManager); not the SDK. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/** Facebook login is not rebuilt: every login attempt is reported cancelled, later on the main thread. */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * callbackManager is ignored, unlike the SDK, which routes results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCancel();
            }
        });
    }
}
