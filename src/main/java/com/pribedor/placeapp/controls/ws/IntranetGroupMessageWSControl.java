/*
 * Turns intranet group message traffic into SOAP requests and parsed objects. Each instance method
 * builds a SOAP envelope by string concatenation and passes it to the base class fetch. Each call
 * carries a WebServiceFlag that names the operation. The static getMessages works apart from any
 * instance: it takes response XML as plain text and maps it to IntranetMessage objects. The two
 * halves share no state.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupMessageWSControl extends BaseWSControlImpl {

	public IntranetGroupMessageWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Parses xml with getDomElement and builds one IntranetMessage per result element found
	 * anywhere in the document, in document order. If getDomElement yields null, the list comes
	 * back empty rather than null.
	 */
	public static List<IntranetMessage> getMessages(String xml) {
		List<IntranetMessage> items = new ArrayList<IntranetMessage>();

		final Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				// Only direct children of each result are read. Whitespace text nodes and unknown
				// tags match no branch, so a result with none of the known tags still adds an item
				// whose fields were never set.
				NodeList result = results.item(i).getChildNodes();
				IntranetMessage item = new IntranetMessage();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if (node.getNodeName().equals("IntraMessageId")) {
						item.setId(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraMessageMessage")) {
						item.setContent(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraMessageDate")) {
						// The date text is turned into a long by getSOAPDateLong instead of being
						// stored as text.
						item.setCreatedDate(getSOAPDateLong(node.getTextContent()));
					}
					else if (node.getNodeName().equals("IntraMessageCreator")) {
						item.setCreatorName(node.getTextContent());
					}
					else if (node.getNodeName().equals("creatorid")) {
						item.setCreatorID(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraMessageFile")) {
						item.setFileUrl(node.getTextContent());
					}
					else if (node.getNodeName().equals("photo")) {
						item.setCreatorAvatar(node.getTextContent());
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Asks for a range of messages in one group. begin and end are written as decimal text, so
	 * begin 0 and end 20 become <tem:thebegin>0</tem:thebegin> and <tem:theend>20</tem:theend>.
	 */
	public boolean getGroupMessage(String appCode, String groupID, int begin,
			int end) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupeGetMessage>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:groupeid>"
						+ groupID
						+ "</tem:groupeid>"
						+ "<tem:thebegin>"
						+ begin
						+ "</tem:thebegin>"
						+ "<tem:theend>"
						+ end
						+ "</tem:theend>"
						+ "</tem:IntranetGroupeGetMessage>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MESSAGE, content);
		// True is returned whatever fetch does, so the value carries no success information.
		return true;
	}

	/**
	 * Requests the child entries of one message, identified by appCode and messageID.
	 */
	public boolean getComment(String appCode, String messageID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGetMessageChild>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:messageid>"
						+ messageID
						+ "</tem:messageid>"
						+ "</tem:IntranetGetMessageChild>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT, content);
		return true;
	}
}
