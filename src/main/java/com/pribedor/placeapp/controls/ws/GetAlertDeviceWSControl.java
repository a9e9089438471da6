/*
 * Fetches the alert settings for a device and parses them. getAlertDevice starts the SOAP request
 * through the inherited fetch, and parseAlertSettings turns each "result" element of the reply
 * into an AlertSetting.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetAlertDeviceWSControl extends BaseWSControlImpl {

	public GetAlertDeviceWSControl(Context context, WebServiceCommunicatorListener lsn) {
		super(context, lsn);
	}

	/**
	 * Returns null when parsing fails. Otherwise it adds one AlertSetting per "result" element,
	 * even when none of its children match a known name.
	 */
	public static ArrayList<AlertSetting> parseAlertSettings(String xml) {
		ArrayList<AlertSetting> alertSettings = new ArrayList<AlertSetting>();
		Document document = getDomElement(xml);
		if (document == null) {
			return null;
		} else {
			NodeList resList = document.getElementsByTagName("result");
			for (int i = 0; i < resList.getLength(); i++) {
				Node res = resList.item(i);
				NodeList resChildren = res.getChildNodes();
				AlertSetting alertSetting = new AlertSetting();
				for (int j = 0; j < resChildren.getLength(); j++) {
					Node resChild = resChildren.item(j);
					String value = resChild.getTextContent();
					if (resChild.getNodeName().equals("AlertId")) {
						// A non-numeric AlertId throws NumberFormatException out of this method.
						alertSetting.setId(Long.parseLong(value));
					} else if (resChild.getNodeName().equals("AlertTitle")) {
						alertSetting.setName(value);
					} else if (resChild.getNodeName().equals("AlertIsActive")) {
						// Only the exact lowercase "true" counts, so "True" gives false.
						// parseHomeTab, by contrast, ignores letter case.
						alertSetting.setActive(value.equals("true") ? true
								: false);
					} else if (resChild.getNodeName().equals("AlertDistance")) {
						// The distance is kept as the raw string, with no parsing.
						alertSetting.setDistance(value);
					} else if (resChild.getNodeName().equals("AlertIsObligatoire")) {
						alertSetting.setObligatoire(value.equals("true") ? true
								: false);
					} else if (resChild.getNodeName().equals("IsSelected")) {
						alertSetting.setSelected(value.equals("true") ? true
								: false);
					}
				}
				alertSettings.add(alertSetting);
			}

		}
		return alertSettings;
	}

	/**
	 * All four arguments are spliced in unescaped. The method returns true as soon as the request
	 * is started.
	 */
	public boolean getAlertDevice(String code, String thedeviceId,
			String country, String language) {
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetAlertDevice>"
				+ "<tem:lalangue>"
				+ language
				+ "</tem:lalangue>"
				+ "<tem:thedeviceid>"
				+ thedeviceId
				+ "</tem:thedeviceid>"
				+ "<tem:thecode>"
				+ code
				+ "</tem:thecode>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceApplicationGetAlertDevice>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_ALERT_SETTINGS, request);
		return true;
	}

}
