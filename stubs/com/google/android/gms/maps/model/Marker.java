/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker); not the SDK. */
package com.google.android.gms.maps.model;

/** A marker that a GoogleMap holds: its id ("m0", "m1"...) and the options it was added with. */
public final class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final String mTitle, mSnippet;
    private final BitmapDescriptor mIcon;

    public Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
    }

    public String getId() {
        return mId;
    }
}
