/*
 * Builds SOAP requests for the user profile (sign-in, city lookup by zip code, registration and
 * the QR code file) and reads their XML replies. Every request goes through the shared send
 * wrapper into fetch under its own WebServiceFlag. parseLogin and parseRegister share parseUser,
 * which writes the user id, name and QR code to SessionManager only when the reply carries a
 * positive id. The context is kept so that session write can happen while the reply is parsed.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * The user's profile account: sign in, the cities of a zip code, registration and the user's QR
 * code file. No operation names of this service survive; they are chosen in the pattern of the
 * sibling controls: PlaceApplicationProfileLogin, PlaceApplicationProfileCityList,
 * PlaceApplicationProfileRegister and PlaceApplicationProfileQRCode. Sign-in and registration
 * answer {@code <result><UserId/><UserName/><UserQRCode/></result>} and keep that user in the
 * session (nothing else sets the user id).
 */
public class ProfileWSControl extends BaseWSControlImpl {

	/**
	 * Used only by parseUser to open SessionManager.
	 */
	private Context mContext;

	public ProfileWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
		mContext = cxt;
	}

	private static String escapeXml(String value) {
		// htmlEncode escapes characters such as < and & so a value cannot break the envelope's
		// XML.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private void send(WebServiceCommunicator.WebServiceFlag flag, String method, String fields) {
		// Wraps the fields in a SOAP envelope whose body element is named after the method, in the
		// tempuri.org namespace.
		fetch(flag, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + " xmlns=\"http://tempuri.org/\">" + fields + "</" + method + "></soap:Body></soap:Envelope>");
	}

	public boolean login(String appCode, String email, String pwd, String lang) {
		send(WebServiceCommunicator.WebServiceFlag.LOGIN, "PlaceApplicationProfileLogin",
				"<thecode>" + escapeXml(appCode) + "</thecode>"
				+ "<theemail>" + escapeXml(email) + "</theemail>"
				+ "<thepassword>" + escapeXml(pwd) + "</thepassword>"
				+ "<thelangue>" + escapeXml(lang) + "</thelangue>");
		return true;
	}

	public boolean parseLogin(String xml) {
		// A successful sign-in changes the session as a side effect of parsing.
		return parseUser(xml);
	}

	public boolean getProfileCities(String lang, String zip) {
		// The replies are read by parseCity.
		send(WebServiceCommunicator.WebServiceFlag.GET_PROFILE_CITY, "PlaceApplicationProfileCityList",
				"<thelangue>" + escapeXml(lang) + "</thelangue>"
				+ "<thezip>" + escapeXml(zip) + "</thezip>");
		return true;
	}

	/** Reply: {@code <result><villeId/><ville_nom/></result>} per city; null when it does not parse. */
	public ArrayList<City> parseCity(String xml) {
		Document doc = getDomElement(xml);
		// An unreadable reply gives null, while a readable one without results gives an empty
		// list, so callers can tell the two apart.
		if (doc == null)
			return null;
		ArrayList<City> cities = new ArrayList<City>();
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			City city = new City();
			NodeList fields = results.item(i).getChildNodes();
			for (int j = 0; j < fields.getLength(); j++) {
				Node node = fields.item(j);
				if (node.getNodeName().equals("villeId"))
					city.setID(node.getTextContent());
				else if (node.getNodeName().equals("ville_nom"))
					city.setTitle(node.getTextContent());
			}
			cities.add(city);
		}
		return cities;
	}

	public boolean register(String appCode, String first, String last, String email, String cityId, String lang) {
		send(WebServiceCommunicator.WebServiceFlag.REGISTER, "PlaceApplicationProfileRegister",
				"<thecode>" + escapeXml(appCode) + "</thecode>"
				+ "<thefirstname>" + escapeXml(first) + "</thefirstname>"
				+ "<thelastname>" + escapeXml(last) + "</thelastname>"
				+ "<theemail>" + escapeXml(email) + "</theemail>"
				+ "<thecityid>" + escapeXml(cityId) + "</thecityid>"
				+ "<thelangue>" + escapeXml(lang) + "</thelangue>");
		return true;
	}

	public boolean parseRegister(String xml) {
		// Like parseLogin, a positive id replaces the stored session user.
		return parseUser(xml);
	}

	public boolean getQRCode(long userId, String lang) {
		send(WebServiceCommunicator.WebServiceFlag.GET_QR_CODE, "PlaceApplicationProfileQRCode",
				"<theuserid>" + userId + "</theuserid>"
				+ "<thelangue>" + escapeXml(lang) + "</thelangue>");
		return true;
	}

	/** The QR code's file name (the first result), or null. */
	public String parseQRCode(String xml) {
		Document doc = getDomElement(xml);
		NodeList results = doc == null ? null : doc.getElementsByTagName("result");
		// Unlike the user fields, this text is returned untrimmed.
		return results == null || results.getLength() == 0 ? null : results.item(0).getTextContent();
	}

	/** Keeps the user of the first result in the session; false when there is none (id 0 or missing). */
	private boolean parseUser(String xml) {
		Document doc = getDomElement(xml);
		NodeList results = doc == null ? null : doc.getElementsByTagName("result");
		// Both an unreadable reply and one with no result leave the session unchanged.
		if (results == null || results.getLength() == 0)
			return false;
		long userId = 0;
		String name = null, qrCode = null;
		NodeList fields = results.item(0).getChildNodes();
		for (int i = 0; i < fields.getLength(); i++) {
			Node node = fields.item(i);
			try {
				// UserId is parsed without trimming, so whitespace around the number throws, is
				// caught, and leaves the id at 0.
				if (node.getNodeName().equals("UserId"))
					userId = Long.parseLong(node.getTextContent());
				else if (node.getNodeName().equals("UserName"))
					name = node.getTextContent();
				else if (node.getNodeName().equals("UserQRCode"))
					qrCode = node.getTextContent();
			} catch (NumberFormatException e) {
			}
		}
		// A zero, negative or missing id returns false before the session is touched.
		if (userId <= 0)
			return false;
		// The name or QR code may be null when its element is missing, and is stored as null.
		SessionManager session = new SessionManager(mContext);
		session.setUserID(userId);
		session.setUserName(name);
		session.setUserQRCode(qrCode);
		return true;
	}
}
