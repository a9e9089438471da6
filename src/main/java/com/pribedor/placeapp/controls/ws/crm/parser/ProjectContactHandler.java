/*
 * Reads project-contact links from an XML response into (project id, contact id) pairs. Unlike the
 * other handlers, it builds no item per result: endElement saves ContactId and ProjetId into two
 * fields, and each closing result adds a pair from their current values.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectContactHandler extends DefaultHandler {

    ArrayList<Pair<Long, Long>> results = new ArrayList<Pair<Long, Long>>();
    private Context context;

    public ProjectContactHandler(Context context) {
        this.context = context;
    }

    public ArrayList<Pair<Long, Long>> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    Long contactId;
    Long projectId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        text = "";
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("ContactId")) {
            contactId = Long.parseLong(text);
        } else if (qName.equals("ProjetId")) {
            projectId = Long.parseLong(text);
        } else if (qName.equals("result")) {
            // Pairs are stored project first and contact second, and only when both ids are
            // nonzero; the two fields keep their values from one result to the next.
            if (contactId != 0 && projectId != 0) results.add(new Pair<Long, Long>(projectId, contactId));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
