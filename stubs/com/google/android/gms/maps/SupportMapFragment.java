/* Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment); not the SDK. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A support Fragment whose view is an empty frame; it owns one GoogleMap for its lifetime. */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Hands the map later on the main thread, once the fragment is added. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here; the SDK requires the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!isAdded()) return;
                if (mMap == null) mMap = new GoogleMap(SupportMapFragment.this);
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mMap != null) mMap.setMyLocationEnabled(false);
        super.onDestroy();
    }
}
