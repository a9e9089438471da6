/*
 * Builds SOAP requests for intranet login, password recovery, password change, configuration and
 * member verification, and parses their XML replies into member ids or a configuration map. Each
 * request method escapes String arguments with xmlText, passes the envelope to the inherited fetch
 * under its own WebServiceFlag, and returns true. The long readers follow one pattern: parse with
 * getDomElement, take the first matching element, read its first child, and parse that text as a
 * long. They return 0 when the document is null or nothing matches, so 0 also means "nothing
 * found".
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetLoginWSControl extends BaseWSControlImpl {

    public IntranetLoginWSControl(Context cxt,
                                  WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Escapes markup characters with TextUtils.htmlEncode, so a password such as a<b&c reaches the
     * server as a&lt;b&amp;c; null passes through unchanged.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Reads a member id from the first result element. Long.parseLong does not trim, so text such
     * as " 42" or "42\n" throws NumberFormatException. An empty result makes getFirstChild return
     * null, so the call throws NullPointerException.
     */
    public static long getMemberId(String xml) {
        long memberId = 0;
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resulsts = doc.getElementsByTagName("result");
            if (resulsts.getLength() > 0) {
                memberId = Long.parseLong(resulsts.item(0).getFirstChild()
                        .getTextContent());
            }
        }

        return memberId;
    }

    /**
     * Maps each child of the first "result" from tag name to text. LinkedHashMap keeps document
     * order. A repeated tag keeps its first position, but the later value replaces the earlier
     * one. Whitespace text nodes are stored under the key "#text". With no "result", the
     * returned map is empty.
     */
    public static Map<String, String> parseConfigs(String xml) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        Document doc = getDomElement(xml);
        if (doc != null) {

            NodeList resulsts = doc.getElementsByTagName("result");
            // When a result exists, its child list replaces the result list. Otherwise the empty
            // result list is kept, so the loop below runs zero times and the map stays empty.
            resulsts = resulsts.getLength() > 0 ? resulsts.item(0).getChildNodes() : resulsts;

            for (int i = 0; i < resulsts.getLength(); i++) {
                Node node = resulsts.item(i);
                values.put(node.getNodeName(), node.getTextContent());
            }
        }

        return values;
    }

    /**
     * Reads the first IntranetGetPasswordResponse element instead of a result. getTextContent on
     * its first child joins all text beneath that child, so a wrapper element holding 5 yields 5.
     * The same trimming and empty-child rules as getMemberId apply.
     */
    public static long getIntranetPasswordResult(String xml) {
        long memberId = 0;
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resulsts = doc.getElementsByTagName("IntranetGetPasswordResponse");
            if (resulsts.getLength() > 0) {
                memberId = Long.parseLong(resulsts.item(0).getFirstChild()
                        .getTextContent());
            }
        }

        return memberId;
    }

    /**
     * Reads the first child of the first result as a long, exactly as getMemberId does, with 0
     * when no document or no result is found.
     */
    public static long getIntranetVerif(String xml) {
        long memberId = 0;
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resulsts = doc.getElementsByTagName("result");
            if (resulsts.getLength() > 0) {
                memberId = Long.parseLong(resulsts.item(0).getFirstChild()
                        .getTextContent());
            }
        }

        return memberId;
    }

    /**
     * Element order is thecode, thedeviceid from mobileId, email, password, then a fixed
     * thedevicetype of AD that no argument changes. The password is escaped like other text but
     * otherwise sent as given.
     */
    public boolean login(String appCode, String email, String password,
                         String mobileId) {
        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetConnect>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:thedeviceid>")
                .append(xmlText(mobileId))
                .append("</tem:thedeviceid>")
                .append("<tem:email>")
                .append(xmlText(email))
                .append("</tem:email>")
                .append("<tem:password>")
                .append(xmlText(password))
                .append("</tem:password>")
                .append("<tem:thedevicetype>AD</tem:thedevicetype>")
                .append("</tem:IntranetConnect>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_LOGIN, content.toString());
        return true;
    }

    /**
     * The email and langue values are sent as given apart from escaping; no format check is made
     * here.
     */
    public boolean forgotPassword(String appCode, String email, String langue) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGetPassword>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:email>")
                .append(xmlText(email))
                .append("</tem:email>")
                .append("<tem:langue>")
                .append(xmlText(langue))
                .append("</tem:langue>")
                .append("</tem:IntranetGetPassword>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_FORGOT_PASSWORD, content.toString());
        return true;

    }

    /**
     * The new password goes into pwd before the old one in oldpwd, the reverse of the argument
     * order. Swapping the two arguments at a call site would swap the values sent.
     */
    public boolean changePasssword(String appCode, long memberId,
                                   String langue, String oldPassword, String newPassword) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetChangePassword>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:memberid>")
                .append(memberId)
                .append("</tem:memberid>")
                .append("<tem:langue>")
                .append(xmlText(langue))
                .append("</tem:langue>")
                .append("<tem:pwd>")
                .append(xmlText(newPassword))
                .append("</tem:pwd>")
                .append("<tem:oldpwd>")
                .append(xmlText(oldPassword))
                .append("</tem:oldpwd>")
                .append("</tem:IntranetChangePassword>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_CHANGE_PASSWORD, content.toString());
        return true;

    }

    /**
     * The envelope carries only thecode. parseConfigs is the static reader that turns the children
     * of a first result into name-to-text pairs.
     */
    public boolean getConfigs(String appCode) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetGetConfig>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("</tem:IntranetGetConfig>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_CONFIG, content.toString());
        return true;
    }

    /**
     * memberID is sent as a decimal long. getIntranetVerif is the static reader for a long in the
     * first result.
     */
    public boolean intranetVerif(String appCode, long memberID) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetVerif>")
                .append("<tem:thecode>")
                .append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:memberid>")
                .append(memberID)
                .append("</tem:memberid>")
                .append("</tem:IntranetVerif>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_VARIF, content.toString());
        return true;
    }

}
