package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Local web service control for intranet contact-related data.<br>
 * 
 * @see IntranetContact
 */
public class IntranetContactWSControl extends BaseWSControlImpl {

	/* *************************************************************************************************************************** */
	/**
	 * Constructor.
	 * 
	 * @param cxt The context.
	 * @param lsn The listener.
	 */
	public IntranetContactWSControl(Context cxt, WebServiceCommunicatorListener lsn){
		super(cxt, lsn);
	}

	/* *************************************************************************************************************************** */
	/**
	 * Extracts the XML results and sort them into IntranetContact objects.
	 * 
	 * @param xml The XML string, usually full web service results containing info about the intranet contact.
	 * @return The list of intranet contact objects.
	 */
	public static List<IntranetContact> getContacts(String xml){
		// The list is always returned, never null; an input that getDomElement cannot turn into a
		// document yields an empty list rather than an error.
		List<IntranetContact> items = new ArrayList<IntranetContact>();
		Document doc = getDomElement(xml);
		if(doc != null){
			// parsing
			NodeList results = doc.getElementsByTagName("result");
			// getElementsByTagName matches "result" at any depth in document order, so nested
			// result elements would each become a contact of their own.
			for (int i = 0; i < results.getLength(); i++) {
				// Only direct children are read; child nodes also include whitespace text nodes,
				// whose names match none of the tags below and are skipped.
				NodeList result = results.item(i).getChildNodes();

				IntranetContact item = new IntranetContact();
				// Tags are matched by exact, case-sensitive name; unknown tags are ignored, and if
				// a tag repeats, the last one wins because each match overwrites the setter's
				// value.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if(node.getNodeName().equals("IntraMemberId"))
						item.setId(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberFirstName"))
						item.setFirstName(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberLastName"))
						item.setLastName(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberCompany"))
						item.setCompany(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberFunction"))
						item.setFunction(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberPhoto"))
						item.setPhoto(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberTel"))
						item.setTel(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberTypeDevice"))
						item.setDeviceType(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberEmail"))
						item.setEmail(node.getTextContent());
					else if(node.getNodeName().equals("IntraMembCategoryName"))
						item.setCategoryName(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberTel2"))
						item.setTel2(node.getTextContent());
				}
				// A result with none of the known tags still adds a contact, with every field left
				// at its default.
				items.add(item);
			}
		}
		return items;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets all of the contact.
	 * 
	 * @param appCode The WS request code.
	 */
	public boolean getAllContact(String appCode, long memberId, int begin, int end){
		// Only the search key is XML-encoded; appCode is inserted as given, so a value containing
		// "<" or "&" would make the envelope malformed.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGetContact>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberId + "</tem:memberid>"
				+ "<tem:thebegin>" + begin + "</tem:thebegin>"
				+ "<tem:theend>" + end + "</tem:theend>"
				+ "</tem:IntranetGetContact>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";	
		// The reply arrives through the listener under this flag, not through the return value.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT, content);
		// Always true; the request's outcome is reported only through the listener.
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets all of the user's contact.
	 * 
	 * @param appCode The WS request code.
	 */
	public boolean getMyContact(String appCode, long memberId){
		// This request uses the IntranetUpdateContact operation even though the method reads the
		// user's own contacts; the flag below is what tells the reply apart.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetUpdateContact>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberId + "</tem:memberid>"
				+ "</tem:IntranetUpdateContact>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Adds a contact.
	 * 
	 * @param appCode The WS request code.
	 */
	public boolean addContact(String appCode, long memberId, String contactID){
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetAddContact>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberId + "</tem:memberid>"
				+ "<tem:contactid>" + contactID + "</tem:contactid>"
				+ "</tem:IntranetAddContact>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Search a contact.
	 * 
	 * @param appCode The WS request code.
	 */
	public boolean searchContact(String appCode, long memberId, String key){
		// The key is passed through xmlText so characters such as "<" and "&" in free text stay
		// element content, e.g. "A&B" is sent as "A&amp;B".
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetSearchContact>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberId + "</tem:memberid>"
				+ "<tem:thesearch>" + xmlText(key) + "</tem:thesearch>"
				+ "</tem:IntranetSearchContact>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Removes a contact.
	 * 
	 * @param appCode The WS request code.
	 */
	public boolean removeContact(String appCode, long memberId, String contactID){
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetRemoveContact>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:memberid>" + memberId + "</tem:memberid>"
				+ "<tem:contactid>" + contactID + "</tem:contactid>"
				+ "</tem:IntranetRemoveContact>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Encodes a text value for use as XML element content.
	 * 
	 * @param value The text value.
	 * @return The encoded value.
	 */
	private static String xmlText(String value){
		// A null value stays null and is concatenated into the envelope as the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
