/*
 * Sends the place unlock request as a SOAP envelope through the inherited fetch, and reads the
 * boolean answer from the response with the static isOk.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UnlockAppWSControl extends BaseWSControlImpl {

	

	public UnlockAppWSControl(Context context, WebServiceCommunicatorListener lsn) {
		super(context, lsn);
		
	}

	// Escapes free text for use inside a SOAP element; null stays null.
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Compares the first child text of the first result with true, ignoring case, so True also
	 * counts. A null Document gives false. A document without a result element throws
	 * NullPointerException, since nothing here catches it.
	 */
	public static boolean isOk(String respone){
		boolean result = false;
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");
			result = results.item(0).getFirstChild().getTextContent().equalsIgnoreCase("true");
		}
		
		return result;
	}
	/**
	 * The phone argument is written into the country element. All three strings are escaped, and a
	 * null one is sent as the text null. Returns true whatever the request yields.
	 */
	public boolean unlock(String placeCode,String password,String phone){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationUnLock><tem:thecode>"
				+escapeXml(placeCode) 
				+"</tem:thecode><tem:thepwd>"
				+escapeXml(password)
				+"</tem:thepwd><tem:country>"
				+escapeXml(phone)
				+"</tem:country></tem:PlaceApplicationUnLock></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.UNLOCK_APP, envelope );
		return true;
	}
}
