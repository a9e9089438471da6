/*
 * Asks the SOAP service for the languages offered for an application code and country, and turns
 * the reply into Language objects. getLanguage only builds the envelope, passes it to the
 * inherited fetch with the GET_LANGUAGE flag and returns true once fetch returns; the caller must
 * give the reply XML to parseAlertSettings.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetLanguageDeviceWSControl extends BaseWSControlImpl {

	public GetLanguageDeviceWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getLanguage(String appCode, String country) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetLangue>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:country>"
				+ country
				+ "</tem:country></tem:PlaceApplicationGetLangue></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_LANGUAGE, envelope);
		return true;
	}

	/**
	 * Returns null when the XML does not parse, and otherwise one Language per result element,
	 * with langueid as the id and langue_nom as the title. Other children, including whitespace
	 * text nodes, are ignored.
	 */
	public ArrayList<Language> parseAlertSettings(String xmlStr) {
		ArrayList<Language> languages = new ArrayList<Language>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			Language language = new Language();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("langueid")) {
					language.setID(val);
				} else if (n.getNodeName().equals("langue_nom")) {
					language.setTitle(val);
				}
			}
			languages.add(language);
		}
		return languages;
	}
}
