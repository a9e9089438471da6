/* Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap); not the SDK. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps the markers, polylines, camera and map type that the code
 * sets. The my-location layer takes its fixes from Android's LocationManager.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final SupportMapFragment mFragment;
    private final Context mContext;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL, mNextId;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMyLocationChangeListener mMyLocationListener;
    private LocationListener mLocationListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
        mContext = fragment.getActivity().getApplicationContext();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        View view = mFragment.getView();
        mCamera = update.apply(mCamera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike the SDK, which animates over durationMs and calls onFinish later, this move is
     * instant, onFinish runs before returning, and onCancel never runs.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /**
     * The type is only stored, since no tiles are drawn.
     */
    public void setMapType(int type) {
        mMapType = type;
    }

    /**
     * The listener is only kept: with nothing drawn, no marker click ever reaches it.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
    }

    /** Needs a location permission, like the SDK; fixes come as for FusedLocationProviderApi. */
    public void setMyLocationEnabled(boolean enabled) {
        FusedLocationProviderApi.stop(mContext, mLocationListener);
        mLocationListener = !enabled ? null : FusedLocationProviderApi.listen(mContext, 1000, location -> {
            if (mMyLocationListener != null) mMyLocationListener.onMyLocationChange(location);
        });
    }
}
