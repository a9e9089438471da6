/*
 * Builds SOAP envelopes by joining strings, posts them through SoapHttpApi to mDomain plus an
 * operation name with Basic authentication, and turns the returned DOM documents into tours or
 * exceptions. getTour reads the work orders scheduled in an eight-day window, and getTourDetail
 * reads one by its code. updateTour sends, in one request, a tour's actual start and finish, its
 * new or changed reports with pictures and card lifes, and its location file. SOAP faults arrive
 * as ApiException, whose detail text is parsed again so that a faultstring or Message text becomes
 * the new exception's message. updateTour also writes the request with its response or error to a
 * log under tournee-log in external storage, through saveError.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pribedor.placeapp.controls.http.SoapHttpApi;
import com.pribedor.placeapp.controls.ws.tournee.XMLParserUtils;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.services.UpdateLocationService;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance owns one SoapHttpApi and one credential, so every request from it goes to the same
 * domain with the same Authorization header.
 */
public class TourneeApi extends BaseApi {

	private static final Logger LOG = Logger.getLogger(TourneeApi.class.getCanonicalName());

	SoapHttpApi mHttpApi;
	/**
	 * Used verbatim after "Basic ", so it must already be the encoded credential; it is not
	 * encoded here.
	 */
	String authentication;

	public TourneeApi(Context context, String domain, String authentication) {
		super(context, domain);
		mHttpApi = new SoapHttpApi(context);
		this.authentication = authentication;
	}

	public String getAuthentication() {
		return authentication;
	}

	/**
	 * TextUtils.htmlEncode escapes the markup characters, such as less-than, ampersand and quotes.
	 * Null stays null, and concatenation then writes the text null into the element. Only
	 * description fields pass through here; codes, names and dates are inserted raw.
	 */
	private static String escapeXml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Every operation shares the same SOAPAction, content type and auth header; only the URL path
	 * differs, for example mDomain + "/MOP_INTER_MOB_TOU". LinkedHashMap keeps the headers in
	 * insertion order.
	 */
	private Document callApiMethod(String apiName, String body) throws Exception {		
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", "text/xml;charset=UTF-8");
		headers.put("SOAPAction", "\"urn:processDocument\"");
		headers.put("Authorization", "Basic " + authentication);
		
		return mHttpApi.doHttpPost(mDomain + "/" + apiName, headers, body);	
	}
	
	/**
	 * Queries work orders with status ENCRS and work type TSS,TSC whose scheduled start falls from
	 * midnight of the given day up to midnight eight days later. When code is empty, the
	 * assignment filter is left out, so work orders of every labor code match. Returns one Tour
	 * per WORKORDER element in document order, or an empty list when there are none.
	 */
	public  ArrayList<Tour> getTour(String code, long date) throws Exception {
		// Z yields a numeric offset without a colon, such as +0200, and the following steps
		// reshape it into the +02:00 form placed in the query.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		Date d = new Date(date);
		// 8 * 24 * 3600 * 1000 = 691,200,000 ms, which is eight days and still fits in int
		// arithmetic.
		Date nextDate = new Date(date + 8 * 24 * 3600 * 1000);
		String date1 = mDateFormat.format(d).replace("GMT", "");
		// Inserts a colon before the last two characters, so T14:30:00+0200 becomes
		// T14:30:00+02:00.
		date1 = date1.substring(0, date1.length() -2) + ":" + date1.substring(date1.length() -2);
		// Keeps the first 11 characters (yyyy-MM-dd plus the T), forces the time to 00:00:00 and
		// keeps the last 6 characters (+02:00), so the bound is midnight in the device's zone.
		date1 = date1.substring(0, 11) + "00:00:00" + date1.substring(date1.length() -6);
		// The exclusive upper bound gets the same reshaping, giving midnight eight days later.
		String date2 = mDateFormat.format(nextDate).replace("GMT", "");
		date2 = date2.substring(0, date2.length() -2) + ":" + date2.substring(date2.length() -2);
		date2 = date2.substring(0, 11) + "00:00:00" + date2.substring(date1.length() -6);
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">"
				+ "   <soapenv:Header/>   <soapenv:Body>      <max:QueryMOP_INTER_MOB_TOU>           <max:MOP_INTER_MOB_TOUQuery>               <max:WORKORDER>"
				+ "                <max:ACTFINISH/>                <max:STATUS operator=\"=\">ENCRS</max:STATUS>"
				+ "                <max:WORKTYPE>TSS,TSC</max:WORKTYPE>"
				+ "                <max:SCHEDSTART operator=\"&gt;=\">" + date1 + "</max:SCHEDSTART>"
				+ "                <max:SCHEDSTART operator=\"&lt;\">" + date2 + "</max:SCHEDSTART>    "
				+ (!TextUtils.isEmpty(code) ? ("<max:ASSIGNMENT><max:LABORCODE operator=\"SW\">" + code + "</max:LABORCODE></max:ASSIGNMENT>") : "")
				+ "        </max:WORKORDER>                 </max:MOP_INTER_MOB_TOUQuery>      </max:QueryMOP_INTER_MOB_TOU>   "
				+ "</soapenv:Body></soapenv:Envelope>";
		
		// Any transport or SOAP failure propagates from here as an exception; nothing is caught in
		// this method.
		Document doc = callApiMethod("MOP_INTER_MOB_TOU", body);
		
		NodeList storesNodeList = doc.getElementsByTagName("WORKORDER");
		
		ArrayList<Tour> tours = new ArrayList<Tour>();
		for (int i = 0; i < storesNodeList.getLength(); i++) {
			Node storeNode = storesNodeList.item(i);
			Tour tour = XMLParserUtils.getTourFromNode(mContext, storeNode);
			tours.add(tour);
		}
		
		return tours;
	}
	
