/*
 * Sends the theme category SOAP request with the app's main code, language and country, and turns
 * the XML reply into ThemeCategory objects. The request is passed to fetch under the
 * GET_THEME_CATEGORY flag, and parseThemeCategories reads the reply.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the categories of the apps a user can switch to (menu THEME).
 */
public class GetThemeCategoriesWSControl extends BaseWSControlImpl {

	public GetThemeCategoriesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getThemeCategories(String mainCode, String language, String country) {
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationGetThemeCategory><tem:themaincode>"
				+ mainCode
				+ "</tem:themaincode><tem:lalangue>"
				+ language
				+ "</tem:lalangue><tem:country>"
				+ country
				+ "</tem:country></tem:PlaceApplicationGetThemeCategory></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_THEME_CATEGORY, request);
		return true;
	}

	/**
	 * Never null: an unreadable reply gives an empty list. A non-numeric id leaves 0.
	 */
	public ArrayList<ThemeCategory> parseThemeCategories(String xml) {
		ArrayList<ThemeCategory> items = new ArrayList<ThemeCategory>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			// Every result element yields one item, even one without matching children, which then
			// keeps its default id and title.
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				ThemeCategory item = new ThemeCategory();
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String value = node.getTextContent();
					if (node.getNodeName().equals("ThemeCategoryId")) {
						try {
							// The id is trimmed before parsing; the title is stored untrimmed.
							item.setID(Long.parseLong(value.trim()));
						} catch (NumberFormatException e) {
						}
					} else if (node.getNodeName().equals("ThemeCategoryName")) {
						item.setTitle(value);
					}
				}
				items.add(item);
			}
		}
		return items;
	}
}
