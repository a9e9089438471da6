/*
 * Builds SOAP request envelopes for intranet group operations and parses group-related XML replies
 * back into values. Each instance method builds a fresh StringBuilder, escapes every String
 * argument through xmlText and appends numeric arguments as decimal text. It then hands the
 * envelope to the inherited fetch with a WebServiceFlag naming the operation, and returns true.
 * The two static parsers take a raw XML string, keep no state, and can be called without an
 * instance.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupWSControl extends BaseWSControlImpl {

    public IntranetGroupWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * TextUtils.htmlEncode escapes markup characters such as <, > and &, so argument text cannot
     * break the surrounding element; a search key of a<b&c is sent as a&lt;b&amp;c. Null passes
     * through as null, and StringBuilder.append then writes the four letters null into the
     * element.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Turns every element named result, wherever it sits in the document, into one IntranetGroup,
     * in document order. Children are matched by exact, case-sensitive name. Unknown names,
     * including whitespace text nodes named #text, are skipped, so an item is still added with
     * default fields when no child matches. If a tag repeats inside one result, the later value
     * wins. When getDomElement returns null, the result is an empty list, not null.
     */
    public static List<IntranetGroup> getGroup(String xml) {
        List<IntranetGroup> items = new ArrayList<IntranetGroup>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resulsts = doc.getElementsByTagName("result");

            for (int i = 0; i < resulsts.getLength(); i++) {
                NodeList result = resulsts.item(i).getChildNodes();
                IntranetGroup item = new IntranetGroup();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("IntraGroupeId")) {
                        item.setId(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeVersion")) {
                        // Integer.parseInt does not trim, so an empty element or text such as " 3"
                        // throws NumberFormatException out of this method, and no list is returned
                        // at all.
                        item.setGroupVersion(Integer.parseInt(node
                                .getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsForm")) {
                        // Flags compare against the exact text "true", so "True", "1" or an empty
                        // element all yield false.
                        item.setShowForm(node.getTextContent().equals("true"));
                    } else if (node.getNodeName().equals("IntraGroupeIsDoc")) {
                        item.setShowDocument(node.getTextContent().equals(
                                "true"));
                    } else if (node.getNodeName().equals("IntraGroupeIsEvent")) {
                        item.setShowEvent(node.getTextContent().equals("true"));
                    } else if (node.getNodeName().equals("IntraGroupeIsMember")) {
                        item.setShowMember(node.getTextContent().equals("true"));
                    } else if (node.getNodeName().equals("IntraGroupeIsMessage")) {
                        item.setShowMessage(node.getTextContent()
                                .equals("true"));
                    } else if (node.getNodeName().equals("IntraGroupeIsPhoto")) {
                        item.setShowPhoto(node.getTextContent().equals("true"));
                    } else if (node.getNodeName().equals("IntraGroupeIsSurvey")) {
                        item.setShowSurvey(node.getTextContent()
                                .equals("true"));
                    } else if (node.getNodeName().equals("IntraGroupeName")) {
                        item.setName(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeDesc")) {
                        item.setDescription(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeFormVersion")) {
                        item.setFormVerion(Integer.parseInt(node
                                .getTextContent()));
                    } else if (node
                            .getNodeName().equals("IntraGroupeSurveyVersion")) {
                        item.setSurveyVersion(Integer.parseInt(node
                                .getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeDocVersion")) {
                        item.setDocumentVersion(Integer.parseInt(node
                                .getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupePhotoVersion")) {
                        item.setPhotoVersion(Integer.parseInt(node
                                .getTextContent()));
                    } else if (node
                            .getNodeName().equals("IntraGroupeType")) {
                        item.setType(node
                                .getTextContent());
                    }
                }

                // The item is added only after all its children are read, so list positions follow
                // the order of the result elements.
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Returns the text of the first child of the first "result" that is not a whitespace-only text
     * node. An unparseable document, or one with no such "result" child, yields "SP".
     */
    public static String getGroupRight(String xml) {
        Document doc = getDomElement(xml);
        Node result = doc != null ? doc.getElementsByTagName("result").item(0) : null;
        if (result != null) {
            // Whitespace-only text nodes are skipped so indented XML still finds the value. A text
            // node with any other character is returned untrimmed: a result holding "\n  x\n"
            // returns that string with its line break and spaces.
            for (Node child = result.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Any non-text child, such as an element or CDATA section, ends the search at
                // once, even if blank. Its text content is returned; for an element that is all
                // text beneath it joined together.
                if (child.getNodeType() != Node.TEXT_NODE
                        || child.getTextContent().trim().length() > 0) {
                    return child.getTextContent();
                }
            }
        }
        // The fallback is also returned when the first result has no children or only whitespace
        // text.
        return "SP";
    }

    /**
     * Shares only its name with the static getGroup: this one sends the request and returns true,
     * while the static one parses XML. appCode goes into thecode escaped, and memberid goes in as
     * a decimal number.
     */
    public boolean getGroup(String appCode, long memberid) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupList>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:memberid>")
                .append(memberid)
                .append("</tem:memberid>")
                .append("</tem:IntranetGroupList>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        // The method returns true right after fetch returns, so the boolean carries no success
        // information.
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP, content.toString());
        return true;
    }

    /**
     * begin and end are sent unchanged as thebegin and theend, with no range check here. The body
     * places memberid before groupeid, the reverse of searchContact and getRight, because element
     * order follows the append chain exactly.
     */
    public boolean getContact(String appCode, String groupID, long memberId,
                              int begin, int end) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupeGetContact>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:memberid>")
                .append(memberId)
                .append("</tem:memberid>")
                .append("<tem:groupeid>")
                .append(xmlText(groupID))
                .append("</tem:groupeid>")
                .append("<tem:thebegin>")
                .append(begin)
                .append("</tem:thebegin>")
                .append("<tem:theend>")
                .append(end)
                .append("</tem:theend>")
                .append("</tem:IntranetGroupeGetContact>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_CONTACT, content.toString());
        return true;
    }

    /**
     * The key is escaped like every other String argument, so a key containing & or < is sent as
     * entity text rather than markup.
     */
    public boolean searchContact(String appCode, String groupID,
                                 long memberId, String key) {
         StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupeSearchContact>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:groupeid>")
                .append(xmlText(groupID))
                .append("</tem:groupeid>")
                .append("<tem:memberid>")
                .append(memberId)
                .append("</tem:memberid>")
                .append("<tem:thesearch>")
                .append(xmlText(key))
                .append("</tem:thesearch>")
                .append("</tem:IntranetGroupeSearchContact>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SEARCH_CONTACT, content.toString());
        return true;
    }

    /**
     * Arguments arrive as language, messageID, creatorID, groupID, but the body emits pereid,
     * creatorid, groupeid and then lalangue. IntranetMessageWSControl.postGroupMessage builds the
     * same operation with the same flag but takes messageID, creatorID, groupID, language. Callers
     * moving between the two must reorder their arguments.
     */
    public boolean postMessage(String appCode, String language,
                               String messageID, String creatorID, String groupID,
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
         fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_MESSAGE, content.toString());
        return true;
    }

    /**
     * Sends groupeid before memberid, the same order as searchContact; getGroupRight is the static
     * reader that takes the first non-blank child of a first result.
     */
    public boolean getRight(String appCode, String groupID, long memberId) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGroupGetRight>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:groupeid>")
                .append(xmlText(groupID))
                .append("</tem:groupeid>")
                .append("<tem:memberid>")
                .append(memberId)
                .append("</tem:memberid>")
                .append("</tem:IntranetGroupGetRight>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_RIGHT, content.toString());
        return true;
    }

}
