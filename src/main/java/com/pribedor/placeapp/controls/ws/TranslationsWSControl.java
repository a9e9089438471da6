/*
 * Builds a plain SOAP request for one language and country and hands it to fetch under the
 * GET_TRANSLATION flag. parseTranslations then turns the reply's result elements into Translation
 * name and value pairs.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Requests the translated UI texts of one language; each reply element is
 * {@code <result name="key">text</result>}.
 */
public class TranslationsWSControl extends BaseWSControlImpl {

	public TranslationsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getTranslation(String languageCode, String country) {
		// Both codes are inserted as given, so "fr" and "FR" give
		// <thelangue>fr</thelangue><country>FR</country>.
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetTraduction xmlns=\"http://tempuri.org/\">"
				+ "<thelangue>" + languageCode + "</thelangue>"
				+ "<country>" + country + "</country>"
				+ "</PlaceApplicationGetTraduction>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_TRANSLATION, request);
		// Returns true whatever fetch does.
		return true;
	}

	/**
	 * Never null: an unreadable reply gives an empty list. Results without a name are skipped.
	 */
	public ArrayList<Translation> parseTranslations(String xml) {
		ArrayList<Translation> translations = new ArrayList<Translation>();
		Document document = getDomElement(xml);
		if (document != null) {
			NodeList results = document.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				// getElementsByTagName yields only elements, in document order and at any depth,
				// so this cast holds.
				Element result = (Element) results.item(i);
				if (result.hasAttribute("name")) {
					Translation translation = new Translation();
					translation.setName(result.getAttribute("name"));
					// getTextContent joins all descendant text, so an empty element gives ""
					// rather than null.
					translation.setValue(result.getTextContent());
					translations.add(translation);
				}
			}
		}
		return translations;
	}
}
