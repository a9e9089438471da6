/*
 * Builds SOAP requests for direct and group intranet messages, message lists, single messages and
 * their comments, and parses message-list XML into IntranetMessage items. Every request method
 * escapes String arguments through xmlText, appends numeric ones as decimal text, passes the
 * envelope to the inherited fetch under a WebServiceFlag and returns true. The static getMessages
 * parser needs no instance and treats each result element as one message.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetMessageWSControl extends BaseWSControlImpl {

    public IntranetMessageWSControl(Context cxt,
                                    WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * TextUtils.htmlEncode makes message bodies that contain markup arrive as text: <b>hi</b>
     * becomes &lt;b&gt;hi&lt;/b&gt;. Null stays null, and StringBuilder writes it as null.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Creates one IntranetMessage per result element in document order, reading children by exact,
     * case-sensitive name. Whitespace text nodes and unknown tags are skipped, and a result with
     * no known child still adds an item with default fields. When getDomElement returns null, the
     * result is an empty list.
     */
    public static List<IntranetMessage> getMessages(String xml) {
        List<IntranetMessage> items = new ArrayList<IntranetMessage>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resulsts = doc.getElementsByTagName("result");

            for (int i = 0; i < resulsts.getLength(); i++) {
                NodeList result = resulsts.item(i).getChildNodes();
                IntranetMessage item = new IntranetMessage();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    // The id is stored as text without parsing, so any value is accepted.
                    if (node.getNodeName().equals("IntraMessageId")) {
                        item.setId(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraMessageMessage")) {
                        item.setContent(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraMessageDate")) {
                        // The date text is converted by the inherited getSOAPDateLong; how text it
                        // cannot read is handled is decided there.
                        item.setCreatedDate(getSOAPDateLong(node
                                .getTextContent()));
                    } else if (node.getNodeName().equals("IntraMessageCreator")) {
                        item.setCreatorName(node.getTextContent());
                    } else if (node.getNodeName().equals("creatorid")) {
                        item.setCreatorID(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraMessageFile")) {
                        // The file value is stored as given; no URL check happens here.
                        item.setFileUrl(node.getTextContent());
                    } else if (node.getNodeName().equals("Destinataire")) {
                        item.setDestinator(node.getTextContent());
                    } else if (node.getNodeName().equals("photo")) {
                        // Both photo and IntraMemberPhoto fill the creator avatar, so when a
                        // result has both, the one later in child order wins. If photo comes
                        // before IntraMemberPhoto, the IntraMemberPhoto value is kept.
                        item.setCreatorAvatar(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraMemberPhoto")) {
                        item.setCreatorAvatar(node.getTextContent());
                    }
                }

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Posts a message to one recipient: targetID goes into destinataire, where the group variant
     * puts groupeid. Element order is pereid, creatorid, destinataire, lalangue, message,
     * filename, filecode, which differs from the argument order language, messageID, creatorID,
     * targetID.
     */
    public boolean postMessage(String appCode, String language,
                               String messageID, String creatorID, String targetID,
                               String message, String filename, String filecode) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetPostMessageDestinataire>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:pereid>")
                .append(xmlText(messageID))
                .append("</tem:pereid>")
                .append("<tem:creatorid>")
                .append(xmlText(creatorID))
                .append("</tem:creatorid>")
                .append("<tem:destinataire>")
                .append(xmlText(targetID))
                .append("</tem:destinataire>")
                .append("<tem:lalangue>")
                .append(xmlText(language))
                .append("</tem:lalangue>")
                .append("<tem:message>")
                .append(xmlText(message))
                .append("</tem:message>")
                .append("<tem:filename>")
                .append(xmlText(filename))
                .append("</tem:filename>")
                .append("<tem:filecode>")
                .append(xmlText(filecode))
                .append("</tem:filecode>")
                .append("</tem:IntranetPostMessageDestinataire>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        // INTRANET_POST_MESSAGE differs from the INTRANET_GROUP_POST_MESSAGE flag used by
        // postGroupMessage, so the flag tells the two kinds of post apart.
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_POST_MESSAGE, content.toString());
        return true;
    }

    /**
     * begin and end are sent unchanged as decimal thebegin and theend, with no range check here.
     */
    public boolean getMessage(String appCode, long memberid, int begin, int end) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGetMessage>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:memberid>")
                .append(memberid)
                .append("</tem:memberid>")
                .append("<tem:thebegin>")
                .append(begin)
                .append("</tem:thebegin>")
                .append("<tem:theend>")
                .append(end)
                .append("</tem:theend>")
                .append("</tem:IntranetGetMessage>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE, content.toString());
        return true;
    }

    /**
     * Fetches a single message by messageID through the IntranetGroupeGetMessageAlone operation,
     * under its own detail flag.
     */
    public boolean getMessageDetail(String appCode, String messageID) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupeGetMessageAlone>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:messageid>")
                .append(xmlText(messageID))
                .append("</tem:messageid>")
                .append("</tem:IntranetGroupeGetMessageAlone>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL, content.toString());
        return true;
    }

    /**
     * Requests the child messages of messageID. getGroupMessageComment sends the same thecode and
     * messageid body, so the two differ only in operation element and flag.
     */
    public boolean getComment(String appCode, String messageID) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGetMessageChild>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:messageid>")
                .append(xmlText(messageID))
                .append("</tem:messageid>")
                .append("</tem:IntranetGetMessageChild>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT, content.toString());
        return true;
    }

    public boolean getGroupMessageComment(String appCode, String messageID) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupGetMessageChild>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:messageid>")
                .append(xmlText(messageID))
                .append("</tem:messageid>")
                .append("</tem:IntranetGroupGetMessageChild>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT, content.toString());
        return true;
    }

    /**
     * Builds the same IntranetGroupePostMessage envelope and flag as
     * IntranetGroupWSControl.postMessage. It takes messageID, creatorID, groupID, language rather
     * than language first. The emitted element order is identical in both, so only call sites
     * differ.
     */
    public boolean postGroupMessage(String appCode, String messageID,
                               String creatorID, String groupID, String language,
                               String message, String filename, String filecode) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupePostMessage>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:pereid>")
                .append(xmlText(messageID))
                .append("</tem:pereid>")
                .append("<tem:creatorid>")
                .append(xmlText(creatorID))
                .append("</tem:creatorid>")
                .append("<tem:groupeid>")
                .append(xmlText(groupID))
                .append("</tem:groupeid>")
                .append("<tem:lalangue>")
                .append(xmlText(language))
                .append("</tem:lalangue>")
                .append("<tem:message>")
                .append(xmlText(message))
                .append("</tem:message>")
                .append("<tem:filename>")
                .append(xmlText(filename))
                .append("</tem:filename>")
                .append("<tem:filecode>")
                .append(xmlText(filecode))
                .append("</tem:filecode>")
                .append("</tem:IntranetGroupePostMessage>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        // Returns true as soon as fetch returns, so the boolean never reports a failure.
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_MESSAGE, content.toString());
        return true;
    }
}
