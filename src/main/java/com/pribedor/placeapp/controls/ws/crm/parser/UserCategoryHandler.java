package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.UserCategory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects UserCategory objects from the "result" elements
 * of a web service response. The parsed objects are retrieved via getResults.
 */
public class UserCategoryHandler extends DefaultHandler {
    private Context context;
    ArrayList<UserCategory> results = new ArrayList<UserCategory>();
    UserCategory item;
    String text = null;

    /**
     * Constructor
     *
     * @param c The context of the activity
     */
    public UserCategoryHandler(Context c) {
        this.context = c;
    }

    /**
     * Getter for the results list of UserCategory objects
     *
     * @return The results List containing the returned members
     */
    public ArrayList<UserCategory> getResults() {
        return results;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Resetting here means endElement reads only the characters of the element being closed.
        this.text = "";
        if (qName.equalsIgnoreCase("result")) {
            this.item = new UserCategory();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // An empty or non-numeric id throws and aborts the parse, and a field before the first
        // "result" start hits a null item.
        if (qName.equals("CatFonctionId")) {
            this.item.setId(Long.parseLong(this.text));
        } else if (qName.equals("CatFonctionNom")) {
            this.item.setName(this.text);
        } else if (qName.equals("result")) {
            this.results.add(this.item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text arrives possibly in several chunks and is concatenated.
        text += new String(ch, start, length);
    }

}
