/*
 * Shows the user's contacts as an expandable, searchable list and, when configuration allows, as
 * markers on a Google map that can be toggled with a navigation button. Contacts are read from a
 * local table; if none are stored they are fetched from a web service, written to the table and
 * read back as category groups. The same group list feeds the list adapter, the search filter and
 * the map markers. Location updates are started when the map is shown, stopped after the first fix
 * or when returning to the list, and the shared current location is drawn as an extra marker.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MyContactExpandableAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.MyContactsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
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
 * Extends the map fragment so its map view can be placed inside a custom layout, and receives
 * web-service results, Play services connection events and location fixes itself.
 */
public class MyContactsFragment extends SupportMapFragment implements OnItemClickListener, WebServiceCommunicatorListener, ConnectionCallbacks, OnConnectionFailedListener, LocationListener
{
	private List<MyContact> mItems;
	/**
	 * Groups of contacts, one inner list per category; the search results keep the same shape but
	 * leave out groups with no matches.
	 */
	private ArrayList<ArrayList<MyContact>> mItemsCategories, mItemsSearch;
	private ExpandableListView mLstView;
	private MyContactExpandableAdapter mAdapter, mSearchAdapter;
	private TextView mTvNodata;
	private EditText mEdtSearch;
	private View mProgressBar;
	private MyContactsWSControl mWSContacts;
	/**
	 * Read from the "articleid" config and passed to the web-service request for contacts.
	 */
	private String funSpotId;
	private MyContactsTableAdapter mTableAdapter;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private View mMapView;
	private GoogleMap googleMap;
	private FrameLayout mMapContainer;
	/**
	 * True only when config "PlaceIsMyContactMap1" is "true"; controls whether the map button and
	 * map view are offered.
	 */
	private boolean isShowMap = true;
	/**
	 * Toggled against the map container so that only one of list or map is visible.
	 */
	private View mLayoutList;
	
