/*
 * Sends a device's alert selection to the web service and reads back whether the save succeeded.
 * saveAlert builds the SOAP envelope and hands it to the inherited fetch. isSaveOk is then applied
 * to the reply text.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SaveAlertDeviceWSControl extends BaseWSControlImpl{
	public SaveAlertDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn){
		super(cxt, lsn);
	}
		
	/**
	 * Save the selection state of an alert for a device
	 * @param appCode
	 * @param deviceID
	 * @param alertID
	 * @param selected
	 * @param country
	 */
	public boolean saveAlert(String appCode, String deviceID,long alertID, boolean selected, String country) {
		String params = "<tem:thealertId>"+alertID+"</tem:thealertId>" +
				"<tem:thedeviceid>"+deviceID+"</tem:thedeviceid>" +
				"<tem:thecode>"+appCode+"</tem:thecode>" +
				"<tem:selected>"+(selected?"true":"false")+"</tem:selected>"+
				"<tem:country>"+country+"</tem:country>";
		String fullParams = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationSaveAlertDevice>" +
				params + "</tem:PlaceApplicationSaveAlertDevice></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_ALERT_SETTINGS, fullParams);
		return true;
	}
	
	/**
	 * Reads the text of the first child node of the first result element and returns true only
	 * when it is exactly "true". A null document, a missing result or any exception leaves the
	 * result false.
	 */
	public boolean isSaveOk(String xml) {
		boolean result = false;
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			try {
				NodeList nodes = results.item(0).getChildNodes();
				result = nodes.item(0).getTextContent().equals("true");
			} catch (Exception e) {
			}
		}
		return result;
	}
}
