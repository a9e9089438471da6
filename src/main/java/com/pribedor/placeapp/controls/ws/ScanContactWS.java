/*
 * Requests a contact by scanned code from the intranet web service and turns the reply into one
 * IntranetContact. getScanContact escapes the scanned code, wraps both values in a SOAP envelope
 * and passes it to the inherited fetch. getContacts parses the reply text on its own.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScanContactWS extends BaseWSControlImpl{
	public ScanContactWS(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}
	
	/**
	 * Returns null when the XML cannot be parsed or has no result element. Each result creates a
	 * fresh contact, so when there are several results only the last one is returned.
	 */
	public static IntranetContact getContacts(String xml) {
		IntranetContact intra = null;
		Document doc = getDomElement(xml);
		// Exceptions are swallowed around the whole loop, so a failure partway through returns the
		// contact as filled up to that point.
		try {
			if (doc != null) {
				NodeList results = doc.getElementsByTagName("result");
				for (int i=0; i<results.getLength(); i++) {
					NodeList result = results.item(i).getChildNodes();
					
					// The contact is created before its fields are read, so even an empty result
					// element gives a non-null contact.
					intra = new IntranetContact();
					for (int j=0; j<result.getLength(); j++) {
						// Child nodes with unlisted names, including whitespace text nodes, are
						// ignored and leave those fields unset.
						Node node = result.item(j);
						if (node.getNodeName().equals("IntraMemberId")) {
							intra.setId(node.getTextContent());
						} else if (node.getNodeName().equals("ContactFirstName")) {
							intra.setFirstName(node.getTextContent());
						} else if (node.getNodeName().equals("ContactLastName")) {
							intra.setLastName(node.getTextContent());
						} else if (node.getNodeName().equals("ContactCompany")) {
							intra.setCompany(node.getTextContent());
						} else if (node.getNodeName().equals("ContactFunction")) {
							intra.setFunction(node.getTextContent());
						} else if (node.getNodeName().equals("ContactAdress1")) {
							intra.setAddress(node.getTextContent());
						} else if (node.getNodeName().equals("ContactAdress2")) {
							intra.setAddress2(node.getTextContent());
						} else if (node.getNodeName().equals("ContactTel")) {
							intra.setTel(node.getTextContent());
						} else if (node.getNodeName().equals("ContactZip")) {
							intra.setZip(node.getTextContent());
						} else if (node.getNodeName().equals("ContactCompany")) {
							intra.setCompany(node.getTextContent());
						} else if (node.getNodeName().equals("ContactCity")) {
							intra.setCity(node.getTextContent());
						} else if (node.getNodeName().equals("ContactEmail")) {
							intra.setEmail(node.getTextContent());
						} else if (node.getNodeName().equals("ContactCountry")) {
							intra.setCountry(node.getTextContent());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return intra;
	}
	
	/**
	 * Scan a contact
	 * @param appCode
	 * @param scancode
	 * @return
	 */
	public boolean getScanContact(String appCode, String scancode) {
		// The scanned code is external input, so escape it before putting it into the SOAP body
		String safeScancode = scancode == null ? null : TextUtils.htmlEncode(scancode);
		// When scancode is null, string concatenation writes the word null into the element.
		String params = "<tem:thecode>"+appCode+"</tem:thecode>" +
				"<tem:scancode>"+safeScancode+"</tem:scancode>";
		String fullParams = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceAppScanContact>" +
				params + "</tem:PlaceAppScanContact></soapenv:Body></soapenv:Envelope>";
		// Returns true once fetch returns, without looking at any reply.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_SCAN_CONTACT, fullParams);
		return true;
	}
}
