/*
 * Maps each result element of a project XML response to a Project, with its step, priority,
 * status, start date and comment, and the names and ids of its company, contact, function and
 * manager. startElement clears the shared text buffer and opens a Project on result, characters
 * appends text, and endElement passes the buffer to the setter for its closing tag. Finished
 * projects collect in results in document order.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.crm.Project;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectHandler extends DefaultHandler {

    ArrayList<Project> results = new ArrayList<Project>();
    private Context context;

    public ProjectHandler(Context context) {
        this.context = context;
    }

    public ArrayList<Project> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    Project item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new Project();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("ProjetId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ProjetName")) {
            item.setName(text);
        } else if (qName.equals("ProjetDateBegin")) {
            // ProjetDateBegin is converted by BaseWSControlImpl.getSOAPDateLong into the long
            // start date.
            item.setDateBegin(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("ProjetStatut")) {
            item.setStatus(Integer.parseInt(text));
        } else if (qName.equals("ProjectComment")) {
            item.setProjectComment(text);
        } else if (qName.equals("ProjetStepId")) {
            // ProjetStepId holds the same kind of id that ProjectStepHandler reads as a step's own
            // id, and ProjetPriorityLevel is also parsed as a long.
            item.setStepId(Long.parseLong(text));
        } else if (qName.equals("ProjetPriorityLevel")) {
            item.setPriorityLevel(Long.parseLong(text));
        } else if (qName.equals("CompanyId")) {

            // CompanyId and ContactId may be empty; an empty value is skipped so the Project keeps
            // its prior ids, while a non-numeric one still throws NumberFormatException.
            if (text.length() > 0) {
                long companyId = Long.parseLong(text);
                item.setCompanyId(companyId);
            }
        } else if (qName.equals("CompanyNom")) {
            item.setCompanyName(text);
        } else if (qName.equals("ContactId")) {

            if (text.length() > 0) {
                long contactId = Long.parseLong(text);
                item.setContactId(contactId);
            }
        } else if (qName.equals("contact")) {
            item.setContactName(text);
        } else if (qName.equals("FonctionNom")) {
            item.setFunctionName(text);
        } else if (qName.equals("manager")) {
            item.setManagerName(text);
        } else if (qName.equals("result")) {
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
