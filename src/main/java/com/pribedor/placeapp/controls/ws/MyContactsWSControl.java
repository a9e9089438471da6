/*
 * Builds SOAP envelopes for contact-list and nearby-place requests, hands each one to the
 * inherited fetch together with a WebServiceFlag, and turns XML replies into MyContact objects.
 * The five getContacts variants send an identical PlaceApplicationGetContactV3 body and differ
 * only in the flag passed to fetch, so that flag is the only thing telling their calls apart.
 * Every request method returns true once fetch has been called. parseContacts is a separate step:
 * it takes the reply text, whichever request produced it, and returns a list.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyContactsWSControl extends BaseWSControlImpl {

    /**
     * Holds no state of its own; both arguments go unchanged to the BaseWSControlImpl constructor.
     */
    public MyContactsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Gets the my contacts list and send the result to the listener.
     */
    public boolean getContacts(String funsportId, String appCode, String listId) {
        // The three arguments are concatenated into element text exactly as given, in this and
        // every variant below, so they must not contain XML markup characters such as < or &; a
        // null argument appears as the literal text "null".
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
        strRequest += "<soapenv:Body>";
        strRequest += "<tem:PlaceApplicationGetContactV3>";
        strRequest += "<tem:thecode>" + appCode + "</tem:thecode>";
        strRequest += "<tem:thefunspot>" + funsportId + "</tem:thefunspot>";
        strRequest += "<tem:listid>" + listId + "</tem:listid>";
        // The language is read from a new SessionManager over the application instance on each
        // call, so a language change applies to the next request without rebuilding this control.
        strRequest += "<tem:thelangue>" + new SessionManager(IApplication.getInstance()).getLanguage() + "</tem:thelangue>";
        strRequest += "</tem:PlaceApplicationGetContactV3>";
        strRequest += "</soapenv:Body>";
        strRequest += "</soapenv:Envelope>";

        // The true return does not depend on anything fetch does; only the flag separates this
        // call from getContacts2 to getContacts5.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS, strRequest);
        return true;
    }

    /**
     * Same envelope and arguments as getContacts, sent under GET_MY_CONTACTS2.
     */
    public boolean getContacts2(String funsportId, String appCode, String listId) {
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
        strRequest += "<soapenv:Body>";
        strRequest += "<tem:PlaceApplicationGetContactV3>";
        strRequest += "<tem:thecode>" + appCode + "</tem:thecode>";
        strRequest += "<tem:thefunspot>" + funsportId + "</tem:thefunspot>";
        strRequest += "<tem:listid>" + listId + "</tem:listid>";
        strRequest += "<tem:thelangue>" + new SessionManager(IApplication.getInstance()).getLanguage() + "</tem:thelangue>";
        strRequest += "</tem:PlaceApplicationGetContactV3>";
        strRequest += "</soapenv:Body>";
        strRequest += "</soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS2, strRequest);
        return true;
    }

    /**
     * Same envelope as getContacts, sent under GET_MY_CONTACTS3.
     */
    public boolean getContacts3(String funsportId, String appCode, String listId) {
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
        strRequest += "<soapenv:Body>";
        strRequest += "<tem:PlaceApplicationGetContactV3>";
        strRequest += "<tem:thecode>" + appCode + "</tem:thecode>";
        strRequest += "<tem:thefunspot>" + funsportId + "</tem:thefunspot>";
        strRequest += "<tem:listid>" + listId + "</tem:listid>";
        strRequest += "<tem:thelangue>" + new SessionManager(IApplication.getInstance()).getLanguage() + "</tem:thelangue>";
        strRequest += "</tem:PlaceApplicationGetContactV3>";
        strRequest += "</soapenv:Body>";
        strRequest += "</soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS3, strRequest);
        return true;
    }

    /**
     * Same envelope as getContacts, sent under GET_MY_CONTACTS4.
     */
    public boolean getContacts4(String funsportId, String appCode, String listId) {
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
        strRequest += "<soapenv:Body>";
        strRequest += "<tem:PlaceApplicationGetContactV3>";
        strRequest += "<tem:thecode>" + appCode + "</tem:thecode>";
        strRequest += "<tem:thefunspot>" + funsportId + "</tem:thefunspot>";
        strRequest += "<tem:listid>" + listId + "</tem:listid>";
        strRequest += "<tem:thelangue>" + new SessionManager(IApplication.getInstance()).getLanguage() + "</tem:thelangue>";
        strRequest += "</tem:PlaceApplicationGetContactV3>";
        strRequest += "</soapenv:Body>";
        strRequest += "</soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS4, strRequest);
        return true;
    }

    /**
     * Same envelope as getContacts, sent under GET_MY_CONTACTS5.
     */
    public boolean getContacts5(String funsportId, String appCode, String listId) {
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
        strRequest += "<soapenv:Body>";
        strRequest += "<tem:PlaceApplicationGetContactV3>";
        strRequest += "<tem:thecode>" + appCode + "</tem:thecode>";
        strRequest += "<tem:thefunspot>" + funsportId + "</tem:thefunspot>";
        strRequest += "<tem:listid>" + listId + "</tem:listid>";
        strRequest += "<tem:thelangue>" + new SessionManager(IApplication.getInstance()).getLanguage() + "</tem:thelangue>";
        strRequest += "</tem:PlaceApplicationGetContactV3>";
        strRequest += "</soapenv:Body>";
        strRequest += "</soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS5, strRequest);
        return true;
    }

    /**
     * Parses XML response and creates array list of object MyContact.
     */

    public ArrayList<MyContact> parseContacts(String xml) {
        MyContact item;
        ArrayList<MyContact> items = new ArrayList<MyContact>();
        // getDomElement comes from the base class; when it yields null the method returns an empty
        // list rather than null, so callers can iterate the result without checking.
        Document doc = getDomElement(xml);
        if (doc != null) {
            // getElementsByTagName searches the whole document in document order, so every element
            // named exactly "result" becomes one MyContact at any depth. The match is on the full
            // qualified name, so a prefixed name such as "x:result" is not picked up.
            NodeList list = doc.getElementsByTagName("result");

            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                // The child list includes whitespace text nodes named "#text". These match no
                // branch below and are skipped, as are unrecognised element names.
                NodeList children = node.getChildNodes();

                // A new contact is created for each result element, so a result with no recognised
                // children still adds an entry with nothing set.
                item = new MyContact();

                for (int k = 0; k < children.getLength(); k++) {
                    Node localNode = children.item(k);
                    // getTextContent joins all descendant text, so a child holding nested markup
                    // contributes the concatenated text of its descendants.
                    String nodeValue = localNode.getTextContent();

                    // Names are compared case-sensitively. If a child name appears twice in one
                    // result, its setter is called again, and the later value is the last one
                    // passed.
                    if (localNode.getNodeName().equals("ContactId"))
                        item.setId(nodeValue);
                    else if (localNode.getNodeName()
                            .equals("ContactTitle")) {
                        item.setTitle(nodeValue);
                    } else if (localNode.getNodeName()
                            .equals("ContactContact")) {
                        item.setName(nodeValue);
                    } else if (localNode.getNodeName()
                            .equals("ContactAddress")) {
                        item.setAddress(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactEmail")) {
                        item.setEmail(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactTel")) {
                        item.setTel(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactWeb")) {
                        item.setWebsite(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactFB")) {
                        item.setFacebook(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactTW")) {
                        item.setTwitter(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactLatitude")) {
                        item.setLatitude(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "ContactLongitude")) {
                        item.setLongitude(nodeValue);
                    } else if (localNode.getNodeName().equals(
                            "CategoryName")) {
                        item.setCategoryName(nodeValue);
                    }else if (localNode.getNodeName().equals(
                            "distance")) {
                        // Distance is the only field converted to a number. For example "2.75"
                        // gives 2.75, while an empty or non-numeric value throws
                        // NumberFormatException; the trace is printed and the distance stays as
                        // the new MyContact had it.
                        try {
                            item.setDistance(Double.parseDouble(nodeValue));
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    } 
                }
                // The contact is added even when some of its fields failed or were absent.
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Gets the near me list and send the result to the listener.
     */
    public boolean nearBySearch(String funsportId, String appCode, String listId, double latitude, double longitude) {
        // Uses the PlaceAppNearMeSearch operation, which carries coordinates and, unlike
        // getContacts, no language element.
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
        strRequest += "<soapenv:Body>";
        strRequest += "<tem:PlaceAppNearMeSearch>";
        strRequest += "<tem:thecode>" + appCode + "</tem:thecode>";
        strRequest += "<tem:thefunspot>" + funsportId + "</tem:thefunspot>";
        strRequest += "<tem:listid>" + listId + "</tem:listid>";
        // The doubles use Java's default string conversion: 48.8566 stays "48.8566", but a
        // magnitude below 0.001, such as 0.0001, becomes "1.0E-4".
        strRequest += "<tem:latitude>" + latitude + "</tem:latitude>";
        strRequest += "<tem:longitude>" + longitude + "</tem:longitude>";
        strRequest += "</tem:PlaceAppNearMeSearch>";
        strRequest += "</soapenv:Body>";
        strRequest += "</soapenv:Envelope>";

        // NEAR_ME is the flag for this request; its reply has no parser of its own in this class.
        fetch(WebServiceCommunicator.WebServiceFlag.NEAR_ME, strRequest);
        return true;
    }
}
