/*
 * Draws an itinerary's places on a Google map, plus a driving route between them fetched from the
 * Directions web service. initComponents reads the itinerary and places from the intent and sets
 * up to three tabs. Picking a tab through changeTab builds a point list in one of three ways and
 * runs GetDirectionWSControl in the background. The map arrives asynchronously in onMapReady after
 * each onResume, so the decoded route is kept in mDirection and drawn by whichever of the two
 * finishes second. Marker ids map back to places in mPlacesMap for clicks, and location updates
 * feed the shared Commons.currentLocation used by the third tab.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Itinary;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.FindRouteHelpers;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.sollatra.cemacsf.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map-ready, marker-click and my-location listener, all wired in
 * onMapReady.
 */
public class ItinaryActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener {
    
    private Itinary mItinary;
    /**
     * Places in the order received from the intent. This order sets origin, waypoints and
     * destination for the first tab, and decides which place gets the distinct first-marker icon.
     */
    private ArrayList<Place> mPlaces;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * Route line currently on the map, set by addPolyline and removed by changeTab before a new
     * route is requested.
     */
    private Polyline mPolyline;
    /**
     * Keys are marker ids from the map and are rebuilt by each addMarkers call, so only markers
     * from the latest draw resolve to a place.
     */
    private Map<String, Place> mPlacesMap;
    private TextView mBtnMO;
    private TextView mBtnPO;
    private TextView mBtnOR;
    /**
     * Tab currently highlighted; null until the first changeTab.
     */
    private View mCurrentSelectedTab;
    /**
     * Both tab colors are given alpha 170 of 255 in initTab, so tabs are partly transparent.
     */
    private int selectedTabBackgroundColor;
    private int normalTabBackgroundColor;

    private LoadingDialog mDialog;
    /**
     * Last route result, including null after a failed or too-short request. onMapReady redraws it
     * because the map may become ready after the request has finished.
     */
    private List<LatLng> mDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    protected int initLayout() {
        return R.layout.activity_itinary;
    }

    /**
     * The map is requested again on every resume, and onMapReady then clears and redraws the
     * markers and stored route, so returning to this screen rebuilds the map.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapFragment.getMapAsync(this);
    }

    @Override
    protected void addListener() {

    }


    /**
     * Routes through the places exactly in their stored order: the first place is the origin and
     * the last is the destination.
     */
    private void getLocationVisu1(){
        ArrayList<LatLng> locations = new ArrayList<>();
        for (Place place : mPlaces) {
            locations.add(new LatLng(place.getLatitude(), place.getLongitude()));
        }
        new GetDirectionWSControl().execute(locations);
    }

    /**
     * Passes the places through FindRouteHelpers first, then requests directions for the list it
     * hands back. The dialog is shown here because that step runs before the task's onPreExecute.
     */
    private void getLocationVisu2(){
        List<LatLng> latLngs = new ArrayList<>();
        for (Place place : mPlaces) {
            latLngs.add(new LatLng(place.getLatitude(), place.getLongitude()));
        }

        mDialog.show();
        new FindRouteHelpers(latLngs).findRoute(new FindRouteHelpers.CallBack() {
            @Override
            public void onFoundRoute(List<LatLng> latLngs) {
                new GetDirectionWSControl().execute(latLngs);
            }
        });
    }

    /**
     * Like the helper-ordered route, but with the last reported device location prepended so the
     * route starts from the user. If no location has been reported yet, only an alert is shown and
     * no request is made.
     */
    private void getLocationVisu3(){
        if (Commons.currentLocation != null) {
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(Commons.currentLocation);
            for (Place place : mPlaces) {
                latLngs.add(new LatLng(place.getLatitude(), place.getLongitude()));
            }

            mDialog.show();
            new FindRouteHelpers(latLngs).findRoute(new FindRouteHelpers.CallBack() {
                @Override
                public void onFoundRoute(List<LatLng> latLngs) {
                    new GetDirectionWSControl().execute(latLngs);
                }
            });
        }else{
            new AlertDialog.Builder(this)
                    .setMessage("Cannot get your current location")
                    .setPositiveButton(mTAConfigs.getConfig("ok", "OK"), null)
                    .create()
                    .show();
        }
    }

