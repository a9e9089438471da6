/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptorFactory); not the SDK. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
