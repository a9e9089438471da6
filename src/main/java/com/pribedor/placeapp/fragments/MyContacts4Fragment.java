/*
 * Shows a searchable, grouped list of contacts that can be switched to a Google map of their
 * positions. On activity creation the views are wired up, and reload reads contacts from the local
 * table. When nothing is stored, it asks the web service, and onConnectionDone saves the parsed
 * result into the table before rebuilding the list. checkShowMap then picks the list or the map
 * from the configs. The map path builds a location client whose first fix is stored in
 * Commons.currentLocation and drawn beside the contact markers.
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
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MyContactExpandableAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.MyContacts4TableAdapter;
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
 * Extends SupportMapFragment so the superclass map view can be embedded inside the fragment's own
 * list layout instead of filling the whole fragment.
 */
public class MyContacts4Fragment extends SupportMapFragment implements
	OnItemClickListener, WebServiceCommunicatorListener,
	ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	private ExpandableListView mLstView;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private MyContactsWSControl mWSContacts;
	private MyContacts4TableAdapter mTableAdapter;
	private List<MyContact> mItems;
	/**
	 * Groups shown by the main adapter, one inner list per group; when categories are off it holds
	 * a single group with every contact. Both search and setUpMap read it, so it must be filled by
	 * reload or onConnectionDone before either runs.
	 */
	private ArrayList<ArrayList<MyContact>> mItemsCategories;
	private MyContactExpandableAdapter mAdapter;
	private String funSpotId;

	private FrameLayout mMapContainer;
	private View mLayoutList;
	private View mProgressBar;
	private View mMapView;
	/**
	 * Overwritten from the PlaceIsMyContactMap4 config in initComponents, so the true default only
	 * holds before that call.
	 */
	private boolean isShowMap = true;
	private GoogleMap googleMap;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private EditText mEdtSearch;
	/**
	 * Groups that matched the last search; groups with no match are dropped, not kept empty.
	 */
	private ArrayList<ArrayList<MyContact>> mItemsSearch;
	private MyContactExpandableAdapter mSearchAdapter;
	private TextView mTvNodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass view holds the actual map and is reparented into the layout's map
		// container below.
		mMapView = super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_contact_list, container, false);

		mLayoutList = v.findViewById(R.id.layout_content);
		mMapContainer = (FrameLayout) v.findViewById(R.id.map);
		mMapContainer.addView(mMapView);

		FrameLayout frameLayout = new FrameLayout(getActivity());
		mMapContainer.addView(frameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: addListener uses mTvNodata and mEdtSearch found in initComponents, and
		// reload needs the table adapter and configs created there; getView is available because
		// onCreateView has already returned.
		initComponents();
		addListener();
		reload();
	}
	
	/**
	 * Rebuilds the list from the local table and downloads from the web service only when the
	 * table yields nothing; the download result arrives later in onConnectionDone, not here.
	 */
	public void reload() {
		mItems = mTableAdapter.getAll();
		if("true".equals(mTAConfigs.getConfig("PlaceMyContactIsCategory4"))) {
			mItemsCategories = mTableAdapter.getAllCategories();
		} else {
			mItemsCategories =  new ArrayList<ArrayList<MyContact>>();
			ArrayList<MyContact> contacts = mTableAdapter.getAll();
			mItemsCategories.add(contacts);
		}

		// Only the first group is checked, so with categories off and an empty table the single
		// empty group still triggers a download.
		if (mItemsCategories == null || mItemsCategories.size() <= 0 || mItemsCategories.get(0).size() <= 0) {
			mWSContacts.getContacts(funSpotId, new SessionManager(getActivity()).getAppCode(), mTAConfigs.getConfig("ContactsListId4"));
		} else {
			mAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsCategories, isShowMap, mTAConfigs);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
			// Only the first group starts expanded; the others stay collapsed until tapped.
			mLstView.expandGroup(0);
			checkShowMap();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mWSContacts = new MyContactsWSControl(getActivity(), this);
		mTableAdapter = new MyContacts4TableAdapter(getActivity());

		funSpotId = mTAConfigs.getConfig("articleid");
		// Map mode is on only when the config value is exactly "true"; any other value turns it
		// off.
		if (mTAConfigs.getConfig("PlaceIsMyContactMap4").equals("true")) {
			isShowMap = true;
		} else {
			isShowMap = false;
		}
		// With the map enabled, the in-layout map button is hidden and the nav bar button set in
		// showList toggles the map instead.
		if (isShowMap) {
			getView().findViewById(R.id.btn_map).setVisibility(View.GONE);
		}

		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ExpandableListView) getView().findViewById(R.id.list);
		mLstView.setDividerHeight(2);

		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		mEdtSearch = (EditText)getView().findViewById(R.id.edt_search);
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String text = mEdtSearch.getText().toString().trim();
				// IME_NULL, as from a hardware Enter key, searches even with empty text, which
				// brings back every non-empty group; IME_ACTION_SEARCH searches only with
				// non-empty text, and returning true consumes the key.
				if(actionId == EditorInfo.IME_NULL || (actionId == EditorInfo.IME_ACTION_SEARCH && text.length() > 0)){
					//do search here
					search(text);
					return true;
				}
				return false;
			}
		});
		// After a 300 ms delay, hides any soft keyboard on this window; HIDE_NOT_ALWAYS leaves one
		// the user forced open.
		mEdtSearch.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEdtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);

		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke with the trimmed text; an empty string matches every
				// contact because contains("") is true, so clearing the field restores the full
				// grouping minus empty groups.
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
	 * Case-insensitive substring match on title, name, email and website, keeping group order. For
	 * example, "ann" over groups [[Anna, Bob], [Carl]] yields [[Anna]]. The result replaces the
	 * main adapter on the list view, and mAdapter is not reattached afterwards.
	 */
	void search(String keyword) {
		mItemsSearch = new ArrayList<>();
		for (ArrayList<MyContact> items: mItemsCategories){
			ArrayList<MyContact> listContact = new ArrayList<>();
			for (MyContact item: items){
				if(item.getTitle().toLowerCase().contains(keyword.toLowerCase()) ||
						item.getName().toLowerCase().contains(keyword.toLowerCase()) ||
						item.getEmail().toLowerCase().contains(keyword.toLowerCase()) ||
						item.getWebsite().toLowerCase().contains(keyword.toLowerCase())){
					listContact.add(item);
				}
			}
			if(listContact.size() > 0){
				mItemsSearch.add(listContact);
			}
		}

		mSearchAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsSearch, isShowMap, mTAConfigs);
		mLstView.setAdapter(mSearchAdapter);

		// With no match the no-data text is shown; otherwise it is hidden with INVISIBLE, and only
		// the first matching group is expanded.
		if (mItemsSearch.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.INVISIBLE);
			mLstView.expandGroup(0);
		}
	}

	/**
	 * Hides the list, points the nav button back to showList, and ensures a location client and a
	 * map exist. It then builds mLocationRequest before startLocationUpdate, which onConnected
	 * also depends on once the client connects.
	 */
	private void showMap() {
		mMapContainer.setVisibility(View.VISIBLE);
		mLayoutList.setVisibility(View.GONE);
		((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.view_list, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});

		buildGoogleApiClient();
		try {
			// On the first call the map loads asynchronously and draws its markers in the ready
			// callback; on later calls it is redrawn at once.
			if (googleMap == null) {
				initilizeMap();
			} else {
				setUpMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Rebuilt on each showMap with a 1000 ms interval, but onLocationChanged removes updates
		// after the first fix, so each showMap yields about one position.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(1000); // update every second
		mLocationRequest.setFastestInterval(1000); // 1 second

		startLocationUpdate();
	}

	/**
	 * Stops pending location updates before hiding the map, and offers the map button in the nav
	 * bar only when map mode is on.
	 */
	private void showList() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}

		mMapContainer.setVisibility(View.GONE);
		mLayoutList.setVisibility(View.VISIBLE);
		if (isShowMap) {
			((BaseActivity)getActivity()).showNavBtnRight(null, R.drawable.ic_map, new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMap();
				}
			});
		} else {
			((BaseActivity)getActivity()).hideNavBtnRight();
		}
	}

	/**
	 * Creating google api client object
	 * */
	protected synchronized void buildGoogleApiClient() {
		// Built once per fragment; later showMap calls reuse the same client.
		if(mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		}
	}

	/**
	 * Requires mGoogleApiClient to be built first. If it is not connected yet, connect is called
	 * and onConnected sends the request instead. Without both fine and coarse location permission,
	 * no updates are requested.
	 */
	public void startLocationUpdate() {
		if (mGoogleApiClient.isConnected()) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			}
		} else {
			mGoogleApiClient.connect();
		}
	}

	protected void addListener() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// The layout's current text serves as the fallback when no translation exists.
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
		mEdtSearch.setHint(mTATranslations.getTranslation("search","Search").getValue());
		// Opens the map view; initComponents hides this button when map mode is on.
		getView().findViewById(R.id.btn_map).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});
	}

	/**
	 * The nav button belongs to the activity, so it is hidden here to stop it calling into this
	 * fragment once its view is gone.
	 */
	@Override
	public void onDestroyView() {
		((BaseActivity)getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// The progress view stays up until onConnectionDone or onConnectionError hides it.
		mTvNodata.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String result) {
		mTvNodata.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String result) {
		mProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceFlag.GET_MY_CONTACTS) {
			// The parsed contacts replace the table contents, each stored with its list index 0,
			// 1, 2 and so on. Groups are then read back with getAllCategories whatever the
			// PlaceMyContactIsCategory4 config says, unlike reload.
			mItems = mWSContacts.parseContacts(result);

			mTableAdapter.clear();
			int i = 0;
			for (MyContact item : mItems) {
				mTableAdapter.add(item, i++);
			}

			mItemsCategories = mTableAdapter.getAllCategories();

			// The response can arrive after the fragment has left its activity, so nothing is
			// built without one.
			if (getActivity() == null || mItemsCategories == null || mItemsCategories.size() <= 0) {
				mTvNodata.setVisibility(View.VISIBLE);
			} else {
				mAdapter = new MyContactExpandableAdapter(mLstView, getActivity(), mItemsCategories, isShowMap, mTAConfigs);
				mLstView.setAdapter(mAdapter);
				mLstView.expandGroup(0);
				// A non-empty list of groups can still give the adapter zero groups, in which case
				// the no-data text is shown.
				if (mAdapter.getGroupCount() == 0) {
					mTvNodata.setVisibility(View.VISIBLE);
				}
			}
			if (getActivity() != null) {
				checkShowMap();
			}
		}
	}

	void checkShowMap() {
		// The map opens first only when map mode is on and PlaceMyContactFormat4 is "M"; every
		// other case lands on the list.
		if (isShowMap && mTAConfigs.getConfig("PlaceMyContactFormat4").equals("M")) {
			showMap();
		} else {
			showList();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Shared through Commons so other screens can read the last fix; updates are then removed,
		// making each request one-shot.
		Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

		// Remove location updates
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

		if (googleMap != null) {
			setUpMap();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// Falls back to Utils.getCurrentLocation only when no location is known yet, then redraws
		// if the map exists and a location is available.
		if (Commons.currentLocation == null) {
			Utils.getCurrentLocation(getActivity());
		}

		if (googleMap != null && Commons.currentLocation != null) {
			setUpMap();
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Once connected with google api, get the location
		if (mGoogleApiClient.isConnected()) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Updates are removed before disconnecting. If the map was never shown, the client was
		// never built, and the disconnect call fails inside the try.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
		try {
			mGoogleApiClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void initilizeMap() {
		// The ready callback stores the map and draws the markers, so googleMap stays null until
		// then and showMap keeps choosing this path.
		if (googleMap == null) {
			getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					googleMap = map;
					// check if map is created successfully or not
					if (googleMap == null) {
						Toast.makeText(getActivity().getApplicationContext(),
								"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
					} else {
						setUpMap();
					}
				}
			});
		}
	}

	/**
	 * Redraws all markers from scratch. A coordinate of exactly (0,0) is treated as "no position"
	 * and skipped, for both contacts and the current location. A contact whose latitude or
	 * longitude does not parse as a double gets no marker.
	 */
	public void setUpMap() {
		googleMap.clear();// Removing all markers
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int nMarker = 0;
		LatLng firstMarker = null;
		// Walks every group in order, so the first contact with a usable coordinate becomes
		// firstMarker for centering the camera below.
		for (ArrayList<MyContact> items: mItemsCategories){
			for (MyContact item: items) {
				LatLng latLng;
				try {
					latLng = new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude()));
				} catch (NumberFormatException e) {
					continue;
				}
				if (latLng.latitude != 0 || latLng.longitude != 0) {
					googleMap.addMarker(new MarkerOptions().position(latLng)
							.title(item.getName())
							.snippet(item.getAddress()));

					builder.include(latLng);
					if (firstMarker == null) firstMarker = latLng;
					nMarker += 1;
				}
			}
		}

		// When no contact has a usable coordinate, the user's location is not drawn either and the
		// camera is left where it was. With one contact and a known user location, nMarker becomes
		// 2, so the bounds branch runs.
		if (nMarker > 0) {
			if (Commons.currentLocation != null
					&& (Commons.currentLocation.latitude != 0 || Commons.currentLocation.longitude != 0)) {
				googleMap.addMarker(new MarkerOptions().position(Commons.currentLocation).title("Your Location"));
				builder.include(Commons.currentLocation);
				nMarker += 1;
			}

			LatLngBounds bounds = builder.build();
			// With exactly two points, for example one contact plus the user, the camera fits both
			// with 13 px padding. Otherwise it centers on the first contact that has a marker at
			// zoom 15, then animates to zoom 10 over 2000 ms.
			if (nMarker == 2) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 13));
			} else {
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
