package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.ProjectType;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects ProjectType objects from the "result" elements
 * of a web service response. The parsed objects are retrieved via getResults.
 */
public class ProjectTypeHandler extends DefaultHandler {
    private Context context;
    ArrayList<ProjectType> results = new ArrayList<ProjectType>();
    ProjectType item;
    String text = null;

    /**
     * Constructor
     *
     * @param context The context of the activity
     */
    public ProjectTypeHandler(Context context) {
        this.context = context;
    }

    /**
     * Getter for the results list of ProjectType objects
     *
     * @return The results List containing the returned members
     */
    public ArrayList<ProjectType> getResults() {
        return results;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Resetting here keeps each field's text free of whitespace from earlier siblings.
        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectType();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Long.parseLong throws on an empty id element, and a field before the first "result"
        // start hits a null item.
        if (qName.equals("ExchangeTypeId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ExchangeTypeName")) {
            item.setName(text);
        } else if (qName.equals("result")) {
            // The item is added only on an exact-case "result" end tag.
            this.results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The text is appended because SAX can deliver one node's characters in several pieces.
        text += new String(ch, start, length);
    }
}
