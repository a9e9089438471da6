package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Group document local web service control.<br>
 * 
 * @see GroupDocument, GroupDocumentCategory, GroupDocumentComment
 */
public class IntranetGroupDocWSControl extends BaseWSControlImpl {

	/* *************************************************************************************************************************** */
	/**
	 * Constructor.
	 * 
	 * @param cxt The context.
	 * @param lsn The listener.
	 */
	public IntranetGroupDocWSControl(Context cxt, WebServiceCommunicatorListener lsn){
		super(cxt, lsn);
	}

	/* *************************************************************************************************************************** */
	/**
	 * Extracts the XML results and sort them into GroupDocumentCategory objects.
	 * 
	 * @param xml The XML string, usually full web service results containing info about the document categories.
	 * @return The list of group document category objects.
	 */
	public static List<GroupDocumentCategory> getCategory(String xml){
		// Always returns a list, empty when parsing fails or there are no result elements.
		List<GroupDocumentCategory> items = new ArrayList<GroupDocumentCategory>();
		Document doc = getDomElement(xml);
		if(doc != null){
			// parsing
			NodeList results = doc.getElementsByTagName("result");
			// Every "result" element at any depth becomes one category, in document order.
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				GroupDocumentCategory item = new GroupDocumentCategory();
				// Only IntraCatDocId and IntraCatDocName are read; other children, including
				// whitespace text, are ignored and a repeated tag overwrites the earlier one.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if(node.getNodeName().equals("IntraCatDocId"))
						item.setId(node.getTextContent());
					else if(node.getNodeName().equals("IntraCatDocName"))
						item.setTitle(node.getTextContent());
				}
				// A category is added even when neither field was present.
				items.add(item);
			}
		}
		return items;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Extracts the XML results and sort them into GroupDocument objects.
	 * 
	 * @param xml The XML string, usually full web service results containing info about the documents.
	 * @return The list of group document objects.
	 */
	@SuppressLint("SimpleDateFormat")
	public static List<GroupDocument> getDocument(String xml){
		// Always returns a list, empty when parsing fails.
		List<GroupDocument> items = new ArrayList<GroupDocument>();
		Document doc = getDomElement(xml);
		// One formatter serves the whole parse; SimpleDateFormat is not thread-safe, which is fine
		// here because it is local to this call. The ZZZZZ pattern expects a numeric zone offset
		// after the seconds.
		SimpleDateFormat dateFormater =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		if(doc != null){
			// parsing
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				GroupDocument item = new GroupDocument();
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					// A repeated tag overwrites the earlier value; unknown children, including
					// whitespace text, are skipped.
					if(node.getNodeName().equals("IntraDocId"))
						item.setId(node.getTextContent());
					else if(node.getNodeName().equals("IntraMemberId"))
						item.setCreatorID(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocName"))
						item.setName(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocDoc"))
						item.setFileName(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocDoc1"))
						item.setFileUrl(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocDate")){
						// The date is first parsed as an ISO-style timestamp with offset; only if
						// that fails does it fall back to getSOAPDateLong.
						try {
							item.setCreatedDate(dateFormater.parse(node.getTextContent()).getTime());
						} catch (ParseException e) {
							// The fallback value is used as the date, so a parse failure is not
							// surfaced to the caller beyond the printed trace.
							item.setCreatedDate(getSOAPDateLong(node.getTextContent()));
							e.printStackTrace();
						}
					}
					else if(node.getNodeName().equals("IntraDocDesc"))
						item.setDescription(node.getTextContent());
					else if(node.getNodeName().equals("creator"))
						item.setCreatorName(node.getTextContent());
				}
				// A document is added even when none of its fields were found.
				items.add(item);
			}
		}
		return items;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Extracts the XML results and sort them into GroupDocumentComment objects.
	 * 
	 * @param xml The XML string, usually full web service results containing info about the document comments.
	 * @return The list of group document comment objects.
	 */
	public static List<GroupDocumentComment> getComment(String xml){
		// Always returns a list, empty when parsing fails.
		List<GroupDocumentComment> items = new ArrayList<GroupDocumentComment>();
		Document doc = getDomElement(xml);
		if(doc != null){
			// parsing
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				GroupDocumentComment item = new GroupDocumentComment();
				// Unknown children are skipped and repeated tags overwrite; the comment date is
				// read only through getSOAPDateLong, with no ISO fallback as in getDocument.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if(node.getNodeName().equals("IntraDocCommentId"))
						item.setId(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocComment"))
						item.setContent(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocCommentDate"))
						item.setCreatedDate(getSOAPDateLong(node.getTextContent()));
					else if(node.getNodeName().equals("creator"))
						item.setCreatorName(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocFile"))
						item.setFileName(node.getTextContent());
					else if(node.getNodeName().equals("IntraDocFile1"))
						item.setFileUrl(node.getTextContent());
				}
				// A comment is added even when no fields were found.
				items.add(item);
			}
		}
		return items;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets a group's document categories.
	 * 
	 * @param appCode The WS request code.
	 * @param groupID The group ID.
	 */
	public boolean getGroupDocCategory(String appCode, String groupID){
		// groupID goes in as given, not encoded; only free-text fields elsewhere pass through
		// xmlText.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeGetDocCategory>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:groupeid>" + groupID + "</tem:groupeid>"
				+ "</tem:IntranetGroupeGetDocCategory>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets a group's documents.
	 * 
	 * @param appCode The WS request code.
	 * @param groupID The group ID.
	 * @param categoryID The category ID.
	 */
	public boolean getDocument(String appCode, String groupID, String categoryID){
		// The category ID is sent in the "category" element, while postDocument sends it in
		// "categoryid".
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeGetDoc>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:groupeid>" + groupID + "</tem:groupeid>"
				+ "<tem:category>" + categoryID + "</tem:category>"
				+ "</tem:IntranetGroupeGetDoc>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets the details of a group document.
	 * 
	 * @param appCode The WS request code.
	 * @param docID The document ID.
	 */
	public boolean getDocumentDetail(String appCode, String docID){
		// Sends only the document ID; no group ID is needed for this request.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeGetDocAlone>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:docid>" + docID + "</tem:docid>"
				+ "</tem:IntranetGroupeGetDocAlone>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Adds a new document of a group.
	 * 
	 * @param appCode The WS request code.
	 * @param groupID The group ID.
	 * @param categoryID The category ID.
	 * @param creatorID The user ID.
	 * @param title The document title.
	 * @param description The document description.
	 * @param language The language code.
	 * @param fileName The payload file name, including extension (if needed).
	 * @param base64File The document file (base64 encoded).
	 */
	public boolean postDocument(String appCode, String groupID, String categoryID, long creatorID, String title, 
			String description, String language, String fileName, String base64File){
		// title, description and fileName are XML-encoded, while the base64 payload is sent as is,
		// as base64 characters need no escaping. creatorID is a long here but a String in
		// postComment.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeDocAdd>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:groupeid>" + groupID + "</tem:groupeid>"
				+ "<tem:categoryid>" + categoryID + "</tem:categoryid>"
				+ "<tem:creatorid>" + creatorID + "</tem:creatorid>"
				+ "<tem:title>" + xmlText(title) + "</tem:title>"
				+ "<tem:description>" + xmlText(description) + "</tem:description>"
				+ "<tem:lalangue>" + language + "</tem:lalangue>"
				+ "<tem:file>" + xmlText(fileName) + "</tem:file>"
				+ "<tem:filecode>" + base64File + "</tem:filecode>"
				+ "</tem:IntranetGroupeDocAdd>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// The payload travels inside the envelope string, so the whole file is held in memory
		// during the request.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_DOC, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Gets the comments made on a document.
	 * 
	 * @param appCode The WS request code.
	 * @param groupID The group ID.
	 * @param docID The document ID.
	 */
	public boolean getComment(String appCode, String groupID, String docID){
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeGetDocComment>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:groupeid>" + groupID + "</tem:groupeid>"
				+ "<tem:documentid>" + docID + "</tem:documentid>"
				+ "</tem:IntranetGroupeGetDocComment>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT, content);
		return true;
	}

	/* *************************************************************************************************************************** */
	/**
	 * Posts a comment on a group document.
	 * 
	 * @param appCode The WS request code.
	 * @param groupID The group ID.
	 * @param docID The document ID.
	 * @param language The language code.
	 * @param creatorID The user ID.
	 * @param message The comment text.
	 * @param filename The payload file name, including extension (if needed).
	 * @param filecode The document file (base64 encoded).
	 */
	public boolean postComment(String appCode, String groupID, String docID, String language, String creatorID, String message, 
			String filename, String filecode){
		// creatorid is written before lalangue, the reverse of the parameter order; keep the
		// element order if the service expects it.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<tem:IntranetGroupeDocPostComment>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:groupeid>" + groupID + "</tem:groupeid>"
				+ "<tem:docid>" + docID + "</tem:docid>"
				+ "<tem:creatorid>" + creatorID + "</tem:creatorid>"
				+ "<tem:lalangue>" + language + "</tem:lalangue>"
				+ "<tem:message>" + xmlText(message) + "</tem:message>"
				+ "<tem:file>" + xmlText(filename) + "</tem:file>"
				+ "<tem:filecode>" + filecode + "</tem:filecode>"
				+ "</tem:IntranetGroupeDocPostComment>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// Always followed by true; the listener receives the result under this flag.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_DOC_COMMENT, content);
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
		// A null value stays null and is concatenated as the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
