/*
 * Reads a company-origin XML response into a list of CompanyOrigin objects, one per result
 * element, each carrying an id and a name. startElement resets the shared text buffer and creates
 * the item, characters accumulates text, and endElement stores the text by tag and appends the
 * item when result closes.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.CompanyOrigin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CompanyOriginHandler extends DefaultHandler {

    ArrayList<CompanyOrigin> results = new ArrayList<CompanyOrigin>();
    private Context context;

    public CompanyOriginHandler(Context context) {
        this.context = context;
    }

    public ArrayList<CompanyOrigin> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    CompanyOrigin item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        // The opening tag matches result in any letter case, but endElement adds the item only for
        // an exact lowercase result.
        if (qName.equalsIgnoreCase("result")) {
            item = new CompanyOrigin();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("CompOriginId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("CompOriginName")) {
            item.setName(text);
        } else if (qName.equals("result")) {
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
