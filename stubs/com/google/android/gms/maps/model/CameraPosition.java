/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition); not the SDK. */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom, tilt, bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom, mTilt;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        /**
         * The bearing is always 0, because this Builder has no bearing setter, unlike the SDK's.
         */
        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mTilt, 0);
        }
    }
}
