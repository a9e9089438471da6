/*
 * Requests a place's events from the SOAP service and turns the XML reply into Event objects.
 * getEvents builds the request envelope from the place ID and country and hands it to the
 * inherited fetch with the GET_EVENT flag, which tags the request as an event query. parseEvents
 * takes the response text, walks every "result" element and copies the recognised child elements
 * of each into one Event, passing over any child whose name it does not know.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetPlaceEventsWSControl extends BaseWSControlImpl {

	public GetPlaceEventsWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The envelope is built by plain concatenation, so articeID appears as its decimal digits and
	 * country is inserted as given; for example 42 and "FR" give
	 * <theFunspotId>42</theFunspotId><country>FR</country>. The true returned here only means
	 * fetch was called and says nothing about the service's answer.
	 */
	public boolean getEvents(long articeID, String country) {
		String httpData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><PlaceApplicationGetPlaceEvent xmlns=\"http://tempuri.org/\"><theFunspotId>"
				+ articeID
				+ "</theFunspotId><country>"
				+ country
				+ "</country></PlaceApplicationGetPlaceEvent></soap:Body></soap:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT, httpData);
		return true;
	}

	public ArrayList<Event> parseEvents(String xml) {
		ArrayList<Event> events = new ArrayList<Event>();
		// When the XML does not become a DOM document, the method returns null, not an empty list,
		// so callers must tell null (an unparseable reply) apart from an empty list (a reply with
		// no result elements).
		Document doc = BaseWSControlImpl.getDomElement(xml);
		if (doc == null) {
			events = null;
		} else {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				Node dNode = results.item(i);
				// getChildNodes also returns whitespace text nodes; their names, such as "#text",
				// match none of the branches below, so they are skipped.
				NodeList result = dNode.getChildNodes();
				Event event = new Event();

				String value = "";
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					// getTextContent returns the text of the element and of any nested elements
					// joined together; an empty element gives "".
					value = node.getTextContent();

					if (node.getNodeName().equals("EventId")) {
						// Unlike the other numeric fields here, EventId is not wrapped in
						// try/catch, so one malformed EventId
						// aborts the whole parse with a NumberFormatException.
						event.setID(Long.parseLong(value));
					} else if (node.getNodeName().equals("EventTitle")) {
						event.setTitle(value);
					} else if (node.getNodeName().equals("EventDescription")) {
						event.setDescription(value);
					} else if (node.getNodeName().equals("LocationDateStart")) {
						// Dates go through the inherited getSOAPDateLong, so the Event stores a
						// long rather than the raw date string.
						event.setStartDate(getSOAPDateLong(value));
					} else if (node.getNodeName().equals("LocationDateEnd")) {
						event.setEndDate(getSOAPDateLong(value));
					} else if (node.getNodeName().equals("EventPhotoUrl")) {
						event.setPhotoUrl(value);
					} else if (node.getNodeName().equals("EventPhoto")) {
						event.setPhoto(value);

					} else if (node.getNodeName().equals("adress")) {
						event.setAddress(value);
					} else if (node.getNodeName().equals("typeadress")) {
						// For example, an empty <typeadress/> gives "", which parseInt rejects, so
						// only this field is left unset and the rest of the record is still read.
						try {
							event.setAddressType(Integer.parseInt(value));
						} catch (NumberFormatException e) {
							// keep the default value
						}
					} else if (node.getNodeName().equals("city")) {
						event.setCity(value);
					} else if (node.getNodeName().equals("zip")) {
						event.setZip(value);
					} else if (node.getNodeName().equals("location")) {
						event.setLocation(value);
					} else if (node.getNodeName().equals("LocationBillet")) {
						event.setLocationBillet(value);
					} else if (node.getNodeName().equals("latitude")) {
						try {
							event.setLatitude(Double.parseDouble(value));
						} catch (NumberFormatException e) {
							// keep the default value
						}
					} else if (node.getNodeName().equals("longitude")) {
						try {
							event.setLongitude(Double.parseDouble(value));
						} catch (NumberFormatException e) {
							// keep the default value
						}
					} else if (node.getNodeName().equals("EventUrl")) {
						event.setUrl(value);
					} else if (node.getNodeName().equals("EventVideo")) {
						event.setVideo(value);
					} else if (node.getNodeName().equals("EventSound")) {
						event.setSound(value);
					}
				}
				// Each result element adds exactly one Event, even when none of its children
				// matched, so the list length equals the number of result elements.
				events.add(event);
			}
		}
		return events;
	}
}
