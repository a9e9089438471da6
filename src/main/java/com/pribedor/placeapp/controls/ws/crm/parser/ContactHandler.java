/*
 * Maps each result element of a contact XML response to a Contact, including the contact's company
 * name, address, town, zip and function, and collects the contacts in the order they appear. Text
 * is gathered across characters calls into a buffer that startElement clears, and endElement
 * routes it to a setter chosen by closing-tag name; unknown tags are ignored.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.Contact;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContactHandler extends DefaultHandler {

    ArrayList<Contact> results = new ArrayList<Contact>();
    private Context context;

    public ContactHandler(Context context) {
        this.context = context;
    }

    public ArrayList<Contact> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    Contact item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // characters may be called several times for one element, so the buffer is reset here and
        // concatenated there rather than overwritten.
        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new Contact();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("ContactId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ContactCivilite")) {
            item.setCilvilite(text);
        } else if (qName.equals("ContactFirstName")) {
            item.setFirstName(text);
        } else if (qName.equals("ContactLastName")) {
            item.setLastName(text);
        } else if (qName.equals("ContactMail")) {
            item.setEmail(text);
        } else if (qName.equals("ContactTel")) {
            item.setTel(text);
        } else if (qName.equals("ContactTel2")) {
            item.setTel2(text);
        } else if (qName.equals("CompanyId")) {
            // An empty CompanyId is skipped instead of parsed, leaving the Contact's company id as
            // it was; ContactId has no such check and must be numeric.
            if (text.length() > 0) {
                long companyId = Long.parseLong(text);
                item.setCompanyId(companyId);
            }
        } else if (qName.equals("CompanyNom")) {
            item.setCompanyName(text);
        } else if (qName.equals("FonctionNom")) {
            item.setFunctionName(text);
        } else if (qName.equals("CompanyAdresse")) {
            item.setCompanyAddress(text);
        } else if (qName.equals("CompanyVille")) {
            item.setCompanyVille(text);
        } else if (qName.equals("CompanyZip")) {
            item.setCompanyZip(text);
        } else if (qName.equals("result")) {
            // The item is added only here; a result with no inner tags still adds a Contact with
            // nothing set.
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
