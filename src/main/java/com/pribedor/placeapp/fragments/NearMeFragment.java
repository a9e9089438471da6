/*
 * Shows contacts near the device's location as labelled markers on a map or as a list, and a
 * button on the hosting activity's navigation bar switches between the two views. After the
 * fragment's views exist, setup builds the views, opens the map and starts the Play services
 * location client. The first search for nearby contacts runs from reload(). Each location fix is
 * stored in the shared static Commons.currentLocation, after which the fragment stops location
 * updates and then either searches or redraws the map. Web-service callbacks drive the progress
 * indicators and fill both the list and the map, and a click on a marker looks up its contact by
 * marker id to open a dialog.
 */
package com.pribedor.placeapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.NearMeAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.dialogs.ContactDialog;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SupportMapFragment so that the map view comes from the superclass, and implements every
 * listener itself, so list, web-service, Play services connection, location and marker events all
 * arrive at this one object.
 */
public class NearMeFragment extends SupportMapFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener {

    private ListView mLstView;
    private NearMeAdapter mAdapter;
    /**
     * Holds the results of the last search; it starts empty and is replaced by whatever
     * parseContacts returns, which is why the callers check it for null.
     */
    private List<MyContact> mItems = new ArrayList<MyContact>();

    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;
    private MyContactsWSControl mWSContacts;

    private View mProgressBar, mMapView;
    private TextView mTvNodata;
    /**
     * mListId comes from setContactListId, and funSpotId is read from the "articleid" config
     * during initComponents; both are passed to the nearby search.
     */
    private String mListId,funSpotId;
    private LoadingDialog mLoadingDialog;

    // Google Maps
    private GoogleMap googleMap;
    private FrameLayout mMapContainer;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private View mLayoutList;

