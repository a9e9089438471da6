/*
 * Builds SOAP envelopes for the public form service and hands each one to the inherited fetch,
 * together with a flag that names the call. send assembles the body from alternating element names
 * and values. Free text, codes and file names pass through escapeXml first, while ids, numbers and
 * Base64 data are inserted as given. saveForm opens a response and getResponseId reads its id from
 * the reply; the later calls, formEnd and removeForm included, carry that id.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Sends a public form's answers: saveForm opens a response and its reply gives the response id
 * that every other call carries. Each request method returns true once the envelope is handed to
 * fetch.
 */
public class SaveFormWSControl extends BaseWSControlImpl {

	public SaveFormWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * TextUtils.htmlEncode turns <, >, &, ' and " into entities, so "a<b" becomes "a&lt;b". A null
	 * input stays null, and send then writes the text "null".
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// fields: element name, value, ... (values already escaped where needed)
	private boolean send(WebServiceFlag flag, String method, Object... fields) {
		// fields must come in name and value pairs, since an odd count makes fields[i + 1] throw
		// ArrayIndexOutOfBoundsException. Values are appended through String.valueOf, so a null
		// value becomes the text "null".
		StringBuilder content = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\">" + "<soapenv:Header/>" + "<soapenv:Body>" + "<tem:" + method + ">");
		for (int i = 0; i < fields.length; i += 2) {
			// For the pair "FormId", 42 this appends <tem:FormId>42</tem:FormId>.
			content.append("<tem:").append(fields[i]).append(">").append(fields[i + 1]).append("</tem:").append(fields[i]).append(">");
		}
		content.append("</tem:" + method + ">" + "</soapenv:Body>" + "</soapenv:Envelope>");
		fetch(flag, content.toString());
		// Returns true whatever fetch does, so this method reports no failure of its own.
		return true;
	}

	/** The text of the first result, or null when the reply does not parse or has none. */
	public static String getResponseId(String responseString) {
		Document doc = getDomElement(responseString);
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("result");
			// An empty <result/> has no first child and gives null. For <result>1234</result> the
			// first child is the text node, which gives "1234".
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				return nl.item(0).getFirstChild().getTextContent();
			}
		}
		return null;
	}

	public boolean saveForm(String appCode, long formId, String mobileId, double latitude, double longitude, String uakey,
			String scanResult) {
		// typedevice is always "AD". latitude and longitude go through Double.toString, so 48.85
		// is written as "48.85", but values below 0.001 in magnitude take exponent form, such as
		// 1.0E-4.
		return send(WebServiceFlag.SAVE_FORM, "PlaceApplicationFormSave", "FormId", formId, "thecode", escapeXml(appCode),
				"MobileId", escapeXml(mobileId), "latitude", latitude, "longitude", longitude, "UrbanId", escapeXml(uakey),
				"typedevice", "AD", "lescan", escapeXml(scanResult));
	}

	public boolean saveFormItem(String responseID, String answerID) {
		return send(WebServiceFlag.SAVE_FORM_ITEM, "PlaceApplicationFormItemSave", "ResponseId", responseID, "ItemId", answerID);
	}

	public boolean saveFormText(String responseID, String questionID, String text) {
		return send(WebServiceFlag.SAVE_FORM_TEXT, "PlaceApplicationFormTextSave", "ResponseId", responseID,
				"QuestionId", questionID, "MyResponse", escapeXml(text));
	}

	@SuppressLint("SimpleDateFormat")
	public boolean saveFormDate(String responseID, String questionID, long timeStamp) {
		// The date uses the device's default time zone and locale. ZZZZZ writes the offset with a
		// colon, so timeStamp 0 in a +02:00 zone gives "1970-01-01T02:00:00+02:00".
		return send(WebServiceFlag.SAVE_FORM_DATE, "PlaceApplicationFormDateSave", "ResponseId", responseID,
				"QuestionId", questionID, "MyResponse", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date(timeStamp)));
	}

	/** Records a file already uploaded by FTP under that name. */
	public boolean saveFormFile(String responseID, String questionID, String ftpFileName) {
		// Uses the same SOAP method as the Base64 overload; only the flag SAVE_FORM_FILE tells the
		// two replies apart.
		return send(WebServiceFlag.SAVE_FORM_FILE, "PlaceApplicationFormFileSave", "ResponseId", responseID,
				"QuestionId", questionID, "theFile", escapeXml(ftpFileName));
	}

	/** Sends the file itself, Base64 encoded. */
	public boolean saveFormFile(String responseID, String questionID, String fileName, String base64Code) {
		// base64Code is not escaped, because the Base64 alphabet (letters, digits, +, / and =)
		// holds no XML-special character.
		return send(WebServiceFlag.SAVE_FORM_FILE_BASE64, "PlaceApplicationFormFileSave", "ResponseId", responseID,
				"QuestionId", questionID, "theFile", escapeXml(fileName), "thefilecode", base64Code);
	}

	public boolean formEnd(long formId, String responseID) {
		return send(WebServiceFlag.FORM_END, "PlaceApplicationFormEnd", "FormId", formId, "ResponseId", responseID);
	}

	public boolean saveFormExchange(String appCode, long formID, String responseID, String ftpFileName, String text) {
		return send(WebServiceFlag.SAVE_FORM_EXCHANGE, "PlaceApplicationFormExchangeSave", "thecode", escapeXml(appCode),
				"FormId", formID, "ResponseId", responseID, "thefile", escapeXml(ftpFileName), "thetext", escapeXml(text));
	}

	/** The new exchange's id, or null. */
	public String parseFormExchangeResult(String xml) {
		String id = getResponseId(xml);
		// An empty id is folded into null, so callers need to test only for null.
		return TextUtils.isEmpty(id) ? null : id;
	}

	public boolean removeForm(String responseID) {
		return send(WebServiceFlag.REMOVE_FORM, "PlaceApplicationFormRemove", "ResponseId", responseID);
	}
}
