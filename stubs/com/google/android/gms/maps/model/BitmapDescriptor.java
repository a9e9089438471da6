/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor); not the SDK. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon: the bitmap it was made from. */
public final class BitmapDescriptor {

    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
