/*
 * Fetches the places for an application code and parses the reply into Place objects. getPlace
 * builds the SOAP request from code, language and country and passes it to the inherited fetch
 * with the GET_PLACE flag. parsePlaces is static, so response text can be parsed without an
 * instance, and it turns each "result" element into one Place.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetPlaceWSControl extends BaseWSControlImpl {

	public GetPlaceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * When the XML does not parse, this returns an empty list rather than null. Every numeric
	 * field catches any exception, so a malformed number leaves that field at the Place's default
	 * and never ends the parse.
	 */
	public static ArrayList<Place> parsePlaces(String xml) {
		ArrayList<Place> items = new ArrayList<Place>();
		Document doc = BaseWSControlImpl.getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				Node dNode = results.item(i);
				NodeList result = dNode.getChildNodes();

				Place item = new Place();
				String value = "";
				// Child names are compared case-sensitively with equals; an element named
				// "ArticleId", for instance, would not match "articleid" and its value would be
				// dropped.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					value = node.getTextContent();

					if (node.getNodeName().equals("articleid")) {
						try {
							// Catching Exception here also covers an empty element: "" makes
							// parseLong throw, and the article ID keeps its default.
							item.setArticleID(Long.parseLong(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("article_titre")) {
						item.setTitle(value);
					} else if (node.getNodeName().equals("article_intro")) {
						item.setIntroduce(value);
					} else if (node.getNodeName().equals("article_latitude")) {
						try {
							item.setLatitude(Double.parseDouble(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("article_longitude")) {
						try {
							item.setLongitude(Double.parseDouble(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("article_tel")) {
						item.setPhone(value);
					} else if (node.getNodeName().equals("article_mail")) {
						item.setEmail(value);
					} else if (node.getNodeName().equals("article_adresse")) {
						item.setAddress(value);
					} else if (node.getNodeName().equals("groupeid")) {
						try {
							item.setGroupID(Long.parseLong(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("groupe_nom")) {
						item.setGroupTitle(value);
					} else if (node.getNodeName().equals("groupe_logo")) {
						item.setGroupLogo(value);
					} else if (node.getNodeName().equals("groupe_logo")) {
						item.setGroupLogo(value);
					} else if (node.getNodeName().equals("limage")) {
						item.setImage(value);
					} else if (node.getNodeName().equals("articleversion")) {
						// articleversion is read as a long in the same way as the IDs, so a value
						// such as "3" becomes 3 and non-numeric text leaves the version unset.
						try {
							item.setVersion(Long.parseLong(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("PlaceCatalogueId")) {
						try {
							item.setPlaceCatelogyID(Long.parseLong(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("ville_nom")) {
						item.setCityName(value);
					} else if (node.getNodeName().equals("ville_cp")) {
						item.setCityCP(value);
					}
				}
				// One Place is added per result element, whether or not any of its children were
				// recognised.
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * The three strings are concatenated as given into thecode, lalangue and country. The true
	 * returned only means fetch was called.
	 */
	public boolean getPlace(String code, String language, String country) {
		String httpData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><PlaceApplicationGetPlacesPlace xmlns=\"http://tempuri.org/\"><thecode>"
				+ code
				+ "</thecode><lalangue>"
				+ language
				+ "</lalangue><country>"
				+ country
				+ "</country></PlaceApplicationGetPlacesPlace></soap:Body></soap:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_PLACE, httpData);
		return true;
	}
}
