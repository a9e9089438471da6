/* Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest); not the SDK. */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Every caller asks for high accuracy, which is what the stand-in gives. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * Ignored here, unlike the SDK, which caps the update rate with it.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
