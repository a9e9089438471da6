package com.pribedor.placeapp.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared across screens for the life of the process.
 */
public class Commons {
	// Last known device position; null until a fix has been seen.
	public static LatLng currentLocation;
	// Maintenance module configs (colours etc.), filled at maintenance login.
	public static Map<String, String> sMaintenanceConfig = new HashMap<String, String>();
}
