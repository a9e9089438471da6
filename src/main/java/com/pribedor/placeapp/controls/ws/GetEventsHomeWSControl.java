/*
 * Sends the home-screen events SOAP request under the GET_EVENT_HOME flag, carrying a funspot id,
 * a language and a count limit sent as top. It also parses a reply into Event objects. parseEvents
 * copies each result element's children onto Event setters by exact node name. Dates go through
 * getSOAPDateLong and numbers through Java's parse methods, and every event is then tagged with
 * the caller's isHome flag. Sending and parsing are separate calls, and the caller supplies the
 * response text.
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

public class GetEventsHomeWSControl extends BaseWSControlImpl
{
	/***********************************************************
	 * 
	 * Constructor
	 *
	 ***********************************************************/
	public GetEventsHomeWSControl(Context cxt, WebServiceCommunicatorListener lsn)
	{
		super(cxt,lsn);

	}

	public boolean getEvents(long theFunspotId, String language, int limit)
	{
		String xml;
		// Values are inserted as given; a limit of 10 becomes <tem:top>10</tem:top>, and the
		// language string is copied into thelangue unchanged.
		xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetEventHomeLangueHomeV2>"
				+ "<tem:theFunspotId>"+(theFunspotId)+"</tem:theFunspotId>"
				+ "<tem:thelangue>"+language+"</tem:thelangue>"
				+ "<tem:top>"+limit+"</tem:top>"
				+ "</tem:PlaceApplicationGetEventHomeLangueHomeV2>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_HOME, xml);

		// This returns true in every case, whatever fetch does.
		return true;
	}

	/*******************************************************************
	 * 
	 * Returns null when the response cannot be parsed
	 * 
	 *******************************************************************/
	public ArrayList<Event> parseEvents(String xml, boolean isHome)
	{
		ArrayList<Event> events, nodataValue;
		events = new ArrayList<Event>();
		nodataValue = null;

		Document doc = getDomElement(xml);

		if (doc == null)
			return nodataValue;

		// Every result element in the document, in document order, becomes one Event.
		NodeList results = doc.getElementsByTagName("result");
		NodeList result;
		Node child;
		Event event;
		String nodeValue;

		for (int i = 0; i < results.getLength(); i++)
		{
			// This includes whitespace text nodes and any element names not listed below; they
			// fall through every branch and leave the Event unchanged.
			result = results.item(i).getChildNodes();
			event = new Event();

			for (int j = 0; j < result.getLength(); j++)
			{
				child = result.item(j);

				nodeValue = child.getTextContent();
				
				// Names are compared exactly and case-sensitively, so "adress" and "typeadress"
				// must match the reply's spelling. The numeric branches throw
				// NumberFormatException on empty or non-numeric text: EventId, typeadress,
				// latitude, longitude and the four hour and minute fields. That exception is not
				// caught here, so one bad field ends the whole parse.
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
			
			// The home flag comes from the argument, not from the XML, and is set after all
			// children are read.
			event.setHome(isHome);
			events.add(event);
		}

		return events;
	}
	
}
