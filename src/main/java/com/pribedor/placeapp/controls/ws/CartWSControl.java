/*
 * Builds SOAP requests for the three-step cart order and reads their XML replies. A caller first
 * sends createCartCommand and takes the command id from parseCreateCartCommand, then sends
 * addCartItem once per line with that id, checking each with parseAddCommand, and finally sends
 * one of the two validate calls, read by parseValidateCommand. Every request goes through the
 * shared send wrapper into fetch with its own WebServiceFlag, which tells the listener which reply
 * it is handling. String values are HTML-escaped before being placed in the envelope; numbers and
 * booleans are written with Java's default string form.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends a cart order: creates the command, adds its lines one by one, then validates it (with the
 * PayPal confirmation or without PayPal).
 */
public class CartWSControl extends BaseWSControlImpl {

	public CartWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	private static String escapeXml(String value) {
		// htmlEncode escapes characters such as <, > and & so a value cannot break the envelope's
		// XML.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private void send(WebServiceCommunicator.WebServiceFlag flag, String method, String fields) {
		fetch(flag, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + " xmlns=\"http://tempuri.org/\">" + fields + "</" + method + "></soap:Body></soap:Envelope>");
	}

	public boolean createCartCommand(String store, boolean isPaypal, String deviceId, double totItems, double totShip, double total,
			String address, String phone, String email, String countryTitle, String first, String last, String city, String zip) {
		// Doubles and the boolean are concatenated as Java prints them, e.g. 12.5 becomes "12.5"
		// and true becomes "true".
		send(WebServiceCommunicator.WebServiceFlag.CREATE_CART_COMMAND, "PlaceApplicationCreateCommand",
				"<thestore>" + escapeXml(store) + "</thestore>"
				+ "<ispaypal>" + isPaypal + "</ispaypal>"
				+ "<thedeviceid>" + escapeXml(deviceId) + "</thedeviceid>"
				+ "<totalitem>" + totItems + "</totalitem>"
				+ "<totalship>" + totShip + "</totalship>"
				+ "<total>" + total + "</total>"
				+ "<theaddress>" + escapeXml(address) + "</theaddress>"
				+ "<thephone>" + escapeXml(phone) + "</thephone>"
				+ "<theemail>" + escapeXml(email) + "</theemail>"
				+ "<thecountry>" + escapeXml(countryTitle) + "</thecountry>"
				+ "<thefirstname>" + escapeXml(first) + "</thefirstname>"
				+ "<thelastname>" + escapeXml(last) + "</thelastname>"
				+ "<thecity>" + escapeXml(city) + "</thecity>"
				+ "<thezip>" + escapeXml(zip) + "</thezip>");
		return true;
	}

	/** Reply {@code <result><CommandId>12</CommandId><CommandNumber>C12</CommandNumber></result>}: first = id, second = number. */
	public IPair parseCreateCartCommand(String xml) {
		// Returned even when the reply cannot be read, with neither item set.
		IPair pair = new IPair();
		Document doc = getDomElement(xml);
		NodeList records = doc == null ? null : doc.getElementsByTagName("result");
		if (records != null && records.getLength() > 0) {
			NodeList fields = records.item(0).getChildNodes();
			for (int i = 0; i < fields.getLength(); i++) {
				Node node = fields.item(i);
				// Only element children of the first result match; text nodes between them have
				// other names and are skipped.
				if (node.getNodeName().equals("CommandId")) {
					try {
						// The id is trimmed first; a non-numeric id is ignored and leaves the
						// first item unset.
						pair.setFirstItem(Long.parseLong(node.getTextContent().trim()));
					} catch (Exception e) {
					}
				} else if (node.getNodeName().equals("CommandNumber")) {
					pair.setSecondItem(node.getTextContent());
				}
			}
		}
		return pair;
	}

	public boolean addCartItem(long orderId, long itemId, String title, double price, double shipFee, double vat, String ref, int count, String lang) {
		// The command id comes from the first item of parseCreateCartCommand's pair.
		send(WebServiceCommunicator.WebServiceFlag.ADD_CART, "PlaceApplicationAddCommandItem",
				"<thecommandid>" + orderId + "</thecommandid>"
				+ "<theitemid>" + itemId + "</theitemid>"
				+ "<thetitle>" + escapeXml(title) + "</thetitle>"
				+ "<theprice>" + price + "</theprice>"
				+ "<theshipfeed>" + shipFee + "</theshipfeed>"
				+ "<thetva>" + vat + "</thetva>"
				+ "<theref>" + escapeXml(ref) + "</theref>"
				+ "<thecount>" + count + "</thecount>"
				+ "<thelangue>" + escapeXml(lang) + "</thelangue>");
		return true;
	}

	/** True when the first result reads "true". */
	public boolean parseAddCommand(String xml) {
		// A missing result gives null, and equalsIgnoreCase then returns false.
		return "true".equalsIgnoreCase(first(xml));
	}

	public boolean validateCartCommand(long orderId, String paypalJson, String lang, String country) {
		// The payment JSON is escaped like any other text and sent inside the thepaypal element.
		send(WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND, "PlaceApplicationValidateCommand",
				"<thecommandid>" + orderId + "</thecommandid>"
				+ "<thepaypal>" + escapeXml(paypalJson) + "</thepaypal>"
				+ "<thelangue>" + escapeXml(lang) + "</thelangue>"
				+ "<country>" + escapeXml(country) + "</country>");
		return true;
	}

	public boolean validateCartCommandNoPaypal(long orderId, String s) {
		send(WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL, "PlaceApplicationValidateCommandNoPaypal",
				"<thecommandid>" + orderId + "</thecommandid>"
				+ "<thestatus>" + escapeXml(s) + "</thestatus>");
		return true;
	}

	/** The first result as a number (the validated command id); 0 when missing. */
	public long parseValidateCommand(String xml) {
		try {
			// A missing result makes first return null, and parsing null throws, so the catch
			// returns 0.
			return Long.parseLong(first(xml));
		} catch (Exception e) {
			return 0;
		}
	}

	private static String first(String xml) {
		Document doc = getDomElement(xml);
		NodeList records = doc == null ? null : doc.getElementsByTagName("result");
		// Only the first result counts; its whole text content is trimmed, including text from any
		// child elements.
		return records == null || records.getLength() == 0 ? null : records.item(0).getTextContent().trim();
	}
}
