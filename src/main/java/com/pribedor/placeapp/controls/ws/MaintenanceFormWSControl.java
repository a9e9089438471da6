/*
 * Groups the maintenance-form SOAP calls. Each instance request method escapes its text arguments,
 * builds an envelope and sends it through the inherited fetch under its own WebServiceFlag.
 * Separate parsers turn a response string into forms, an id, a boolean or a config map, working
 * only from that argument. getResponseId is the only instance parser; the rest are static. The two
 * synchronized statics share the class lock, so neither runs while the other is running.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MaintenanceFormWSControl extends BaseWSControlImpl {

	public MaintenanceFormWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * This static parser shares its name with the two-argument request method below. It returns an
	 * empty list, never null, when the document is null or holds no result. AppFormId and
	 * AppFormPereId go through Long.parseLong and Integer.parseInt, so non-numeric text throws
	 * NumberFormatException.
	 */
	public static List<Form> getFormMaintenanceList(String responseString) {
		List<Form> list = new ArrayList<Form>();
		Document doc = getDomElement(responseString); 
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("result");
			for(int i = 0; i < nl.getLength(); i++){
				NodeList ir = nl.item(i).getChildNodes();
				Form form = new Form();
				for(int j = 0; j < ir.getLength(); j++){
					Node attr = ir.item(j);
					if (attr.getNodeName().equals("AppFormId"))
						form.setId(Long.parseLong(attr.getTextContent()));
					else if (attr.getNodeName().equals("AppFormTitle"))
						form.setTitle(attr.getTextContent());
					else if (attr.getNodeName().equals("AppFormType"))
						form.setType(attr.getTextContent());
					else if (attr.getNodeName().equals("AppFormPereId"))
						form.setPereID(Integer.parseInt(attr.getTextContent()));
				}
				list.add(form);
			}
		}
		return list;
	}

	/**
	 * Reads the text of the first child of the first result element; for example,
	 * <result>42</result> gives 42. With no document or no result it returns 0, so 0 also stands
	 * for no answer.
	 */
	public static long getManagerId(String responseString) {
		long managerId = 0;
		Document doc = getDomElement(responseString); 
		if (doc != null){
			NodeList nl = doc.getElementsByTagName("result");
			if (nl.getLength() > 0){
				managerId = Long.parseLong(nl.item(0).getFirstChild().getTextContent());
			}
		}
		return managerId;
	}

	public static Map<String, String> parseConfigs(String responseString) {
		// Keys are child node names in document order. A repeated name keeps its first position
		// but takes the last value, and text nodes between elements land under the key #text.
		Map<String, String> list = new LinkedHashMap<String, String>();
		Document doc = getDomElement(responseString); 
		if (doc != null && doc.getElementsByTagName("result").getLength() > 0){
			// With no "result" the map stays empty.
			// Only the first result is read.
			NodeList nl = doc.getElementsByTagName("result").item(0).getChildNodes();
			for (int j = 0; j < nl.getLength(); j++) {
				Node attr = nl.item(j);
				list.put(attr.getNodeName(), attr.getTextContent());
			}
		}
		return list;
	}
	
	/**
	 * Looks for the operation's own response element rather than result. Boolean.parseBoolean
	 * gives true only for the text true in any letter case, so 1, yes or a missing element all
	 * give false.
	 */
	public static boolean getMaintenancePasswordResult(String responseString) {
		boolean pereID = false;
		Document doc = getDomElement(responseString); 
		if (doc != null){
			NodeList nl = doc.getElementsByTagName("PlaceApplicationMaintenancePasswordResult");
			if (nl.getLength() > 0){
				pereID = Boolean.parseBoolean(nl.item(0).getFirstChild().getTextContent());
			}
		}
		return pereID;
	}
	
	/**
	 * Reads the same way as getManagerId: the first child text of the first result is parsed as a
	 * long, and the method returns 0 when that is absent.
	 */
	public static long getIntranetVerif(String responseString) {
		long managerId = 0;
		Document doc = getDomElement(responseString); 
		if (doc != null){
			NodeList nl = doc.getElementsByTagName("result");
			if (nl.getLength() > 0){
				managerId = Long.parseLong(nl.item(0).getFirstChild().getTextContent());
			}
		}
		return managerId;
	}

	/**
	 * Builds a Form from the first result only and returns from inside the loop, so later results
	 * are never read. It returns null when the document is null or has no result.
	 */
	public static synchronized Form parseMainFormList(String responseString) {
		Document doc = getDomElement(responseString); 

		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("result");
			for(int i = 0; i < nl.getLength(); i++){
				NodeList ir = nl.item(i).getChildNodes();
				Form form  = new Form();
				for(int j = 0; j < ir.getLength(); j++){
					Node attr = ir.item(j);
					// The first two tests are separate ifs while the last two form an if-else
					// pair. Since a node has only one name, at most one branch runs for any node.
					if (attr.getNodeName().equals("AppFormId"))
						form.setId(Long.parseLong(attr.getTextContent()));
					if (attr.getNodeName().equals("AppFormRespId"))
						form.setResponseId(attr.getTextContent());
					if (attr.getNodeName().equals("AppFormTitle"))
						form.setTitle(attr.getTextContent());
					else if (attr.getNodeName().equals("AppFormRespDate"))
						form.setResponseDate(getSOAPDateLong(attr.getTextContent()));
				}
				return form;
			}
		}
		return null;
	} 

	/**
	 * Reads the same tags as parseMainFormList but keeps a Form for every result. It returns an
	 * empty list instead of null when there are none.
	 */
	public static synchronized List<Form> parseChildFormList(String responseString) {
		Document doc = getDomElement(responseString); 
		List<Form> forms = new ArrayList<Form>();

		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("result");
			for(int i = 0; i < nl.getLength(); i++){
				NodeList ir = nl.item(i).getChildNodes();
				Form form  = new Form();
				for(int j = 0; j < ir.getLength(); j++){
					Node attr = ir.item(j);
					if (attr.getNodeName().equals("AppFormId"))
						form.setId(Long.parseLong(attr.getTextContent()));
					if (attr.getNodeName().equals("AppFormRespId"))
						form.setResponseId(attr.getTextContent());
					if (attr.getNodeName().equals("AppFormTitle"))
						form.setTitle(attr.getTextContent());
					else if (attr.getNodeName().equals("AppFormRespDate"))
						form.setResponseDate(getSOAPDateLong(attr.getTextContent()));
				}
				forms.add(form);
			}
		}
		return forms;
	} 

	/**
	 * Sends the request under MAINTENANCE_FORM. Here the language goes into a lalangue element,
	 * while forgotPassword names it thelanguage.
	 */
	public boolean getFormMaintenanceList(String code, String langue) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationMaintenanceFormList>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:lalangue>" + escapeXml(langue) + "</tem:lalangue>"
				+ "</tem:PlaceApplicationMaintenanceFormList>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_FORM, soap);
		return true;
	}

	/**
	 * Sends the escaped email and language under MAINTENANCE_FORGOT_PASSWORD.
	 * getMaintenancePasswordResult reads an element named
	 * PlaceApplicationMaintenancePasswordResult.
	 */
	public boolean forgotPassword(String email, String langue) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationMaintenancePassword>"
				+ "<tem:theemail>" + escapeXml(email) + "</tem:theemail>"
				+ "<tem:thelanguage>" + escapeXml(langue) + "</tem:thelanguage>"
				+ "</tem:PlaceApplicationMaintenancePassword>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_FORGOT_PASSWORD, soap);
		return true;
	}
	
	/**
	 * pereId is written in decimal inside a memberid element, and the request goes out under
	 * MAINTENANCE_VARIF.
	 */
	public boolean maintenanceVerif(String code, long pereId) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:MaintenanceVerif>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:memberid>" + pereId + "</tem:memberid>"
				+ "</tem:MaintenanceVerif>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_VARIF, soap);
		return true;
	}
	
	/**
	 * getMainForm, getLastForm and getListChildForm build the same three-field body of code, scan
	 * and pereid, and differ only in operation name and flag.
	 */
	public boolean getMainForm(String code, long pereId, String scan) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationMainForm>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:scan>" + escapeXml(scan) + "</tem:scan>"
				+ "<tem:pereid>" + pereId + "</tem:pereid>"
				+ "</tem:PlaceApplicationMainForm>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_MAIN_FORM, soap);
		return true;
	}
	
	public boolean getLastForm(String code, long pereId, String scan) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationLastForm>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:scan>" + escapeXml(scan) + "</tem:scan>"
				+ "<tem:pereid>" + pereId + "</tem:pereid>"
				+ "</tem:PlaceApplicationLastForm>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_LAST_FORM, soap);
		return true;
	}
	
	/**
	 * Numbers use Java's default string conversion: a formId of 7 becomes 7, and a latitude of
	 * 0.0001 becomes 1.0E-4 because Double.toString switches to exponent form below 0.001. The
	 * typedevice element is fixed to AD, and the remaining strings are escaped.
	 */
	public boolean saveMaintenanceForm(String code, 
			long formId,
			String mobileId, double latitude, double longitude, 
			String uakey, String scanResult){
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationMaintenanceFormSave>"
				+ "<tem:FormId>" + formId + "</tem:FormId>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:MobileId>" + escapeXml(mobileId) + "</tem:MobileId>"
				+ "<tem:latitude>" + latitude + "</tem:latitude>"
				+ "<tem:longitude>" + longitude + "</tem:longitude>"
				+ "<tem:UrbanId>" + escapeXml(uakey) + "</tem:UrbanId>"
				+ "<tem:typedevice>AD</tem:typedevice>"
				+ "<tem:lescan>" + escapeXml(scanResult) + "</tem:lescan>"
				+ "</tem:PlaceApplicationMaintenanceFormSave>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_SAVE_FORM, soap);
		return true;
	}
	
	/**
	 * Returns the text of the first child of the first result as a string, or null when there is
	 * no document or no result.
	 */
	public String getResponseId(String responseString) {
		String responseID = null;
		Document doc = getDomElement(responseString); 
		if (doc != null){
			NodeList nl = doc.getElementsByTagName("result");
			if (nl.getLength() > 0){
				responseID = nl.item(0).getFirstChild().getTextContent();
			}
		}
		return responseID;
	}
	
	/**
	 * Uses the same body as getMainForm under the PlaceApplicationFormListChild operation. It is
	 * sent with MAINTENANCE_CHILD_FORM, and parseChildFormList accepts a list of result elements.
	 */
	public boolean getListChildForm(String code, long pereId, String scan) {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationFormListChild>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "<tem:scan>" + escapeXml(scan) + "</tem:scan>"
				+ "<tem:pereid>" + pereId + "</tem:pereid>"
				+ "</tem:PlaceApplicationFormListChild>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_CHILD_FORM, soap);
		return true;	
	}
}
