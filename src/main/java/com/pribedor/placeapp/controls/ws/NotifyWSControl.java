/*
 * Sends notification-related SOAP requests through the inherited fetch and parses the XML replies.
 * getThemeList asks for notification themes, and parseTheme turns that reply into NotifyTheme
 * objects. addNotify submits a notification with its free-text fields passed through escapeXml,
 * and addNotifyPicture attaches a picture to a notification given by ID. parseNotifyId is static
 * and reads a single ID from a reply's first result element, returning null instead of throwing
 * when that element is absent or empty.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotifyWSControl extends BaseWSControlImpl {

    /**
     * Both arguments go unchanged to the BaseWSControlImpl constructor.
     */
    public NotifyWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Parse response to get notification ID when a notification is added successfully.
     */
    public static String parseNotifyId(String xml) {
        String result = null;
        // getDomElement is reached statically here, so this parser needs no instance; a null
        // document falls through to the null return.
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resultNode = doc.getElementsByTagName("result");
            try {
                // Reads the text of the first child of the first result element, so for
                // <result>57</result> that child is the text node "57". With no result element,
                // item(0) is null; with an empty one, getFirstChild is null. Either case throws
                // inside the try, is swallowed, and leaves null. If whitespace comes before a
                // nested element, that whitespace is what gets returned.
                result = resultNode.item(0).getFirstChild().getTextContent();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Gets the notify theme list and send the result to the listener.
     */
    public boolean getThemeList(String funsportId, String language, String country) {
        // Unlike MyContactsWSControl, the language arrives as an argument and an empty
        // soapenv:Header is included. All three values are concatenated as given.
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/><soapenv:Body>" +
                "<tem:PlaceApplicationNotifyThemeListForm>" +
                "<tem:thefunspot>" + funsportId + "</tem:thefunspot>" +
                "<tem:thelangue>" + language + "</tem:thelangue>" +
                "<tem:country>" + country + "</tem:country>" +
                "</tem:PlaceApplicationNotifyThemeListForm></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_NOTIFY_THEMES, strRequest);
        return true;
    }

    /**
     * Follows the same walk as the other parsers: one NotifyTheme per result element in document
     * order, with whitespace and unrecognised children ignored, and an empty list when no document
     * can be built.
     */
    public ArrayList<NotifyTheme> parseTheme(String xml) {
        NotifyTheme item;
        ArrayList<NotifyTheme> items = new ArrayList<NotifyTheme>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList list = doc.getElementsByTagName("result");

            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                NodeList children = node.getChildNodes();

                // A new theme per result element, so a result without the three known children
                // still yields an entry with nothing set.
                item = new NotifyTheme();

                for (int k = 0; k < children.getLength(); k++) {
                    Node localNode = children.item(k);
                    String nodeValue = localNode.getTextContent();

                    if (localNode.getNodeName().equals("NotifyThemeId")) {
                        item.setId(nodeValue);
                    } else if (localNode.getNodeName().equals("NotifyThemeTitle")) {
                        item.setTitle(nodeValue);
                    } else if (localNode.getNodeName().equals("NotifyThemeEmail")) {
                        item.setEmail(nodeValue);
                    }
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Adds notification and send the result to the listener.
     */
    public boolean addNotify(String appCode, String themeId, String language, String title,
                             String address, String city, String name, String email,
                             String picture, String description, String country,
                             double latitude, double longitude, int type) {
        // Only the eight free-text fields go through escapeXml; appCode, themeId and language are
        // inserted as given. The doubles and the int use Java's default string conversion, so a
        // type of 2 becomes "2". Because escapeXml returns null for null, a null text field ends
        // up as the literal text "null" in its element.
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:PlaceApplicationAddNotifyV2>" +
                "<tem:thecode>" + appCode + "</tem:thecode>" +
                "<tem:themeid>" + themeId + "</tem:themeid>" +
                "<tem:lalangue>" + language + "</tem:lalangue>" +
                "<tem:title>" + escapeXml(title) + "</tem:title>" +
                "<tem:address>" + escapeXml(address) + "</tem:address>" +
                "<tem:city>" + escapeXml(city) + "</tem:city>" +
                "<tem:name>" + escapeXml(name) + "</tem:name>" +
                "<tem:email>" + escapeXml(email) + "</tem:email>" +
                "<tem:picture>" + escapeXml(picture) + "</tem:picture>" +
                "<tem:description>" + escapeXml(description) + "</tem:description>" +
                "<tem:country>" + escapeXml(country) + "</tem:country>" +
                "<tem:latitude>" + latitude + "</tem:latitude>" +
                "<tem:longitude>" + longitude + "</tem:longitude>" +
                "<tem:letype>" + type + "</tem:letype>" +
                "</tem:PlaceApplicationAddNotifyV2>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        // ADD_NOTIFY marks this request's reply for the fetch machinery; parseNotifyId reads an ID
        // from a reply of this shape.
        fetch(WebServiceCommunicator.WebServiceFlag.ADD_NOTIFY, strRequest);
        return true;
    }

    /**
     * Adds notification picture and send the result to the listener.
     */
    public boolean addNotifyPicture(final String appCode, final String notifyId,
                                    final String pictureName, final String pictureCode) {

        // All four values are concatenated as given, without escapeXml, so pictureCode in
        // particular must already be text with no XML markup characters.
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:PlaceApplicationAddNotifyPicture>" +
                "<tem:thecode>" + appCode + "</tem:thecode>" +
                "<tem:NotifyId>" + notifyId + "</tem:NotifyId>" +
                "<tem:picturename>" + pictureName + "</tem:picturename>" +
                "<tem:picturecode>" + pictureCode + "</tem:picturecode>" +
                "</tem:PlaceApplicationAddNotifyPicture>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        // Returns true as soon as fetch has been called, like every request method here.
        fetch(WebServiceCommunicator.WebServiceFlag.ADD_NOTIFY_PICTURE, strRequest);
        return true;
    }

    /**
     * Escapes user-entered text so it cannot break the SOAP request; null stays null.
     */
    private static String escapeXml(String text) {
        // htmlEncode turns characters such as <, >, & and quotes into entities, e.g. "A&B" becomes
        // "A&amp;B".
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
