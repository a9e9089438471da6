/*
 * Sends the demo code check and reads the result back. checkCode starts the request through the
 * inherited fetch. getCode later takes the language and app code out of the first "result" element
 * of the reply.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DemoWSControl extends BaseWSControlImpl {

	public DemoWSControl(Context context,
			WebServiceCommunicatorListener lsn) {
		super(context,lsn);
	}
	public boolean checkCode(String appCode) {
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetDemo>"
				+ "<tem:thecode>"+appCode+"</tem:thecode>"
				+ "</tem:PlaceApplicationGetDemo>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.CHECK_CODE, request);
		return true;
	}

	/**
	 * Returns a pair of (language, app code), and the language may be null. It returns null when
	 * parsing fails, when the app code element is absent, or when there is no "result" element. In
	 * that last case item(0) is null, and the NullPointerException is swallowed by the empty
	 * catch.
	 */
	public static Pair<String, String> getCode(String xmlString) {
		Pair<String, String> code = null;

		// parse the XML response
		Document doc = getDomElement(xmlString);

		if (doc != null) {
			// Get all Records nodes
			NodeList records;
			try {
				records = doc.getElementsByTagName("result").item(0)
						.getChildNodes();

				String lang = null;

				String appCode = null;

				for (int r = 0; r < records.getLength(); r++) {
					Node node = records.item(r);
					// get the value of each node
					String nodeValue = node.getTextContent();
					// If a tag appears more than once, the last value wins.
					if (node.getNodeName().equals("LangueId")) {

						lang = nodeValue;
					} else if (node.getNodeName().equals("PlaceAppCode")) {

						appCode = nodeValue;
					}
				}

				if (appCode != null)
					code = new Pair<String, String>(lang, appCode);
			} catch (Exception e) {
			}
		}
		return code;
	}

}
