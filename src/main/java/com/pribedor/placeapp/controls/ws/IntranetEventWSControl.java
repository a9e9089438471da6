package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Local web service control for intranet events.<br>
 * 
 * @see IntranetEvent
 */
public class IntranetEventWSControl extends BaseWSControlImpl {

	/* *************************************************************************************************************************** */
	/**
	 * Constructor.
	 * 
	 * @param cxt The context.
	 * @param lsn The listener.
	 */
	public IntranetEventWSControl(Context cxt, WebServiceCommunicatorListener lsn){
		super(cxt, lsn);
	}

	/* *************************************************************************************************************************** */
	/**
	 * Extracts the XML results and sort them into Event objects.
	 * 
	 * @param xml The XML string, usually full web service results containing info about the intranet events.
	 * @return The list of event objects.
	 */
	public static List<IntranetEvent> getEvent(String xml){
		// Always returns a list, empty when the XML cannot be parsed or holds no result elements.
		List<IntranetEvent> items = new ArrayList<IntranetEvent>();
		Document doc = getDomElement(xml);
		if(doc != null){
			// parsing
			NodeList results = doc.getElementsByTagName("result");
			// Each "result" element, at any depth, becomes one event, kept in document order.
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				IntranetEvent item = new IntranetEvent();
				// Unknown child nodes, including whitespace text, are skipped; a repeated tag
				// overwrites the earlier value.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if(node.getNodeName().equals("IntraEventId")){
						item.setEventId(node.getTextContent());
					}
					else if(node.getNodeName().equals("IntraCatEventId"))
						item.setEventCatId(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventTitle"))
						item.setTitle(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventPhoto"))
						item.setPhoto(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventFile"))
						item.setFile(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventDateBegin"))
						item.setDateBegin(getSOAPDateLong(node.getTextContent()));
					else if(node.getNodeName().equals("IntraEventDateEnd"))
						item.setDateEnd(getSOAPDateLong(node.getTextContent()));
					else if(node.getNodeName().equals("IntraEventHour"))
						item.setEventHour(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventMinute"))
						item.setEventMin(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventDesc"))
						item.setEventDesc(node.getTextContent());
					else if(node.getNodeName().equals("IntraCatEventName"))
						item.setEventCategoryName(node.getTextContent());
				}
				// An event is added even when none of its fields were found.
				items.add(item);
			}
		}
		return items;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Extracts the XML results and sort them into Event objects.
	 * 
	 * @param xml The XML string, usually full web service results containing info about the intranet events today.
	 * @return The list of event objects.
	 */
	public static List<IntranetEvent> getTodayEvent(String xml){
		// Parses the same tags as getEvent; the two are kept separate so each reply type has its
		// own entry point.
		List<IntranetEvent> items = new ArrayList<IntranetEvent>();
		Document doc = getDomElement(xml);
		if(doc != null){
			// parsing
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				IntranetEvent item = new IntranetEvent();
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if(node.getNodeName().equals("IntraEventId"))
						item.setEventId(node.getTextContent());
					else if(node.getNodeName().equals("IntraCatEventId"))
						item.setEventCatId(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventTitle"))
						item.setTitle(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventPhoto"))
						item.setPhoto(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventFile"))
						item.setFile(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventDateBegin"))
						item.setDateBegin(getSOAPDateLong(node.getTextContent()));
					else if(node.getNodeName().equals("IntraEventDateEnd"))
						item.setDateEnd(getSOAPDateLong(node.getTextContent()));
					else if(node.getNodeName().equals("IntraEventHour"))
						item.setEventHour(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventMinute"))
						item.setEventMin(node.getTextContent());
					else if(node.getNodeName().equals("IntraEventDesc"))
						item.setEventDesc(node.getTextContent());
					else if(node.getNodeName().equals("IntraCatEventName"))
						item.setEventCategoryName(node.getTextContent());
				}
				items.add(item);
			}
		}
		return items;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets intranet events.
	 * 
	 * @param appCode The WS request code.
	 * @param memberid The user's ID.
	 * @return The success flag.
	 */
	public boolean getIntranetEvent(String appCode, long memberid){
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGetEvent>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberid + "</tem:memberid>"
				+ "</tem:IntranetGetEvent>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// The reply is delivered to the listener under this flag; the caller must pick getEvent to
		// parse it.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets intranet events of the day.
	 * 
	 * @param appCode The WS request code.
	 * @param memberid The user's ID.
	 */
	public boolean getTodayEvent(String appCode, long memberid){
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetTodayEvent>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberid + "</tem:memberid>"
				+ "</tem:IntranetTodayEvent>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// Replies to this flag are meant for getTodayEvent(String).
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets the details of the event.
	 * 
	 * @param appCode The WS request code.
	 * @param eventID The event ID.
	 */
	public boolean getEventDetail(String appCode, String eventID){
		// Unlike the other event requests, this one sends the event ID and no member ID.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeGetEventAlone>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:eventId>" + eventID + "</tem:eventId>"
				+ "</tem:IntranetGroupeGetEventAlone>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT_DETAIL, content);
		// Always true; failures are reported only through the listener.
		return true;
	}
}
