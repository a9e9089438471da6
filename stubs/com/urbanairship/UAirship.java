/* Stand-in for the Urban Airship SDK (com.urbanairship.UAirship); not the SDK. The push service is not rebuilt. */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sShared;

    private final PushManager mPushManager;

    private UAirship(Application application) {
        mPushManager = new PushManager(application);
    }

    /** Called once from Application.onCreate; later calls are ignored. */
    public static synchronized void takeOff(Application application) {
        if (sShared == null) sShared = new UAirship(application);
    }

    /** Throws IllegalStateException before takeOff, as the SDK does. */
    public static synchronized UAirship shared() {
        if (sShared == null) throw new IllegalStateException("Take off must be called before shared()");
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
