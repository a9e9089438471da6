/*
 * Builds a SOAP request for the event categories of a funspot id, country and language, and passes
 * it to the inherited fetch under the GET_EVENT_CATEGORY flag. It also turns an XML reply into
 * EventCategory objects. The two public methods are separate calls: getEventCategories only sends,
 * and the caller later gives the response text to parseEventCategories.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetEventCategoriesWSControl extends BaseWSControlImpl
{
	/***********************************************************
	 * 
	 * Constructor
	 *
	 ***********************************************************/
	public GetEventCategoriesWSControl(Context cxt, WebServiceCommunicatorListener lsn)
	{
		super(cxt,lsn);

	}

	public boolean getEventCategories(long theFunspotId, String country, String language)
	{
		String xml;
		// The parameters are concatenated into the envelope exactly as given, and the id is
		// written as decimal text; for example, 42 becomes
		// <tem:theFunspotId>42</tem:theFunspotId>.
		xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetEventCategory>"
				+ "<tem:theFunspotId>"+(theFunspotId)+"</tem:theFunspotId>"
				+ "<tem:thelangue>"+language+"</tem:thelangue>"
				+ "<tem:country>"+country+"</tem:country>"
				+ "</tem:PlaceApplicationGetEventCategory>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_CATEGORY, xml);

		// The result is true whatever fetch does, so it says nothing about the request's outcome.
		return true;
	}

	/*******************************************************************
	 * 
	 * Returns null when the response cannot be parsed
	 * 
	 *******************************************************************/
	public ArrayList<EventCategory> parseEventCategories(String xml)
	{
		ArrayList<EventCategory> categories, nodataValue;
		categories = new ArrayList<EventCategory>();
		nodataValue = null;

		Document doc = getDomElement(xml);

		if (doc == null)
			return nodataValue;

		// getElementsByTagName searches the whole document in document order, so each element
		// named result, at any depth, yields one category.
		NodeList results = doc.getElementsByTagName("result");
		NodeList result;
		Node child;
		EventCategory category;
		String nodeValue;

		for (int i = 0; i < results.getLength(); i++)
		{
			// The child list also holds text nodes such as whitespace, whose names match no
			// branch, so they are skipped.
			result = results.item(i).getChildNodes();
			category = new EventCategory();

			for (int j = 0; j < result.getLength(); j++)
			{
				child = result.item(j);

				nodeValue = child.getTextContent();
				
				// Long.parseLong throws NumberFormatException on empty or non-numeric CategoryId
				// text, and nothing here catches it. A result with no matching children still adds
				// a default EventCategory.
				if (child.getNodeName().equals("CategoryId")) category.setId(Long.parseLong(nodeValue));
				else if (child.getNodeName().equals("CategoryNom")) category.setTitle(nodeValue);
				else if (child.getNodeName().equals("CategoryLogo")) category.setLogo(nodeValue);
				
			}
			categories.add(category);
		}

		return categories;
	}
	
}
