/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.PolylineOptions); not the SDK. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> mPoints = new ArrayList<>();
    int mColor = 0xff000000;
    float mWidth = 10;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }
}
