/*
 * Builds SOAP request envelopes for a survey and form web service and turns the XML replies into
 * app objects. Each request method joins its arguments into one envelope string and hands it, with
 * a WebServiceFlag naming the operation, to the inherited fetch; it returns true once fetch
 * returns. Each parser gets a DOM from the inherited getDomElement, walks every result element and
 * reads the direct children by element name. The save, exchange and response-list calls take a
 * response id, a string that getResponseID can pull out of reply XML.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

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

/**
 * The static methods and the instance parsers only read the XML they are given, while the request
 * methods go through the Context and listener passed to the base class at construction.
 */
public class IntranetGroupSurveyWSControl extends BaseWSControlImpl {

	public IntranetGroupSurveyWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// escapes free text before it is embedded in a SOAP request; null stays null
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode replaces markup characters with entities, so a reply text of a<b is
		// sent as a&lt;b and cannot close or open a tag inside the envelope.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Collects the text of each result's first child node, in document order; an unparseable
	 * document gives an empty list, not null.
	 */
	public static ArrayList<String> parseReportText(String xml) {
		ArrayList<String> items = new ArrayList<String>();
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			String text = "";
			// One try covers the whole loop, so the first failure stops it and keeps only the
			// texts gathered before it.
			try {
				for (int i = 0; i < nl.getLength(); i++) {
					Node node = nl.item(i);
					// If a result has no children, getFirstChild returns null and the next call
					// throws; the catch then ends the loop.
					node = node.getFirstChild();
					text = node.getTextContent();
					items.add(text);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Builds one Form per result carrying only its id and title; any other child element is
	 * ignored.
	 */
	public static List<Form> getSurveyList(String xml) {
		List<Form> items = new ArrayList<Form>();
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				// getChildNodes also returns the whitespace text nodes between elements; their
				// name is #text, so they match no branch and are skipped.
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				Form item;
				// A Form is added even when the result has neither IntraFormId nor IntraFormTitle,
				// so the list length always equals the number of result elements.
				item = new Form();
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					if (node.getNodeName().equals("IntraFormId")) {
						// A non-numeric id makes Long.parseLong throw NumberFormatException, which
						// is not caught and leaves the method.
						item.setId(Long.parseLong(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraFormTitle")) {
						item.setTitle(node.getTextContent());
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Reads the same two element names as getSurveyList and returns an empty list, not null, when
	 * the XML cannot be parsed.
	 */
	public static List<Form> getMySurveyLists(String xml) {
		List<Form> items = new ArrayList<Form>();
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				Form item;
				item = new Form();
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					if (node.getNodeName().equals("IntraFormId")) {
						item.setId(Long.parseLong(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraFormTitle")) {
						item.setTitle(node.getTextContent());
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Turns each result into a pair of item text and count; unlike the Form parsers, an
	 * unparseable document gives null here.
	 */
	public static ArrayList<Pair<String, Integer>> parseSurveyQuestionReport(
			String xml) {
		ArrayList<Pair<String, Integer>> items = new ArrayList<Pair<String, Integer>>();
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				// loop through each item within a result
				String question = "";
				// A result without an nb element keeps count 0, and one without IntraFormQItemText
				// keeps an empty question string.
				int nb = 0;
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQItemText")) {
						question = text;
					} else if (node.getNodeName().equals("nb")) {
						// Integer.parseInt throws on a non-numeric count and the exception is not
						// caught.
						nb = Integer.parseInt(text);
					}
				}
				items.add(new Pair<String, Integer>(question, nb));
			}
		} else
			items = null;
		return items;
	}

	/**
	 * Returns the text of the first IntraFormRespId child found, scanning results in document
	 * order and stopping at the first match.
	 */
	public static String getResponseID(String xml) {
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormRespId")) {
						return text;
					}
				}
			}
		} else
			return null;
		// Reached when the document parses but no result has an IntraFormRespId child, so callers
		// get null both here and for unparseable XML.
		return null;
	}

	/**
	 * Maps each question id to the stored answer in a form the app can reuse: response text, a
	 * millisecond timestamp as a string, or a chosen item id.
	 */
	@SuppressLint("SimpleDateFormat")
    public static Map<String, String> parseFormResponseQuestions(
			String xml) {
		// LinkedHashMap keeps the order of first insertion; a repeated question id replaces the
		// earlier value but keeps its original position.
		Map<String, String> map = new LinkedHashMap<String, String>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			// One formatter is shared by every result in this call; the pattern reads a date and
			// time followed by a zone offset.
			SimpleDateFormat formater = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZZZZZ");
			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				String questionType = null;
				String questionID = null;
				String questionResponseText = null;
				String answerID = null;
				// Stays 0 when a result has no IntraFormRespDate, so a DT question without a date
				// is stored as the string 0.
				long questionDate = 0;
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQuestId")) {
						questionID = text;
					} else if (node.getNodeName().equals("IntraFormQuestTypeId")) {
						questionType = text;
					} else if (node.getNodeName().equals("IntraFormRespText")) {
						questionResponseText = text;
					} else if (node.getNodeName().equals("IntraFormQItemId")) {
						answerID = text;
					} else if (node.getNodeName().equals("IntraFormRespDate")) {

						// Any parse failure falls back to the current time, so a malformed date is
						// still stored as a timestamp rather than skipped.
						try {
							Date d = formater.parse(text);
							questionDate = d.getTime();
						} catch (Exception e) {
							questionDate = new Date().getTime();
						}

					}
				}
				// Text and upload answers are kept only when non-empty; for example, TX with text
				// abc stores id to abc, while TX with empty text stores nothing.
				if ("TX".equals(questionType) || "UP".equals(questionType)) {
					if (!TextUtils.isEmpty(questionResponseText))
						map.put(questionID, questionResponseText);
				} else if ("DT".equals(questionType)) {
					// The date is stored as epoch milliseconds, for example a parsed date one
					// second after the epoch becomes the string 1000.
					map.put(questionID, String.valueOf(questionDate));
				} else if (("DL".equals(questionType)
						|| "RB".equals(questionType)) && !TextUtils.isEmpty(answerID) && !answerID.equals("0")) {
					// Only DL and RB answers whose item id is non-empty and not 0 reach here; any
					// other type code, or an item id of 0, adds no entry.
					map.put(questionID, answerID);
				}
			}
		}
		return map;
	}

	/**
	 * Lists the IntraFormQItemText of every result, skipping results without one; null when the
	 * XML cannot be parsed.
	 */
	public static ArrayList<String> parseFormResponseItems(String xml) {
		ArrayList<String> items = new ArrayList<String>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQItemText")) {
						items.add(text);
					}
				}
			}
		} else
			items = null;
		return items;
	}

	/**
	 * Requests the group survey list; appCode and groupID are placed in the envelope without
	 * escaping, and a null argument appears as the text null.
	 */
	public boolean getSurveyList(String appCode, String groupID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetGroupeResultList>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:groupeid>"
				+ groupID
				+ "</tem:groupeid>"
				+ "</tem:IntranetGroupeResultList>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		// The flag passed with the envelope identifies which operation this request is.
		fetch(WebServiceFlag.INTRANET_GROUP_GET_SURVEY_LIST,content);
		return true;
	}
	
	/**
	 * Same envelope shape as getSurveyList but a different operation and an extra memberid
	 * element.
	 */
	public boolean getMySurveyList(String appCode, String groupID, String memberID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetGroupeGetSurveyList>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:groupeid>"
				+ groupID
				+ "</tem:groupeid>"
				+ "<tem:memberid>"
				+ memberID
				+ "</tem:memberid>"
				+ "</tem:IntranetGroupeGetSurveyList>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		fetch(WebServiceFlag.INTRANET_GROUP_GET_MY_SURVEY_LIST,content);
		return true;
	}

	/**
	 * The survey id is a long, so it is written as its decimal digits inside the survey element.
	 */
	public boolean getSurveyQuestions(String appCode, String groupID, long survey) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetGroupeSurveyGetQuestion>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:groupeid>"
				+ groupID
				+ "</tem:groupeid>"
				+ "<tem:survey>"
				+ survey
				+ "</tem:survey>"
				+ "</tem:IntranetGroupeSurveyGetQuestion>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		fetch(WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION,content);
		return true;
	}

	/**
	 * Asks for the answer items of one question; questionId goes into the envelope as given.
	 */
	public boolean getSurveyQuestionItem(String appCode, String groupID,
			String questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetGroupeSurveyGetItem>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:groupeid>"
				+ groupID
				+ "</tem:groupeid>"
				+ "<tem:question>"
				+ questionId
				+ "</tem:question>"
				+ "</tem:IntranetGroupeSurveyGetItem>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		fetch(WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM,content);
		return true;
	}

	/**
	 * Builds one FormQuestion per result from its id, title, type code and order, all kept as
	 * strings; null when the XML cannot be parsed.
	 */
	public ArrayList<FormQuestion> parseSurveyQuestions(String xml) {
		ArrayList<FormQuestion> items = new ArrayList<FormQuestion>();
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				// A fresh question is made for each result, so a field missing from the XML stays
				// at whatever FormQuestion starts with.
				FormQuestion item = new FormQuestion();
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQuestId")) {
						item.setId(text);
					} else if (node.getNodeName().equals("IntraFormQuestTitle")) {
						item.setTitle(text);
					} else if (node.getNodeName().equals("IntraFormQuestTypeId")) {
						item.setType(text);
					} else if (node.getNodeName().equals("IntraFormQuestOrder")) {
						item.setOrder(text);
					}

				}
				items.add(item);
			}
		} else
			items = null;
		return items;
	}

	/**
	 * Builds one FormQuestionItem per result with its id and display text; null when the XML
	 * cannot be parsed.
	 */
	public ArrayList<FormQuestionItem> parseSurveyQuestionItems(String xml) {
		ArrayList<FormQuestionItem> items = new ArrayList<FormQuestionItem>();
		Document doc = getDomElement(xml);
		if (doc != null) {

			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				FormQuestionItem item = new FormQuestionItem();
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormQItemText")) {
						item.setValue(text);
					} else if (node.getNodeName().equals("IntraFormQItemId")) {
						item.setId(text);
					}
				}
				items.add(item);
			}
		} else
			items = null;
		return items;
	}

	/**
	 * Starts a saved response for a form and member; both ids are longs and go into the envelope
	 * as decimal digits.
	 */
	public boolean saveForm(String appCode, long formId, long memberID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormSave>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:FormId>"
				+ formId
				+ "</tem:FormId>"
				+ "<tem:MemberId>"
				+ memberID
				+ "</tem:MemberId>"
				+ "</tem:IntranetFormSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		fetch(WebServiceFlag.INTRANET_GROUP_SAVE_FORM,content);
		return true;
	}

	/**
	 * Sends a text answer; only the free text is escaped, and a null text is sent as the four
	 * characters null.
	 */
	public boolean saveFormText(String responseID, String questionID,
			String text) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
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
		fetch(WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT,content);
		return true;
	}

	/**
	 * Sends a date answer formatted in the device's default time zone with a zone offset appended.
	 */
	@SuppressLint("SimpleDateFormat")
    public boolean saveFormDate(String responseID, String questionID,
			long timeStamp) {
		// SS writes milliseconds padded to at least two digits, so 5 ms becomes 05 and 123 ms
		// stays 123.
		SimpleDateFormat formater = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSZZZZZ");
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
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
				+ formater.format(new Date(timeStamp))
				+ "</tem:MyResponse>"
				+ "</tem:IntranetFormDateSave>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		// The timestamp is epoch milliseconds, the same unit parseFormResponseQuestions produces
		// for DT answers.
		fetch(WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE,content);
		return true;
	}

	/**
	 * The file name is escaped, but base64Code goes in unchanged, which works because base64 text
	 * contains no markup characters.
	 */
	public boolean saveFormFile(String responseID, String questionID,
			String fileName, String base64Code) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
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
		fetch(WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE,content);
		return true;
	}

	/**
	 * Records one chosen item for a response; the question it belongs to is not part of this
	 * request.
	 */
	public boolean saveFormItem(String responseID, String answerID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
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
		fetch(WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM,content);
		return true;
	}

	/**
	 * Asks for the stored answers of a response; the reply suits parseFormResponseQuestions, which
	 * reads the same element names.
	 */
	public boolean getFormResponseQuestions(long formID,
			String responseID) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormResponseListQuestion>"
				+ "<tem:ResponseId>"
				+ responseID
				+ "</tem:ResponseId>"
				+ "<tem:FormId>"
				+ formID
				+ "</tem:FormId>"
				+ "</tem:IntranetFormResponseListQuestion>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		fetch(WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION,content);
		return true;
	}

	/**
	 * Asks for the chosen items of one question in a response; the reply suits
	 * parseFormResponseItems.
	 */
	public boolean getFormResponseItems(String responseId, String questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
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
		fetch(WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS,content);
		return true;
	}

	/**
	 * Asks for the message exchange attached to a response; the reply suits parseFormExchange.
	 */
	public boolean getExchange(String responseId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:IntranetFormExchangeList>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId>"
				+ "</tem:IntranetFormExchangeList>" + "</soapenv:Body>" + "</soapenv:Envelope>";
		fetch(WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE,content);
		return true;
	}

	/**
	 * Builds one FormExchange per result with id, date, sender flag, file and text; null when the
	 * XML cannot be parsed.
	 */
	@SuppressLint("SimpleDateFormat")
    public List<FormExchange> parseFormExchange(String xml) {
		List<FormExchange> items = new ArrayList<FormExchange>();
		Document doc = getDomElement(xml);
		if (doc != null) {
			// Created once per call and reused for every result's date.
			SimpleDateFormat dateFormater = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZZZZZ");
			NodeList nl = doc.getElementsByTagName("result");
			// loop through each result
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList innerNL = nl.item(i).getChildNodes();
				Node node;
				String text = "";
				FormExchange item = new FormExchange();
				// loop through each item within a result
				for (int j = 0; j < innerNL.getLength(); j++) {
					node = innerNL.item(j);
					text = node.getTextContent();
					if (node.getNodeName().equals("IntraFormExchId")) {
						item.setId(text);
					}
					// Separate if statements rather than else-if, so each child is tested against
					// all five names; the names differ, so at most one branch runs.
					if (node.getNodeName().equals("IntraFormExchDate")) {
						try {
							Date date = dateFormater.parse(text);
							item.setDate(date.getTime());
						} catch (ParseException e) {
							// When the pattern does not match, the inherited getSOAPDateLong reads
							// the raw text instead.
							item.setDate(getSOAPDateLong(text));
							
							e.printStackTrace();
						}
						
					}
					// Compared case-insensitively, so True and TRUE both mark a client message and
					// any other text, including empty, gives false.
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
		} else
			items = null;
		return items;
	}

	/**
	 * Posts one exchange message; text and fileName are escaped, isClient is written as the
	 * literal true or false, and a null text or file name becomes the text null.
	 */
	public boolean saveFormExchange(String appCode, long formID,
			String responseID, boolean isClient, String text, String fileName,
			String base64Code) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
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
				+ "</tem:IntranetFormExchangeSave>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";
		// The return value is true after fetch returns and does not reflect the service's reply.
		fetch(WebServiceFlag.INTRANET_GROUP_SAVE_FORM_EXCHANGE,content);
		return true;
	}
}
