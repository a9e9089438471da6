/*
 * Runs as a sticky service that connects a Google API client with the location and places APIs.
 * Once connected with both location permissions granted, it asks the fused location provider for
 * high-accuracy updates. Each fix is stored in Commons.currentLocation and passed to a background
 * task. For every tour not yet ended, that task appends a timestamped latitude and longitude line
 * to a file per tour; when no such tour exists, the service stops itself. onDestroy removes the
 * updates only while the client is connected. writeToFile and getTourReportFile are static and
 * need only a Context.
 */
package com.pribedor.placeapp.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.Commons;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    @Override
    public void onCreate() {
        // The client must be built before connect is called; connection results arrive in
        // onConnected or onConnectionFailed.
        initGoogleApiClient();
        mGoogleApiClient.connect();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the intent itself
        // carries nothing used here.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // If either permission is missing, no updates are requested and nothing retries, so the
        // service stays running but idle.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdate();
        }
    }

    private void requestLocationUpdate() {
        // A new request is built on each connection, and the updates are delivered to this
        // service's onLocationChanged.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(300000);  // 5 minutes in milliseconds
        mLocationRequest.setFastestInterval(5000); // 5 seconds in milliseconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing updates needs a connected client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The shared static location is set on the callback thread before the file write is
        // queued.
        Commons.currentLocation = latLng;
        recordLocation(location);
    }

    public void recordLocation(Location location) {
        new AsyncTask<Location, Void, Void>() {

            @Override
            protected Void doInBackground(Location... params) {
                // The database is queried inside doInBackground, off the main thread.
                List<Tour> tours = TourTableAdapter.getInstance(getApplicationContext()).getNotEndedTour();
                if (tours.size() == 0) {
                    // Stopping triggers onDestroy, which removes the location updates; this fix is
                    // not written anywhere.
                    UpdateLocationService.this.stopSelf();
                } else {
                    for (Tour tour : tours) {
                        // The same fix is written once to each open tour's file.
                        writeToFile(getApplicationContext(), tour, params[0].getLatitude(), params[0].getLongitude());
                    }
                }
                return null;
            }

        }.execute(location);
    }

    public static void writeToFile(Context context, Tour tour, double latitude, double longitude) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date reportDate = new Date();
        // Removes any "GMT" text so that only the numeric zone offset, such as "+0100", ends the
        // string.
        String date = fmt.format(reportDate).replace("GMT","");
        // Turn the "+hhmm" zone offset into "+hh:mm"
        date = date.substring(0,date.length()-2) + ":" + date.substring(date.length()-2);

        BufferedWriter output = null;
        try {
            File file = getTourReportFile(context, tour);
            // A null file means the external directory is unavailable, and the fix is dropped.
            if (file == null) {
                return;
            }
            // Opens in append mode, so each fix adds a line and earlier lines are kept.
            output = new BufferedWriter(new FileWriter(file, true));
            // Each line reads "<date>,  <latitude>, <longitude>" and ends with CRLF.
            output.write(date + ",  " + latitude + ", " + longitude + "\r\n");
            output.flush();

        } catch (IOException e) {
        } finally {
            // Closing in finally releases the file even when the write throws; close errors are
            // ignored.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }

    }

    public static File getTourReportFile(Context context, Tour tour) {
        // Uses the app-specific external directory named TOURNEE; getExternalFilesDir returns null
        // when shared storage is not available.
        File externalDir = context.getExternalFilesDir("TOURNEE");
        if (externalDir == null) {
            return null;
        }
        String tourPath = externalDir.getPath();
        File folder = new File(tourPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file is named by the tour code, one file per tour; FileWriter creates it on the
        // first write.
        return new File(folder, tour.getCode());
    }

}
