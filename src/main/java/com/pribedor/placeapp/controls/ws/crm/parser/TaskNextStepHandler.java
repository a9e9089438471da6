package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.TaskNextStep;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects TaskNextStep objects from the "result" elements
 * of a web service response. The parsed objects are retrieved via getResults.
 */
public class TaskNextStepHandler extends DefaultHandler {
    private Context context;
    ArrayList<TaskNextStep> results = new ArrayList<TaskNextStep>();
    TaskNextStep item;
    String text = null;

    /**
     * Constructor
     *
     * @param context The context of the activity
     */
    public TaskNextStepHandler(Context context) {
        this.context = context;
    }

    /**
     * Getter for the results list of TaskNextStep objects
     *
     * @return The results List containing the returned members
     */
    public ArrayList<TaskNextStep> getResults() {
        return results;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Clearing the buffer per element keeps each field's text separate from whitespace between
        // tags.
        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new TaskNextStep();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Parsing throws on empty numeric text, and a field before the first "result" start hits a
        // null item.
        if (qName.equals("ProjectActionId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ProjectActionName")) {
            item.setName(text);
        } else if (qName.equals("ProjectActionOrder")) {
            // ProjectActionOrder goes through Integer.parseInt, so values beyond the int range
            // throw.
            item.setOrder(Integer.parseInt(text));
        } else if (qName.equals("result")) {
            this.results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The pieces are appended because the parser may split one text node across calls.
        text += new String(ch, start, length);
    }

}
