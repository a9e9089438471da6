/*
 * Lists places from either a group looked up by id in the database or a list passed in the intent,
 * sorts them by distance from the last known location when there is one, and filters them by title
 * as the user types. The full list stays in mLstPlace, and each filter run hands its matches to
 * reload(), which swaps the adapter data or shows the empty message. Location comes from a
 * fused-location client that connects, takes a single fix into Commons.currentLocation and then
 * stops updates. Tapping a row or the map button passes the full list on to the detail or map
 * screen.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.PlacesAdapter;
import com.pribedor.placeapp.controls.db.PlacesTableAdapter;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PlacesActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public static final String KEY_TITLE = "title";
	public static final String KEY_GROUP_ID = "group_id";

	private PlacesTableAdapter mTAPlaces;

	private PlacesAdapter mAdapter;
	/**
	 * Stays -1 when the intent carries no group id, which selects the intent's "items" list as the
	 * data source instead of the database.
	 */
	private long groupID = 0;

	private EditText mEdtSearch;

	private LinearLayout mLnPrg;
	private ImageButton mBtnMap;
	private TextView mTvNodata;
	private ListView mListViewPlace;
	/**
	 * At most one filter task is kept; search() cancels the previous one before starting the next.
	 */
	private Search mSearchTask;
	/**
	 * The unfiltered list; filtering never changes it and only the adapter receives the filtered
	 * copies.
	 */
	private ArrayList<Place> mLstPlace;


	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * Only builds the client with this activity as its callback target; startLocationUpdate()
	 * connects it.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reload(mLstPlace);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_places;
	}

	@Override
	protected void initComponents() {
		mTAPlaces = new PlacesTableAdapter(PlacesActivity.this);
		
		buildGoogleApiClient();
		// High accuracy, every 5000 ms and no faster than 1000 ms, though onLocationChanged
		// removes the updates after the first fix.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(5000);
		mLocationRequest.setFastestInterval(1000);
		
		if(Commons.currentLocation == null)
			Utils.getCurrentLocation(this);
		
		startLocationUpdate();
		
		
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());

		mEdtSearch = (EditText) findViewById(R.id.edt);
		mLnPrg = (LinearLayout) findViewById(R.id.ln_progressbar);

		mBtnMap = (ImageButton) findViewById(R.id.btn_map);

		mListViewPlace = (ListView) findViewById(R.id.list);

		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
		mTvNodata.setText(mTATranslations.getTranslation("no_item", "No data available!").getValue());

		groupID = getIntent().getLongExtra(KEY_GROUP_ID, -1);
		setNavTitle(getIntent().getStringExtra(KEY_TITLE));

		// Without a group id the list must arrive as a serializable "items" extra.
		if (groupID != -1)
			mLstPlace = mTAPlaces.getPlacesByGroupID(groupID);
		else
			mLstPlace = (ArrayList<Place>) getIntent().getSerializableExtra("items");
		
		// Sorting needs a known location because PlaceSort reads Commons.currentLocation directly.
		if(Commons.currentLocation != null)
			Collections.sort(mLstPlace, new PlaceSort());
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {
		mEdtSearch.addTextChangedListener(this);
		mListViewPlace.setOnItemClickListener(this);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {

		if (mSearchTask != null)
			mSearchTask.cancel(true);

		mGoogleApiClient.disconnect();
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// A cancelled child activity started with request code 1 also closes this screen.
			if (resultCode == RESULT_CANCELED)
				finish();
		}
	}

	/**
	 * Reuses one adapter while results are non-empty and gives it the latest location for each
	 * reload; an empty or null list hides the list, disables the map button and drops the adapter,
	 * so the next non-empty result builds a new one.
	 */
	private void reload(ArrayList<Place> lstPlace) {
		if (lstPlace != null && lstPlace.size() > 0) {
			if (mAdapter == null)
				mAdapter = new PlacesAdapter(PlacesActivity.this, lstPlace);
			else
				mAdapter.setData(lstPlace);
			mAdapter.setCurrentLocation(Commons.currentLocation);
			mTvNodata.setVisibility(View.GONE);
			mListViewPlace.setVisibility(View.VISIBLE);
			mListViewPlace.setAdapter(mAdapter);

			mBtnMap.setEnabled(true);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mListViewPlace.setVisibility(View.GONE);
			mAdapter = null;

			mBtnMap.setEnabled(false);
		}
	}

	public void onMap(View v) {
		Intent i = new Intent(this, PlacesMapFragmentActivity.class);
		i.putExtra("items", mLstPlace);
		i.putExtra(PlacesMapFragmentActivity.KEY_TITLE, navTitle.getText().toString());
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Runs on every text change, so typing quickly cancels and replaces the running filter each
	 * time.
	 */
	public void search() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}

		mSearchTask = new Search();
		mSearchTask.execute();
	}

	public class Search extends AsyncTask<Void, Void, ArrayList<Place>> {

		@Override
		protected void onPreExecute() {
			mLnPrg.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Place> doInBackground(Void... params) {
			ArrayList<Place> result = new ArrayList<Place>();

			// Matches are case-insensitive substrings of the title in the default locale; an empty
			// query matches every place.
			for (int i = 0; i < mLstPlace.size(); i++) {
				String str = mLstPlace.get(i).getTitle().toLowerCase(Locale.getDefault());
				if (str.contains(mEdtSearch.getText().toString().toLowerCase(Locale.getDefault()))) {
					result.add(mLstPlace.get(i));
					// Cancellation is checked only after a match, and returning null tells
					// onPostExecute to leave the list as it is.
					if(isCancelled())
						return null;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Place> result) {
			mLnPrg.setVisibility(View.GONE);
			if (result != null)
				reload(result);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		search();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent i = new Intent(this, PlaceDetailActivity.class);
		i.putExtra("items", mLstPlace);
		i.putExtra("title", getNavTitle());
		i.putExtra("position", mLstPlace.indexOf(mAdapter.getItem(position)));
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Only one fix is taken per connection; the new location reaches the adapter on the next
		// reload().
		Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		LocationServices.FusedLocationApi.removeLocationUpdates(
	            mGoogleApiClient, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Reached after connect() in startLocationUpdate(), so updates start once the client is
		// ready.
		if(mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	public void startLocationUpdate(){
		if(mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		}else{
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Orders places nearest first by Utils.distance from the current location; for distances 2.5
	 * and 1.0 compare returns 1, putting the second place first.
	 */
	public class PlaceSort implements Comparator<Place>{
		@Override
		public int compare(Place lhs, Place rhs) {
			double lhsDis = Utils.distance(Commons.currentLocation.latitude, Commons.currentLocation.longitude, lhs.getLatitude(), lhs.getLongitude(), 'K');
			double rhsDis = Utils.distance(Commons.currentLocation.latitude, Commons.currentLocation.longitude, rhs.getLatitude(), rhs.getLongitude(), 'K');
			return (lhsDis < rhsDis) ? -1 : (lhsDis == rhsDis) ? 0 : 1;
		}
	}
}
