/*
 * Builds a SOAP request for the events of one category, filtered by funspot id, country and
 * language, and passes it to the inherited fetch under the GET_EVENT_LANGUAGE flag. It also parses
 * the XML reply into Event objects. parseEvents maps each result element's children onto Event
 * setters by exact node name, converting dates with getSOAPDateLong and numbers with Java's parse
 * methods. Every event is then marked as not a home event. The caller sends with getEvents and
 * later gives the response text to parseEvents.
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

public class GetEventsLanguageWSControl extends BaseWSControlImpl
{
	/***********************************************************
	 * 
	 * Constructor
	 *
	 ***********************************************************/
	public GetEventsLanguageWSControl(Context cxt, WebServiceCommunicatorListener lsn)
	{
		super(cxt,lsn);

	}

	public boolean getEvents(long theFunspotId, long categoryId, String country, String language)
	{
		String xml;
		// The category id is written as decimal text, so 7 becomes
		// <tem:theCategory>7</tem:theCategory>; language and country are inserted unchanged.
		xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetEventLanguage>"
				+ "<tem:theFunspotId>"+(theFunspotId)+"</tem:theFunspotId>"
				+ "<tem:theCategory>"+categoryId+"</tem:theCategory>"
				+ "<tem:thelangue>"+language+"</tem:thelangue>"
				+ "<tem:country>"+country+"</tem:country>"
				+ "</tem:PlaceApplicationGetEventLanguage>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_LANGUAGE, xml);

		// This always returns true, so it carries no outcome of the request.
		return true;
	}

	/*******************************************************************
	 * 
	 * Returns null when the response cannot be parsed
	 * 
	 *******************************************************************/
	public ArrayList<Event> parseEvents(String xml)
	{
		ArrayList<Event> events, nodataValue;
		events = new ArrayList<Event>();
		nodataValue = null;

		Document doc = getDomElement(xml);

		if (doc == null)
			return nodataValue;

		// The search covers the whole document, so nested result elements also produce events, in
		// document order.
		NodeList results = doc.getElementsByTagName("result");
		NodeList result;
		Node child;
		Event event;
		String nodeValue;

		for (int i = 0; i < results.getLength(); i++)
		{
			// Whitespace text nodes and unlisted element names among the children match no branch
			// and are ignored.
			result = results.item(i).getChildNodes();
			event = new Event();

			for (int j = 0; j < result.getLength(); j++)
			{
				child = result.item(j);

				nodeValue = child.getTextContent();
				
				// Matching is exact and case-sensitive, and the first equal name wins. The numeric
				// fields use Long.parseLong, Integer.parseInt and Double.parseDouble: EventId,
				// typeadress, latitude, longitude and the hour and minute fields. Empty or
				// non-numeric text in any of them throws NumberFormatException out of this method,
				// and the events parsed so far are lost.
				if (child.getNodeName().equals("EventId")) event.setID(Long.parseLong(nodeValue));
				else if (child.getNodeName().equals("EventTitle")) event.setTitle(nodeValue);
				else if (child.getNodeName().equals("EventDescription")) event.setDescription(nodeValue);
				else if (child.getNodeName().equals("LocationDateStart")) event.setStartDate(getSOAPDateLong(nodeValue));
				else if (child.getNodeName().equals("LocationDateEnd")) event.setEndDate(getSOAPDateLong(nodeValue));
				else if (child.getNodeName().equals("EventPhotoUrl")) event.setPhotoUrl(nodeValue);
				else if (child.getNodeName().equals("EventPhoto")) event.setPhoto(nodeValue);
				else if (child.getNodeName().equals("adress")) event.setAddress(nodeValue);
				else if (child.getNodeName().equals("typeadress")) event.setAddressType(Integer.parseInt(nodeValue));
				else if (child.getNodeName().equals("city")) event.setCity(nodeValue);
				else if (child.getNodeName().equals("zip")) event.setZip(nodeValue);
				else if (child.getNodeName().equals("location")) event.setLocation(nodeValue);
				else if (child.getNodeName().equals("LocationBillet")) event.setLocationBillet(nodeValue);
				else if (child.getNodeName().equals("latitude")) event.setLatitude(Double.parseDouble(nodeValue));
				else if (child.getNodeName().equals("longitude")) event.setLongitude(Double.parseDouble(nodeValue));
				else if (child.getNodeName().equals("EventUrl")) event.setUrl(nodeValue);
				else if (child.getNodeName().equals("EventVideo")) event.setVideo(nodeValue);
				else if (child.getNodeName().equals("EventSound")) event.setSound(nodeValue);
				else if (child.getNodeName().equals("EventId1")) ;
				else if (child.getNodeName().equals("LocationDateHour")) event.setHour(Integer.parseInt(nodeValue));
				else if (child.getNodeName().equals("LocationDateMinute")) event.setMinute(Integer.parseInt(nodeValue));
				else if (child.getNodeName().equals("LocationDateFinHour")) event.setEndhour(Integer.parseInt(nodeValue));
				else if (child.getNodeName().equals("LocationDateFinMinute")) event.setEndmin(Integer.parseInt(nodeValue));
			}
			
			// Unlike the home parser, there is no flag argument; every event from this reply is
			// marked as not home.
			event.setHome(false);
			events.add(event);
		}

		return events;
	}
	
}
