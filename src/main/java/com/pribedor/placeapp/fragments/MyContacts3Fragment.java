/*
 * Shows a list of contacts grouped into expandable categories, with an optional map of their
 * locations. The contacts come from a local table, or from the web service when the table is
 * empty. onActivityCreated wires views and listeners, then reload either fills the list from the
 * table or calls getContacts, whose response is stored in the table by onConnectionDone. Both
 * paths end in checkShowMap, which picks the map or the list from configs. showMap builds a
 * GoogleApiClient, loads the map asynchronously and takes one location fix, and setUpMap draws a
 * marker for each located contact. The search box filters the same mItemsCategories groups that
 * reload, onConnectionDone and setUpMap share.
 */
package com.pribedor.placeapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MyContactExpandableAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.MyContacts3TableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SupportMapFragment so the map view made by the superclass can be embedded in this
 * fragment's own list layout. It is its own listener for list clicks, web-service callbacks,
 * Google API client callbacks and location updates.
 */
public class MyContacts3Fragment extends SupportMapFragment implements
        AdapterView.OnItemClickListener, WebServiceCommunicatorListener
        , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private MyContactsWSControl mWSContacts;
    private MyContactExpandableAdapter mAdapter;
    private ExpandableListView mLstView;
    private View mProgressBar;

    /**
     * Flat contact list, either read from the table or parsed from the web-service response.
     */
    private List<MyContact> mItems;
    /**
     * Each inner list is one group of the expandable list, and group 0 is the one expanded when
     * data is shown. setUpMap reads the same groups to place markers.
     */
    private ArrayList<ArrayList<MyContact>> mItemsCategories;
    private TextView mTvNodata;
    private MyContacts3TableAdapter mTableAdapter;

    private String funSpotId;
    /**
     * The default is always overwritten in initComponents from "PlaceIsMyContactMap3" before it is
     * read.
     */
    private boolean isShowMap = true;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap googleMap;

    private LocationRequest mLocationRequest;
    private FrameLayout mMapContainer;
    private View mLayoutList;
    private EditText mEdtSearch;
    private ConfigsDataHelper mTAConfigs;
    /**
     * Search results keep only groups that had at least one match, so their indices can differ
     * from mItemsCategories.
     */
    private ArrayList<ArrayList<MyContact>> mItemsSearch;
    private MyContactExpandableAdapter mSearchAdapter;
    private TranslationsDataHelper mTATranslations;
    private View mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view created by the superclass is kept and placed inside the R.id.map container,
        // so the map lives inside the inflated layout instead of being the fragment's whole root.
        mMapView = super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_contact_list, container, false);
        mLayoutList = v.findViewById(R.id.layout_content);
        mMapContainer = (FrameLayout) v.findViewById(R.id.map);
        mMapContainer.addView(mMapView);
        // An empty FrameLayout the size of the container is added after the map view, so it is
        // stacked on top of it.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        mMapContainer.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initComponents has to run first: addListener and reload use mTvNodata, mEdtSearch,
        // mTableAdapter and mTAConfigs, which it sets, and it needs getView, which exists only
        // after onCreateView.
        initComponents();
        addListener();

        reload();
    }

    /**
     * Tries the local table first. If it yields no contacts in the first group, it asks the web
     * service instead, and onConnectionDone finishes building the list.
     */
    public void reload() {
        mItems = mTableAdapter.getAll();
        // Only the exact value "true" groups contacts by category. Otherwise every contact goes
        // into a single group.
        if ("true".equals(mTAConfigs.getConfig("PlaceMyContactIsCategory3"))) {
            mItemsCategories = mTableAdapter.getAllCategories();
        } else {
            mItemsCategories = new ArrayList<>();
            ArrayList<MyContact> contacts = mTableAdapter.getAll();
            mItemsCategories.add(contacts);
        }
        // Only the first group is checked, so an empty first group triggers a fetch even when
        // later groups hold contacts.
        if (mItemsCategories != null && mItemsCategories.size() > 0 && mItemsCategories.get(0).size() > 0) {
            mAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsCategories, isShowMap, mTAConfigs);
            mTvNodata.setVisibility(View.GONE);
            mLstView.setVisibility(View.VISIBLE);
            mLstView.setAdapter(mAdapter);
            mLstView.expandGroup(0);

            checkShowMap();
        } else {
            // Uses the app code from the session and the list id from the "ContactsListId3"
            // config. The result arrives in onConnectionDone.
            mWSContacts.getContacts(funSpotId, new SessionManager(getActivity()).getAppCode(), mTAConfigs.getConfig("ContactsListId3"));
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

    }

    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mWSContacts = new MyContactsWSControl(getActivity(), this);
        mTableAdapter = new MyContacts3TableAdapter(getActivity());
        funSpotId = mTAConfigs.getConfig("articleid");

        // Only the exact value "true" enables the map.
        if (mTAConfigs.getConfig("PlaceIsMyContactMap3").equals("true"))
        {
            isShowMap = true;
            // See if there is a map
        }
        else
        {
            isShowMap = false;
            // Don't open Google Maps
        }

        // With the map enabled, the in-layout map button is hidden. The switch to the map is
        // offered instead through the activity's right nav button, set in showList.
        if (isShowMap) {
            getView().findViewById(R.id.btn_map).setVisibility(View.GONE);
        }

        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mLstView = (ExpandableListView) getView().findViewById(R.id.list);
        mLstView.setDividerHeight(2);

        mProgressBar = getView().findViewById(R.id.ln_progressbar);


        mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {  @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String text = mEdtSearch.getText().toString().trim();
            boolean handled = false;
            // IME_NULL, such as an Enter key press, searches even with empty text, while the
            // search action needs non-empty text. Returning true consumes the event.
            if (actionId == EditorInfo.IME_NULL || (actionId == EditorInfo.IME_ACTION_SEARCH && text.length()>0)) {
                search(text);
                handled = true;
            }
            return handled;


        }
        });
        // After 300 ms the soft keyboard is hidden, using the search box's window token.
        mEdtSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(mEdtSearch.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
        mEdtSearch.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reruns the search over all loaded groups. Empty text matches every
                // contact because contains("") is true, which restores the full list without empty
                // groups.
                search(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Matching is a case-insensitive substring test on title, name, email or website. For example,
     * "ANN" matches a contact named "Joanna". The result gets a new adapter while mItemsCategories
     * stays untouched, so later searches always filter the full set.
     */
    void search(String keyword) {
        mItemsSearch = new ArrayList<>();
        for (ArrayList<MyContact> items : mItemsCategories) {
            ArrayList<MyContact> listContact = new ArrayList<>();
            for (MyContact item : items) {
                if (item.getTitle().toLowerCase().contains(keyword.toLowerCase()) ||
                        item.getName().toLowerCase().contains(keyword.toLowerCase()) ||
                        item.getEmail().toLowerCase().contains(keyword.toLowerCase()) ||
                        item.getWebsite().toLowerCase().contains(keyword.toLowerCase())) {
                    listContact.add(item);
                }
            }
            if (listContact.size() > 0) {
                mItemsSearch.add(listContact);
            }
        }
        mSearchAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsSearch, isShowMap, mTAConfigs);
        mLstView.setAdapter(mSearchAdapter);
        // When no group matched, the no-data text is shown. Otherwise group 0 exists and can be
        // expanded.
        if (mItemsSearch.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            mTvNodata.setVisibility(View.INVISIBLE);
            mLstView.expandGroup(0);
        }
    }

    /**
     * Swaps the list for the map and turns the nav button into a way back to the list.
     */
    private void showMap() {
        mMapContainer.setVisibility(View.VISIBLE);
        mLayoutList.setVisibility(View.GONE);

        ((BaseActivity)getActivity()).showNavBtnRight(null, R.drawable.view_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        // The client is built only once and reused on later calls.
        buildGoogleApiClient();
        // On the first call the map is requested asynchronously and drawn when ready. Later calls
        // redraw the map straight away.
        try {
            // Loading map
            if (googleMap == null) {
                initilizeMap();
            }
            else {
                setUpMap();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The request has to exist before startLocationUpdate, and before onConnected, which uses
        // it once the client connects. Updates are asked every 1000 ms, but onLocationChanged
        // stops them after the first fix.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);

        startLocationUpdate();
    }

    private void showList() {
        // Updates are removed only while the client is connected. A client that is not connected
        // has no active request.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, MyContacts3Fragment.this);
        }
        mMapContainer.setVisibility(View.GONE);
        mLayoutList.setVisibility(View.VISIBLE);

        // The nav button offers the map only when the config enabled it. Otherwise the button is
        // hidden.
        if (isShowMap) {
            ((BaseActivity)getActivity()).showNavBtnRight(null, R.drawable.ic_map, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMap();
                }
            });
        } else {
            ((BaseActivity)getActivity()).hideNavBtnRight();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
    }

    /**
     * A connected client requests updates only when both fine and coarse location permissions are
     * granted, and does nothing otherwise. An unconnected client is told to connect, and
     * onConnected then makes the request.
     */
    public void startLocationUpdate() {
        if (mGoogleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } else
            mGoogleApiClient.connect();
    }

    protected void addListener() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        // The translation lookups fall back to the no-data text from the layout and to "Search".
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
        mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());

        getView().findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity)getActivity()).hideNavBtnRight();
        super.onDestroyView();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mTvNodata.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mTvNodata.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS) {
            // The parsed contacts replace the table contents. Each one is stored with its position
            // in the response as its index.
            mItems = mWSContacts.parseContacts(response);
            mTableAdapter.clear();

            int i = 0;
            for (MyContact item : mItems) {
                mTableAdapter.add(item, i);
                ++i;
            }
            // The groups are read back from the table that was just filled.
            mItemsCategories = mTableAdapter.getAllCategories();
            // A null activity means the fragment was detached while the request ran, so no adapter
            // is built.
            if (getActivity() == null || mItemsCategories == null) {
                mTvNodata.setVisibility(View.VISIBLE);
            } else {
                mAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsCategories, isShowMap, mTAConfigs);
                mLstView.setAdapter(mAdapter);
                // Group 0 is expanded only after the count check, since a result with no groups has
                // no group 0.
                if (mAdapter.getGroupCount() == 0) {
                    mTvNodata.setVisibility(View.VISIBLE);
                } else {
                    mLstView.expandGroup(0);
                }
            }

            // checkShowMap touches the activity's nav button, so it runs only while the fragment
            // is attached.
            if (getActivity() != null) {
                checkShowMap();
            }
        }
    }

    void checkShowMap() {
        // The map is shown only when it is enabled and "PlaceMyContactFormat3" is "M". Any other
        // value shows the list.
        if (isShowMap && mTAConfigs.getConfig("PlaceMyContactFormat3").equals("M")) {
            showMap();
        } else {
            showList();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix is stored in the shared Commons.currentLocation, and updates stop, so each
        // showMap yields at most one fix. The map is then redrawn so it includes the user marker.
        Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        if (googleMap != null)
            setUpMap();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without a client connection, this falls back to Utils.getCurrentLocation when no
        // location is known yet. The map is redrawn only if a location is then available.
        if (Commons.currentLocation == null) {
            Utils.getCurrentLocation(getActivity());
        }
        if (googleMap != null && Commons.currentLocation != null)
            setUpMap();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs once the connect call from startLocationUpdate succeeds, with the same permission
        // check before requesting updates.
        if (mGoogleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Location updates are stopped before disconnecting. Errors from disconnect are printed
        // and ignored, so super.onDestroy still runs.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        try {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * The map is handed over asynchronously. The callback stores it in the field, so later showMap
     * calls go straight to setUpMap.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MyContacts3Fragment.this.googleMap = googleMap;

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

    /**
     * Needs googleMap to be set. It clears all markers and redraws one per located contact, plus
     * the user's location when known, then moves the camera.
     */
    public void setUpMap() {
        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int nMarker = 0;
        LatLng firstMarker = null;
        for (ArrayList<MyContact> items : mItemsCategories) {
            for (MyContact item : items) {
                // Latitude and longitude are stored as strings. A non-numeric value makes
                // parseDouble throw, and that contact gets no marker.
                LatLng ll;
                try {
                    ll = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                } catch (NumberFormatException e) {
                    continue;
                }

                // A position of exactly (0, 0) is treated as a missing location and skipped.
                if (ll.latitude == 0 && ll.longitude == 0) {
                    continue;
                }

                googleMap.addMarker(new MarkerOptions().position(ll)
                        .title(item.getName())
                        .snippet(item.getAddress()));
                builder.include(ll);
                if (firstMarker == null) firstMarker = ll;
                ++nMarker;
            }
        }

        // With no contact markers, the user marker is not added and the camera is left where it
        // is.
        if (nMarker > 0) {
            if (Commons.currentLocation != null
                    && (Commons.currentLocation.latitude != 0 || Commons.currentLocation.longitude != 0)) {
                googleMap.addMarker(new MarkerOptions().position(Commons.currentLocation)
                        .title("Your Location"));
                builder.include(Commons.currentLocation);
                ++nMarker;
            }

            LatLngBounds bounds = builder.build();
            // nMarker is 2 when there is one contact plus the user's location, or two contacts
            // with no user location. In that case the camera fits both points, with 13 pixels of
            // padding.
            if (nMarker == 2) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 13));
            } else {
                // In every other case the camera jumps to the first contact that has a marker at
                // zoom 15, then animates out to zoom 10 over 2000 ms.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstMarker, 15f));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
