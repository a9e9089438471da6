/* Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi); not the SDK. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes come from Android's LocationManager: every enabled provider (GPS only at high accuracy),
 * on the main thread, for as long as the client stays connected.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    /** Needs a location permission, like the SDK. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener fix = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                if (client.isConnected()) listener.onLocationChanged(location);
                else if (mListeners.get(listener) == this) removeLocationUpdates(client, listener);
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };
        mListeners.put(listener, fix);
        for (String provider : lm.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)
                    || LocationManager.GPS_PROVIDER.equals(provider) && request.mPriority != LocationRequest.PRIORITY_HIGH_ACCURACY) continue;
            lm.requestLocationUpdates(provider, request.mInterval, 0, fix, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener fix = mListeners.remove(listener);
        if (fix != null) ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fix);
    }
}
