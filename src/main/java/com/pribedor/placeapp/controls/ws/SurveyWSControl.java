/*
 * Builds SOAP envelopes for the survey web service calls and parses their XML responses into app
 * objects. Each request method puts its arguments into a fixed envelope, escaping string arguments
 * with escapeXml. It then passes the envelope to the inherited fetch together with the
 * WebServiceCommunicator.WebServiceFlag for that call. The static parse methods need no instance:
 * each turns the response text into a Document with getDomElement, walks every element named
 * result and copies known child elements into fields, skipping any others. When getDomElement
 * yields null they return an empty list, or null in the case of parseSurveyParticipate.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyAnswer;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SurveyWSControl extends BaseWSControlImpl {

	public SurveyWSControl(Context context, WebServiceCommunicatorListener lsn) {
		super(context, lsn);
	}

	// Escapes free text for use inside a SOAP element; null stays null.
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * A child whose name matches no branch is skipped, and that includes whitespace text nodes
	 * named #text. So a field missing from a result leaves the Survey at its default. One Survey
	 * is still added for each result, even one with no known children.
	 */
	public static ArrayList<Survey> parseSurvey(String respone ){
		ArrayList<Survey> items = new ArrayList<Survey>();
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				Survey item = new Survey();
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("AppEnqId")) {
						item.setId(text);
					} else if (node.getNodeName().equals("AppEnqTitle")) {
						item.setTitle(text);
					} else if (node.getNodeName().equals("AppEnqStatut")) {
						// Only the exact text 1 sets the flag; 0, true or an empty element all
						// give false.
						item.setEng(text.equals("1") ? true : false);
					} else if (node.getNodeName().equals("AppEnqIntro")) {
						item.setDescription(text);
					} else if (node.getNodeName().equals("AppEnqLogo")) {
						item.setLogo(text);
					}

				}
				items.add(item);
			}
		}
		return items;
		
	}
	/**
	 * Same walk as parseSurvey. There is no try block here, so non-numeric AppQuestId text throws
	 * NumberFormatException out of the method and no list is returned.
	 */
	public static ArrayList<SurveyQuestion> parseQuestions(String respone ){
		ArrayList<SurveyQuestion> items = new ArrayList<SurveyQuestion>();
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				SurveyQuestion item = new SurveyQuestion();
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("AppQuestId")) {
						item.setId(Integer.parseInt(text));
					} else if (node.getNodeName().equals("AppQuestTitle")) {
						item.setTitle(text);
					} else if (node.getNodeName().equals("AppQuestTypeId")) {
						item.setType(text);
					} 

				}
				items.add(item);
			}
		}
		return items;
		
	}
	/**
	 * Maps AppQItemId and AppQItemText of each result onto a SurveyAnswer. As in parseQuestions, a
	 * non-numeric id lets NumberFormatException propagate.
	 */
	public static ArrayList<SurveyAnswer> parseAnwsers(String respone ){
		ArrayList<SurveyAnswer> items = new ArrayList<SurveyAnswer>();
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				SurveyAnswer item = new SurveyAnswer();
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("AppQItemId")) {
						item.setId(Integer.parseInt(text));
					} else if (node.getNodeName().equals("AppQItemText")) {
						item.setTitle(text);
					}

				}
				items.add(item);
			}
		}
		return items;
		
	}
	
	/**
	 * Reads only the first child text of the first result element. If the response has no result
	 * element, or that element is empty, item(0) or getFirstChild returns null. The
	 * NullPointerException is caught and null is returned.
	 */
	public static String parseSurveyParticipate(String respone ){
		String result = null;
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");

			try {
				result = results.item(0).getFirstChild().getTextContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
		
	}
	/**
	 * Adds one string for each result, in document order. The try wraps the whole loop, so an
	 * empty result stops the walk. With three results where the second is empty, the list holds
	 * only the first.
	 */
	public static ArrayList<String> parseReportText(String respone){
		ArrayList<String> reports = new ArrayList<String>();
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");
			try {
				for (int i = 0; i < results.getLength(); i++) {
					reports.add(results.item(i).getFirstChild().getTextContent());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reports;
	}
	/**
	 * Builds one (time, count) pair for each result, from AppRespDate converted through
	 * getSOAPDateLong and from nb. A row missing either child keeps 0 for it. A failure on any
	 * row, such as a non-numeric nb, ends the loop. Rows already added stay, and the failing row
	 * is dropped because a row is added only after all its children are read.
	 */
	public static ArrayList<Pair<Long,Integer>> parseReportDate(String respone){
		ArrayList<Pair<Long,Integer>> reports = new ArrayList<Pair<Long,Integer>>();
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");
			try {
				for (int i = 0; i < results.getLength(); i++) {
					NodeList result = results.item(i).getChildNodes();

					long time = 0;
					int nb = 0;
					for(int j = 0 ; j<result.getLength() ; j++){
						Node node = result.item(j);
						String text = node.getTextContent();
						if(node.getNodeName().equals("AppRespDate")){
							time = BaseWSControlImpl.getSOAPDateLong(text);	
						}
						else if(node.getNodeName().equals("nb")){
							nb = Integer.parseInt(text);
						}
					}
					
					Pair<Long, Integer> report = new Pair<Long, Integer>(time, nb);
					reports.add(report);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reports;	
	}
	/**
	 * Same shape as parseReportDate, but pairs AppQItemText with nb. A missing text child leaves
	 * the name as an empty string rather than null.
	 */
	public static ArrayList<Pair<String,Integer>> parseReportItem(String respone){
		ArrayList<Pair<String,Integer>> reports = new ArrayList<Pair<String,Integer>>();
		Document doc = getDomElement(respone);
		if(doc!=null){
			NodeList results = doc.getElementsByTagName("result");
			try {
				for (int i = 0; i < results.getLength(); i++) {
					NodeList result = results.item(i).getChildNodes();

					String name = "";
					int nb = 0;
					for(int j = 0 ; j<result.getLength() ; j++){
						Node node = result.item(j);
						String text = node.getTextContent();
						if(node.getNodeName().equals("AppQItemText")){
							name = text;	
						}
						else if(node.getNodeName().equals("nb")){
							nb = Integer.parseInt(text);
						}
					}
					
					Pair<String, Integer> report = new Pair<String, Integer>(name, nb);
					reports.add(report);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reports;		
	}
	/**
	 * Strings go through escapeXml so that characters such as < or & cannot break the envelope: a
	 * code of a<b is sent as a&lt;b. A null argument stays null after escapeXml, and string
	 * concatenation then writes the four letters null inside the element. The true return does not
	 * depend on how the request turns out.
	 */
	public boolean getSurveyList(String code ,String deviceId,String lang ,String country){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationSurveyList><tem:thecode>"
				+ escapeXml(code)
				+ "</tem:thecode><tem:themobileid>"
				+ escapeXml(deviceId)
				+ "</tem:themobileid><tem:thelangue>"
				+ escapeXml(lang)
				+ "</tem:thelangue><tem:country>"
				+ escapeXml(country)
				+ "</tem:country></tem:PlaceApplicationSurveyList></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_SURVEY_LIST, envelope);
		return true;	
	}
	public boolean getSurveyQuestionList(String code ,String surveyId,String lang ,String country){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationSurveyQuestion><tem:thecode>"
				+ escapeXml(code)
				+ "</tem:thecode><tem:surveyId>"
				+ escapeXml(surveyId)
				+ "</tem:surveyId><tem:thelangue>"
				+ escapeXml(lang)
				+ "</tem:thelangue><tem:country>"
				+ escapeXml(country)
				+ "</tem:country></tem:PlaceApplicationSurveyQuestion></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST, envelope);
		return true;	
	}
	/**
	 * The int question id is written directly as digits and needs no escaping.
	 */
	public boolean getSurveyQuestionAnswerList(int QuestionId ,String lang ,String country){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationQuestionItem><tem:questionId>"
				+ QuestionId
				+ "</tem:questionId><tem:thelangue>"
				+ escapeXml(lang)
				+ "</tem:thelangue><tem:country>"
				+ escapeXml(country)
				+ "</tem:country></tem:PlaceApplicationQuestionItem></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_QUESTION_ANSWER_LIST, envelope);
		return true;	
	}
	public boolean getSurveyParticipate(String surveyId ,String deviceId,double lati ,
			double longi, String country){
		// Coordinates are written with Double.toString: 48.85 stays 48.85, but a value below 0.001
		// in magnitude, such as 0.0001, becomes 1.0E-4.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationSurveyParticipate><tem:surveyId>"
				+ escapeXml(surveyId)
				+ "</tem:surveyId><tem:MobileId>"
				+ escapeXml(deviceId)
				+ "</tem:MobileId><tem:latitude>"
				+ lati
				+ "</tem:latitude><tem:longitude>"
				+ longi
				+ "</tem:longitude><tem:country>"
				+ escapeXml(country)
				+ "</tem:country></tem:PlaceApplicationSurveyParticipate></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_SURVEY_PARTICIPATE, envelope);
		return true;	
	}
	/**
	 * Unlike the get methods, the submit methods return nothing. The answer text is escaped like
	 * every other string, so markup typed into it reaches the server as plain text.
	 */
	public void submitSurveyText(String responeId,int questionId,String respone,String country){
		 String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppSurveyText><tem:ResponseId>"
				+escapeXml(responeId) 
				+"</tem:ResponseId><tem:QuestionId>"
				+questionId
				+"</tem:QuestionId><tem:MyResponse>"
				+escapeXml(respone)
				+"</tem:MyResponse><tem:country>"
				+escapeXml(country)
				+"</tem:country></tem:PlaceAppSurveyText></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.SUBMIT_SURVEY_TEXT, envelope);
	}
	/**
	 * The date answer is sent as the given string, escaped but not reformatted, so its format is
	 * left to the caller.
	 */
	public void submitSurveyDate(String responeId,int questionId,String respone,String country){
		 String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppSurveyDate><tem:ResponseId>"
				+escapeXml(responeId) 
				+"</tem:ResponseId><tem:QuestionId>"
				+questionId
				+"</tem:QuestionId><tem:MyResponse>"
				+escapeXml(respone)
				+"</tem:MyResponse><tem:country>"
				+escapeXml(country)
				+"</tem:country></tem:PlaceAppSurveyDate></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.SUBMIT_SURVEY_DATE, envelope);
	}
	/**
	 * A choice answer carries only the chosen item id, written as digits, and no question id.
	 */
	public void submitSurveyItem(String responeId,int itemId,String country){
		 String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppSurveyItem><tem:ResponseId>"
				+escapeXml(responeId) 
				+"</tem:ResponseId><tem:ItemId>"
				+itemId
				+"</tem:ItemId><tem:country>"
				+escapeXml(country)
				+"</tem:country></tem:PlaceAppSurveyItem></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.SUBMIT_SURVEY_ITEM, envelope);
	}
	/**
	 * The three report requests share one envelope shape and differ only in the operation element
	 * and the flag passed to fetch.
	 */
	public void getReportText(String appcode,int questionId){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppReportResponseText><tem:thecode>"
				+escapeXml(appcode)
				+"</tem:thecode><tem:questionId>"
				+questionId
				+"</tem:questionId></tem:PlaceAppReportResponseText></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_TEXT, envelope);	
	}
	public void getReportDate(String appcode,int questionId){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppReportResponseDate><tem:thecode>"
				+escapeXml(appcode)
				+"</tem:thecode><tem:questionId>"
				+questionId
				+"</tem:questionId></tem:PlaceAppReportResponseDate></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_DATE, envelope);	
	}
	public void getReportItem(String appcode,int questionId){
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceAppReportResponseItem><tem:thecode>"
				+escapeXml(appcode)
				+"</tem:thecode><tem:questionId>"
				+questionId
				+"</tem:questionId></tem:PlaceAppReportResponseItem></soapenv:Body></soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_ITEM, envelope);	
	}
}
