/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline); not the SDK. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polyline that a GoogleMap holds; remove() takes it off the map's list. */
public final class Polyline {

    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        mOwner = owner;
        mPoints = new ArrayList<>(options.mPoints);
        mColor = options.mColor;
        mWidth = options.mWidth;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
