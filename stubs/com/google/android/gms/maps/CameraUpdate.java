/* Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate); not the SDK. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: a full position, a target and/or zoom, or bounds to fit with a padding. */
public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera after this move, from the current one and the map's size in pixels (256 when not laid out). */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mPosition != null) return mPosition;
        if (mBounds == null) {
            return new CameraPosition(mTarget != null ? mTarget : current.target,
                    Float.isNaN(mZoom) ? current.zoom : mZoom, current.tilt, current.bearing);
        }
        double south = mercator(mBounds.southwest.latitude), north = mercator(mBounds.northeast.latitude);
        double west = mBounds.southwest.longitude, east = mBounds.northeast.longitude;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))), (west + east) / 2);
        // The SDK throws IllegalStateException when the map has no size yet; this stub fits the
        // bounds into 256 pixels instead.
        double w = Math.max(1, (width > 0 ? width : 256) - 2 * mPadding), h = Math.max(1, (height > 0 ? height : 256) - 2 * mPadding);
        double zoom = Math.min(log2(w / 256 / ((east - west) / 360)), log2(h / 256 / ((north - south) / (2 * Math.PI))));
        return new CameraPosition(center, (float) Math.max(2, Math.min(21, zoom)), 0, 0);
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
