/*
 * Requests theme or application lists from the SOAP service and parses them into Theme objects.
 * The two getThemes overloads are told apart by their parameter types: (String, long, String)
 * sends a theme-list query with the GET_THEME flag, and (String, String, String) sends an
 * applications query with GET_ALL_THEME, both through the inherited fetch. parseTheme turns each
 * "result" element into one Theme.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetThemesWSControl extends BaseWSControlImpl {
	public GetThemesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * themeID is written as decimal digits. This envelope starts with an XML declaration and has
	 * no Header element, unlike the other overload.
	 */
	public boolean getThemes(String mainCode, long themeID, String language) {
		String httpData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationGetThemeListApplications xmlns=\"http://tempuri.org/\"><tem:themaincode>"
				+ mainCode
				+ "</tem:themaincode><tem:themeid>"
				+ themeID
				+ "</tem:themeid><tem:lalangue>"
				+ language
				+ "</tem:lalangue></tem:PlaceApplicationGetThemeListApplications></soapenv:Body></soapenv:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_THEME, httpData);
		return true;
	}

	/**
	 * currentCode comes first in the parameters but mainCode is written first in the envelope.
	 * Callers must keep the argument order, because swapping the two codes sends each under the
	 * wrong element.
	 */
	public boolean getThemes(String currentCode, String mainCode,
			String country) {
		String httpData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetApplicationsV2><tem:themaincode>"
				+ mainCode
				+ "</tem:themaincode><tem:thecurrentcode>"
				+ currentCode
				+ "</tem:thecurrentcode><tem:country>"
				+ country
				+ "</tem:country></tem:PlaceApplicationGetApplicationsV2></soapenv:Body></soapenv:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_ALL_THEME, httpData);
		return true;
	}

	public ArrayList<Theme> parseTheme(String xml) {
		ArrayList<Theme> items = new ArrayList<Theme>();
		// When the XML does not parse, the method returns an empty list, not null.
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				Node dNode = results.item(i);
				NodeList result = dNode.getChildNodes();
				Theme item = new Theme();
				String value = "";
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					value = node.getTextContent();
					// latitude and longitude catch any exception, so empty or non-numeric text
					// leaves the coordinate at the Theme's default.
					if (node.getNodeName().equals("latitude")) {
						try {
							item.setLatitude(Double.parseDouble(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("longitude")) {
						try {
							item.setLongitude(Double.parseDouble(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("PlaceAppName")) {
						item.setTitle(value);
					} else if (node.getNodeName().equals("PlaceAppCode")) {
						item.setCode(value);
					} else if (node.getNodeName().equals("lordre")) {
					} else if (node.getNodeName().equals("Langue")) {
						item.setLanguage(value);
					}
				}
				// One Theme is added per result element, even if none of its children matched.
				items.add(item);
			}
		}
		return items;
	}
}
