/*
 * Sends two loyalty SOAP requests through the inherited fetch, one for the programs of a code and
 * user and one for the gifts of a loyalty id, and parses their XML responses into LoyaltyProgram
 * and LoyaltyGift lists. Requests and parsers share no state; the two parsers are instance methods
 * but work only from their argument. Both parsers return null when getDomElement yields null and
 * an empty list when no result element exists, so callers must tell these two cases apart.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoyaltyWSControl extends BaseWSControlImpl {

	public LoyaltyWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Entity-encodes the XML special characters in caller text. Null stays null, and concatenation
	 * then writes the literal text null.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * This envelope has an XML declaration and a default namespace on the operation element, so
	 * the unprefixed children fall in that same namespace. The long pereID is written as its
	 * decimal digits, for example 1234 or -1, and needs no escaping.
	 */
	public boolean getLoyaltyPrograms(String code, long pereID, String country) {
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationLoyaltyProgram xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + escapeXml(code) + "</thecode>" 
				+ "<theuseid>" + pereID + "</theuseid>" 
				+ "<country>" + escapeXml(country) + "</country>" 
				+ "</PlaceApplicationLoyaltyProgram>"
				+ "</soap:Body>" 
				+ "</soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_PROGRAM, soap);
		return true;
	}

	/**
	 * Has the same shape as getLoyaltyPrograms, with loyaltyId in place of the user id, and is
	 * sent under GET_LOYALTY_GIFT.
	 */
	public boolean getLoyaltyGifts(String code, long loyaltyId, String country) {
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationLoyaltyGift xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + escapeXml(code) + "</thecode>"
				+ "<loyaltyId>" + loyaltyId + "</loyaltyId>"
				+ "<country>" + escapeXml(country) + "</country>"
				+ "</PlaceApplicationLoyaltyGift>"
				+ "</soap:Body>"
				+ "</soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_GIFT, soap);
		return true;
	}

	/**
	 * Returns null when getDomElement yields null, an empty list when there is no result element,
	 * and otherwise one LoyaltyProgram per result in document order.
	 */
	public ArrayList<LoyaltyProgram> parseLoyaltyPrograms(String responseString) {
		ArrayList<LoyaltyProgram> list = new ArrayList<LoyaltyProgram>() ;
		Document doc = getDomElement(responseString); 
		if (doc == null)
			list = null;
		else {
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList ir = nl.item(i).getChildNodes();
				LoyaltyProgram prog = new LoyaltyProgram();
				for (int j = 0; j < ir.getLength(); j++) {
					Node attr = ir.item(j);
					// The text is read before the name is tested, so it is fetched for #text
					// whitespace nodes too. Numeric tags go through Long.parseLong or
					// Integer.parseInt; for example, <FidelDuree>30</FidelDuree> gives
					// setDuration(30). Text such as an empty element or 12.5 throws
					// NumberFormatException, which leaves the method without returning a list.
					String v = attr.getTextContent();
					if (attr.getNodeName().equals("FidelId"))
						prog.setID(Long.parseLong(v));
					else if (attr.getNodeName().equals("PlaceAppId"))
						prog.setAppID(Long.parseLong(v));
					else if (attr.getNodeName().equals("FidelType"))
						prog.setType(Integer.parseInt(v));
					else if (attr.getNodeName().equals("FidelDuree"))
						prog.setDuration(Long.parseLong(v));
					else if (attr.getNodeName().equals("FidelTranche"))
						prog.setSlice(Long.parseLong(v));
					else if (attr.getNodeName().equals("FidelLibelle"))
						prog.setLabel(v);
					else if (attr.getNodeName().equals("FidelCondition"))
						prog.setCondition(v);
					else if (attr.getNodeName().equals("FidelNb"))
						prog.setNB(Integer.parseInt(v));
					else if (attr.getNodeName().equals("FidelDateExpire"))
						prog.setDateExpire(getSOAPDateLong(v));
				}
				list.add(prog);
			}
		}
		return list;
	}

	/**
	 * Follows the same null-versus-empty contract as parseLoyaltyPrograms. GiftId and GiftPoint
	 * are parsed as numbers and throw on non-numeric text; the other tags are kept as text.
	 */
	public ArrayList<LoyaltyGift> parseLoyaltyGifts(String responseString) {
		ArrayList<LoyaltyGift> list = new ArrayList<LoyaltyGift>() ;
		Document doc = getDomElement(responseString); 
		if (doc == null)
			list = null;
		else {
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList ir = nl.item(i).getChildNodes();
				LoyaltyGift gift = new LoyaltyGift();
				for (int j = 0; j < ir.getLength(); j++) {
					Node attr = ir.item(j);
					String v = attr.getTextContent();
					// Tag names are matched case-sensitively, so only the spelling Giftlocation,
					// with a lower-case l, fills the location.
					if (attr.getNodeName().equals("GiftId"))
						gift.setID(Long.parseLong(v));
					else if (attr.getNodeName().equals("GiftPoint"))
						gift.setPoint(Integer.parseInt(v));
					else if (attr.getNodeName().equals("GiftTitle"))
						gift.setTitle(v);
					else if (attr.getNodeName().equals("Giftlocation"))
						gift.setLocation(v);
					else if (attr.getNodeName().equals("GiftDescription"))
						gift.setDescription(v);
					else if (attr.getNodeName().equals("GiftPicture"))
						gift.setLogo(v);
				}
				list.add(gift);
			}
		}
		return list;
	}	
}
