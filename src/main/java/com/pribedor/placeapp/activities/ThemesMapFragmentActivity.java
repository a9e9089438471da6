/*
 * Shows every theme in the application-wide list as a labelled marker on a Google map. Tapping a
 * marker asks the user to confirm the choice. The map is fetched asynchronously on resume, and
 * markers are added once it is ready. The theme behind each marker is looked up through the marker
 * id. On confirmation, the app switches to the chosen theme's code, clears local data and restarts
 * from the splash screen.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.db.PlacesTableAdapter;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemesMapFragmentActivity extends BaseActivity implements
		GoogleMap.OnMarkerClickListener {

	/**
	 * Intent extra that carries the title shown in the nav bar.
	 */
	public static final String KEY_TITLE = "title";

	private GoogleMap googleMap;

	private ArrayList<Theme> lstTheme;
	private PlacesTableAdapter mTAPlaces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_map_direction;
	}

	/**
	 * Maps a Google Maps marker id to the theme it was created for, so onMarkerClick can recover
	 * the theme from the tapped marker.
	 */
	private HashMap<String, Theme> haspMap;
	
	@Override
	protected void initComponents() {
		mTAPlaces = new PlacesTableAdapter(this);
		
		haspMap  = new HashMap<String, Theme>();

		// The list comes from the Application object rather than the intent, so the caller must
		// have stored it there before starting this activity.
		lstTheme = ((IApplication) getApplication()).getLstTheme();
		if (lstTheme == null || lstTheme.isEmpty()) {
			MessageManager.showToast(this, "Wrong input, please try again!");
			// finish does not stop this method, so the back button below is still set up on an
			// activity that is already closing.
			finish();
		} else {
			String title = getIntent().getStringExtra(KEY_TITLE);
			setNavTitle(title);
		}
		String backUrl = mTAConfigs
				.getConfig("PlaceBackLogo");
		this.showNavBtnLeft(backUrl, R.drawable.ic_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ThemesMapFragmentActivity.this.onBackPressed();
					}
				});
	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void onResume() {
		try {
			// Any exception while requesting the map is only printed, so a missing map fragment
			// does not crash the resume.
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		// Only a null googleMap triggers the async request; once onMapReady has stored the map,
		// later resumes skip this step and the markers are not added twice.
		if (googleMap == null) {
			SupportMapFragment mapFrag = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			mapFrag.getMapAsync(new OnMapReadyCallback(){

				@Override
				public void onMapReady(GoogleMap map) {
					googleMap = map;
					if (googleMap != null) {
						googleMap.setOnMarkerClickListener(ThemesMapFragmentActivity.this);
						addMarkers();
					} else {
						Toast.makeText(getApplicationContext(),
								"Sorry! unable to create maps", Toast.LENGTH_SHORT)
								.show();
					}
				}});
			
		}
	}

	@SuppressWarnings("unused")
	public void onBack(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	

	private void addMarkers() {
		if (lstTheme != null && lstTheme.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			Theme firstItem = lstTheme.get(0);
			// The camera starts on the first theme with a fixed zoom of 13 and a 50-degree tilt.
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(new LatLng(firstItem.getLatitude(),
									firstItem.getLongitude())).tilt(50)
							.zoom(13).build()));

			for (Theme item : lstTheme) {
				// The per-item try/catch means one theme that fails to build its icon or marker is
				// skipped and the rest are still placed.
				try {
					IconGenerator iconFactory = new IconGenerator(this);
					iconFactory.setStyle(5);
					Bitmap iconBitmap = iconFactory.makeIcon(item.getTitle());
					LatLng latlng = new LatLng(item.getLatitude(), item.getLongitude());
					
					builder = builder.include(latlng);
					MarkerOptions marker = new MarkerOptions();
					marker.position(latlng);
					marker.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
					// The key is the id that addMarker returns, and onMarkerClick looks the theme
					// up by this same id.
					haspMap.put(googleMap.addMarker(marker).getId(), item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private AlertDialog mDialog;

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The translations helper is fetched here if the base class has not set it yet.
		if (mTATranslations == null) {
			mTATranslations = TranslationsDataHelper.getInstance(this);
		}
		
		// Only one confirmation dialog is ever open, so a new tap first dismisses the previous
		// one.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setMessage(mTATranslations
				.getTranslation(
						"confirm_choose",
						"Confirm your choice?").getValue());
		// Not cancelable, so the dialog can only be closed with Continue or Cancel.
		mDialog.setCancelable(false);
		
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, mTATranslations
				.getTranslation(
						"continue",
						"Continue").getValue(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.dismiss();
						Theme item = haspMap.get(marker.getId());
						
						// The order matters: the new app code is saved and the loaded flag is
						// cleared before the stored content is wiped and SplashActivity starts, so
						// the splash screen starts from the chosen theme with empty data.
						SessionManager mSessionManager = new SessionManager(ThemesMapFragmentActivity.this);
						mSessionManager.setAppCode(item.getCode());
						mSessionManager.setLoaded(false);
						
						ContentProviderDB.clearAllData(ThemesMapFragmentActivity.this);
						
						Intent intent = new Intent(ThemesMapFragmentActivity.this, SplashActivity.class);
						startActivity(intent);
						// setResult is called before finish so the starting activity receives
						// RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
				});
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mTATranslations
				.getTranslation("cancel",
						"Cancel").getValue(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.dismiss();
					}
				});
		mDialog.show();

		// Returning false lets the map also run its default marker handling, which centers on the
		// marker and opens its info window, behind the dialog.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving its window when the activity is
		// destroyed while the dialog is open.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		super.onDestroy();
	}
}
