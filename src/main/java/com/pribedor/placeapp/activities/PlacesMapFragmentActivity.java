/*
 * Shows the places passed in the "items" extra as labelled markers on a Google map and opens the
 * detail screen for a tapped marker. The map is requested asynchronously from onResume while none
 * is held; once ready it registers this activity as the marker-click listener and draws the
 * markers. haspMap links each drawn marker back to its place, so a click can find the place's
 * index in mPlaces.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlacesMapFragmentActivity extends BaseActivity implements
		GoogleMap.OnMarkerClickListener {
	
	public final static String KEY_TITLE = "title";

	private GoogleMap googleMap;

	private ArrayList<Place> mPlaces;
	/**
	 * Filled in marker-creation order; onMarkerClick looks places up here by the clicked marker.
	 */
	private HashMap<Marker, Place> haspMap;

	private ConfigsDataHelper mTAConfigs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_map_direction;
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(this);
		setNavTitle(getIntent().getStringExtra(KEY_TITLE));
		
		haspMap = new LinkedHashMap<Marker, Place>();

		mPlaces = (ArrayList<Place>) getIntent().getSerializableExtra("items");
		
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
	}
	
	@Override
    protected void onResume() {
        // A failure while requesting the map is only printed, and resume continues.
        try {
            initilizeMap();
        } catch (Exception e) {
			 e.printStackTrace();
        }
        super.onResume();
    }
	 
	private void initilizeMap() {

		// Requests the map only while none is held, so later resumes after onMapReady do not
		// redraw the markers.
		if (googleMap == null) {
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFrag.getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					PlacesMapFragmentActivity.this.googleMap = googleMap;

					if (PlacesMapFragmentActivity.this.googleMap == null) {
						Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
					}else{
						PlacesMapFragmentActivity.this.googleMap.setOnMarkerClickListener(PlacesMapFragmentActivity.this);
						
						addMarkers(mPlaces);
					}
				}
			});
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private void addMarkers(ArrayList<Place> lstPlace) {
		
		// Removes any existing markers before drawing the list again.
		googleMap.clear();

		if (lstPlace != null && lstPlace.size() > 0) {
			
			Place firstItem = lstPlace.get(0);

			LatLng fistLatlng = new LatLng(firstItem.getLatitude(), firstItem.getLongitude());

			// The camera centres on the first place in the list, tilted 50 degrees at zoom 13.
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(fistLatlng).tilt(50).zoom(13).build()));

			for (Place item : lstPlace) {

				try {
					IconGenerator iconFactory = new IconGenerator(this);
					iconFactory.setStyle(5);
					// The marker image is a generated bitmap with the title and address on two
					// lines.
					Bitmap bt = iconFactory.makeIcon(item.getTitle() + "\n" + item.getAddress());

					LatLng latlng = new LatLng(item.getLatitude(), item.getLongitude());

					MarkerOptions marker = new MarkerOptions();

					marker.position(latlng);
					marker.icon(BitmapDescriptorFactory.fromBitmap(bt));
					

					haspMap.put(googleMap.addMarker(marker), item);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A marker missing from haspMap gives a null item and position -1.
		Place item = haspMap.get(marker);
		
		Intent i = new Intent(this, PlaceDetailActivity.class);
		i.putExtra("items", mPlaces);
		i.putExtra("title", getNavTitle());
		i.putExtra("position", mPlaces.indexOf(item));
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Returning false lets the map also run its default marker-click handling.
		return false;
	}
}
