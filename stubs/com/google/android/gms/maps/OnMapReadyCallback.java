/* Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback); not the SDK. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
