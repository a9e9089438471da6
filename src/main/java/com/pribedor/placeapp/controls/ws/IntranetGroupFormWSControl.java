/*
 * Builds SOAP request envelopes for intranet group form operations and parses the XML replies into
 * Form, FormQuestion, FormQuestionItem and FormExchange objects, or into plain maps and lists.
 * Each instance request method joins its arguments into a fixed envelope and passes it to the
 * inherited fetch with a WebServiceFlag for that operation. The parsers do not depend on those
 * calls. Each takes reply XML, builds a DOM with the inherited getDomElement, visits every element
 * named result, and copies the direct children it recognises into a new object. Other children,
 * including whitespace text nodes, are skipped, so child order does not matter, and if a name
 * repeats the last one wins.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupFormWSControl extends BaseWSControlImpl {

	/**
	 * Passes the context and listener straight to the base class; this class declares no fields of
	 * its own.
	 */
	public IntranetGroupFormWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes free text before it is placed inside the SOAP envelope; null stays null.
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Produces one Form per result, in document order, and returns an empty list rather than null
	 * when no DOM can be built. IntraFormId must be a decimal long, or Long.parseLong throws
	 * NumberFormatException out of the method. IntraFormIsEchange counts only for the exact
	 * lowercase text true, so True gives false.
	 */
	public static List<Form> getFormList(String xml) {
		List<Form> items = new ArrayList<Form>();

		Document doc = getDomElement(xml);

		if (doc != null) {

			// getElementsByTagName matches result elements at any depth, not only under the root,
			// and lists them in document order.
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				Form item = new Form();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					if (node.getNodeName().equals("IntraFormId")) {
						item.setId(Long.parseLong(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraFormTitle")) {
						item.setTitle(node.getTextContent());
					} else if (node.getNodeName().equals("IntraFormIsEchange")) {
						item.setEchange("true".equals(node.getTextContent()));
					}
				}

				// The Form is added even when no child matched, so a result with no known fields
				// still yields a Form holding its default values.
				items.add(item);
			}

		}

		return items;
	}

	/**
	 * Walks the reply the same way as the static getFormList, with three extra fields for the
	 * member's own response. The response id is kept as text and the date is converted by the
	 * inherited getSOAPDateLong. IntraFormRespStatut must parse as an int, or
	 * NumberFormatException escapes. Children that are absent leave the Form's defaults untouched.
	 */
	public static List<Form> getMyFormList(String xml) {
		List<Form> items = new ArrayList<Form>();

		Document doc = getDomElement(xml);

		if (doc != null) {

			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				Form item = new Form();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					if (node.getNodeName().equals("IntraFormId")) {
						item.setId(Long.parseLong(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraFormTitle")) {
						item.setTitle(node.getTextContent());
					} else if (node.getNodeName().equals("IntraFormIsEchange")) {
						item.setEchange("true".equals(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraFormRespId")) {
						item.setResponseId(node.getTextContent());
					} else if (node.getNodeName().equals("IntraFormRespDate")) {
						item.setResponseDate(getSOAPDateLong(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraFormRespStatut")) {
						item.setStatus(Integer.parseInt(node.getTextContent()));
					}
				}

				items.add(item);
			}

		}

		return items;
	}

	/**
	 * Returns the text of the first IntraFormRespId found, scanning result elements and then their
	 * children in order. It returns null when no DOM can be built or when no result has that
	 * child. An empty element yields an empty string, not null.
	 */
	public static String getResponseID(String xml) {
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					String nodeValue = node.getTextContent();
					if (node.getNodeName().equals("IntraFormRespId")) {
						return nodeValue;
					}
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Maps each question id to the member's saved answer as a string, keeping the order in which
	 * question ids first appear. IntraFormQuestTypeId decides what each result stores. TX and UP
	 * store the response text unless it is empty, and DT stores epoch milliseconds as decimal
	 * text. DL and RB store the item id unless it is empty or 0, and any other type adds nothing.
	 * Example: type RB, id 12, item 7 gives 12 -> 7, while item 0 gives no entry. A later result
	 * with the same id replaces the value but keeps the first position.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Map<String, String> parseFormResponseQuestions(String xml) {
		Map<String, String> map = new LinkedHashMap<String, String>();

		Document doc = getDomElement(xml);
		if (doc != null) {
			// The formatter is local to the call because SimpleDateFormat is not thread-safe. The
			// pattern expects whole seconds followed directly by a zone offset, so a value that
			// carries fractional seconds fails to parse.
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				String questionType = null;
				String questionID = null;
				String questionResponseText = null;
				String answerID = null;
				// Stays 0 when the result has no IntraFormRespDate, so a DT question without a
				// date is stored as the string 0.
				long questionDate = 0;

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					String text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQuestId")) {
						questionID = text;
					}
					if (node.getNodeName().equals("IntraFormQuestTypeId")) {
						questionType = text;
					}
					if (node.getNodeName().equals("IntraFormRespText")) {
						questionResponseText = text;
					}
					if (node.getNodeName().equals("IntraFormQItemId")) {
						answerID = text;
					}
					if (node.getNodeName().equals("IntraFormRespDate")) {
						try {
							Date date = formater.parse(text);
							questionDate = date.getTime();
						} catch (Exception e) {
							questionDate = new Date().getTime();
						}
					}
				}

				if ("TX".equals(questionType) || "UP".equals(questionType)) {
					if (!TextUtils.isEmpty(questionResponseText)) {
						map.put(questionID, questionResponseText);
					}
				} else if ("DT".equals(questionType)) {
					map.put(questionID, String.valueOf(questionDate));
				} else if ("DL".equals(questionType)
						|| "RB".equals(questionType)) {
					if (!TextUtils.isEmpty(answerID) && !answerID.equals("0")) {
						map.put(questionID, answerID);
					}
				}
			}
		}

		return map;
	}

	/**
	 * Collects IntraFormQItemText from every result into one flat list, in document order. It
	 * returns null, not an empty list, when no DOM can be built, and a result without that child
	 * contributes nothing.
	 */
	public static ArrayList<String> parseFormResponseItems(String xml) {
		ArrayList<String> items = new ArrayList<String>();

		Document doc = getDomElement(xml);
		if (doc == null) {
			items = null;
		} else {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					String text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQItemText")) {
						items.add(text);
					}
				}
			}
		}

		return items;
	}

	/**
	 * The request methods from here on share one shape. Arguments are joined into the
	 * tem-namespace body as given, except where escapeXml is applied. The method returns true once
	 * fetch returns, so the value says nothing about whether the call succeeded.
	 */
	public boolean getFormList(String appCode, String groupID) {

		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetGetFormList>" + "<tem:thecode>" + appCode + "</tem:thecode>" + "<tem:groupeid>"
				+ groupID + "</tem:groupeid>" + "</tem:IntranetGetFormList>" + "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_LIST, content);

		return true;
	}

	/**
	 * Same envelope as getFormList's request with membreid added; memberID is written as a decimal
	 * long.
	 */
	public boolean getMyFormList(String appCode, String groupID, long memberID) {

		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetMyFormList>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:groupeid>"
				+ groupID
				+ "</tem:groupeid>"
				+ "<tem:membreid>"
				+ memberID
				+ "</tem:membreid>"
				+ "</tem:IntranetMyFormList>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MYFORM_LIST, content);

		return true;
	}

	/**
	 * Same layout as getMyFormList; only the operation element and the flag differ.
	 */
	public boolean getManagerFormList(String appCode, String groupID, long memberID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetManageFormList>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:groupeid>"
				+ groupID
				+ "</tem:groupeid>"
				+ "<tem:membreid>"
				+ memberID
				+ "</tem:membreid>"
				+ "</tem:IntranetManageFormList>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MANAGEFORM_LIST, content);

		return true;

	}

	/**
	 * The element is written FormId here but formid in closeForm. XML element names are
	 * case-sensitive, so each method's exact casing has to be kept.
	 */
	public boolean getFormQuestions(String appCode, long formId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormQuestion>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:FormId>"
				+ formId
				+ "</tem:FormId>"
				+ "</tem:IntranetFormQuestion>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION, content);
		return true;
	}

	/**
	 * status is written into Statut as a decimal int, and its range is not checked here.
	 */
	public boolean closeForm(String appCode, long formId, long responseId, int status) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormClose>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:formid>"
				+ formId
				+ "</tem:formid>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId>"
				+ "<tem:Statut>"
				+ status
				+ "</tem:Statut>"
				+ "</tem:IntranetFormClose>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_FORM_CLOSE, content);
		return true;
	}

	/**
	 * Sends only the question id; no application code is part of this envelope.
	 */
	public boolean getFormQuestionItem(String questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormQuestionItem>"
				+ "<tem:questionId>"
				+ questionId
				+ "</tem:questionId>"
				+ "</tem:IntranetFormQuestionItem>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION_ITEM, content);

		return true;
	}

	/**
	 * Builds one FormQuestion per result, with id, title and type copied as text, and returns null
	 * when no DOM can be built. It uses separate if statements rather than an else chain, but each
	 * child name can match at most one of them.
	 */
	public ArrayList<FormQuestion> parseFormQuestions(String xml) {
		ArrayList<FormQuestion> items = new ArrayList<FormQuestion>();

		Document doc = getDomElement(xml);

		if (doc == null) {
			items = null;

		} else {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				FormQuestion item = new FormQuestion();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					String text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQuestId")) {
						item.setId(text);
					}
					if (node.getNodeName().equals("IntraFormQuestTitle")) {
						item.setTitle(text);
					}
					if (node.getNodeName().equals("IntraFormQuestTypeId")) {
						item.setType(text);
					}
					if (node.getNodeName().equals("IntraFormQuestIsObli")) {
					}
				}

				items.add(item);
			}
		}

		return items;
	}

	/**
	 * Turns each result into a FormQuestionItem holding its id and text, and returns null when no
	 * DOM can be built. It reads the same IntraFormQItemId element that parseFormResponseQuestions
	 * stores for DL and RB questions.
	 */
	public ArrayList<FormQuestionItem> parseFormQuestionItems(String xml) {
		ArrayList<FormQuestionItem> items = new ArrayList<FormQuestionItem>();

		Document doc = getDomElement(xml);

		if (doc == null) {
			items = null;
		} else {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				FormQuestionItem item = new FormQuestionItem();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					String text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQItemId")) {
						item.setId(text);
					}
					if (node.getNodeName().equals("IntraFormQItemText")) {
						item.setValue(text);
					}
				}

				items.add(item);
			}
		}

		return items;
	}

	/**
	 * Writes FormId and then MemberId, both as decimal longs, after the application code.
	 */
	public boolean saveForm(String appCode, long formId, long memberID) {

		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormSave>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:FormId>" + formId + "</tem:FormId>" + "<tem:MemberId>" + memberID + "</tem:MemberId>"
				+ "</tem:IntranetFormSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM, content);

		return true;
	}

	/**
	 * Only the free-text answer goes through escapeXml; responseID and questionID are inserted as
	 * given. Example: the text a<b is sent as a&lt;b.
	 */
	public boolean saveFormText(String responseID, String questionID, String text) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormTextSave>"
				+ "<tem:ResponseId>"
				+ responseID
				+ "</tem:ResponseId>"
				+ "<tem:QuestionId>"
				+ questionID
				+ "</tem:QuestionId>"
				+ "<tem:MyResponse>"
				+ escapeXml(text)
				+ "</tem:MyResponse>"
				+ "</tem:IntranetFormTextSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT, content);

		return true;
	}

	/**
	 * Writes the timestamp in the device's default time zone, with its offset, using a new
	 * formatter on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean saveFormDate(String responseID, String questionID, long timeStamp) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormDateSave>"
				+ "<tem:ResponseId>"
				+ responseID
				+ "</tem:ResponseId>"
				+ "<tem:QuestionId>"
				+ questionID
				+ "</tem:QuestionId>"
				+ "<tem:MyResponse>"
				+ new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZZZZZ").format(new Date(timeStamp))
				+ "</tem:MyResponse>"
				+ "</tem:IntranetFormDateSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE, content);

		return true;
	}

	/**
	 * fileName is escaped but base64Code is not. Standard Base64 output uses only letters, digits,
	 * +, / and =, and none of these needs escaping in XML text.
	 */
	public boolean saveFormFile(String responseID, String questionID, String fileName, String base64Code) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormFileSave>"
				+ "<tem:ResponseId>"
				+ responseID
				+ "</tem:ResponseId>"
				+ "<tem:QuestionId>"
				+ questionID
				+ "</tem:QuestionId>"
				+ "<tem:theFile>"
				+ escapeXml(fileName)
				+ "</tem:theFile>"
				+ "<tem:thefilecode>"
				+ base64Code
				+ "</tem:thefilecode>"
				+ "</tem:IntranetFormFileSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE, content);

		return true;
	}

	/**
	 * Sends only the response id and the item id; no question id is part of this envelope.
	 */
	public boolean saveFormItem(String responseID, String answerID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormItemSave>"
				+ "<tem:ResponseId>"
				+ responseID
				+ "</tem:ResponseId>"
				+ "<tem:ItemId>"
				+ answerID
				+ "</tem:ItemId>"
				+ "</tem:IntranetFormItemSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM, content);

		return true;
	}

	/**
	 * ResponseId is written before FormId, the reverse of the parameter order.
	 */
	public boolean getFormResponseQuestions(String appCode, long formID, String responseID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormResponseListQuestion>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:ResponseId>" + responseID + "</tem:ResponseId>" + "<tem:FormId>" + formID + "</tem:FormId>"
				+ "</tem:IntranetFormResponseListQuestion>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION, content);

		return true;
	}

	/**
	 * The parameters arrive as responseId then questionId, but QuestionId is written first.
	 */
	public boolean getFormResponseItems(String responseId, String questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormResponseListQuestionItem>"
				+ "<tem:QuestionId>"
				+ questionId
				+ "</tem:QuestionId>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId>"
				+ "</tem:IntranetFormResponseListQuestionItem>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS, content);

		return true;
	}

	/**
	 * The second namespace attribute gets its separating space at the start of the next string
	 * instead of the end of the previous one. The resulting envelope text is the same.
	 */
	public boolean getExchange(String appCode, String responseId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormExchangeList>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId>"
				+ "</tem:IntranetFormExchangeList>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE, content);

		return true;

	}

	/**
	 * Builds one FormExchange per result with id, date, client flag, file and text, and returns
	 * null when no DOM can be built. Each date is tried with the local formatter first. On
	 * ParseException it is handed to the inherited getSOAPDateLong instead, and the stack trace is
	 * printed. AppIsClient matches true in any letter case, so TRUE and True both count.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<FormExchange> parseFormExchange(String xml) {
		List<FormExchange> items = new ArrayList<FormExchange>();

		Document doc = getDomElement(xml);

		if (doc == null) {
			items = null;
		} else {
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				FormExchange item = new FormExchange();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					String text = node.getTextContent();

					if (node.getNodeName().equals("IntraFormExchId")) {
						item.setId(text);
					}

					if (node.getNodeName().equals("IntraFormExchDate")) {
						try {
							item.setDate(dateFormater.parse(text).getTime());
						} catch (ParseException e) {
							item.setDate(getSOAPDateLong(text));
							e.printStackTrace();
						}
					}
					if (node.getNodeName().equals("AppIsClient")) {
						item.setClient("true".equalsIgnoreCase(text));
					}

					if (node.getNodeName().equals("IntraFormExchFile")) {
						item.setFile(text);
					}

					if (node.getNodeName().equals("IntraFormExchText")) {
						item.setText(text);
					}
				}

				items.add(item);
			}
		}

		return items;
	}

	/**
	 * text and fileName are escaped and the other values are written unchanged; isClient becomes
	 * the literal true or false. Because escapeXml keeps null as null, a null text or fileName is
	 * joined as the four characters null.
	 */
	public boolean saveFormExchange(String appCode, long formID, String responseID, boolean isClient, String text,
			String fileName, String base64Code) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormExchangeSave>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:FormId>"
				+ formID
				+ "</tem:FormId>"
				+ "<tem:ResponseId>"
				+ responseID
				+ "</tem:ResponseId>"
				+ "<tem:Isclient>"
				+ (isClient ? "true" : "false")
				+ "</tem:Isclient>"
				+ "<tem:thetext>"
				+ escapeXml(text)
				+ "</tem:thetext>"
				+ "<tem:thefile>"
				+ escapeXml(fileName)
				+ "</tem:thefile>"
				+ "<tem:thefilecode>"
				+ base64Code
				+ "</tem:thefilecode>"
				+ "</tem:IntranetFormExchangeSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_EXCHANGE, content);

		return true;
	}
}