    /**
     * Reads the "itinary" and "places" extras, which must both be present since both are used
     * without null checks. It then binds the map fragment, a non-cancelable loading dialog and the
     * three tab views, and calls initTab, which may already start a route request.
     */
    @Override
    @SuppressLint("NewApi")
    public void initComponents() {

        mItinary = (Itinary) getIntent().getSerializableExtra("itinary");

        mPlaces = (ArrayList<Place>) getIntent().getSerializableExtra("places");
        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);


        mDialog = new LoadingDialog(this);
        mDialog.setCancelable(false);


        mBtnOR = (TextView) findViewById(R.id.btn_or);
        mBtnPO = (TextView) findViewById(R.id.btn_po);
        mBtnMO = (TextView) findViewById(R.id.btn_mo);
        
        setNavTitle(mItinary.getTitle());
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initTab();
    }
    
    /**
     * Colors and labels the tabs, and shows only those whose itinerary flag equals "true" ignoring
     * case. It selects the first enabled tab in the order OR, PO, MO. Example: visu1 "false",
     * visu2 "TRUE", visu3 "true" shows PO and MO, counts 2 and selects PO. With no enabled tab the
     * whole tab bar is hidden and no route is requested.
     */
    private void initTab(){
        mTAConfigs.getConfig("color_nav_text");
        normalTabBackgroundColor = Color.argb(170, Color.red(mColorNav), Color.green(mColorNav), Color.blue(mColorNav));
        // When "color_active" is unset, the field keeps its default 0, so the selected tab becomes
        // argb(170, 0, 0, 0), a translucent black. Otherwise the config hex value is parsed with a
        // "#" prepended, and its alpha is then replaced by 170.
        String selectedTabColorCfg = mTAConfigs.getConfig("color_active", null);
        if(selectedTabColorCfg != null)
            selectedTabBackgroundColor = Color.parseColor("#"+selectedTabColorCfg);
        selectedTabBackgroundColor = Color.argb(170, Color.red(selectedTabBackgroundColor), Color.green(selectedTabBackgroundColor), Color.blue(selectedTabBackgroundColor));
        
        mBtnOR.setBackgroundColor(normalTabBackgroundColor);
        mBtnMO.setBackgroundColor(normalTabBackgroundColor);
        mBtnPO.setBackgroundColor(normalTabBackgroundColor);

        mBtnOR.setTextColor(mColorNavText);
        mBtnMO.setTextColor(mColorNavText);
        mBtnPO.setTextColor(mColorNavText);

        mBtnOR.setText(mTATranslations.getTranslation("itinary_visu1", "OR").getValue());
        mBtnPO.setText(mTATranslations.getTranslation("itinary_visu2", "PO").getValue());
        mBtnMO.setText(mTATranslations.getTranslation("itinary_visu3", "MO").getValue());
        
        int countVisu = 0;

        View defaultTab = null;

        if("true".equalsIgnoreCase(mItinary.getVisu1())) {
            mBtnOR.setVisibility(View.VISIBLE);
            defaultTab = mBtnOR;
            countVisu++;
        }else{
            mBtnOR.setVisibility(View.GONE);
        }
        
        if("true".equalsIgnoreCase(mItinary.getVisu2())) {
            mBtnPO.setVisibility(View.VISIBLE);
            if(defaultTab == null)
                defaultTab = mBtnPO;
            countVisu++;
        }else{
            mBtnPO.setVisibility(View.GONE);
        }
        
        if("true".equalsIgnoreCase(mItinary.getVisu3())) {
            mBtnMO.setVisibility(View.VISIBLE);
            if(defaultTab == null)
                defaultTab = mBtnMO;
            countVisu++;
        }else{
            mBtnMO.setVisibility(View.GONE);
        }

        if(countVisu == 0){
            findViewById(R.id.layout_tab).setVisibility(View.GONE);
        }

        if(defaultTab != null)
            changeTab(defaultTab);
    }
    
    

    /**
     * Removes the old polyline, restores the previous tab's color, highlights v and dispatches on
     * its id to one of the three route builders. A view with any other id only changes the
     * highlight.
     */
    public void changeTab(View v){
        if(mPolyline != null)
            mPolyline.remove();
        
        if(mCurrentSelectedTab != null){
            mCurrentSelectedTab.setBackgroundColor(normalTabBackgroundColor);
        }

        mCurrentSelectedTab = v;
        mCurrentSelectedTab.setBackgroundColor(selectedTabBackgroundColor);

        switch (v.getId()){
            case R.id.btn_or:
                getLocationVisu1();
                break;
            case R.id.btn_po:
                getLocationVisu2();
                break;
            case R.id.btn_mo:
                getLocationVisu3();
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Markers missing from mPlacesMap are ignored. A match opens PlaceDetailActivity with a
        // one-element list under "items". Returning false keeps the map's default marker-click
        // behavior.
        Place place = mPlacesMap.get(marker.getId());
        if(place != null){
            ArrayList<Place> items = new ArrayList<>();
            items.add(place);
            Intent intent = new Intent(this, PlaceDetailActivity.class);
            intent.putExtra("items", items);
            startActivity(intent);
        }

        return false;
    }

    /**
     * Wires the listeners, then clears the map before redrawing, so repeated calls after each
     * resume don't stack markers. A stored route is drawn on top.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if(mMap != null) {
            mMap.setOnMarkerClickListener(this);
            // Needs location permission to have been granted, since the map throws a
            // SecurityException without it.
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationChangeListener(this);
            mMap.clear();
            addMarkers();

            if (mDirection != null) {
                addPolyline(mDirection);
            }

        }
    }

    /**
     * Stores each reported location in the shared Commons.currentLocation, which the third tab
     * reads as its start point. A null location leaves the last value in place.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if(location != null)
            Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Fetches a driving route for a point list and returns it as one flat list of coordinates, or
     * null on any failure.
     */
    private class GetDirectionWSControl extends AsyncTask<List<LatLng>, Void, List<LatLng>> {

        private String distance;

        protected List<LatLng> doInBackground(List<LatLng>... params) {

            try {

                // Fewer than two points cannot give an origin and a destination, so the task
                // returns null and onPostExecute just dismisses the dialog and clears mDirection.
                if(params.length < 1 || params[0].size() < 2)
                    return null;

                List<LatLng> locations = params[0];
                String GOOGLE_MAP_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("https://maps.googleapis.com/maps/api/directions/json?mode=driving");

                urlBuilder.append("&origin=")
                        .append(locations.get(0).latitude)
                        .append(",")
                        .append(locations.get(0).longitude);

                urlBuilder.append("&destination=")
                        .append(locations.get(locations.size() - 1).latitude)
                        .append(",")
                        .append(locations.get(locations.size() - 1).longitude);

                // add the key
                urlBuilder.append("&key=").append(GOOGLE_MAP_KEY);

                // Interior points become waypoints joined by "|" and URL-encoded. Example: points
                // A, B, C, D give origin A, destination D and waypoints "B|C". With exactly two
                // points no waypoints parameter is added.
                if (locations.size() > 2) {
                    String waypoints = null;
                    for (int i = 1; i < locations.size() - 1; i++) {
                        LatLng point = locations.get(i);
                        if (waypoints == null) {
                            waypoints   = point.latitude + "," + point.longitude;
                        }else{
                            waypoints += ("|" + point.latitude + "," + point.longitude);
                        }
                    }

                    urlBuilder.append("&waypoints=")
                            .append(URLEncoder.encode(waypoints, "UTF-8"));
                }

                String directionApi = urlBuilder.toString();

                // Make HTTP Request
                String result = "";
                result = NetworkUtils.doRequest(directionApi, null);

                // Only the first route is used. The polylines of every step in every leg are
                // decoded and appended in order, giving one continuous list. A response with no
                // routes throws and falls through to the null return.
                JSONObject resultJsonObject = new JSONObject(result);
                JSONArray routes = resultJsonObject.getJSONArray("routes");
                JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");

                ArrayList<LatLng> returns = new ArrayList<LatLng>();
                for (int i = 0; i < legs.length(); i++) {
                    JSONObject leg = legs.getJSONObject(i);

                    JSONArray steps = leg.getJSONArray("steps");
                    for (int j = 0; j < steps.length(); j++) {
                        JSONObject step = steps.getJSONObject(j);
                        List<LatLng> decodePolyline = PolyUtil
                                .decode(step.getJSONObject("polyline")
                                        .getString("points"));
                        returns.addAll(decodePolyline);
                    }
                }

                return returns;
            } catch (JSONException e) {

            }
            catch (Exception e) {
            }
            // Reached after any exception, so network, HTTP and parse failures all look the same
            // to onPostExecute: a null result.
            return null;
        }

        /**
         * The dialog may already be open from the helper-ordered tabs, hence the check.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mDialog.isShowing()) {
                mDialog.show();
            }

        }

        /**
         * Runs on the UI thread. The result is stored even when null, so a later onMapReady shows
         * the latest request's outcome. It is drawn here only if the map is already available.
         */
        @Override
        protected void onPostExecute(List<LatLng> result) {
            super.onPostExecute(result);
            mDialog.dismiss();

            mDirection = result;

            if(mMap != null ){
                if(result != null)
                    addPolyline(result);
            }
        }

    }

    /**
     * Adds one marker per place, with the place title as its icon, and records marker id to place.
     * Each place has its own try block, so a failing place is skipped while the rest are still
     * drawn. The camera then fits all points with 150 px padding.
     */
    @SuppressLint("NewApi")
    private void addMarkers(){
        mPlacesMap = new LinkedHashMap<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoints = false;
        for(Place item : mPlaces){
            try{
                IconGenerator iconFactory = new IconGenerator(this);
                // first place gets a distinct marker style
                iconFactory.setStyle(mPlaces.indexOf(item) == 0 ? 6 : 5);
                Bitmap bc = iconFactory.makeIcon(item.getTitle());
                LatLng l = new LatLng(item.getLatitude(), item.getLongitude());
                builder.include(l);
                hasPoints = true;
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(l);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bc));
                Marker m = mMap.addMarker(markerOptions);
                mPlacesMap.put(m.getId(), item);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(mMap != null && hasPoints){
            try {
                // newLatLngBounds with padding throws before the map view has been laid out, so
                // the camera is moved only when a point was included. In that case, the camera
                // move waits for the next layout pass.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
            }catch (Exception e){
                // The listener removes itself on its first call so the camera moves once. The
                // removal method differs before Jelly Bean.
                mMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mMapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mMapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
                    }
                });
            }
        }
    }

    /**
     * Draws the route as a 5 px line and fits the camera to its bounds. If the map view is not yet
     * laid out, the camera move is deferred to the first layout pass, the same fallback addMarkers
     * uses. Storing the line in mPolyline lets changeTab remove it later.
     */
    @SuppressLint("NewApi")
    private void addPolyline(List<LatLng> result){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions options = new PolylineOptions();

        for(LatLng l : result) {
            options.add(l);
            builder.include(l);
        }

        options.color(Color.parseColor("#38a4dd"));
        options.width(5);

        if(mMap != null ){
            mPolyline = mMap.addPolyline(options);
            try{
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
            }catch (Exception e){
                mMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mMapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mMapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
                    }
                });
            }
        }
    }
}
