/* Stand-in for the Urban Airship SDK (com.urbanairship.push.PushManager); not the SDK. The push service is not rebuilt. */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The channel id is a random id made once per install and kept in SharedPreferences; with no
 * GCM registration there is no GCM token.
 */
public class PushManager {

    private final SharedPreferences mPrefs;

    public PushManager(Context context) {
        mPrefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    /**
     * Never null here, unlike the SDK, which gives null until the channel is created.
     */
    public synchronized String getChannelId() {
        String id = mPrefs.getString("channel_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString("channel_id", id).commit();
        }
        return id;
    }

    public boolean isPushEnabled() {
        return mPrefs.getBoolean("push_enabled", false);
    }

    public void setPushEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("push_enabled", enabled).apply();
    }

    public String getGcmToken() {
        return null;
    }
}
