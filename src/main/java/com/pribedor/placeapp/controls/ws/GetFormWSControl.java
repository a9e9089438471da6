/*
 * Builds SOAP request envelopes for form-related web service calls and turns the XML replies into
 * form, question, option, response and exchange objects. Each request method joins its arguments
 * into a fixed envelope and passes it to the inherited fetch with a WebServiceFlag naming the
 * call. Nothing here links a request to its parser, so callers must hand the reply XML to the
 * matching parse method themselves. Every parser runs the text through getDomElement and walks the
 * direct children of each result element. It maps child element names it knows onto setters and
 * ignores all other children. When the XML does not parse, a parser returns null; when there are
 * no result elements, it returns an empty list, except parseLinkedQuestion, which returns null.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares no fields of its own: the Context and listener go to BaseWSControlImpl, whose fetch and
 * getDomElement every method here depends on.
 */
public class GetFormWSControl extends BaseWSControlImpl {

	public GetFormWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Gathers the text of every AppFormQItemId child across all result elements into one
	 * semicolon-separated string, in document order. For two results with ids 12 and 15 it returns
	 * "12;15". It returns null, never an empty string, when the XML does not parse, when there is
	 * no result element, or when no AppFormQItemId is found.
	 */
	public static String parseLinkedQuestion(String xmlStr) {
		String itemIds = null;
		Document doc = getDomElement(xmlStr);
		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		if (nodeResultList.getLength() <= 0) {
			return null;
		}
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			// getChildNodes also yields whitespace text nodes, named #text, which match no field
			// name and are passed over; the other parsers rely on the same behaviour.
			NodeList fields = nodeResultList.item(i).getChildNodes();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("AppFormQItemId")) {
					itemIds = (itemIds == null) ? val : (itemIds + ";" + val);
				}
			}
		}
		return itemIds;
	}

	/**
	 * Creates one FormQuestion per result element, in document order, even when that element has
	 * none of the names it knows. If a child name repeats within one result, the later value
	 * overwrites the earlier one.
	 */
	public static ArrayList<FormQuestion> parseFormQuestions(String xmlStr) {
		ArrayList<FormQuestion> items = new ArrayList<FormQuestion>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			FormQuestion ques = new FormQuestion();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("AppFormQuestId")) {
					ques.setId(val);
				} else if (n.getNodeName().equals("AppFormQuestTitle")) {
					ques.setTitle(val);
				} else if (n.getNodeName().equals("AppFormQuestTypeId")) {
					ques.setType(val);
				} else if (n.getNodeName().equals("AppFormQuestFile")) {
					// The AppFormQuestFile text is stored as the question's description.
					ques.setDescription(val);
				} else if (n.getNodeName().equals("AppFormQuestChildType")) {
					// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
					// which escapes the method and loses the whole list; AppFormQuestPhotoSize
					// behaves the same way.
					ques.setChildType(Integer.parseInt(val));
				} else if (n.getNodeName().equals("AppFormQuestIdPere")) {
					ques.setItemIdPere(val);
				} else if (n.getNodeName().equals("AppFormQuestIsObli")) {
					ques.setIsRequired(val);
				} else if (n.getNodeName().equals("AppFormQuestDisplay")) {
					ques.setDisplayType(val);
				} else if (n.getNodeName().equals("AppFormQuestNext")) {
					ques.setNext(val);
				} else if (n.getNodeName().equals("AppFormQuestPhotoSize")) {
					ques.setPhotoSize(Integer.parseInt(val));
				}
			}
			items.add(ques);
		}

		return items;
	}

	/**
	 * Follows the same walk as parseFormQuestions and produces one FormQuestionItem per result,
	 * with id, text and parent id. Only string setters are called, so no field here can throw on
	 * bad text.
	 */
	public static ArrayList<FormQuestionItem> parseFormQuestionItems(
			String xmlStr) {
		ArrayList<FormQuestionItem> items = new ArrayList<FormQuestionItem>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			FormQuestionItem ques = new FormQuestionItem();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("AppFormQItemId")) {
					ques.setId(val);
				} else if (n.getNodeName().equals("AppFormQItemText")) {
					ques.setValue(val);
				} else if (n.getNodeName().equals("AppFormQItemIdPere")) {
					ques.setItemIdPere(val);
				}
			}
			items.add(ques);
		}
		return items;
	}

	/**
	 * Pairs each result's AppFormQuestId with its answer; either half of the Pair stays null if
	 * its element is absent.
	 */
	public static ArrayList<Pair<String, String>> parseFormResponse(
			String xmlStr) {
		ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			String quesId = null;
			String resp = null;
			// The type is set while the children are walked, so AppFormQuestTypeId must come
			// before the answer elements. If it follows them, a DT answer is kept as raw text and
			// AppFormRespDate is ignored.
			String quesType = null;
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("AppFormQuestId")) {
					quesId = val;
				} else if (n.getNodeName().equals("AppFormQuestTypeId")) {
					quesType = val;
				} else if (n.getNodeName().equals("AppFormRespText")) {
					if ("DT".equals(quesType)) {// date
						// An empty text answer for a DT question leaves resp untouched, so a value
						// set by an earlier AppFormRespDate survives. When both elements hold
						// values, the later one in the result wins.
						if (val.length() > 0)
							resp = String.valueOf(getSOAPDateLong(val));
					} else {
						resp = val;
					}
				} else if (n.getNodeName().equals("AppFormRespDate")) {
					if ("DT".equals(quesType)) {// date
						// Unlike the text branch, no empty check is made here before converting.
						resp = String.valueOf(getSOAPDateLong(val));
					}
				}
			}
			items.add(new Pair<String, String>(quesId, resp));
		}

		return items;
	}

	/**
	 * Returns the AppFormQItemText of every result as one flat list in document order; a result
	 * without that child adds nothing.
	 */
	public static ArrayList<String> parseFormResponseItems(String xmlStr) {
		ArrayList<String> items = new ArrayList<String>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("AppFormQItemText")) {
					items.add(val);
				}
			}
		}
		return items;
	}

	/**
	 * Like each request method here, returns true once fetch returns; the value says nothing about
	 * how the call turned out.
	 */
	public boolean getFormList(String appCode, String language) {
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetFormList><tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:lalangue>"
				+ language
				+ "</tem:lalangue></tem:PlaceApplicationGetFormList></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_LIST, envelope);
		return true;
	}

	/**
	 * Long.parseLong on AppFormId and Integer.parseInt on AppFormVersion throw
	 * NumberFormatException on empty or non-numeric text, and the whole list is lost.
	 */
	public ArrayList<Form> parseForms(String xmlStr) {
		ArrayList<Form> items = new ArrayList<Form>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			Form form = new Form();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();

				if (n.getNodeName().equals("AppFormId")) {
					form.setId(Long.parseLong(val));
				} else if (n.getNodeName().equals("AppFormTitle")) {
					form.setTitle(val);
				} else if (n.getNodeName().equals("AppFormType")) {
					form.setType(val);
				} else if (n.getNodeName().equals("AppFormIntro")) {
					form.setDescription(val);
				} else if (n.getNodeName().equals("AppFormLogo")) {
					form.setLogo(val);
				} else if (n.getNodeName().equals("AppFormVersion")) {
					form.setFormVersion(Integer.parseInt(val));
				}
			}
			items.add(form);
		}

		return items;
	}

	public boolean getMyFormList(String appCode, String deviceId) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetMyFormList><tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:themobileid>"
				+ deviceId
				+ "</tem:themobileid></tem:PlaceApplicationGetMyFormList></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_FORM_LIST, envelope);
		return true;
	}

	/**
	 * Along with id, title and type, reads the response id, a numeric status, the response date
	 * converted by getSOAPDateLong, and the exchange flag. AppFormRespStatut goes through
	 * Integer.parseInt and throws on non-numeric text.
	 */
	public ArrayList<Form> parseMyForms(String xmlStr) {
		ArrayList<Form> items = new ArrayList<Form>();
		Document doc = getDomElement(xmlStr);

		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			Form form = new Form();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();

				if (n.getNodeName().equals("AppFormId")) {
					form.setId(Long.parseLong(val));
				} else if (n.getNodeName().equals("AppFormTitle")) {
					form.setTitle(val);
				} else if (n.getNodeName().equals("AppFormType")) {
					form.setType(val);
				} else if (n.getNodeName().equals("AppFormRespId")) {
					form.setResponseId(val);
				} else if (n.getNodeName().equals("AppFormRespStatut")) {
					form.setStatus(Integer.parseInt(val));
				} else if (n.getNodeName().equals("AppFormRespDate")) {
					form.setResponseDate(getSOAPDateLong(val));
				} else if (n.getNodeName().equals("AppIsEchange")) {
					// Only the text true, in any letter case, sets the flag; any other text,
					// including empty, clears it.
					form.setEchange(val.equalsIgnoreCase("true") ? true : false);
				} else if (n.getNodeName().equals("AppFormScan")) {
					form.setScanResult(val);
				}
			}
			items.add(form);
		}

		return items;
	}

	/**
	 * formId is written into the envelope as its decimal digits.
	 */
	public boolean getFormQuestions(String appCode, long formId,
			String language) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormQuestion>"
				+ "<tem:thecode>"
				+ appCode
				+ "</tem:thecode>"
				+ "<tem:FormId>"
				+ formId
				+ "</tem:FormId>"
				+ "<tem:thelangue>"
				+ language
				+ "</tem:thelangue></tem:PlaceApplicationFormQuestion></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION, envelope);
		return true;
	}

	public boolean getFormQuestionItem(String quesionId,
			String language) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormQuestionItem>"
				+ "<tem:questionId>"
				+ quesionId
				+ "</tem:questionId>"
				+ "<tem:thelangue>"
				+ language
				+ "</tem:thelangue></tem:PlaceApplicationFormQuestionItem></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_ITEM, envelope);
		return true;
	}

	/**
	 * This envelope uses the soap prefix and makes the service namespace the default one, so its
	 * body elements carry no tem prefix, unlike the other requests here.
	 */
	public boolean getLinkedItem(String quesionId) {

		String envelope = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><PlaceApplicationFormQuestionLinkedItem xmlns=\"http://tempuri.org/\"><questionId>"
				+ quesionId
				+ "</questionId></PlaceApplicationFormQuestionLinkedItem></soap:Body></soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM, envelope);
		return true;
	}

	public boolean getFormResponse(long formId, String responseId) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormResponseListQuestion>"
				+ "<tem:FormId>"
				+ formId
				+ "</tem:FormId>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId></tem:PlaceApplicationFormResponseListQuestion></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_RESPONSE, envelope);
		return true;
	}

	/**
	 * The parameters come as responseId then questionId, but the envelope writes QuestionId first,
	 * so callers must keep the argument order straight.
	 */
	public boolean getFormResponseItems(String responseId, String questionId) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormResponseListQuestionItem>"
				+ "<tem:QuestionId>"
				+ questionId
				+ "</tem:QuestionId>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId></tem:PlaceApplicationFormResponseListQuestionItem></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_RESPONSE_ITEMS, envelope);
		return true;
	}

	public boolean getExchange(String responseId) {

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormExchangeList>"
				+ "<tem:ResponseId>"
				+ responseId
				+ "</tem:ResponseId></tem:PlaceApplicationFormExchangeList></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_EXCHANGE, envelope);
		return true;
	}

	/**
	 * Each child is tested against every name with separate ifs instead of else-if; because the
	 * names differ, the result is the same. AppIsClient is true only for the text true, in any
	 * case.
	 */
	public List<FormExchange> parseFormExchange(String xmlStr) {
		List<FormExchange> items = new ArrayList<FormExchange>();
		Document doc = getDomElement(xmlStr);
		if (doc == null) {
			return null;
		}
		NodeList nodeResultList = doc.getElementsByTagName("result");
		int nodeSize = nodeResultList.getLength();
		for (int i = 0; i < nodeSize; i++) {
			NodeList fields = nodeResultList.item(i).getChildNodes();
			FormExchange ex = new FormExchange();
			for (int j = 0; j < fields.getLength(); j++) {
				Node n = fields.item(j);
				String val = n.getTextContent();
				if (n.getNodeName().equals("AppFormExchId")) {
					ex.setId(val);
				}
				if (n.getNodeName().equals("AppFormExchDate")) {
					ex.setDate(getSOAPDateLong(val));
				}
				if (n.getNodeName().equals("AppIsClient")) {
					ex.setClient("true".equalsIgnoreCase(val));
				}
				if (n.getNodeName().equals("AppFormExchFile")) {
					ex.setFile(val);
				}
				if (n.getNodeName().equals("AppFormExchText")) {
					ex.setText(val);
				}
			}
			items.add(ex);
		}

		return items;
	}
}