	/**
	 * Looks up a single work order by tour.getCode() and parses only the first WORKORDER in the
	 * response. Returns null when the response has none, so callers must handle a missing tour.
	 */
	public Tour getTourDetail(Tour tour) throws Exception {
		
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">"
				+ "<soapenv:Header/><soapenv:Body><max:QueryMOP_MAJ_MOB_TOU><max:MOP_MAJ_MOB_TOUQuery>"
				+ "<max:WORKORDER><max:WONUM operator=\"=\">"
				+ tour.getCode() + "</max:WONUM></max:WORKORDER>"
				+ "                 </max:MOP_MAJ_MOB_TOUQuery></max:QueryMOP_MAJ_MOB_TOU></soapenv:Body></soapenv:Envelope>";
		
		Document doc = callApiMethod("MOP_MAJ_MOB_TOU", body);
		NodeList storesNodeList = doc.getElementsByTagName("WORKORDER");
		
		ArrayList<Tour> tours = new ArrayList<Tour>();
		if(storesNodeList.getLength() > 0) {
			return XMLParserUtils.getTourFromNode(mContext, storesNodeList.item(0));
		}
		return null;
	}
	
	/**
	 * Builds one SR element per report that needs sending, then wraps them with the tour's code,
	 * site, actual times and location file in a single AddChange WORKORDER request. The local
	 * location file is deleted only after the call returns without an exception. On failure the
	 * file stays for a later attempt.
	 */
	public void updateTour(Tour tour) throws Exception {
		
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		
		StringBuilder reportsString = new StringBuilder();
		
		// Reports with a null report code become new SR entries; the others are sent only when
		// changed or when they carry new card lifes.
		for (Report report : tour.getReports()) {
			ArrayList<CardLife>  addedCardLifes = new ArrayList<CardLife>();
			for (CardLife cardLife : report.getCardLifes()) {
				// Only card lifes with no life code are collected for sending; entries that
				// already have one are left out of the request.
				if(cardLife.getLifeCode() == null) {
					addedCardLifes.add(cardLife);
				}
			}
			Date d = new Date(report.getReportDate());
			String date = mDateFormat.format(d).replace("GMT", "");
			date = date.substring(0, date.length() -2) + ":" + date.substring(date.length() -2);
			Date d1 = new Date(report.getReportDate() + 24 * 3600 * 1000);
			String date1 = mDateFormat.format(d1).replace("GMT", "");
			date1 = date1.substring(0, date.length() -2) + ":" + date.substring(date.length() -2);
			StringBuilder cardLifesElement = new StringBuilder();
			for (CardLife cardLife : addedCardLifes) {
				Date dCard = new Date(cardLife.getDate());
				String dateCard = mDateFormat.format(dCard).replace("GMT", "");
				dateCard = dateCard.substring(0, dateCard.length() -2) + ":" + dateCard.substring(dateCard.length() -2);
				cardLifesElement.append(
						"<max:WORKLOG>" +
								"<max:DESCRIPTION>" + escapeXml(cardLife.getDescription()) + "</max:DESCRIPTION>" +
								"<max:DESCRIPTION_LONGDESCRIPTION>" + escapeXml(cardLife.getLongDescription()) + "</max:DESCRIPTION_LONGDESCRIPTION>" +
						"</max:WORKLOG>"
						);
			}
			// A null code means the report has no ticket yet, so TICKETID is sent empty and the
			// origin record, site and class come from the tour.
			if( report.getReportCode() == null) { // "" = sent, its code not known here
				
				StringBuilder imageElement = new StringBuilder();
				// A picture is attached only when it has a name and its updated flag is set, so an
				// unchanged picture is not uploaded again.
				if (!TextUtils.isEmpty(report.getPicture1Name()) && report.isUpdatedPic1()) {
					
					// Any failure while resizing or encoding is swallowed, so the report is still
					// sent, just without this picture.
					try {
						File file = new File(report.getPicture1Path());

						String log = report.getPicture1Name();
						// The DOCUMENT value keeps at most 20 characters; a 25-character name
						// keeps its first 20, while URLNAME keeps the full name.
						if(log.length() > 20){
							log = log.substring(0, 20);
						}

						//Resize image
						Utils.resizeTourneeImage(mContext, file);
						String base64Baghdad = CreateBase64FromFile.getBase64FromFile(file);

						imageElement.append(
								"<max:DOCLINKS>" +
									"<max:DESCRIPTION></max:DESCRIPTION>" +
									"<max:URLNAME>" + report.getPicture1Name() + "</max:URLNAME>" +
									"<max:DOCUMENT>" + log + "</max:DOCUMENT>" +
									"<max:DOCUMENTDATA>" + base64Baghdad + "</max:DOCUMENTDATA>" +
								"</max:DOCLINKS>");
					} catch (Exception e) {
					}
				}

				// Second picture follows the same rules as the first and is appended after it, so
				// DOCLINKS order is picture 1 then picture 2.
				if (!TextUtils.isEmpty(report.getPicture2Name()) && report.isUpdatedPic2()) {
					try {
						String log = report.getPicture2Name();
						if(log.length() > 20){
							log = log.substring(0, 20);
						}

						File file = new File(report.getPicture2Path());

						//Resize image
						Utils.resizeTourneeImage(mContext, file);
						String base64Baghdad = CreateBase64FromFile.getBase64FromFile(file);
						
						imageElement.append(
								"<max:DOCLINKS>" +
									"<max:DESCRIPTION></max:DESCRIPTION>" +
									"<max:URLNAME>" + report.getPicture2Name() + "</max:URLNAME>" +
									"<max:DOCUMENT>" + log + "</max:DOCUMENT>" +
									"<max:DOCUMENTDATA>" + base64Baghdad + "</max:DOCUMENTDATA>" + 
								"</max:DOCLINKS>");
					} catch (Exception e) {}
				}
				
				// The tour's way code fills the primary MULTIASSETLOCCI asset, and the report's
				// way code fills the SR's own ASSETNUM, with the report's begin and end measures
				// as its range.
				reportsString.append(
						"<max:SR>" +
								"<max:TICKETID/>" +
								"<max:ORIGRECORDID>" + tour.getCode() + "</max:ORIGRECORDID>" +
								"<max:ASSETNUM>" + report.getWayCode() + "</max:ASSETNUM>" +
								"              <max:ORIGRECSITEID>" + tour.getSiteId() + "</max:ORIGRECSITEID>" +
								"<max:DESCRIPTION>" + escapeXml(report.getDescription()) + "</max:DESCRIPTION>" +
								"<max:DESCRIPTION_LONGDESCRIPTION>" + escapeXml(report.getLongDescription()) + "</max:DESCRIPTION_LONGDESCRIPTION>" +
								"               <max:MOP_TYPEDEFAUT>" + report.getUrgentCode() + "</max:MOP_TYPEDEFAUT>" +
								"<max:ORIGRECORDCLASS>" + tour.getWoclass() + "</max:ORIGRECORDCLASS>" +
								"<max:MOP_SECTEUR>" + report.getDomainCode() + "</max:MOP_SECTEUR>" +
								"<max:REPORTDATE>" + date +"</max:REPORTDATE>" +
								"<max:REPORTEDBY>"  + report.getCreateCode() + "</max:REPORTEDBY>" +
								"<max:OWNERGROUP>"  + report.getReceptionCode() + "</max:OWNERGROUP>" +
								"               <max:MULTIASSETLOCCI>"+
									"<max:ASSETNUM>"+ tour.getWayCode() +"</max:ASSETNUM>" +
									"                               <max:ISPRIMARY>1</max:ISPRIMARY>" +
									"<max:STARTMEASURE>" + report.getBeginPK() +"</max:STARTMEASURE>" +
									"<max:ENDMEASURE>" + report.getEndPK() +"</max:ENDMEASURE>" +
								"</max:MULTIASSETLOCCI>"+
								cardLifesElement.toString() +
								imageElement.toString() +
						"</max:SR>");
			} else {
				
				// An existing report is skipped entirely when it is unchanged and has no new card
				// lifes, which keeps the request limited to real changes.
				if (report.isUpdated() || addedCardLifes.size() > 0) {
					StringBuilder imageElement = new StringBuilder();
					
					// Pictures are only considered when the report itself is marked updated; new
					// card lifes alone send the SR without images.
					if(report.isUpdated()) {
						if (!TextUtils.isEmpty(report.getPicture1Name()) && report.isUpdatedPic1()) {
							
							try {
								String log = report.getPicture1Name();
								if(log.length() > 20)
									log = log.substring(0, 20);
								
								File file = new File(report.getPicture1Path());

								//Resize image
								Utils.resizeTourneeImage(mContext, file);
								String base64Baghdad = CreateBase64FromFile.getBase64FromFile(file);
								
								imageElement.append(
										"<max:DOCLINKS>" +
											"<max:DESCRIPTION></max:DESCRIPTION>" +
											"<max:URLNAME>" + report.getPicture1Name() + "</max:URLNAME>" +
											"<max:DOCUMENT>" + log + "</max:DOCUMENT>" +
											"<max:DOCUMENTDATA>"+ base64Baghdad +"</max:DOCUMENTDATA>" +
										"</max:DOCLINKS>");
							} catch (Exception e) {
								
							}
						}
					
						if (!TextUtils.isEmpty(report.getPicture2Name()) && report.isUpdatedPic2()) {
							try {
								String log = report.getPicture2Name();
								if(log.length() > 20)
									log = log.substring(0, 20);
								
								File file = new File(report.getPicture2Path());

								//Resize image
								Utils.resizeTourneeImage(mContext, file);
								String base64Baghdad = CreateBase64FromFile.getBase64FromFile(file);
								
								imageElement.append("<max:DOCLINKS>"
										+ "<max:DESCRIPTION></max:DESCRIPTION>"
										+ "<max:URLNAME>" + report.getPicture2Name() + "</max:URLNAME>"
										+ "<max:DOCUMENT>" + log + "</max:DOCUMENT>"
										+ "<max:DOCUMENTDATA>"+ base64Baghdad +"</max:DOCUMENTDATA>" 
										+ "</max:DOCLINKS>");
							} catch (Exception e) {}
						}
					}
					
					
					// Unlike a new report, the existing one carries its ticket code and takes
					// origin record, site and class from the report rather than the tour.
					reportsString.append(""
							+ "<max:SR>"
							+ "<max:TICKETID>" + report.getReportCode() + "</max:TICKETID>"
							+ "<max:ORIGRECORDID>" + report.getOrigRecordId() + "</max:ORIGRECORDID>"
							+ "<max:ASSETNUM>" + report.getWayCode() +"</max:ASSETNUM>"
							+ "<max:ORIGRECSITEID>" + report.getOrigSiteId() +"</max:ORIGRECSITEID>"
							+ "<max:DESCRIPTION>" + escapeXml(report.getDescription()) + "</max:DESCRIPTION>"
							+ "<max:DESCRIPTION_LONGDESCRIPTION>"+ escapeXml(report.getLongDescription()) +"</max:DESCRIPTION_LONGDESCRIPTION>"
							+ "               <max:MOP_TYPEDEFAUT>"+ report.getUrgentCode() +"</max:MOP_TYPEDEFAUT>"
							+ "<max:MOP_SECTEUR>"+ report.getDomainCode() +"</max:MOP_SECTEUR>"
							+ "<max:ORIGRECORDCLASS>"+ report.getWoclass() +"</max:ORIGRECORDCLASS>"
							+ "<max:REPORTDATE>"+ date +"</max:REPORTDATE>"
							+ "<max:REPORTEDBY>"+ report.getCreateCode() +"</max:REPORTEDBY>"
							+ "<max:OWNERGROUP>"+ report.getReceptionCode() +"</max:OWNERGROUP>"
							+ "               " + imageElement.toString() 
							+ cardLifesElement.toString() 
							+ "</max:SR>");
				}
			}
		}
		
		// The actual start and finish are formatted the same way as the report dates. A value of 0
		// is treated below as not set and sent as an empty element.
		Date d = new Date(tour.getBeginDate());		
		String dateReal = mDateFormat.format(d).replace("GMT", "");
		dateReal = dateReal.substring(0, dateReal.length() - 2) + ":" + dateReal.substring(dateReal.length() - 2);
		
		d = new Date(tour.getEndDate());
		String dateReal2 = mDateFormat.format(d).replace("GMT", "");
		dateReal2 = dateReal2.substring(0, dateReal2.length() - 2) + ":" + dateReal2.substring(dateReal2.length() - 2);

		// The location report file is attached only when it exists and is non-empty; its DOCLINKS
		// entry uses the tour code for both the description and the .txt URL name.
		File file = UpdateLocationService.getTourReportFile(mContext, tour);
		StringBuilder locationReportString = new StringBuilder();
		if(file != null && file.exists() && file.length() > 0){
			String base64Baghdad = CreateBase64FromFile.getBase64FromFile(file);
			String name = file.getName();
			
			if(name.length() > 20){
				name.substring(0, 20);
			}

			locationReportString.append("<max:DOCLINKS>");
			locationReportString.append("<max:DESCRIPTION>" + tour.getCode() + "</max:DESCRIPTION>");
			locationReportString.append("<max:URLNAME>" + tour.getCode() + ".txt" + "</max:URLNAME>");
			locationReportString.append("<max:DOCUMENT>" + file.getName() + "</max:DOCUMENT>");
			locationReportString.append("<max:DOCUMENTDATA>"+ base64Baghdad + "</max:DOCUMENTDATA>");
			locationReportString.append("</max:DOCLINKS>");
		}
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
        		"<max:SyncMOP_MAJ_GMAO_TOU>" +
        		"<max:MOP_MAJ_GMAO_TOUSet>" +
        		"<max:WORKORDER action=\"AddChange\" transLanguage=\"FR\">"
                      
        		+ "<max:WONUM>" + tour.getCode() + "</max:WONUM>"
                + "    <max:SITEID>" + tour.getSiteId() + "</max:SITEID>"
                        
                + (tour.getBeginDate() == 0 ? "<max:ACTSTART/>" : "<max:ACTSTART>"
                + dateReal
                + "</max:ACTSTART>")
				
                + (tour.getEndDate() == 0 ? "<max:ACTFINISH/>" : "<max:ACTFINISH>"
                                + dateReal2
                                + "</max:ACTFINISH>")
                        
                + reportsString
                + locationReportString.toString()
                        
                        + "</max:WORKORDER></max:MOP_MAJ_GMAO_TOUSet>" + "</max:SyncMOP_MAJ_GMAO_TOU>"
                        + "</soapenv:Body>" + "</soapenv:Envelope>";

		Document document;
		// The exchange is logged even on success, under the tour code, so the log file always
		// shows the last attempt for that tour.
		try {
			document = callApiMethod("MOP_MAJ_GMAO_TOU", body);
			saveError(tour.getCode(), body, document);
		}catch (ApiException e) {
			// The error body is parsed again so the log keeps the server's reply and the thrown
			// message can carry its faultstring, or else its Message text.
			document = SoapHttpApi.getDomElement(e.getDetailMessage());
			saveError(tour.getCode(), body, document);
			NodeList faultNodeList = document.getElementsByTagName("faultstring");
			if (faultNodeList.getLength() > 0) {
				throw new ApiException("Soap Error", faultNodeList.item(0).getTextContent());
			} else {
				NodeList errorMessage = document.getElementsByTagName("Message");
				if (errorMessage.getLength() > 0) {
					throw new ApiException("Soap Error", errorMessage.item(0).getTextContent());
				}
			}
			throw e; // a refusal without a fault text is still a refusal
		}catch (SSLException e) {
			saveError(tour.getCode(), body, e.getMessage());
			throw new ApiException("Soap Error", e.getMessage());
		}
		
		// Reached only when no exception was thrown, so the location file is deleted only after
		// the server accepted the request.
		if(file != null && file.exists()){
			file.delete();
		}
		
		NodeList woNodeList = document.getElementsByTagName("WORKORDER");
		if(woNodeList.getLength() > 0) {
		}
	}
	
	
	/** Writes the request body and the response document to a log file in external storage.
	 * @return the log file, or null if it could not be written
	 */
	public File saveError(String fileName, String body, Document document) {
		try {
			File rootDirectory = Environment.getExternalStorageDirectory();
			File logDirectory = new File(rootDirectory, "tournee-log");
			// mkdir creates only this one level, under the external storage root.
			if(!logDirectory.exists()) {
				logDirectory.mkdir();
			}
			File logFile = new File(logDirectory, fileName + ".log");
			
			FileOutputStream fo = null;
			try {
				fo = new FileOutputStream(logFile);
				OutputStreamWriter ou = new OutputStreamWriter(fo);
				ou.write("1. Body:\r\n");
				ou.write(body);
				ou.write("\n\n2. Reponse:\r\n");
				// A failure while serializing the response is swallowed, so the body part of the
				// log is still written.
				try {
					DOMSource domSource = new DOMSource(document);
				    StringWriter writer = new StringWriter();
				    StreamResult result = new StreamResult(writer);
				    TransformerFactory tf = TransformerFactory.newInstance();
				    Transformer transformer = tf.newTransformer();
				    transformer.transform(domSource, result);
				    ou.write(writer.toString());
				} catch (Exception e) {}
			    // Closing the writer flushes its buffered text into fo; without it the log could
			    // be left empty. The finally block closes fo again as a guard.
			    ou.close();
			} catch (IOException e) {
				return null;
			} finally {
				if(fo != null) {
					try {
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return logFile;			
		} catch (SecurityException e) {}
		
		return null;
	}
	
	
	/** Writes the request body and the error message to a log file in external storage.
	 * @return the log file, or null if it could not be written
	 */
	public File saveError(String fileName, String body, String error) {
		try {
			File rootDirectory = Environment.getExternalStorageDirectory();
			File logDirectory = new File(rootDirectory, "tournee-log");
			if(!logDirectory.exists()) {
				logDirectory.mkdir();
			}
			File logFile = new File(logDirectory, fileName + ".log");
			
			FileOutputStream fo = null;
			try {
				fo = new FileOutputStream(logFile);
				OutputStreamWriter ou = new OutputStreamWriter(fo);
				ou.write("1. Body:\r\n");
				ou.write(body);
				ou.write("\n\n2. Error:\r\n");
				ou.write(error);
			    ou.close();
			} catch (IOException e) {
				return null;
			} finally {
				if(fo != null) {
					try {
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
			return logFile;			
		} catch (SecurityException e) {}
		
		return null;
	}
	/**
	 * Sends the given card lifes as WORKLOG entries on the existing SR identified by the report's
	 * ticket code, using a Change action. Each entry carries its own date and the stored tournee
	 * username in upper case as creator. Errors are mapped the same way as in updateTour, but
	 * nothing is logged.
	 */
	public Report createCardLifes(Report report, ArrayList<CardLife> cardLifes) throws Exception {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		StringBuilder cardLifesElement = new StringBuilder();
		for (CardLife cardLife : cardLifes) {
			Date dCard = new Date(cardLife.getDate());
			String dateCard = mDateFormat.format(dCard).replace("GMT", "");
			// Same offset reshaping as elsewhere: +0200 becomes +02:00.
			dateCard = dateCard.substring(0, dateCard.length() -2) + ":" + dateCard.substring(dateCard.length() -2);
			cardLifesElement.append("<max:WORKLOG><max:CREATEDATE>" + dateCard + "</max:CREATEDATE><max:CREATEBY>" + escapeXml(SharedPreferenceHelper.getInstance(mContext).getTourneeUsername().toUpperCase()) + "</max:CREATEBY><max:DESCRIPTION>" 
		+ escapeXml(cardLife.getDescription()) + "</max:DESCRIPTION><max:DESCRIPTION_LONGDESCRIPTION>" + escapeXml(cardLife.getLongDescription()) + "</max:DESCRIPTION_LONGDESCRIPTION></max:WORKLOG>");
		}
		
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">" +
                "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<max:SyncMOP_MAJ_GMAO_TOU> "
                + "<max:MOP_MAJ_GMAO_TOUSet>"
                + "         <max:SR action=\"Change\" transLanguage=\"FR\"><max:TICKETID>" + report.getReportCode() + "</max:TICKETID><max:SITEID>OPERE</max:SITEID><max:DESCRIPTION>Modified description</max:DESCRIPTION>"
                + cardLifesElement.toString()
                + "</max:SR>"
                + "</max:MOP_MAJ_GMAO_TOUSet>"
                + "</max:SyncMOP_MAJ_GMAO_TOU>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";
		
		try {
			callApiMethod("MOP_MAJ_GMAO_TOU", body);
		} catch (ApiException e) {
			// faultstring takes priority over Message. If neither is present, the original
			// ApiException is rethrown unchanged.
			Document document = SoapHttpApi.getDomElement(e.getDetailMessage());
			NodeList faultNodeList = document.getElementsByTagName("faultstring");
			if (faultNodeList.getLength() > 0) {
				throw new ApiException("Soap Error", faultNodeList.item(0).getTextContent());
			} else {
				NodeList errorMessage = document.getElementsByTagName("Message");
				if (errorMessage.getLength() > 0) {
					throw new ApiException("Soap Error", errorMessage.item(0).getTextContent());
				}
			}
			throw e;
		}
		
		return null;
	}
	
	public boolean submitReport(Report report) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		String date = dateFormat.format(new Date(report.getReportDate()));
		date  = date.substring(0, date.length() -2) + ":" + date.substring(date.length() -2);
		
		String body = "";
		Document doc = callApiMethod("MOP_MAJ_GMAO_INV", body);
		
		// A response that parses but holds a faultstring or Message element is still turned into
		// an ApiException, with faultstring checked first.
		NodeList faultNodeList = doc.getElementsByTagName("faultstring");
		if (faultNodeList.getLength() > 0) {
			throw new ApiException("Soap Error", faultNodeList.item(0).getTextContent());
		} else {
			NodeList errorMessage = doc.getElementsByTagName("Message");
			if (errorMessage.getLength() > 0) {
				throw new ApiException("Soap Error", errorMessage.item(0).getTextContent());
			}
		}
		
		return true;
	}
	
	
	/**
	 * Sends an empty authentication query. Success means only that the call returned without an
	 * exception; the response content is not examined, and any failure propagates to the caller.
	 */
	public boolean login() throws Exception {
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">"
					+ "   <soapenv:Header/>   <soapenv:Body>      <max:QueryMOP_AUTHENTIFICATION>         <max:MOP_AUTHENTIFICATIONQuery>   "
					+ "      </max:MOP_AUTHENTIFICATIONQuery>      </max:QueryMOP_AUTHENTIFICATION>   </soapenv:Body></soapenv:Envelope>";
		callApiMethod("MOP_AUTHENTIFICATION", body);
		return true;
	}

}
