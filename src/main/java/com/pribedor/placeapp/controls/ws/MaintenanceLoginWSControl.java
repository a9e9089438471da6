/*
 * Builds SOAP requests for the maintenance login, intranet password reminder, configuration and
 * maintenance verification calls, and parses XML replies into profiles, ids and name-to-text maps.
 * Each request method escapes its text arguments through escapeXml, splices them into a fixed
 * envelope in the tempuri namespace and hands it to the inherited fetch with a flag naming the
 * call. The static parsers need no instance. Each turns a reply string into a DOM through
 * BaseWSControlImpl.getDomElement and reads children, by node name, of "result" elements or of the
 * password response element. When no document is built they return an empty list, an empty map or
 * 0, never null.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MaintenanceObject;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MaintenanceLoginWSControl extends BaseWSControlImpl {
    public MaintenanceLoginWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }
    /**
     * Makes one MaintenanceObject per "result" element, filling fields from children whose node
     * name matches. Other children, whitespace text nodes included, are skipped and leave their
     * field at the object's default. Boolean fields are true only for the text "true" in any
     * letter case, so "1" or "yes" reads as false. A non-numeric or empty id text throws
     * NumberFormatException out of the method, and the whole list is lost.
     */
    public static List<MaintenanceObject> getProfile(String xmlResponse){

        List<MaintenanceObject> items = new ArrayList<>();

        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);
        if(doc != null){
            //parse results list version
            NodeList results = doc.getElementsByTagName("result");
            //for each result
            for(int idx=0; idx<results.getLength();idx++){
                Node resultNode = results.item(idx);
                //get child nodes
                NodeList result = resultNode.getChildNodes();
                // A fresh object per result, so values from one result never carry into the next.
                MaintenanceObject item = new MaintenanceObject();
                //for each child node
                for(int i = 0; i < result.getLength(); i++) {
                    Node node = result.item(i);

                    if (node.getNodeName().equals("AppManagerId")) {
                        item.setManagerID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("PlaceAppId")) {
                        item.setAppID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("AppManagerIsAdmin")) {
                        item.setManagerIsAdmin(Boolean.parseBoolean(node.getTextContent()));
                    } else if (node.getNodeName().equals("AppManagerMail")) {
                        item.setManagerMail(node.getTextContent());
                    } else if (node.getNodeName().equals("AppManagerIsNW")) {
                        item.setManagerIsNW(Boolean.parseBoolean(node.getTextContent()));
                    } else if (node.getNodeName().equals("AppManagerIsFR")) {
                        item.setManagerIsFR(Boolean.parseBoolean(node.getTextContent()));
                    } else if (node.getNodeName().equals("AppManagerIsAL")) {
                        item.setManagerIsAL(Boolean.parseBoolean(node.getTextContent()));
                    } else if (node.getNodeName().equals("AppManagerIsMA")) {
                        item.setManagerIsMA(Boolean.parseBoolean(node.getTextContent()));
                    }
                }

                items.add(item);
            }

        }

        return(items);

    }
    /**
     * Parses the text of the first child of the first "result" element as a long; for example
     * <result>42</result> gives 42. Returns 0 when no document is built or no result exists, so
     * callers cannot tell a real 0 from a missing result. Non-numeric text throws
     * NumberFormatException.
     */
    public static long getManagerId(String xmlResponse){
        long itemId = 0l;
        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);
        if (doc != null) {
            //parse results list version
            NodeList results = doc.getElementsByTagName("result");
            //take the first result
            if(results.getLength()>0){
                Node resultNode = results.item(0);
                itemId = Long.parseLong(resultNode.getFirstChild().getTextContent());
                return(itemId);
            }
        }
        return(itemId);
    }
    /**
     * Maps each child of the first "result" element from node name to its full text content, in
     * document order thanks to LinkedHashMap. Text nodes between elements land under the DOM name
     * "#text". A repeated name keeps its first position but takes the last value. Any later result
     * elements are ignored.
     */
    public static Map<String,String> parseConfigs(String xmlResponse){
        Map<String,String> values = new LinkedHashMap<String,String>();
        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);

        if(doc != null && doc.getElementsByTagName("result").getLength() > 0) {
            //parse results list version
            NodeList results = doc.getElementsByTagName("result").item(0).getChildNodes();
            //for each child node
            for (int i = 0; i < results.getLength(); i++) {
                Node node = results.item(i);

                values.put(node.getNodeName(), node.getTextContent());
            }
        }

        return(values);
    }
    /**
     * Same reading as getManagerId, but from the first IntranetGetPasswordResponse element: its
     * first child's text is parsed as a long, and the result is 0 when that element is absent.
     */
    public static long getIntranetPasswordResult(String xmlResponse){
        long itemId = 0l;
        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);
        if (doc != null) {
            //parse results list version
            NodeList results = doc.getElementsByTagName("IntranetGetPasswordResponse");
            //take the first result
            if(results.getLength()>0){
                Node resultNode = results.item(0);
                itemId = Long.parseLong(resultNode.getFirstChild().getTextContent());
                return(itemId);
            }
        }
        return(itemId);
    }
    /**
     * Flattens the children of every "result" element into one name-to-text map. When several
     * results share a child name, the last one read overwrites the earlier values, so with two
     * results only the second result's values survive for shared names.
     */
    public static Map<String,String> getMaintenanceVerif(String xmlResponse){

        Map<String,String> data = new LinkedHashMap<String,String>();

        Document doc = BaseWSControlImpl.getDomElement(xmlResponse);
        if(doc != null){
            //parse results list version
            NodeList results = doc.getElementsByTagName("result");
            //for each result
            for(int idx=0; idx<results.getLength();idx++){
                Node resultNode = results.item(idx);
                //get child nodes
                NodeList result = resultNode.getChildNodes();
                //for each child node
                for(int i = 0; i < result.getLength(); i++) {
                    Node node = result.item(i);

                    data.put(node.getNodeName(), node.getTextContent());
                }
            }

        }

        return(data);

    }

    // escapes text placed inside the SOAP body; null stays null
    private static String escapeXml(String value){
        // htmlEncode turns <, >, &, ' and " into entities, which keeps an email or password
        // containing them from opening or closing elements. Callers concatenate a returned null as
        // the four letters null inside the element.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * MaintenanceConnect(string thecode, String email,String password)
     */
    public boolean login(String appCode,String email, String password){
        // Each argument is escaped before splicing, so a password such as a<b arrives as a&lt;b
        // inside tem:password.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/><soapenv:Body>" +
                "<tem:MaintenanceConnect>" +
                "<tem:thecode>"+escapeXml(appCode)+"</tem:thecode>"+
                "<tem:email>"+escapeXml(email)+"</tem:email>" +
                "<tem:password>"+escapeXml(password)+"</tem:password>" +
                "</tem:MaintenanceConnect></soapenv:Body></soapenv:Envelope>";
        // The call is handed to fetch under the MAINTENANCE_LOGIN flag, and nothing from it comes
        // back here, so the returned true does not report whether the login succeeded.
        this.fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_LOGIN,
                request);
        return(true);
    }
    public boolean forgotPassword(String appCode, String email,String langue){
        // Sends the app code, email and language under IntranetGetPassword;
        // getIntranetPasswordResult looks for the IntranetGetPasswordResponse element named after
        // this operation.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:IntranetGetPassword>" +
                "<tem:thecode>"+escapeXml(appCode)+"</tem:thecode>" +
                "<tem:email>"+escapeXml(email)+"</tem:email>" +
                "<tem:langue>"+escapeXml(langue)+"</tem:langue>" +
                "</tem:IntranetGetPassword>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
        this.fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_FORGOT_PASSWORD,
                request);
        return(true);
    }
    public boolean getConfigs(String appCode){
        // Only the app code is sent. parseConfigs can turn a reply's first result into a
        // name-to-text map.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:IntranetGetConfig>" +
                "<tem:thecode>"+escapeXml(appCode)+"</tem:thecode>" +
                "</tem:IntranetGetConfig>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
        this.fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_CONFIG,
                request);
        return(true);
    }
    /**
     * MaintenanceVerif(string thecode, long managerid)
     */
    public boolean maintenanceVerif(String appCode, long managerID){
        // managerID is a long, so it is written in decimal with no escaping; for example 42
        // becomes <tem:managerid>42</tem:managerid>.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:MaintenanceVerif>" +
                "<tem:thecode>"+escapeXml(appCode)+"</tem:thecode>" +
                "<tem:managerid>"+managerID+"</tem:managerid>" +
                "</tem:MaintenanceVerif>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
        this.fetch(WebServiceCommunicator.WebServiceFlag.MAINTENANCE_VARIF,
                request);
        return(true);
    }
}
