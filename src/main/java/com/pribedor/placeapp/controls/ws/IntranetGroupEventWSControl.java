/*
 * Sends a SOAP request asking for the events of one group and turns the XML response into a list
 * of IntranetEvent objects. The instance method builds the envelope from the two escaped
 * parameters and passes it to the inherited fetch together with the INTRANET_GET_GROUP_EVENT flag.
 * The static overload of the same name parses response text on its own, using the base class's
 * getDomElement and getSOAPDateLong helpers.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupEventWSControl extends BaseWSControlImpl {

	public IntranetGroupEventWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

    /**
     * Returns true without looking at any outcome of fetch.
     */
    public boolean getGroupEvent(String thecode, String groupeid){
        // A null argument becomes "null" text inside its element, because escapeXml returns null
        // and Java string concatenation renders null as "null".
        String tt = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"+
                "<soapenv:Header/>"+
                "<soapenv:Body>" +
                "<tem:IntranetGroupeGetEvent>"+
                "<tem:thecode>" + escapeXml(thecode) + "</tem:thecode>"+
                "<tem:groupeid>" + escapeXml(groupeid) + "</tem:groupeid>" +
                "</tem:IntranetGroupeGetEvent>"+
                "</soapenv:Body>"+
                "</soapenv:Envelope>";
        String xml = tt;

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_EVENT, xml);
        return true;
    }

    // Escapes XML special characters so parameter values cannot alter the SOAP envelope
    private static String escapeXml(String value){
        if (value == null)
            return null;
        // Ampersand must be replaced first; otherwise the "&" inside entities added by the later
        // replacements would be escaped again, e.g. "<" would become "&amp;lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Each "result" element yields one IntranetEvent, in document order. Its fields are filled
     * from direct child elements whose names match exactly.
     */
    public static List<IntranetEvent> getGroupEvent(String xml){
        List<IntranetEvent> result = new ArrayList<IntranetEvent>();
        Document doc = BaseWSControlImpl.getDomElement(xml);
        // When getDomElement returns null, the method returns an empty list rather than null.
        if(doc != null) {
            // getElementsByTagName matches "result" elements at any depth in the document, not
            // only direct children of the body.
            NodeList HQAdList = doc.getElementsByTagName("result");
            for (int i = 0; i < HQAdList.getLength(); i++) {
                NodeList childNodes = HQAdList.item(i).getChildNodes();
                // An item is added even when none of its children match, so it keeps whatever
                // defaults IntranetEvent has.
                IntranetEvent item = new IntranetEvent();

                // Only direct children are checked; whitespace text nodes and unrecognised or
                // namespace-prefixed names such as "a:IntraEventId" fall through unchanged.
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node childNode = childNodes.item(j);
                    if (childNode.getNodeName().equals("IntraEventId"))
                        item.setEventId(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraCatEventId"))
                        item.setEventCatId(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraEventTitle"))
                        item.setTitle(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraEventPhoto"))
                        item.setPhoto(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraEventFile"))
                        item.setFile(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraEventDateBegin"))
                        item.setDateBegin(getSOAPDateLong(childNode.getTextContent()));
                    else if (childNode.getNodeName().equals("IntraEventDateEnd"))
                        item.setDateEnd(getSOAPDateLong(childNode.getTextContent()));
                    else if (childNode.getNodeName().equals("IntraEventHour"))
                        item.setEventHour(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraEventMinute"))
                        item.setEventMin(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraEventDesc"))
                        item.setEventDesc(childNode.getTextContent());
                    else if (childNode.getNodeName().equals("IntraCatEventName"))
                        item.setEventCategoryName(childNode.getTextContent());
                }
                result.add(item);
            }
        }
        return result;
    }

}
