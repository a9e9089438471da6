/*
 * Builds SOAP requests that scan, buy and list member cards for a country, and parses replies into
 * MCardScan and MCard lists. Text arguments go through escapeXml before being spliced into fixed
 * tempuri envelopes, which the inherited fetch sends under a flag for each call; every request
 * method returns true. The parsers read no instance state. They walk the children of each "result"
 * element by node name and return null when no document is built, so a null result must be handled
 * apart from an empty list.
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

public class MembershipWSControl extends BaseWSControlImpl {

	public MembershipWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);

	}

    // escapes text placed inside the SOAP body; null stays null
    private static String escapeXml(String value){
        // htmlEncode replaces <, >, &, ' and " with entities. A null that comes back is spliced
        // into the envelope as the literal text null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

	public boolean scanMemberCard(String QRCode,long userID, String country ){

        // The operation element carries tempuri as its default namespace, which the unprefixed
        // theqrcode and country children inherit.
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

        // The long userID is written in decimal without escaping; for example 7 becomes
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

        // This envelope uses soapenv and tem prefixes and leaves out the Header element.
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
     * Makes one MCardScan per result from the MCardCode, MCardTitle and ExpirationDate children,
     * and skips other nodes such as whitespace text. An exception from getSOAPDateLong is not
     * caught and ends the parse.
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
                    item.setDateExpired(getSOAPDateLong(value));
                }

            }

            items.add(item);
        }

        return(items);

    }
    /**
     * Makes one MCard per result. The id is parsed unguarded, so text like "abc" throws
     * NumberFormatException out of the method. Quantity, remaining count and expiry date are
     * guarded, so a bad value just leaves that setter uncalled.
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
                    // Active only when the text is exactly "true"; "True" or "1" reads as false.
                    item.setActive(value.equals("true")?true:false);
                }else if (node.getNodeName().equals("MCardAnnuQuantity")){
                    try {
                        item.setQuantity(Long.parseLong(value));
                    }catch (Exception ex){}
                }else if (node.getNodeName().equals("MCardAnnuRest")){
                    try {
                        item.setRemain(Long.parseLong(value));
                    }catch (Exception ex){}
                }else if (node.getNodeName().equals("MCardAnnuDateExpire")){
                    try {
                        item.setDateExpire(getSOAPDateLong(value));
                    }catch (Exception ex){}
                }else if (node.getNodeName().equals("MCCardAnnuCode")){
                    // The code and QCode come from elements spelled with the MCCard prefix, not
                    // MCard.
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
