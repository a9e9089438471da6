/*
 * getEventNews sends the place ID, language and country with the GET_EVENT_NEWS_HOME flag through
 * the inherited fetch. parseEventNews turns each "result" element into one EventNews and returns
 * an empty list when the reply does not parse. The start and end dates are converted with
 * getSOAPDateLong, and the hour and minute are parsed as integers.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is for getting list of EventNews objects from web service
 * 
 */

public class HomeEventNewsWSControl extends BaseWSControlImpl {
	public HomeEventNewsWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * funsportId is inserted as given inside the theFunspotId element. The true returned only
	 * means fetch was called.
	 */
	public boolean getEventNews(String funsportId, String language,
			String country) {
		String httpData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetHomeEventNews><tem:theFunspotId>"
				+ funsportId
				+ "</tem:theFunspotId>"
				+ "<tem:lalangue>"
				+ language
				+ "</tem:lalangue>"
				+ "<tem:country>"
				+ country
				+ "</tem:country></tem:PlaceApplicationGetHomeEventNews></soapenv:Body></soapenv:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME, httpData);
		return true;
	}

	public ArrayList<EventNews> parseEventNews(String xml) {
		ArrayList<EventNews> items = new ArrayList<EventNews>();
		Document doc = BaseWSControlImpl.getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				Node dNode = results.item(i);
				NodeList result = dNode.getChildNodes();

				EventNews item = new EventNews();
				String value = "";
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					value = node.getTextContent();

					// The id is kept as a string, while the other parsers read their IDs as
					// numbers.
					if (node.getNodeName().equals("id")) {
						item.setId(value);
					} else if (node.getNodeName().equals("Title")) {
						item.setTitle(value);
					} else if (node.getNodeName().equals("Description")) {
						item.setDescription(value);
					} else if (node.getNodeName().equals("datestart")) {
						item.setDateStart(getSOAPDateLong(value));
					} else if (node.getNodeName().equals("dateend")) {
						item.setDateEnd(getSOAPDateLong(value));
					} else if (node.getNodeName().equals("picture")) {
						item.setPhoto(value);
					} else if (node.getNodeName().equals("thehour")) {
						// thehour and theminute are parsed without try/catch, so an empty or
						// non-numeric value throws NumberFormatException out of parseEventNews and
						// no list is returned.
						item.setHour(Integer.parseInt(value));
					} else if (node.getNodeName().equals("theminute")) {
						item.setMinute(Integer.parseInt(value));
					} else if (node.getNodeName().equals("Video")) {
						item.setVideoUrl(value);
					} else if (node.getNodeName().equals("NewsUrl")) {
						item.setNewsUrl(value);
					} else if (node.getNodeName().equals("NewsTextPublish")) {
						item.setNewsTextPublish(value);
					} else if (node.getNodeName().equals("thetype")) {
						item.setType(value);
					}

				}
				// One EventNews is added per result element, so the list length equals the number
				// of result elements.
				items.add(item);
			}

		}
		return items;
	}
}
