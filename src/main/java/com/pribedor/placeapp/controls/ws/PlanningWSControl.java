/*
 * Builds SOAP request envelopes for the planning web service and turns its XML replies into lists
 * of services, streets and planning entries. Each get method wraps its arguments in a named
 * operation element, passes the envelope to the inherited fetch with a flag that tags the request,
 * and returns true. The static parse methods do not depend on the requests and take the reply
 * text. They share one pattern: parse with getDomElement, visit each result element, and copy
 * recognised child elements into a new object through its setters.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.graphics.Color;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.PlanningItem;
import com.pribedor.placeapp.objects.PlanningService;
import com.pribedor.placeapp.objects.PlanningStreet;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Communicates with the planning web service.
 */
public class PlanningWSControl extends BaseWSControlImpl{
	public PlanningWSControl(Context context, WebServiceCommunicatorListener lsn){
		super(context, lsn);
	}
	
	/**
	 * Returns one PlanningService per result element, in document order. The list is empty when
	 * the XML cannot be parsed or has no result element. Child nodes with other names, including
	 * whitespace text nodes, match no branch and are ignored, so absent fields keep the object's
	 * defaults.
	 */
	public static ArrayList<PlanningService> parseServiceList(String xml) {
		ArrayList<PlanningService> items = new ArrayList<PlanningService>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i=0; i<results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				
				PlanningService item = new PlanningService();
				for (int j=0; j<result.getLength(); j++) {
					Node node = result.item(j);
					// getTextContent joins all text under the node, so nested markup inside a
					// field is flattened into one string.
					String text = node.getTextContent();
					
					if (node.getNodeName().equals("PlanningServiceId")) {
						try {
							// Long.parseLong does not trim, so " 12" or an empty value throws and
							// the id keeps its default. The stack trace is printed and the loop
							// goes on.
							item.setId(Long.parseLong(text));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (node.getNodeName().equals("PlanningServiceColor")) {
						try {
							// The reply carries the colour without a leading hash, so "FF8800"
							// becomes "#FF8800". A malformed value makes parseColor throw, and the
							// colour is left unset.
							item.setColor(Color.parseColor("#"+text));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("PlanningServiceIcon")) {
						item.setIcon(text);
					} else if (node.getNodeName().equals("PlanningServiceName")) {
						item.setName(text);
					}
				}
				// The item is added even when no field matched, so an empty result element yields
				// a default object.
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Uses the same scheme as parseServiceList, here for streets. A bad number leaves that field
	 * at its default without any log.
	 */
	public static ArrayList<PlanningStreet> parseStreetList(String xml) {
		ArrayList<PlanningStreet> items = new ArrayList<PlanningStreet>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i=0; i<results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				
				PlanningStreet item = new PlanningStreet();
				for (int j=0; j<result.getLength(); j++) {
					Node node = result.item(j);
					String text = node.getTextContent();
					
					if (node.getNodeName().equals("PlanningAdresseId")) {
						try {
							item.setId(Long.parseLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningGroupeId")) {
						try {
							item.setGroupId(Long.parseLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningAdresseName")) {
						item.setName(text);
					}
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Uses the same scheme for planning entries, which have the most fields. Each numeric field is
	 * parsed on its own, so one bad value leaves only that field at its default.
	 */
	public static ArrayList<PlanningItem> parsePlanningList(String xml) {
		ArrayList<PlanningItem> items = new ArrayList<PlanningItem>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i=0; i<results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				
				PlanningItem item = new PlanningItem();
				for (int j=0; j<result.getLength(); j++) {
					Node node = result.item(j);
					String text = node.getTextContent();
					
					if (node.getNodeName().equals("PlanningPlanningId")) {
						try {
							item.setId(Long.parseLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningServiceId")) {
						try {
							item.setServiceId(Long.parseLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningGroupeId")) {
						try {
							item.setGroupId(Long.parseLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningCategory")) {
						try {
							item.setCategory(Long.parseLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningNumber")) {
						try {
							item.setNumber(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningWeek")) {
						try {
							item.setWeek(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningDay")) {
						item.setPlaningDay(text);
					} else if (node.getNodeName().equals("PlanningPlanningPosition")) {
						try {
							item.setPosition(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningBeginDate")) {
						try {
							// Only NumberFormatException is caught here. Any other exception from
							// getSOAPDateLong leaves this method and discards the whole list.
							item.setBeginDate(getSOAPDateLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningBeginHour")) {
						try {
							item.setBeginHour(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningBeginMinute")) {
						try {
							item.setBeginMinute(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningEndDate")) {
						try {
							item.setEndDate(getSOAPDateLong(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningEndHour")) {
						try {
							item.setEndHour(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("PlanningPlanningEndMinute")) {
						try {
							item.setEndMinute(Integer.parseInt(text));
						} catch (NumberFormatException e) {
						}
					}
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Get planning services
	 * @param appCode
	 * @param language
	 * @return
	 */
	public boolean getServiceList(String appCode, String language) {
		// Parameters use the tem prefix declared on the envelope below, so they sit in the same
		// namespace as the operation element.
		String params = "<tem:thecode>"+appCode+"</tem:thecode>" +
				"<tem:thelanguage>"+language+"</tem:thelanguage>";
		String fullParams = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppPlanningServiceList>" +
				params + "</tem:PlaceAppPlanningServiceList></soapenv:Body></soapenv:Envelope>";
		// The flag identifies this request to the inherited fetch. The method returns true once
		// fetch returns, without looking at any reply.
		fetch(WebServiceCommunicator.WebServiceFlag.PLANNING_GET_SERVICE, fullParams);
		return true;
	}
	
	/**
	 * Get planning street or group
	 * @param appCode
	 * @return
	 */
	public boolean getStreetList(String appCode) {
		// Only the app code is sent; unlike getServiceList, there is no language element.
		String params = "<tem:thecode>"+appCode+"</tem:thecode>";
		String fullParams = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppPlanningStreetList>" +
				params + "</tem:PlaceAppPlanningStreetList></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.PLANNING_GET_STREET, fullParams);
		return true;
	}
	
	/**
	 * Get planning list
	 * @param appCode
	 * @return
	 */
	public boolean getPlanningList(String appCode) {
		String params = "<tem:thecode>"+appCode+"</tem:thecode>";
		String fullParams = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppPlanningPlanningList>" +
				params + "</tem:PlaceAppPlanningPlanningList></soapenv:Body></soapenv:Envelope>";
		// Uses the same envelope shape as getStreetList and differs only in the operation name and
		// the flag.
		fetch(WebServiceCommunicator.WebServiceFlag.PLANNING_LIST, fullParams);
		return true;
	}
}
