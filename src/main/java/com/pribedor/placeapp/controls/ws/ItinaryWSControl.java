/*
 * Builds SOAP request envelopes for itinerary queries and hands each one to the inherited fetch
 * with a flag naming the request, and separately turns an XML response string into Itinary
 * objects. The request methods and the static parser share no state. The parser takes the response
 * text as a plain argument, so it works without any instance.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Itinary;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItinaryWSControl extends BaseWSControlImpl {

	public ItinaryWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Encodes <, >, &, ' and " as entities so caller text cannot break the envelope's markup. A
	 * null argument stays null, and the string concatenation in the callers then writes the four
	 * letters null into the element.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Returns one Itinary per result element found anywhere in the document, in document order.
	 * When getDomElement yields null the list is empty, not null. Every field is stored as raw
	 * text with no number parsing.
	 */
	public static List<Itinary> parseItinaryList(String responseString) {
		List<Itinary> itinaries = new ArrayList<Itinary>();
		Document doc = getDomElement(responseString); 
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("result");
			for(int i = 0; i < nl.getLength(); i++){
				NodeList ir = nl.item(i).getChildNodes();
				Itinary itinary = new Itinary();
				// Child nodes include text nodes such as whitespace between tags, whose node name
				// is #text, so they match no branch and are skipped. Unknown tags are skipped too,
				// and if a tag repeats, the last occurrence wins.
				for(int j = 0; j < ir.getLength(); j++){
					Node attr = ir.item(j);
					if (attr.getNodeName().equals("ItinaryId"))
						itinary.setId(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryTitle"))
						itinary.setTitle(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryDesc"))
						itinary.setDescription(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryTime"))
						itinary.setTime(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryLevel"))
						itinary.setLevel(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryVisu1"))
						itinary.setVisu1(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryVisu2"))
						itinary.setVisu2(attr.getTextContent());
					else if (attr.getNodeName().equals("ItinaryVisu3"))
						itinary.setVisu3(attr.getTextContent());
				}
				// A result with none of the listed tags still adds an Itinary whose fields were
				// never set.
				itinaries.add(itinary);
			}
		}
		return itinaries;
	}



	/**
	 * The code and language go through escapeXml before entering the body, and the envelope is
	 * sent by fetch under GET_ITINARY. The true result does not depend on what fetch does.
	 */
	public boolean getItinaryList(String code, String lalangue) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppItinaryList>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:thelanguage>" + escapeXml(lalangue) + "</tem:thelanguage>"
				+ "</tem:PlaceAppItinaryList>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_ITINARY, soap);
		return true;
	}

	/**
	 * Uses the same envelope as getItinaryList plus the escaped itinerary identifier, sent under
	 * GET_ITINARY_PLACES.
	 */
	public boolean getItinaryPlace(String code, String lalangue, String theitinary) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppItinaryListPlaces>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:thelanguage>" + escapeXml(lalangue) + "</tem:thelanguage>"
				+ "<tem:theitinary>" + escapeXml(theitinary) + "</tem:theitinary>"
				+ "</tem:PlaceAppItinaryListPlaces>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_ITINARY_PLACES, soap);
		return true;		
	}
}
