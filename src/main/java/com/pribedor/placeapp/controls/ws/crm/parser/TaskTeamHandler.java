package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.TaskTeam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects TaskTeam objects from the "result" elements
 * of a web service response. The parsed objects are retrieved via getResults.
 */
public class TaskTeamHandler extends DefaultHandler {
    private Context context;
    ArrayList<TaskTeam> results = new ArrayList<TaskTeam>();
    TaskTeam item;
    String text = null;

    /**
     * Constructor
     *
     * @param context The context of the activity
     */
    public TaskTeamHandler(Context context) {
        this.context = context;
    }

    /**
     * Getter for the results list of TaskTeam objects
     *
     * @return The results List containing the returned members
     */
    public ArrayList<TaskTeam> getResults() {
        return results;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // The buffer is reset at each start tag so a field's value does not include earlier
        // whitespace.
        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new TaskTeam();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // An empty AnnuaireId throws NumberFormatException, and a field before any "result" start
        // meets a null item.
        if (qName.equals("AnnuaireId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("AnnuaireName")) {
            item.setName(text);
        } else if (qName.equals("result")) {
            // Only an exact-case "result" end tag adds the item, although the start check ignores
            // case.
            this.results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may split text, so the chunks are accumulated.
        text += new String(ch, start, length);
    }

}
