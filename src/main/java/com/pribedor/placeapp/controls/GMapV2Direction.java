/*
 * Asks the Google Directions web service for a route as XML, parses the reply into a DOM Document,
 * and flattens that document into an ordered list of LatLng points for drawing. Callers fetch with
 * one of the getDocument overloads, then pass the non-null result to getDirection.
 */
package com.pribedor.placeapp.controls;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.utils.NetworkUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Route between two places from the Google Directions API (XML output).
 */
public class GMapV2Direction {

	public Document getDocument(LatLng start, LatLng end, String mode) {
		// A LatLng destination becomes "lat,lng" text and goes through the same request as an
		// address.
		return getDocument(start, end.latitude + "," + end.longitude, mode);
	}

	// The destination may be an address; null when the request or the parsing fails.
	public Document getDocument(LatLng start, String destination, String mode) {
		try {
			// Only the destination is URL-encoded, as an address can hold spaces or commas; the
			// origin is always two numbers.
			String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
					+ "&destination=" + URLEncoder.encode(destination, "UTF-8") + "&units=metric&mode=" + mode
					+ "&key=YOUR_GOOGLE_MAPS_API_KEY";
			String xml = NetworkUtils.doRequest(url);
			return BaseWSControlImpl.getDomElement(xml);
		} catch (Exception e) {
			// Any failure, whether in the request or in parsing, comes back as null.
			return null;
		}
	}

	// Every step's start, the points of its polyline, then its end.
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLocation(step, "start_location"));
			Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
			// The step's encoded polyline carries its detailed shape; PolyUtil.decode turns it
			// into the points between the start and end locations.
			points.addAll(PolyUtil.decode(polyline.getElementsByTagName("points").item(0).getTextContent()));
			points.add(getLocation(step, "end_location"));
		}
		return points;
	}

	private static LatLng getLocation(Element step, String name) {
		Element location = (Element) step.getElementsByTagName(name).item(0);
		// Reads the first lat and lng children of the named location element inside the step.
		return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent()),
				Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent()));
	}
}
