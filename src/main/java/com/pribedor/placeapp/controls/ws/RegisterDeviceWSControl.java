package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Registers the device's push channel id with the app on the server.
 */
public class RegisterDeviceWSControl extends BaseWSControlImpl {

	public RegisterDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * deviceType is "AD" for Android; androidId is the Settings.Secure id of the device.
	 */
	public boolean registerDevice(String appCode, String deviceId, String deviceType, String languageCode, String androidId) {
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationRegisterDevice xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + appCode + "</thecode>"
				+ "<thedeviceid>" + deviceId + "</thedeviceid>"
				+ "<thetype>" + deviceType + "</thetype>"
				+ "<thelangue>" + languageCode + "</thelangue>"
				+ "<theandroidid>" + androidId + "</theandroidid>"
				+ "</PlaceApplicationRegisterDevice>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.REGISTER_DEVICE, request);
		// true only means the request was handed to fetch.
		return true;
	}

	/**
	 * True when the first result reads "true" (any case).
	 */
	public boolean parseTranslations(String xml) {
		Document document = getDomElement(xml);
		if (document == null) {
			// A reply that does not parse gives false rather than an exception.
			return false;
		}
		NodeList results = document.getElementsByTagName("result");
		// Only the first result is read. It is trimmed, so whitespace around "true" still counts
		// as success.
		return results.getLength() > 0 && "true".equalsIgnoreCase(results.item(0).getTextContent().trim());
	}
}
