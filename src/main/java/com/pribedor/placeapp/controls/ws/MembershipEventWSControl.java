/*
 * Builds SOAP requests to scan, buy and list member cards for a country, and parses replies into
 * MCardScan and MCard lists. Request methods escape text arguments with escapeXml, splice them
 * into fixed envelopes in the tempuri namespace and pass them to the inherited fetch with one flag
 * per call, returning true in every case. The two parsers read no instance state. Each walks the
 * children of every "result" element by node name, and each returns null rather than an empty list
 * when no document is built, so callers must check for null.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.objects.MCardScan;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MembershipEventWSControl extends BaseWSControlImpl {

	public MembershipEventWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);

	}

    // escapes text placed inside the SOAP body; null stays null
    private static String escapeXml(String value){
        // htmlEncode turns <, >, &, ' and " into entities. A null that comes back is concatenated
        // into the envelope as the text null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

	public boolean scanMemberCard(String QRCode,long userID, String country ){


        // The operation element declares tempuri as the default namespace, so the unprefixed
        // theqrcode and country children belong to that namespace as well.
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>" +
                "<PlaceApplicationScanMemberCard xmlns=\"http://tempuri.org/\">" +
                "<theqrcode>"+escapeXml(QRCode)+"</theqrcode>" +
                "<country>"+escapeXml(country)+"</country>" +
                "</PlaceApplicationScanMemberCard>" +
                "</soap:Body>" +
                "</soap:Envelope>";


		this.fetch(WebServiceCommunicator.WebServiceFlag.SCAN_MEMBER_CARD, request);
		return(true);

	}

    public boolean buyMemberCard(String QRCode,long userID, String country ){

        // userID is a long written in decimal without escaping; for example 7 gives
        // <theuserid>7</theuserid>.
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>" +
                "<PlaceApplicationBuyMemberCard xmlns=\"http://tempuri.org/\">" +
                "<theqrcode>"+escapeXml(QRCode)+"</theqrcode>" +
                "<theuserid>"+userID+"</theuserid>" +
                "<country>"+escapeXml(country)+"</country>" +
                "</PlaceApplicationBuyMemberCard>" +
                "</soap:Body>" +
                "</soap:Envelope>";

        this.fetch(WebServiceCommunicator.WebServiceFlag.BUY_MEMBER_CARD, request);
        return(true);

    }

    public boolean getMemberCard(long userID, String country){

        // This envelope uses the soapenv and tem prefixes instead of a default namespace, and it
        // has no Header element.
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Body>" +
                "<tem:PlaceApplicationMemberCardList>" +
                "<tem:theuserid>"+userID+"</tem:theuserid>" +
                "<tem:country>"+escapeXml(country)+"</tem:country>" +
                "</tem:PlaceApplicationMemberCardList>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        this.fetch(WebServiceCommunicator.WebServiceFlag.GET_MEMBER_CARD, request);

        return(true);

    }

    /**
     * Builds one MCardScan per result from MCardCode, MCardTitle and ExpirationDate. Children with
     * other names, whitespace text nodes included, are ignored.
     */
    public ArrayList<MCardScan> parseScanMCards(String xmlResponse){
        ArrayList<MCardScan> items = new ArrayList<MCardScan>();

        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);
        if(doc == null){
            return null;
        }
        //parse results list
        NodeList results = doc.getElementsByTagName("result");
        //for each result
        for(int idx=0; idx<results.getLength();idx++){
            Node resultNode = results.item(idx);
            //get child nodes
            NodeList result = resultNode.getChildNodes();
            MCardScan item = new MCardScan();
            //for each child node
            for(int i = 0; i < result.getLength(); i++){
                Node node = result.item(i);
                String value = node.getTextContent();

                if(node.getNodeName().equals("MCardCode")){
                    item.setCode(value);
                }else if (node.getNodeName().equals("MCardTitle")){
                    item.setTitle(value);
                }else if (node.getNodeName().equals("ExpirationDate")){

                    // Any exception from getSOAPDateLong is not caught here, so it ends the whole
                    // parse.
                    item.setDateExpired(getSOAPDateLong(value));
                }

            }

            items.add(item);
        }

        return(items);

    }
    /**
     * Builds one MCard per result. MCardAnnuId is parsed with no guard, so a non-numeric id throws
     * NumberFormatException and the whole call fails. Quantity, remaining count and expiry date
     * are each wrapped in a try block, so a bad value only leaves that setter uncalled.
     */
    public ArrayList<MCard> parseMCard(String xmlResponse){
        ArrayList<MCard> items = new ArrayList<MCard>();

        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);
        if(doc == null){
            return null;
        }
        //parse results list
        NodeList results = doc.getElementsByTagName("result");
        //for each result
        for(int idx=0; idx<results.getLength();idx++){
            Node resultNode = results.item(idx);
            //get child nodes
            NodeList result = resultNode.getChildNodes();
            MCard item = new MCard();
            //for each child node
            for(int i = 0; i < result.getLength(); i++){
                Node node = result.item(i);
                String value = node.getTextContent();

                if(node.getNodeName().equals("MCardAnnuId")){

                    item.setID(Long.parseLong(value));

                }else if (node.getNodeName().equals("MCardTitle")){
                    item.setTitle(value);
                }else if (node.getNodeName().equals("MCardAnnuActif")){
                    try {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "1" reads as false.
                        item.setActive(Boolean.parseBoolean(value));
                    }catch (Exception ex){}
                }else if (node.getNodeName().equals("MCardAnnuQuantity")){
                    try {
                        item.setQuantity(Long.parseLong(value));
                    }catch (Exception ex){}
                } else if (node.getNodeName().equals("MCardAnnuRest")){
                    try {
                        item.setRemain(Long.parseLong(value));
                    }catch (Exception ex){}
                }else if (node.getNodeName().equals("MCardAnnuDateExpire")){
                    try {
                        item.setDateExpire(getSOAPDateLong(value));
                    }catch (Exception ex){}
                }else if (node.getNodeName().equals("MCCardAnnuCode")){
                    // The card code and QCode come from elements whose names start with MCCard,
                    // not MCard.
                    item.setCode(value);
                }else if (node.getNodeName().equals("MCCardAnnuQCode")){
                    item.setQCode(value);
                }
            }

            items.add(item);

        }

        return(items);
    }


}
