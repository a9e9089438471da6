/*
 * Requests an additional translation file for a language and parses the reply into named strings.
 * getTranslation builds the envelope and starts it through the inherited fetch, and
 * parseTranslations reads the response delivered to the listener.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetAdditionnalTraductionFileWSControl extends BaseWSControlImpl {
	public GetAdditionnalTraductionFileWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getTranslation(String fileCode, String languageCode) {
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetAdditionnalTraductionFile>"
				+ "<tem:thefile>"
				+ fileCode
				+ "</tem:thefile>"
				+ "<tem:thelanguage>"
				+ languageCode
				+ "</tem:thelanguage>"
				+ "</tem:PlaceApplicationGetAdditionnalTraductionFile>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_TRANSLATION_V2, request);
		return true;
	}

	/**
	 * Unlike most of the parsers, this one returns null when parsing fails. Each "result" element
	 * gives one Translation: its name comes from the "name" attribute and its value from the first
	 * child's text, or an empty string when there is no child. A result without a "name" attribute
	 * makes getNamedItem return null, and the call throws NullPointerException.
	 */
	public static ArrayList<Translation> parseTranslations(String xml) {
		ArrayList<Translation> translations = new ArrayList<Translation>();
		Document document = getDomElement(xml);
		if (document == null) {
			return null;
		} else {
			NodeList cNodeList = document.getElementsByTagName("result");
			for (int i = 0; i < cNodeList.getLength(); i++) {
				Node cNode = cNodeList.item(i);
				Translation translation = new Translation();
				Node valueNode = cNode.getFirstChild();
				translation.setValue(valueNode != null ? valueNode.getTextContent() : "");
				translation
						.setName(cNode.getAttributes().getNamedItem("name").getNodeValue());
				translations.add(translation);
			}
		}
		return translations;
	}

}
