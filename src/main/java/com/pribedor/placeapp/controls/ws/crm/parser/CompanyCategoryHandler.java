/*
 * Turns each result element of a company-category XML response into a CompanyCategory, saves each
 * finished one through CompanyCategoryTableAdapter and collects it in a list. startElement clears
 * the shared text buffer and starts a new item on result, characters appends character data to the
 * buffer, and endElement copies the buffer into the field its closing tag names. getResults
 * returns the list after parsing ends.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.controls.db.crm.CompanyCategoryTableAdapter;
import com.pribedor.placeapp.objects.crm.CompanyCategory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CompanyCategoryHandler extends DefaultHandler {

    ArrayList<CompanyCategory> results = new ArrayList<CompanyCategory>();
    private Context context;

    public CompanyCategoryHandler(Context context) {
        this.context = context;
    }

    public ArrayList<CompanyCategory> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    CompanyCategory item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new CompanyCategory();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("CompCategorieId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("CompCategorieName")) {
            item.setName(text);
        } else if (qName.equals("result")) {
            // The item is saved before it is listed, so an exception from addOrUpdate stops the
            // parse with this item left out of results.
            CompanyCategoryTableAdapter.getInstance(context).addOrUpdate(item);
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
