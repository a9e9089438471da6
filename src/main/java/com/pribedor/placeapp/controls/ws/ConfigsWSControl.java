/*
 * Issues the configuration and home-tab SOAP calls and parses their replies. The four request
 * methods splice their arguments straight into an envelope and pass it to the inherited fetch,
 * each under its own flag. Each returns true once the request is started, and the results arrive
 * through the listener given at construction. parseHomeTab turns each "result" element into a tab
 * item placed by its position. parseConfigs flattens every child of every "result" element into
 * name/value pairs.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.graphics.Color;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.HomeTabItem;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigsWSControl extends BaseWSControlImpl {

	public ConfigsWSControl(Context context, WebServiceCommunicatorListener lsn) {
		super(context, lsn);
	}

	/**
	 * Arguments are concatenated without escaping, so they must already be valid XML text, and a
	 * null argument becomes the text "null". The returned true only means the request was started,
	 * not that it succeeded.
	 */
	public boolean getConfigs(String appCode, String country) {
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "  <soap:Body>"
				+ "<PlaceApplicationGetMainDatas xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + appCode + "</thecode>" + "<country>" + country
				+ "</country>" + "</PlaceApplicationGetMainDatas>"
				+ "</soap:Body>" + "</soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_CONFIG, request);
		return true;
	}

	/**
	 * Same data as the two-argument overload, with the language sent in a "thelangue" element and
	 * the request started under its own flag.
	 */
	public boolean getConfigs(String appCode, String languageCode,
			String country) {
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetMainDatasLangue xmlns=\"http://tempuri.org/\">"
				+ "<thecode>"
				+ appCode
				+ "</thecode>"
				+ "<thelangue>"
				+ languageCode
				+ "</thelangue>"
				+ "<country>"
				+ country
				+ "</country>"
				+ "</PlaceApplicationGetMainDatasLangue>" + "</soap:Body>"
				+ "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_CONFIG_LANGUAGE, request);
		return true;
	}

	/**
	 * The tab calls send the language in a "lalangue" element, not the "thelangue" element used by
	 * getConfigs.
	 */
	public boolean getHomeTab(String appCode, String language) {
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetHomeTab xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + appCode + "</thecode>" + "<lalangue>"
				+ language + "</lalangue>" + "</PlaceApplicationGetHomeTab>"
				+ "</soap:Body>" + "</soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_HOME_TAB, request);
		return true;
	}

	/**
	 * homeId is written in decimal inside the "Homenb" element; the other fields match getHomeTab.
	 */
	public boolean getHomeInternalTab(String appCode, String language, int homeId) {
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetHomeInternalTab xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + appCode + "</thecode>" + "<lalangue>"
				+ language + "</lalangue>" + "<Homenb>" + homeId + "</Homenb>"
				+ "</PlaceApplicationGetHomeInternalTab>"
				+ "</soap:Body>" + "</soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_HOME_INTERNAL_TAB, request);
		return true;
	}

	/**
	 * Returns an empty list, never null, when the XML cannot be parsed or holds no "result"
	 * elements.
	 */
	public static ArrayList<HomeTabItem> parseHomeTab(String xml) {
		ArrayList<HomeTabItem> items = new ArrayList<HomeTabItem>();

		// parse the XML response
		Document doc = getDomElement(xml);

		if (doc != null) {
			// Get all Records nodes
			NodeList records = doc.getElementsByTagName("result");

			// iterate through each record
			for (int i = 0; i < records.getLength(); i++) {
				// create a new record
				HomeTabItem item = new HomeTabItem();
				// get the node list of this record
				NodeList recordChildNodes = records.item(i).getChildNodes();

				// Child nodes whose names match none of the cases below are skipped.
				for (int r = 0; r < recordChildNodes.getLength(); r++) {
					// get each child node
					Node node = recordChildNodes.item(r);
					// set the item attribute depending on its node
					String nodeValue = node.getTextContent();
					if (node.getNodeName().equals("PlaceSectionId")) {
						item.setId(nodeValue);
					} else if (node.getNodeName().equals("PlaceSectionPosition")) {
						// A non-numeric position throws NumberFormatException out of this method,
						// unlike the colour fields, which fall back to a default.
						item.setPosition(Integer.parseInt(nodeValue));
					} else if (node.getNodeName().equals("PlaceSectionIsGhost1")) {
						// Only "true" in any letter case gives true; an empty or other value gives
						// false.
						item.setIsGhost1("true".equalsIgnoreCase(nodeValue));
					} else if (node.getNodeName().equals("PlaceSectionIsGhost2")) {
						item.setIsGhost2("true".equalsIgnoreCase(nodeValue));
					} else if (node.getNodeName().equals("PlaceSectionIsColor")) {
						item.setIsColor("true".equalsIgnoreCase(nodeValue));
					} else if (node.getNodeName().equals("PlaceSectionIsLogo")) {
						item.setIsLogo("true".equalsIgnoreCase(nodeValue));
					} else if (node.getNodeName().equals("PlaceSectionIsText")) {
						item.setIsText("true".equalsIgnoreCase(nodeValue));
					} else if (node.getNodeName()
							.equals("PlaceSectionColor1")) {
						try {
							// The colour is sent as hex without the leading '#'. For example,
							// "FF0000" becomes Color.parseColor("#FF0000"), which is red. A value
							// that cannot be parsed makes this colour transparent.
							item.setColor1(Color.parseColor("#"+nodeValue));
						} catch (Exception ex) {
							item.setColor1(Color.TRANSPARENT);
						}
					} else if (node.getNodeName()
							.equals("PlaceSectionColor2")) {
						try {
							item.setColor2(Color.parseColor("#"+nodeValue));
						} catch (Exception ex) {
							// The fallback for the second colour is black with alpha 136 of 255,
							// so roughly half transparent.
							item.setColor2(Color.argb(136, 0, 0, 0));
						}
					} else if (node.getNodeName()
							.equals("PlaceSectionColor3")) {
						try {
							item.setColor3(Color.parseColor("#"+nodeValue));
						} catch (Exception ex) {
							item.setColor3(Color.WHITE);
						}
					} else if (node.getNodeName().equals("PlaceSectionLogo")) {
						item.setLogo(nodeValue);
					} else if (node.getNodeName().equals("PlaceSectionLabel")) {
						item.setLabel(nodeValue);
					} else if (node.getNodeName().equals("PlaceSectionUrl")) {
						item.setUrl(nodeValue);
					}
				}

				// place the item at its 1-based position, padding gaps with empty items
				if(items.size()<=item.getPosition()-1){
					// Example: with one item in the list, an item at position 4 passes the check
					// (1 <= 3). The loop adds empty items at indexes 1 and 2, and the item lands
					// at index 3.
					for(int j=items.size();j<item.getPosition()-1;j++){
						items.add(new HomeTabItem());
					}
					items.add(item);
				}else{
					// A later item at position 2 replaces the empty filler at index 1, and a
					// repeated position replaces the earlier item. A position of 0 or less reaches
					// set with a negative index, which throws IndexOutOfBoundsException.
					items.set(item.getPosition()-1, item);
				}
			}

		}
		return items;
	}

	/**
	 * Every child node becomes a pair, in document order, across all records, and repeated names
	 * are kept. Text nodes between elements also become pairs, named "#text" as DOM names them.
	 * Returns an empty list when parsing fails.
	 */
	public ArrayList<IPair> parseConfigs(String xml) {
		ArrayList<IPair> pairs = new ArrayList<IPair>();
		// parse the XML response
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList records = doc.getElementsByTagName("result");
			for (int i = 0; i < records.getLength(); i++) {
				NodeList recordChildNodes = records.item(i).getChildNodes();

				for (int r = 0; r < recordChildNodes.getLength(); r++) {
					IPair p = new IPair();
					Node node = recordChildNodes.item(r);
					String nodeValue = node.getTextContent();
					// The pair's first item is the element name; the second is its full text
					// content, including any nested text.
					p.setFirstItem(node.getNodeName());
					p.setSecondItem(nodeValue);
					pairs.add(p);
				}
			}
		}
		
		return pairs;
	}

}
