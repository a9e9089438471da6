/* Stand-in for the Facebook SDK (com.facebook.FacebookSdk); not the SDK. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Nothing to set up: the stand-in has no app id, cache or login state to load. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
