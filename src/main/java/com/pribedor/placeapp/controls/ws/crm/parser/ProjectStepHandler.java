/*
 * Reads project steps from an XML response into ProjectStep objects, one per result element, each
 * with an id, name, status and order. startElement clears the shared text buffer and opens a step
 * on result, characters appends text, and endElement parses or copies the buffer by closing tag
 * and adds the step when result closes.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.ProjectStep;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectStepHandler extends DefaultHandler {

    ArrayList<ProjectStep> results = new ArrayList<ProjectStep>();
    private Context context;

    public ProjectStepHandler(Context context) {
        this.context = context;
    }

    public ArrayList<ProjectStep> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    ProjectStep item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectStep();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("ProjetStepId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ProjetStepName")) {
            item.setName(text);
        } else if (qName.equals("ProjetStatut")) {
            // ProjetStatut and ProjetStepOrder are parsed with Integer.parseInt, so an empty or
            // non-integer value throws NumberFormatException.
            item.setStatus(Integer.parseInt(text));
        } else if (qName.equals("ProjetStepOrder")) {
            item.setOrder(Integer.parseInt(text));
        } else if (qName.equals("result")) {
            // The list keeps document order; it is not sorted by the step order value.
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
