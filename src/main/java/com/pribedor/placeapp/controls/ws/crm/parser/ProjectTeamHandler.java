package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.ProjectTeam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects ProjectTeam objects from the "result" elements
 * of a web service response. The parsed objects are retrieved via getResults.
 */
public class ProjectTeamHandler extends DefaultHandler {
    private Context context;
    ArrayList<ProjectTeam> results = new ArrayList<ProjectTeam>();
    ProjectTeam item;
    String text = null;

    /**
     * Constructor
     *
     * @param context The context of the activity
     */
    public ProjectTeamHandler(Context context) {
        this.context = context;
    }

    /**
     * Getter for the results list of ProjectTeam objects
     *
     * @return The results List containing the returned members
     */
    public ArrayList<ProjectTeam> getResults() {
        return results;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Clearing the buffer at every start tag ensures each field's text holds only that
        // element's characters and not the preceding whitespace.
        text = "";

        // The "result" match is case-insensitive, but endElement compares "result" exactly, so a
        // differently cased closing tag never adds the item.
        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectTeam();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // A field tag seen before any "result" start leaves item null and throws; Long.parseLong
        // throws NumberFormatException on empty or padded text.
        if (qName.equals("AnnuaireId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ProjetId")) {
            item.setProjectId(Long.parseLong(text));
        } else if (qName.equals("AnnuaireName")) {
            item.setName(text);
        } else if (qName.equals("AnnuaireTel")) {
            item.setTel(text);
        } else if (qName.equals("AnnuaireEmail")) {
            item.setEmail(text);
        } else if (qName.equals("result")) {
            // The same item is added once per closing "result"; a field after it would change an
            // object already in the list.
            this.results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may split one text node over several calls, so the chunks are appended rather than
        // assigned.
        text += new String(ch, start, length);
    }
}