	public MyContactsFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The map view created by the parent fragment is kept so it can be put into the inflated
		// layout's map container.
		mMapView = super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_contact_list, container, false);
		mLayoutList = v.findViewById(R.id.layout_content);
		mMapContainer = (FrameLayout) v.findViewById(R.id.map);
		mMapContainer.addView(mMapView);
		// An empty frame added after the map view, so it stacks above the map and fills the
		// container.
		FrameLayout fl = new FrameLayout(getActivity());
		mMapContainer.addView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// initComponents must run first: it sets the views and data helpers that addListener and
		// reload use, and getView() is non-null here because onCreateView has returned.
		super.onActivityCreated(savedInstanceState);
		initComponents();
		addListener();
		reload();
	}
	
	/**
	 * Loads contacts from the local table, grouped by category or as one group depending on
	 * config; an empty result triggers a web-service fetch whose data arrives in onConnectionDone.
	 */
	public void reload()
	{
		mItems = mTableAdapter.getAll();
		if("true".equals(mTAConfigs.getConfig("PlaceMyContactIsCategory1")))
		{
			mItemsCategories  = mTableAdapter.getAllCategories();
		}
		else
		{
			mItemsCategories  = new ArrayList<ArrayList<MyContact>>();
			ArrayList<MyContact> contacts = mTableAdapter.getAll();
			mItemsCategories.add(contacts);
		}
		// Empty means no groups, a null result, or a first group with no contacts; in that case
		// the list is not built here.
		if(mItemsCategories == null || mItemsCategories.size() <= 0 || mItemsCategories.get(0).size() <= 0)
		{
			mWSContacts.getContacts(funSpotId, new SessionManager(getActivity()).getAppCode(), mTAConfigs.getConfig("ContactsListId1"));
		}
		else
		{
			mAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsCategories, isShowMap, mTAConfigs);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
			// The first group is opened so the contacts are visible without a tap.
			mLstView.expandGroup(0);
			checkShowMap();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,long id){}

	protected void initComponents()
	{
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mWSContacts = new MyContactsWSControl(getActivity(), this);
		mTableAdapter = new MyContactsTableAdapter(getActivity());
		funSpotId = mTAConfigs.getConfig("articleid");
		if(mTAConfigs.getConfig("PlaceIsMyContactMap1").equals("true")){
			isShowMap = true;
		}else{
			isShowMap = false;
		}
		if(!isShowMap){
			getView().findViewById(R.id.btn_map).setVisibility(View.GONE);
		}
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ExpandableListView) getView().findViewById(R.id.list);
		mLstView.setDividerHeight(2);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
		mEdtSearch.setOnEditorActionListener(new OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				String text = mEdtSearch.getText().toString().trim();
				boolean isDone = false;
				// IME_NULL (for example the enter key) searches even with empty text; the search
				// action needs at least one character. Returning true consumes the event.
				if (actionId == EditorInfo.IME_NULL || (actionId == EditorInfo.IME_ACTION_SEARCH && text.length() > 0)) 
				{
					search(text);
					isDone = true;
				}
				return isDone;
			}
		});
		// After 300 ms the soft keyboard is hidden, so focusing the search box on start does not
		// bring it up.
		mEdtSearch.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEdtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
		mEdtSearch.addTextChangedListener(new TextWatcher()
		{
			// Every edit re-filters, so the list follows the text as it is typed.
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				search(s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	/**
	 * Case-insensitive substring match on title, name, email or website across all groups,
	 * replacing the list adapter with one built from the matches. An empty keyword matches every
	 * contact, since contains("") is true. For example "ann" matches a name "Joanne".
	 */
	void search(String keyword)
	{
		mItemsSearch = new ArrayList<ArrayList<MyContact>>();
		for(ArrayList<MyContact> items : mItemsCategories){
			ArrayList<MyContact> listContact = new ArrayList<MyContact>();
			for(MyContact item : items)
			{
				if(item.getTitle().toLowerCase().contains(keyword.toLowerCase()) ||
					item.getName().toLowerCase().contains(keyword.toLowerCase()) || 
					item.getEmail().toLowerCase().contains(keyword.toLowerCase()) ||
					item.getWebsite().toLowerCase().contains(keyword.toLowerCase()))
				{
					listContact.add(item);
				}
			}
			// Groups with no matching contact are dropped, so group 0 of the result may be a
			// different category than before.
			if(listContact.size() > 0){
				mItemsSearch.add(listContact);
			}
		}		
		mSearchAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsSearch, isShowMap, mTAConfigs);
		mLstView.setAdapter(mSearchAdapter);
		if(mItemsSearch.size() == 0)
		{
			mTvNodata.setVisibility(View.VISIBLE);
		} 
		else 
		{
			// Set to INVISIBLE rather than GONE, so the no-data text still takes up its space in
			// the layout.
			mTvNodata.setVisibility(View.INVISIBLE);
			mLstView.expandGroup(0);
		}
	}
	
	/**
	 * Switches to the map, makes the nav button return to the list, draws markers, and starts
	 * location updates.
	 */
	private void showMap(){
		mMapContainer.setVisibility(View.VISIBLE);
		mLayoutList.setVisibility(View.GONE);
		((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.view_list, new OnClickListener(){
			@Override
			public void onClick(View v) {
				showList();
			}
		}); 
		// Built only once; later calls reuse the same client.
		buildGoogleApiClient();
		try {
			// Loading map
			if(googleMap == null){
				// The first call loads the map asynchronously and draws markers once it is ready;
				// later calls redraw at once.
				initilizeMap();
			}else{
				setUpMap();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A high-accuracy request every second; onLocationChanged removes it after the first fix,
		// so in practice it yields one location.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
		
		// mLocationRequest must be set before this call, because onConnected uses it when the
		// client connects later.
		startLocationUpdate();
		
	}
	private void showList(){
		// Location updates are stopped before hiding the map so no fixes arrive while only the
		// list is shown.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		mMapContainer.setVisibility(View.GONE);
		mLayoutList.setVisibility(View.VISIBLE);
		// The nav button offers the map only when the map is allowed; otherwise it is hidden.
		if(isShowMap){
			((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_map, new OnClickListener(){
				@Override
				public void onClick(View v) {
					showMap();
				}
			});
		}else{
			((BaseActivity) getActivity()).hideNavBtnRight();
		}
		
	}
	protected synchronized void buildGoogleApiClient() {
		if(mGoogleApiClient==null)
		{
	        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this)
	                .addApi(LocationServices.API)
	                .build();
	        
		}
    }
	/**
	 * If the client is already connected, updates are requested at once; otherwise connect() is
	 * called and onConnected requests them. Both fine and coarse permissions must be granted, or
	 * no request is made.
	 */
	public void startLocationUpdate()
	{
		if(mGoogleApiClient.isConnected())
	    {
	    	if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	    		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	    }
		else
			mGoogleApiClient.connect();
	}
	protected void addListener()
	{
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// The current text of the no-data view is the fallback when no translation exists for
		// "no_item".
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
		getView().findViewById(R.id.btn_map).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		// The nav button belongs to the activity, so it is hidden before the view goes away.
		super.onDestroyView();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) 
	{
		mTvNodata.setVisibility(View.GONE);
		// The no-data text is hidden while the request runs so it does not show beside the
		// progress bar.
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String msg) 
	{
		mTvNodata.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,String data) 
	{
		mProgressBar.setVisibility(View.GONE);
		// Only the contacts request is handled; other flags only hide the progress bar.
		if(flag == WebServiceFlag.GET_MY_CONTACTS)
		{
            mItems = mWSContacts.parseContacts(data);
            // The table is cleared so the fresh data replaces rather than adds to stored contacts.
            mTableAdapter.clear();
            
            int i = 0;
            for(MyContact item : mItems)
            {   	
            	// The counter gives each contact its index in the parsed order.
            	mTableAdapter.add(item, i);
            	i++;
            }
            // Read back as categories whatever the PlaceMyContactIsCategory1 setting, unlike
            // reload.
            mItemsCategories = mTableAdapter.getAllCategories(); 
            // getActivity() is null when the fragment was detached while the request ran; the
            // no-data text is shown and no adapter is built.
            if(getActivity() == null || mItemsCategories == null || mItemsCategories.size() <= 0)
            {
            	mTvNodata.setVisibility(View.VISIBLE);
            }
            else
            {
            	mAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsCategories, isShowMap, mTAConfigs);
                mLstView.setAdapter(mAdapter);	
                mLstView.expandGroup(0);
                if(mAdapter.getGroupCount() == 0)
                {
                	mTvNodata.setVisibility(View.VISIBLE);
                }
            }
            // Choosing map or list needs the activity for the nav button, so it is skipped when
            // detached.
            if(getActivity() != null) checkShowMap();
		}
		
	}
	
	/**
	 * The map opens first only when it is allowed and config "PlaceMyContactFormat1" is "M"; in
	 * all other cases the list opens.
	 */
	void checkShowMap(){
		if(isShowMap){
			if(mTAConfigs.getConfig("PlaceMyContactFormat1").equals("M")){
				showMap();
			}else{
				showList();
			}
		}else{
			showList();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Stored in the shared Commons field, so the next marker drawing includes it.
		Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		// Removed after the first fix, so each showMap call yields one location.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		if(googleMap != null){
			setUpMap();
		}
	}
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// When Play services cannot connect and no location is known yet, Utils.getCurrentLocation
		// is asked for one instead.
		if(Commons.currentLocation == null){
			Utils.getCurrentLocation(getActivity());
		}
		// Markers are redrawn only if both the map and a location are available.
		if(googleMap != null && Commons.currentLocation != null){
			setUpMap();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Same permission check as startLocationUpdate; this is where the request deferred by
		// connect() is made.
		if(mGoogleApiClient.isConnected())
	    {
	    	if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
	    			ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	    		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	    }
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Updates are removed only while connected, because the client may never have been built
		// or connected.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
		// The disconnect is wrapped so any exception, including the client being null when the map
		// was never shown, is printed and destruction continues.
		try {
			mGoogleApiClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Requests the map asynchronously; the callback stores it in the field, so later showMap calls
	 * go straight to setUpMap.
	 */
	private void initilizeMap()
	{ 
		if (googleMap == null) 
		{	
			getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					MyContactsFragment.this.googleMap = googleMap;
					if (googleMap == null) {
						Toast.makeText(getActivity().getApplicationContext(),
								"Sorry! unable to create maps", Toast.LENGTH_SHORT)
								.show();
						} 
					else 
					{
						setUpMap();
					}
				}
			});
		}
	}

	
	/**
	 * Places a marker for every contact with a position (and for the current location)
	 * and moves the camera to show them.
	 * */
	 public void setUpMap() 
	 {
		// Markers from an earlier call are cleared so redrawing does not duplicate them.
		googleMap.clear();
		LatLng ltlng;
		int nMarker = 0;
		LatLng firstMarker = null;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(ArrayList<MyContact> items : mItemsCategories)
		{
			for(MyContact item: items){
				try {
					// Coordinates are stored as strings; a contact whose values do not parse is
					// skipped.
					ltlng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
				} catch (NumberFormatException e) {
					continue;
				}
				// A position of exactly 0,0 counts as no position and gets no marker.
				if(ltlng.latitude == 0 && ltlng.longitude == 0){
					continue;
				}
				googleMap.addMarker(new MarkerOptions().position(ltlng)
						.title(item.getName())
						.snippet(item.getAddress()));
				builder.include(ltlng);
				if(firstMarker == null) firstMarker = ltlng;
				nMarker++;
			}
		}
		// With no contact markers the camera is left alone and the user's location is not drawn
		// either.
		if(nMarker > 0){
			// The user's location is added only when known and not 0,0, and it counts toward
			// nMarker. For example one contact plus a location gives 2, framed by the bounds; one
			// contact with no location gives 1, which centres on that contact.
			if(Commons.currentLocation != null && (Commons.currentLocation.latitude != 0 || Commons.currentLocation.longitude != 0))
			{
				googleMap.addMarker(new MarkerOptions().position(Commons.currentLocation).title("Your Location"));
				builder.include(Commons.currentLocation);
				nMarker ++;
			}
			LatLngBounds bounds = builder.build();
			// Exactly two markers (for example one contact plus the user's location) are framed
			// together with 13 px padding. Any other count centres on the first contact that
			// has a marker at zoom 15, then zooms out to 10 over 2000 ms.
			if(nMarker == 2){
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 13));
			}else{
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstMarker, 15));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
}
