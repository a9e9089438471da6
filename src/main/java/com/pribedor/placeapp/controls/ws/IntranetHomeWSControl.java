/*
 * Builds the SOAP request for a paged slice of intranet home content and parses home-feed XML into
 * IntranetHome items. The request escapes appCode through xmlText and hands the envelope to the
 * inherited fetch under the INTRANET_HOME flag. The static parser accepts any XML string and needs
 * no instance.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetHomeWSControl extends BaseWSControlImpl {

    public IntranetHomeWSControl(Context cxt,
                                 WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Escapes markup characters such as <, > and & with TextUtils.htmlEncode; null stays null, and
     * StringBuilder writes it as the text null.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Builds one IntranetHome per result element in document order, matching children by exact
     * name and skipping whitespace text and unknown tags. Admin uses Boolean.parseBoolean, so
     * "TRUE" counts as true and any other text as false. This differs from the exact "true" test
     * in IntranetGroupWSControl. The date text is converted by the inherited getSOAPDateLong.
     */
    public static List<IntranetHome> getHome(String xml) {
        List<IntranetHome> items = new ArrayList<IntranetHome>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList resulsts = doc.getElementsByTagName("result");

            for (int i = 0; i < resulsts.getLength(); i++) {
                NodeList result = resulsts.item(i).getChildNodes();
                IntranetHome item = new IntranetHome();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("IntraHomeCurrentId")) {
                        item.setHomeID(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeId")) {
                        item.setGroupID(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomeAdmin")) {
                        item.setHomeAdmin(Boolean.parseBoolean(node
                                .getTextContent()));
                    } else if (node.getNodeName().equals("IntraHomeType")) {
                        item.setType(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomeDate")) {
                        item.setDate(getSOAPDateLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraHomeTitle")) {
                        item.setTitle(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomeDesc")) {
                        item.setDesc(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomePhoto")) {
                        item.setUrlPhoto(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraProfile")) {
                        item.setProfileType(node.getTextContent());
                    }

                }

                items.add(item);

            }
        }

        return items;
    }

    /**
     * begin and end are written as decimal thebegin and theend values with no check that begin is
     * below end. The method returns true once fetch returns, whatever the outcome of the request.
     */
    public boolean getHome(String appCode, long memberID, int begin, int end) {

        StringBuilder content = new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:tem=\"http://tempuri.org/\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<tem:IntranetHomeContent>")
                .append("<tem:thecode>").append(xmlText(appCode))
                .append("</tem:thecode>")
                .append("<tem:memberid>").append(memberID)
                .append("</tem:memberid>")
                .append("<tem:thebegin>").append(begin)
                .append("</tem:thebegin>")
                .append("<tem:theend>").append(end)
                .append("</tem:theend>")
                .append("</tem:IntranetHomeContent>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_HOME, content.toString());
        return true;
    }

}
