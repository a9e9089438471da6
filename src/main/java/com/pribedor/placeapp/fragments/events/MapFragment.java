/*
 * Displays a map centred on the configured article address, with one marker for the article and
 * one for each stored event. The map view is placed inside the fragment_map layout, and a
 * transparent full-size layer is laid over it. While the view exists, a DashboardFragmentActivity
 * host is told setChildMove(true), and it is reset to false on destroy. Markers are drawn once per
 * map instance, when getMapAsync delivers the map.
 */
package com.pribedor.placeapp.fragments.events;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.db.EventsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sollatra.cemacsf.R;

import java.util.List;

public class MapFragment extends SupportMapFragment {

	private GoogleMap mMap;
	private String addr, vnom, vnormid;
	/**
	 * These coordinates stay in use when the configured latitude or longitude cannot be parsed.
	 */
	private double lat = 33.65, lon = 111.42;
	ConfigsDataHelper mTAConfigs;
	List<Event> mEvents;
	private View mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setChildMove(true);
		}
		mMapView = super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_map, container, false);

		FrameLayout frMapContainer = (FrameLayout) v.findViewById(R.id.map);
		frMapContainer.addView(mMapView);

		// Transparent layer that fills the map container and sits on top of the map view.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		frMapContainer.addView(frameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		addr = mTAConfigs.getConfig("article_adresse", "Adress");
		vnom = mTAConfigs.getConfig("ville_nom", "City");
		vnormid = mTAConfigs.getConfig("ville_cp", "City CP");
		// Any failure in reading or parsing either coordinate is swallowed. A latitude parsed
		// before the longitude failed is kept, paired with the default longitude.
		try {
			lat = Double.parseDouble(mTAConfigs.getConfig("article_latitude"));
			lon = Double.parseDouble(mTAConfigs.getConfig("article_longitude"));
		} catch (Exception ex) {
		}
		EventsTableAdapter evtAdp = new EventsTableAdapter(getActivity());
		// All stored events are loaded once per view creation and reused by each map-ready
		// callback.
		mEvents = evtAdp.getAllEvents();

		try {
			initilizeMap();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		initilizeMap();
	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		// Once a map has been delivered, later calls such as the one from onResume do nothing.
		// onDestroyView clears mMap, so a recreated view draws its markers again.
		if (mMap == null) {
			getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					if (mMap != null) {
						// Clears existing markers so a redraw does not stack duplicates.
						mMap.clear();
						LatLng curLocation = new LatLng(lat, lon);
						try {
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							mMap.addMarker(new MarkerOptions()
									.position(curLocation).title(addr)
									.snippet(vnom + " " + vnormid));
							// Jumps to zoom 15 on the article, then animates out to zoom 10 over
							// 2000 ms.
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(curLocation, 15));
							mMap.animateCamera(CameraUpdateFactory.zoomTo(10),
									2000, null);
						} catch (Exception ex) {
						}
						for (int i = 0; i < mEvents.size(); i++) {
							// Each event has its own try block, so a bad event only loses its own
							// marker.
							try {
								Event evt = mEvents.get(i);
								String evtvnom = evt.getLocation();
								String evtcity = evt.getCity();
								String evtvcp = evt.getZip();
								String adresseno = evt.getAddress();
								Log.d("Location",
										evt.getLatitude() + ", "
												+ evt.getLongitude() + ": "
												+ adresseno + "," + evtvcp
												+ evtcity);
								// Fields equal to the literal "anyType{}" are blanked. Only the
								// address (as the title) and the location name (as the snippet)
								// reach the marker; city and zip are only logged.
								if (evtvcp.equals("anyType{}"))
									evtvcp = "";
								if (evtvnom.equals("anyType{}"))
									evtvnom = "";
								if (evtcity.equals("anyType{}"))
									evtcity = "";
								if (adresseno.equals("anyType{}"))
									adresseno = "";
								LatLng locat = new LatLng(evt.getLatitude(),
										evt.getLongitude());
								mMap.addMarker(new MarkerOptions()
										.position(locat).title(adresseno)
										.snippet(evtvnom));
								Log.d("Location", "------");
							} catch (Exception e) {
							}
						}
					}

				}
			});
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) getView().getParent()).removeView(getView());

		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setChildMove(false);
		}

		mMap = null;
		super.onDestroyView();
	}

}