    /**
     * Maps a marker id to the contact that marker stands for; setUpMap clears it along with the
     * map's markers and fills it again on every redraw.
     */
    private Map<String, MyContact> mMarkerContactMap = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view built by SupportMapFragment is kept and placed inside this fragment's own
        // layout, so the returned view is the inflated layout rather than the map itself.
        mMapView = super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_nearme, container, false);

        mLayoutList = v.findViewById(R.id.layout_content);

        mMapContainer = (FrameLayout) v.findViewById(R.id.map);
        mMapContainer.addView(mMapView);

        // An empty FrameLayout that fills the container is added after the map view, so it is
        // drawn above the map.
        FrameLayout frameLayout=new FrameLayout(getActivity());
        mMapContainer.addView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: addListener and reload use views and controls that initComponents
        // looks up through getView(), which only exists after onCreateView.
        initComponents();

        addListener();
        reload();
    }

    /**
     * Takes effect only for searches started afterwards, because reload passes mListId to
     * nearBySearch.
     */
    public void setContactListId(String id) {
        this.mListId = id;
    }

    /**
     * Loaded items are only rebound to a new adapter with no new request, so a second reload after
     * five results shows the same five. With no items and a known location a search starts, and
     * its result comes back through onConnectionDone.
     */
    public void reload() {
        if (mItems != null && mItems.size() > 0) {
            mAdapter = new NearMeAdapter(getActivity(), mItems, true);
            mTvNodata.setVisibility(View.GONE);
            mLstView.setVisibility(View.VISIBLE);
            mLstView.setAdapter(mAdapter);
        } else if (Commons.currentLocation != null || Utils.getCurrentLocation(getActivity()) != null) {
            // Sends the config article id, the session's app code, the list id and the stored
            // coordinates.
            mWSContacts.nearBySearch(funSpotId,new SessionManager(getActivity()).getAppCode(), mListId,
                    Commons.currentLocation.latitude, Commons.currentLocation.longitude);
        } else {
            mTvNodata.setVisibility(View.VISIBLE); // no location known yet
        }
    }

    /**
     * List rows have no click action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * showMap runs before the list and no-data views are looked up, so it depends only on the
     * views set in onCreateView.
     */
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

        mWSContacts = new MyContactsWSControl(getActivity(), this);

        showMap();

        funSpotId = mTAConfigs.getConfig("articleid");

        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mLstView = (ListView) getView().findViewById(R.id.list);
        mLstView.setDividerHeight(2);

        mProgressBar = getView().findViewById(R.id.ln_progressbar);
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    /**
     * Makes the map visible, turns the navigation button into a switch to the list, loads or
     * redraws the map and then asks for location updates. A fresh high-accuracy request with a
     * one-second interval is created on every call, before startLocationUpdate uses it.
     */
    private void showMap(){
        mMapContainer.setVisibility(View.VISIBLE);
        mLayoutList.setVisibility(View.GONE);

        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.view_list, new View.OnClickListener() {
            public void onClick(View v) {
                showList();
            }
        });

        // The client is built only once, so showing the map again reuses the same connection.
        buildGoogleApiClient();

        // Failures while loading the map are printed and not rethrown, so location updates are
        // still requested.
        try {
            // Loading map
            if (googleMap == null) {
                initilizeMap();
            } else {
                setUpMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 1 second
        mLocationRequest.setInterval(1 * 1000);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(1 * 1000);

        startLocationUpdate();
    }

    /**
     * Location updates stop while the list is showing, and showMap requests them again.
     */
    private void showList(){
        if (mGoogleApiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        mMapContainer.setVisibility(View.GONE);
        mLayoutList.setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_map, new View.OnClickListener() {
            public void onClick(View v) {
                showMap();
            }
        });
    }

    /**
     * Creates the client only when the field is still null, with this fragment receiving the
     * connection callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * A connected client asks for updates only when both fine and coarse location permissions are
     * granted, and does nothing otherwise. A disconnected client is connected instead, and
     * onConnected then makes the same request.
     */
    public void startLocationUpdate() {
        if (mGoogleApiClient.isConnected()) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } else {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Replaces the no-data text with the "no_item" translation, using the layout's current text as
     * the default.
     */
    protected void addListener() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
    }

    /**
     * The activity's right navigation button belongs to this fragment, so it is hidden before the
     * view is torn down.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideNavBtnRight();

        super.onDestroyView();
    }

    /**
     * Called when a web-service request starts: the no-data text is hidden while both the inline
     * progress bar and the loading dialog show.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
        mTvNodata.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingDialog.show();

    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
        mTvNodata.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        mLoadingDialog.dismiss();

        // Only nearby-search responses are handled; other flags just clear the indicators above.
        if (flag == WebServiceFlag.NEAR_ME) {
            mItems = mWSContacts.parseContacts(response);

            // The response can arrive after the fragment has left its activity, so nothing is
            // bound without one.
            if (getActivity() != null && mItems != null) {
                mAdapter = new NearMeAdapter(getActivity(), mItems, true);
                mLstView.setAdapter(mAdapter);

                if (mAdapter.getCount() == 0)
                    mTvNodata.setVisibility(View.VISIBLE);

                // Markers are drawn only while the map is showing; switching back to the map later
                // goes through showMap, which redraws it.
                if (mLayoutList.getVisibility() != View.VISIBLE) {

                    // Loading map
                    if (googleMap == null) {
                        initilizeMap();
                    } else {
                        setUpMap();
                    }
                }
            } else {
                mTvNodata.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Stored globally so that reload, setUpMap and onConnectionFailed all read the same
        // position.
        Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

        // A single fix is enough, so updates stop after the first one until showMap asks again.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        // With items already loaded no new search is made and only the map redraws, so the user's
        // own marker moves but the contacts stay the same.
        if (mItems == null || mItems.isEmpty())
            reload(); // the search waited for a first fix
        else if (googleMap != null)
            setUpMap();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Commons.currentLocation == null)
            Utils.getCurrentLocation(getActivity());

        if (googleMap != null && Commons.currentLocation != null)
            setUpMap();

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Uses the same connection and permission checks as startLocationUpdate before requesting
        // updates.
        if (mGoogleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Updates are removed before disconnecting, and errors from disconnect are printed rather
        // than thrown.
        if (mGoogleApiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * function to load map. If map is not created it will create it for you
     */
    private void initilizeMap() {
        if (googleMap == null) {
            // The map arrives asynchronously; the field is set before setUpMap runs because
            // setUpMap draws on the field, not on the callback argument.
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    NearMeFragment.this.googleMap = googleMap;

                    // check if map is created successfully or not
                    if (googleMap == null) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        setUpMap();
                    }
                }
            });
        }
    }

    public void setUpMap() {
        // Clears the map, adds a green icon labelled with the title for each contact that has
        // usable coordinates, adds the user's own location and moves the camera. Without a stored
        // location nothing is drawn.
        if (Commons.currentLocation == null)
            return; // no fix yet: nothing was searched
        googleMap.setOnMarkerClickListener(this);

        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int nMarker = 0;

        // loop over the contacts and add a marker for each one with coordinates
        mMarkerContactMap.clear();
        for (MyContact item : mItems) {

            // A contact is skipped when either coordinate string is empty or when both parse to
            // exactly 0, so (0, 0) counts as no position. Non-numeric text makes
            // Double.parseDouble throw NumberFormatException.
            if (!TextUtils.isEmpty(item.getLatitude()) && !TextUtils.isEmpty(item.getLongitude())) {
                if (Double.parseDouble(item.getLatitude()) != 0 || Double.parseDouble(item.getLongitude()) != 0) {
                    IconGenerator iconFactory = new IconGenerator(getActivity());
                    iconFactory.setStyle(IconGenerator.STYLE_GREEN);
                    Bitmap iconBitmap = iconFactory.makeIcon(item.getTitle());

                    // create marker
                    LatLng latlng = new LatLng(
                            Double.parseDouble(item.getLatitude()),
                            Double.parseDouble(item.getLongitude()));
                    builder = builder.include(latlng);

                    MarkerOptions marker = new MarkerOptions();
                    marker.position(latlng);
                    marker.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));

                    // adding marker
                    Marker m = googleMap.addMarker(marker);
                    // The key is the id the map assigned to this marker, which onMarkerClick later
                    // receives.
                    mMarkerContactMap.put(m.getId(), item);

                    // Every drawn contact was already added to the bounds at the earlier include,
                    // so this step only raises nMarker, and only for contacts whose indexOf
                    // position is 0 to 9. A twelfth contact is drawn but not counted.
                    if (mItems.indexOf(item) < 10) {
                        builder.include(latlng);
                        nMarker++;
                    }

                }
            }
        }

        //Add your current location
        if (Commons.currentLocation.latitude != 0.0 || Commons.currentLocation.longitude != 0.0) {
            // create marker
            googleMap.addMarker(new MarkerOptions().position(Commons.currentLocation).title("Your Location"));
            // Own location at exactly (0, 0) gets no marker and is not counted.
            builder.include(Commons.currentLocation);
            nMarker++;
        }

        if (mItems.size() > 0) {
            // Example: one counted contact plus the user's own location gives nMarker 2, so the
            // camera fits both with 100 px of padding.
            LatLngBounds bounds = builder.build();
            // Bounds around a single point would zoom to the maximum, so fewer than two counted
            // points falls back to centring on the first contact instead, or on the current
            // location when that contact has empty coordinates.
            if (nMarker >= 2) {
                //Animating the camera
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } else {
                // Example: one counted contact and own location at (0, 0) give nMarker 1, so the
                // camera jumps to that contact at zoom 15 and then zooms out to 10 over 2000 ms.
                MyContact first = mItems.get(0);
                LatLng centre = TextUtils.isEmpty(first.getLatitude()) || TextUtils.isEmpty(first.getLongitude())
                        ? Commons.currentLocation
                        : new LatLng(Double.parseDouble(first.getLatitude()),
                                Double.parseDouble(first.getLongitude()));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 15));

                googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            }
        } else {
            // With no contacts the camera centres on the user's own location at zoom 15.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Commons.currentLocation, 15));
        }


    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The user's own marker is not in the map, so clicking it opens no dialog. Returning false
        // also lets the map run its default marker behaviour.
        if (mMarkerContactMap.containsKey(marker.getId()))
            new ContactDialog(getActivity(), mMarkerContactMap.get(marker.getId())).show();
        return false;
    }
}
