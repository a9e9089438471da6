/* Stand-in for the Facebook SDK (com.facebook.CallbackManager); not the SDK. */
package com.facebook;

import android.content.Intent;

/** No Facebook screen is ever started, so no activity result belongs to it. */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
