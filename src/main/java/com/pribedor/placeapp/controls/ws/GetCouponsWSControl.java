/*
 * Requests the coupons for one spot and country, and parses them. getCoupons builds the envelope
 * and starts it through the inherited fetch. parseCoupons turns each "result" element of the reply
 * into a Coupon, with dates converted to epoch milliseconds.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.util.Log;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetCouponsWSControl extends BaseWSControlImpl {
	public GetCouponsWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt,lsn);
	}


	/**
	 * articeID is written in decimal inside the "theFunspotId" element, and country is spliced in
	 * unescaped.
	 */
	public boolean getCoupons(long articeID, String country) {
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetCoupon xmlns=\"http://tempuri.org/\">"
				+ "<theFunspotId>"
				+ articeID
				+ "</theFunspotId>"
				+ "<country>"
				+ country
				+ "</country>"
				+ "</PlaceApplicationGetCoupon>"
				+ "</soap:Body>"
				+ "</soap:Envelope>";
		Log.e("aaa",request);
		fetch(WebServiceCommunicator.WebServiceFlag.GET_COUPON, request);
		return true;
	}
	

	/**
	 * Returns an empty list, not null, when the XML cannot be parsed.
	 */
	public  ArrayList<Coupon> parseCoupons(String xml) {

		ArrayList<Coupon> items = new ArrayList<Coupon>();

		// parse the XML response
		Document doc = getDomElement(xml);

		if(doc!= null){
			// Get all Records nodes
			NodeList records = doc.getElementsByTagName("result");
			
			// iterate through each record
			for (int i = 0; i < records.getLength(); i++) {
				// get the node list of this record
				NodeList recordChildNodes = records.item(i).getChildNodes();
				// create a new record
				Coupon item = new Coupon();

				for (int r = 0; r < recordChildNodes.getLength(); r++) {
					// get each child node
					Node node = recordChildNodes.item(r);
					// set the item attribute depending on its node
					String nodeValue = node.getTextContent();

					if (node.getNodeName().equals("CouponId")) {
						// A non-numeric id is skipped silently, so the coupon keeps whatever ID it
						// was created with.
						try {
							item.setID(Long.parseLong(nodeValue));
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("CouponText")) {
						item.setText(nodeValue);
					} else if (node.getNodeName().equals("CouponDateStart")) {
						// getSOAPDateLong turns an unparseable date into the current time. A
						// coupon with bad dates therefore gets a start or end of "now" rather than
						// an error.
						item.setStartDate(getSOAPDateLong(nodeValue));
					} else if (node.getNodeName().equals("CouponDateEnd")) {
						item.setEndDate(getSOAPDateLong(nodeValue));
					} else if (node.getNodeName().equals("CouponPhoto")) {
						item.setPhoto(nodeValue);
					} else if (node.getNodeName().equals("CouponTitle")) {
						item.setTitle(nodeValue);
					}
				}
	
				// Each record is added even when none of its children matched, giving a coupon
				// with default fields.
				items.add(item);
	
			}
	
		}
		return items;
	}

}
