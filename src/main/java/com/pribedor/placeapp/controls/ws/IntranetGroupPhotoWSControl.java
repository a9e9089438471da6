/*
 * Builds SOAP requests for group photo galleries, photos and photo comments, and parses the
 * matching responses. Each instance method concatenates an envelope, passes it to the base class
 * fetch with a WebServiceFlag naming the operation, and returns true. The static parsers are
 * independent of any instance. Each one calls getDomElement on the response text, walks every
 * result element, and maps known child tags onto one model object per result. Free-text fields in
 * the two post methods pass through escapeXml before insertion; the other values are concatenated
 * as given.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupPhotoWSControl extends BaseWSControlImpl {

	public IntranetGroupPhotoWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Uses TextUtils.htmlEncode so that markup characters in user text become entities; a title
	 * such as a<b is sent as a&lt;b and stays inside its element. A null value is returned as
	 * null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return TextUtils.htmlEncode(value);
	}

	/**
	 * Maps each result element to a GroupDocumentCategory carrying the gallery id and name. Other
	 * children are ignored, and a null document gives an empty list.
	 */
	public static List<GroupDocumentCategory> getPhotoCategory(String xml) {
		List<GroupDocumentCategory> items = new ArrayList<GroupDocumentCategory>();

		final Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {

				NodeList result = results.item(i).getChildNodes();
				GroupDocumentCategory item = new GroupDocumentCategory();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if (node.getNodeName().equals("IntraGalleryId")) {
						item.setId(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraGalleryName")) {
						item.setTitle(node.getTextContent());
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Parses photo entries. IntraPhotoDate is first read with the explicit pattern that ends in a
	 * time zone offset, and only text that pattern rejects goes through getSOAPDateLong. The
	 * annotation silences the lint warning about a format built without an explicit Locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public static List<GroupPhoto> getPhoto(String xml) {
		List<GroupPhoto> items = new ArrayList<GroupPhoto>();

		final Document doc = getDomElement(xml);
		// One formatter is built per call and reused for every result. SimpleDateFormat keeps
		// mutable state, and this instance is local to the call, so concurrent calls never share
		// it.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {

				NodeList result = results.item(i).getChildNodes();
				GroupPhoto item = new GroupPhoto();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if (node.getNodeName().equals("IntraPhotoId")) {
						item.setId(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraMemberId")) {
						// The creator id comes from IntraMemberId, while the creator name comes
						// from the separate creator tag further down.
						item.setCreatorId(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraPhotoName")) {
						item.setName(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraPhotoPhoto")) {
						item.setPhotoUrl(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraPhotoDate")) {
						try {
							// parse(String) reads from the start of the text and may stop before
							// its end, so trailing characters after the offset do not raise a
							// ParseException.
							item.setPhotoDate(dateFormater.parse(node.getTextContent()).getTime());
						}
						catch (ParseException e) {
							// Fall back to the generic SOAP date parser
							item.setPhotoDate(getSOAPDateLong(node.getTextContent()));
							// The stack trace is printed after the fallback date has been set, so
							// the item still gets a date.
							e.printStackTrace();
						}
					}
					else if (node.getNodeName().equals("IntraPhotoDesc")) {
						item.setPhotoDesc(node.getTextContent());
					}
					else if (node.getNodeName().equals("creator")) {
						item.setCreatorName(node.getTextContent());
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Builds one GroupDocumentComment per result. The comment text, date and creator come from
	 * their own tags, while the attachment is split over two tags: IntraPhotoFile for the name and
	 * IntraPhotoFile1 for its URL.
	 */
	public static List<GroupDocumentComment> getPhotoComment(String xml) {
		List<GroupDocumentComment> items = new ArrayList<GroupDocumentComment>();

		final Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {

				NodeList result = results.item(i).getChildNodes();
				GroupDocumentComment item = new GroupDocumentComment();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					if (node.getNodeName().equals("IntraPhotoCommentId")) {
						item.setId(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraPhotoComment")) {
						item.setContent(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraPhotoCommentDate")) {
						item.setCreatedDate(getSOAPDateLong(node.getTextContent()));
					}
					else if (node.getNodeName().equals("creator")) {
						item.setCreatorName(node.getTextContent());
					}
					else if (node.getNodeName().equals("IntraPhotoFile")) {
						// "0" means the comment has no attached file
						if ((node.getTextContent()).equals("0")) {
							item.setFileName("");
						}
						else {
							// Any other text, including an empty one, is stored as the file name
							// unchanged.
							item.setFileName(node.getTextContent());
						}
					}

					// This is a separate if rather than another else-if, but the tag names differ,
					// so each node still sets at most one field.
					if (node.getNodeName().equals("IntraPhotoFile1")) {
						item.setFileUrl(node.getTextContent());
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Applies the same result-to-IntranetMessage mapping as the message control's parser, but has
	 * no photo branch, so this method never sets a creator avatar.
	 */
	public static List<IntranetMessage> getMessages(String xml) {
		List<IntranetMessage> items = new ArrayList<IntranetMessage>();

		final Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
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
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Requests the galleries of one group, identified by appCode and groupID.
	 */
	public boolean getGroupPhotoCategory(String appCode, String groupID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupeGetGalery>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:groupeid>"
						+ groupID
						+ "</tem:groupeid>"
						+ "</tem:IntranetGroupeGetGalery>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT, content);
		// As in every request method here, true is returned whatever fetch does.
		return true;
	}

	/**
	 * Requests the photos of one gallery within a group; galeryID is written into the galery
	 * element.
	 */
	public boolean getGroupPhoto(String appCode, String groupID, String galeryID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupeGetPicture>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:groupeid>"
						+ groupID
						+ "</tem:groupeid>"
						+ "<tem:galery>"
						+ galeryID
						+ "</tem:galery>"
						+ "</tem:IntranetGroupeGetPicture>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO, content);
		return true;
	}

	/**
	 * Requests a single picture by its id; unlike the other picture calls, no group id is sent.
	 */
	public boolean getPhotoDetail(String appCode, String photoID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupeGetPictureAlone>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:pictureid>"
						+ photoID
						+ "</tem:pictureid>"
						+ "</tem:IntranetGroupeGetPictureAlone>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL, content);
		return true;
	}

	/**
	 * Uploads a photo into a gallery. creatorID is a long written as decimal text, and title,
	 * description and fileName are escaped. base64File is inserted as is, since Base64 output uses
	 * only letters, digits, +, / and =, none of which is special in XML.
	 */
	public boolean postPhoto(String appCode, String groupID, String categoryID, long creatorID, String title,
			String description, String language, String fileName, String base64File) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupePictureAdd>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:groupeid>"
						+ groupID
						+ "</tem:groupeid>"
						+ "<tem:galery>"
						+ categoryID
						+ "</tem:galery>"
						+ "<tem:creatorid>"
						+ creatorID
						+ "</tem:creatorid>"
						+ "<tem:title>"
						+ escapeXml(title)
						+ "</tem:title>"
						+ "<tem:description>"
						+ escapeXml(description)
						+ "</tem:description>"
						+ "<tem:lalangue>"
						+ language
						+ "</tem:lalangue>"
						+ "<tem:file>"
						+ escapeXml(fileName)
						+ "</tem:file>"
						+ "<tem:filecode>"
						+ base64File
						+ "</tem:filecode>"
						+ "</tem:IntranetGroupePictureAdd>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_PHOTO, content);
		return true;
	}

	/**
	 * Requests the comments on one picture, sending both the group id and the picture id.
	 */
	public boolean getPhotosComment(String appCode, String groupID, String photoID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupeGetPictureComment>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:groupeid>"
						+ groupID
						+ "</tem:groupeid>"
						+ "<tem:pictureid>"
						+ photoID
						+ "</tem:pictureid>"
						+ "</tem:IntranetGroupeGetPictureComment>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS, content);
		return true;
	}

	/**
	 * Posts a comment on a picture, with an optional file. filename and message are escaped, while
	 * the ids, filecode and language go in as given. The element order differs from postPhoto:
	 * file and message come before filecode, and lalangue comes last.
	 */
	public boolean postPhotoMessage(String appCode, String groupID, String photoID, String creatorID, String filename,
			String message, String filecode, String language) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body>"
						+ "<tem:IntranetGroupePicturePostComment>"
						+ "<tem:thecode>"
						+ appCode
						+ "</tem:thecode>"
						+ "<tem:groupeid>"
						+ groupID
						+ "</tem:groupeid>"
						+ "<tem:pictureid>"
						+ photoID
						+ "</tem:pictureid>"
						+ "<tem:creatorid>"
						+ creatorID
						+ "</tem:creatorid>"
						+ "<tem:file>"
						+ escapeXml(filename)
						+ "</tem:file>"
						+ "<tem:message>"
						+ escapeXml(message)
						+ "</tem:message>"
						+ "<tem:filecode>"
						+ filecode
						+ "</tem:filecode>"
						+ "<tem:lalangue>"
						+ language
						+ "</tem:lalangue>"
						+ "</tem:IntranetGroupePicturePostComment>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_PHOTO_POST_MESSAGE, content);
		return true;
	}
}
