/*
 * Shows a map with the user's position and a driving route to a destination given in the intent,
 * either as coordinates or as an address. initComponents reads the extras and starts the Google
 * location client; once connected and permitted, it delivers a fix that is stored in the shared
 * Commons.currentLocation. Meanwhile onResume asks the map fragment for its map asynchronously.
 * When both map and location are present, setUpMap redraws the markers and runs GetDestination, an
 * AsyncTask that fetches the route with GMapV2Direction off the main thread and adds it as a blue
 * polyline.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.GMapV2Direction;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.Utils;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class MapDirectionFragmentActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Intent extra keys read by initComponents; both coordinate keys must be present for a
	 * coordinate destination, otherwise the address key drives the route lookup.
	 */
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_LONGITUDE = "lon";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ADDRESS = "address";
	private LoadingDialog mDialog;
	/**
	 * Holds the last computed route; while it is null, each lookup shows the loading dialog.
	 */
	private PolylineOptions mRectlines;
	/**
	 * Starts as the intent's coordinates and is replaced by the final point of each fetched route.
	 */
	private LatLng mDestination;
	private String mAddress;
	private GetDestination myTask;

	private GoogleMap googleMap;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Marker mDestinationMarker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a GoogleApiClient. Uses the addApi() method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}
	@Override
	protected int initLayout() {
		return R.layout.activity_map_direction;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra(KEY_TITLE));
		if (getIntent().hasExtra(KEY_LATITUDE) && getIntent().hasExtra(KEY_LONGITUDE)) {
			mDestination = new LatLng(getIntent().getDoubleExtra(KEY_LATITUDE, 0),
					getIntent().getDoubleExtra(KEY_LONGITUDE, 0));
		}
		if (getIntent().hasExtra(KEY_ADDRESS)) {
			mAddress = getIntent().getStringExtra(KEY_ADDRESS);
		}
		// The client and the request must both exist before startLocationUpdate, which uses them
		// at once if already connected, or later through onConnected.
		buildGoogleApiClient();
		
		mLocationRequest = LocationRequest.create();
		// Requests high-accuracy updates every second, though onLocationChanged stops them after
		// the first fix.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(1 * 1000); // 1 second
		mLocationRequest.setFastestInterval(1 * 1000); // 1 second
		startLocationUpdate();
		
	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void onResume() {
		try {
			// The map is requested only while googleMap is unset, so later resumes do not fetch it
			// again; any exception is printed and the activity stays open.
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mGoogleApiClient.disconnect();
		if (myTask != null)
			myTask.cancel(true);
		super.onDestroy();
	}

	private void initilizeMap() {
		if (googleMap == null) {
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			
			mapFrag.getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// The route is drawn only when both the map and a cached location exist, so
					// whichever of onMapReady and onLocationChanged comes second triggers
					// setUpMap.
					MapDirectionFragmentActivity.this.googleMap = googleMap;
					if (googleMap != null && Commons.currentLocation != null) {
						setUpMap();
					}
				}
			});
			
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void setUpMap() {
		// Clearing first removes old markers and polylines, so repeated calls redraw instead of
		// stacking them.
		googleMap.clear();
		if (mDestination != null) {
			mDestinationMarker = googleMap.addMarker(new MarkerOptions().position(mDestination).title(navTitle.getText().toString()));
		}
		// The camera jumps to zoom 15 at the user's position, then animates out to zoom 10 over
		// 2000 ms.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Commons.currentLocation, 15));
	   	googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
	   	googleMap.addMarker(new MarkerOptions().position(Commons.currentLocation).title("Your Location"));
	   	// Any running lookup is cancelled so only the route for the newest location is fetched and
	   	// drawn.
	   	if (myTask != null) {
	   		myTask.cancel(true);
	   		myTask = null;
	   	}
	   		
	   	myTask = new GetDestination();
	   	myTask.execute();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		// Updates are removed after the first fix, so this client supplies a single location
		// reading.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		if (googleMap != null)
			setUpMap();
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// When the client cannot connect, Utils.getCurrentLocation is asked only if no location is
		// cached, and the map is drawn if a location is then available.
		if (Commons.currentLocation == null)
			Utils.getCurrentLocation(this);
		if (googleMap != null && Commons.currentLocation != null)
			setUpMap();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested only when both fine and coarse location permissions are granted;
		// otherwise this client delivers no fix.
		if (mGoogleApiClient.isConnected() && 
				ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && 
				 ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Requests location updates, connecting the client first if needed.
	 */
	public void startLocationUpdate() {
		if (mGoogleApiClient.isConnected()) {
			if ( ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && 
					 ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			}
		} else
			mGoogleApiClient.connect();
		
	}
	public void onBack(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the back button and onBack, uses the slide-left/slide-right
		// transition.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	
	public class GetDestination extends AsyncTask<Void, Void, PolylineOptions> {

		@Override
		protected void onPreExecute() {
			if (mDialog == null) {
				mDialog = new LoadingDialog(MapDirectionFragmentActivity.this);
				mDialog.setCancelable(false);
			}
			// The non-cancelable dialog is created once and appears only until a route has been
			// computed; later lookups run without it.
			if (mRectlines == null)
				mDialog.show();
			super.onPreExecute();
		};

		@Override
		protected PolylineOptions doInBackground(Void... params) {
			try {
				GMapV2Direction dm = new GMapV2Direction();
				Document doc = null;
				// Coordinates take precedence over the address; with neither, doc stays null and
				// no route is returned.
				if (mDestination != null) {
					doc = dm.getDocument(Commons.currentLocation, mDestination, "driving");
				} else if (mAddress != null){
					doc = dm.getDocument(Commons.currentLocation, mAddress, "driving");
				}
				if (doc != null) {
					ArrayList<LatLng> directionPoint = dm.getDirection(doc);
					mRectlines = new PolylineOptions().width(3).color(Color.BLUE);
					for (int i = 0; i < directionPoint.size(); i++) {
						mRectlines.add(directionPoint.get(i));
						if (i == directionPoint.size() - 1) {
							// The last route point becomes the destination, so an address-only
							// lookup gets a marker at the route's end in onPostExecute.
							mDestination = directionPoint.get(i);
						}
					}
					return mRectlines;
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(PolylineOptions result) {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			if (result != null && googleMap != null) {
				googleMap.addPolyline(result);
				// The destination marker is added here only when setUpMap had no coordinates to
				// place it, as in the address-only case.
				if (mDestinationMarker == null && mDestination != null) {
					mDestinationMarker = googleMap.addMarker(new MarkerOptions().position(mDestination).title(navTitle.getText().toString()));
				}
			}
		}
	}
}
