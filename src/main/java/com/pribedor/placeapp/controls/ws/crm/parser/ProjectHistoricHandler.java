/*
 * Turns a project history XML response into ProjectHistoric entries, one per result element, each
 * with an id, title, user name, date, description and project id. startElement resets the shared
 * text buffer and opens an entry on result; characters appends text; endElement assigns the buffer
 * to the field its closing tag names and adds the entry when result closes.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.crm.ProjectHistoric;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectHistoricHandler extends DefaultHandler {

    ArrayList<ProjectHistoric> results = new ArrayList<ProjectHistoric>();
    private Context context;

    public ProjectHistoricHandler(Context context) {
        this.context = context;
    }

    public ArrayList<ProjectHistoric> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    ProjectHistoric item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectHistoric();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("TrackId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("titre")) {
            // The title comes from a lowercase titre tag and the text from description; tag
            // matching is case-sensitive, so other casings are ignored.
            item.setName(text);
        } else if (qName.equals("AnnuaireName")) {
            item.setUserName(text);
        } else if (qName.equals("TrackDate")) {
            item.setTrackDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("description")) {
            item.setDescription(text);
        } else if (qName.equals("ProjetId")) {
            // ProjetId is parsed as a long and stored as the entry's project server id.
            item.setProjectServerId(Long.parseLong(text));
        } else if (qName.equals("result")) {
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
