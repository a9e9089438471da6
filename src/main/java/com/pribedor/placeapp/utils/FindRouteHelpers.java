package com.pribedor.placeapp.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts points in a short visiting order: from the first point, always on to the nearest point not
 * yet visited.
 */
public class FindRouteHelpers {

	public interface CallBack {
		void onFoundRoute(List<LatLng> latLngs);
	}

	private List<LatLng> mPoints;

	public FindRouteHelpers(List<LatLng> points) {
		mPoints = points;
	}

	// Runs on the caller's (UI) thread and calls back before returning.
	public void findRoute(CallBack callBack) {
		// Works on a copy; the points given are left unchanged.
		List<LatLng> left = new ArrayList<LatLng>(mPoints);
		List<LatLng> route = new ArrayList<LatLng>();
		// With no points the callback still runs, with an empty list.
		if (!left.isEmpty())
			route.add(left.remove(0));
		while (!left.isEmpty()) {
			LatLng last = route.get(route.size() - 1);
			// Ties keep the earlier point because the comparison is strict.
			int nearest = 0;
			double best = Double.MAX_VALUE;
			// Each step scans every point left, so n points cost about n²/2 distance calls.
			for (int i = 0; i < left.size(); i++) {
				double d = Utils.distance(last.latitude, last.longitude, left.get(i).latitude, left.get(i).longitude, 'K');
				if (d < best) {
					best = d;
					nearest = i;
				}
			}
			route.add(left.remove(nearest));
		}
		callBack.onFoundRoute(route);
	}
}
