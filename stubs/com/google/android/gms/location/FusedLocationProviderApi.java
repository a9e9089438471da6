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
 * Fixes come from Android's LocationManager: every enabled provider but the passive one (callers
 * all ask for high accuracy), on the main thread, for as long as the client stays connected.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    /** Needs a location permission, like the SDK. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // Returns nothing, unlike the SDK, where this and removeLocationUpdates give a
        // PendingResult<Status>.
        removeLocationUpdates(client, listener);
        mListeners.put(listener, listen(client.getContext(), request.mInterval, location -> {
            if (client.isConnected()) listener.onLocationChanged(location);
            else removeLocationUpdates(client, listener);
        }));
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        stop(client.getContext(), mListeners.remove(listener));
    }

    /** Not in the SDK (the stand-in GoogleMap's my-location layer uses it too): fixes every interval ms until {@link #stop}. */
    public static android.location.LocationListener listen(Context context, long interval, final LocationListener listener) {
        android.location.LocationListener fix = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) lm.requestLocationUpdates(provider, interval, 0, fix, Looper.getMainLooper());
        }
        return fix;
    }

    public static void stop(Context context, android.location.LocationListener fix) {
        if (fix != null) ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fix);
    }
}
