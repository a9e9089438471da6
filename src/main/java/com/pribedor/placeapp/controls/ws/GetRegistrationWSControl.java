/*
 * Builds the registration, login and password-recovery calls to the SOAP service and reads their
 * replies. The three request methods each build a soapenv envelope, pass the fields the user typed
 * through escapeXml, and hand the body to the inherited fetch with a flag naming the call. The
 * static parsers read response text: getUserId and getPlaceAppPasswordResult pull out one number
 * each, and parseGetRegistration fills an AskCodeObject from the first result element.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AskCodeObject;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetRegistrationWSControl extends BaseWSControlImpl {
	public GetRegistrationWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes user-entered text before it is placed into the SOAP body.
	private static String escapeXml(String value) {
		// htmlEncode turns characters such as &, <, > and quotes into entities, so "A&B" becomes
		// "A&amp;B". A null passes through, and string concatenation then writes it as the text
		// "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	public static int getUserId(String respone) {
		// Returns 0 when the XML does not parse or has no result element. Otherwise it returns the
		// text of the first child of the first result, so <result>17</result> gives 17; text that
		// is not a number makes Integer.valueOf throw NumberFormatException.
		int resultID = 0;
		Document doc = getDomElement(respone);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			if (results.item(0) != null) {
				resultID = Integer
						.valueOf(results.item(0).getFirstChild().getTextContent());
			}
		}
		return resultID;
	}

	public static long getPlaceAppPasswordResult(String xml) {

		long result = 0;
		Document doc = getDomElement(xml);
		if (doc != null) {
			// The number is read from the first child of the first PlaceAppGetPasswordResponse
			// element and parsed as a long. The method returns 0 when no such element exists.
			NodeList results = doc
					.getElementsByTagName("PlaceAppGetPasswordResponse");
			if (results.getLength() > 0) {
				Node item = results.item(0);
				Node textNode = item.getFirstChild();
				result = Long.parseLong(textNode.getTextContent());
			}
		}
		return result;
	}

	public static AskCodeObject parseGetRegistration(String xml) {
		Document doc = BaseWSControlImpl.getDomElement(xml);
		NodeList results = doc.getElementsByTagName("result");
		// Only the first result element is read; any later ones are ignored.
		NodeList result = results.item(0).getChildNodes();
		AskCodeObject item = new AskCodeObject();
		String value = "";
		for (int j = 0; j < result.getLength(); j++) {
			Node node = result.item(j);
			value = node.getTextContent();
			// "ok" has its own if, outside the else-if chain, and is parsed with Integer.parseInt,
			// so non-numeric text throws out of this method. Node names are distinct, so a child
			// never matches both this test and a branch below.
			if (node.getNodeName().equals("ok")) {
				item.setOk(Integer.parseInt(value));
			}
			if (node.getNodeName().equals("FirstName")) {
				item.setFirstName(value);
			} else if (node.getNodeName().equals("LastName")) {
				item.setLastName(value);
			} else if (node.getNodeName().equals("lemail")) {
				item.setEmail(value);
			} else if (node.getNodeName().equals("PlaceLockType")) {
				item.setPlaceLockType(value);
			}
		}
		return item;
	}

	/**
	 * birthday is a millisecond count, formatted in the device's default time zone and locale with
	 * the pattern shown. thecode, country, pathImage, imageCode, diviceId and language are
	 * inserted as given, while the names, email, city and tel are escaped. devicetype is always
	 * sent as "AD".
	 */
	public boolean getRegistration(String thecode, String language,
			String firstname, String lastname, long birthday, String email,
			String city,String tel, String pathImage, String imageCode,
			String country, String diviceId) {
		String httpData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceAppGetRegistration><tem:thecode>"
				+ thecode
				+ "</tem:thecode>"
				+ "<tem:firstname>"
				+ escapeXml(firstname)
				+ "</tem:firstname>"
				+ "<tem:lastname>"
				+ escapeXml(lastname)
				+ "</tem:lastname>"
				+ "<tem:mail>"
				+ escapeXml(email)
				+ "</tem:mail>"
				+ "<tem:birthdate>"
				+ new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZZZZZ")
						.format(new Date(birthday))
				+ "</tem:birthdate>"
				+ "<tem:city>"
				+ escapeXml(city)
				+ "</tem:city>"
				+ "<tem:country>"
				+ country
				+ "</tem:country><tem:tel>"
				+ escapeXml(tel)
				+"</tem:tel>"
				+ "<tem:picture>"
				+ pathImage
				+ "</tem:picture>"
				+ "<tem:picturecode>"
				+ imageCode
				+ "</tem:picturecode>"
				+ "<tem:devicetype>AD</tem:devicetype>"
				+ "<tem:deviceid>"
				+ diviceId
				+ "</tem:deviceid>"
				+ "<tem:langue>"
				+ language
				+ "</tem:langue>" + "</tem:PlaceAppGetRegistration></soapenv:Body></soapenv:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_REGISTRATION, httpData);
		return true;
	}

	/**
	 * Only the email is escaped; appCode and langue go into the envelope unchanged.
	 */
	public boolean forgotPassword(String appCode, String email, String langue) {
		String httpData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceAppGetPassword><tem:thecode>"
				+ appCode
				+ "</tem:thecode><tem:themail>"
				+ escapeXml(email)
				+ "</tem:themail><tem:langue>"
				+ langue
				+ "</tem:langue></tem:PlaceAppGetPassword></soapenv:Body></soapenv:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.PLACEAPP_FORGOT_PASSWORD, httpData);
		return true;
	}

	/**
	 * The email and password are escaped, so a password containing < or & is sent as entity text,
	 * which an XML parser turns back into the original characters.
	 */
	public boolean placeAppConnect(String appCode, String email,
			String password, String diveceId) {
		String httpData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationConnect><tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:themail>"
				+ escapeXml(email)
				+ "</tem:themail>"
				+ "<tem:thepwd>"
				+ escapeXml(password)
				+ "</tem:thepwd>"
				+ "<tem:devicetype>AD</tem:devicetype>"
				+ "<tem:deviceid>"
				+ diveceId
				+ "</tem:deviceid>"
				+ "</tem:PlaceApplicationConnect></soapenv:Body></soapenv:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.PLACEAPP_CONNECT, httpData);
		return true;
	}
}
