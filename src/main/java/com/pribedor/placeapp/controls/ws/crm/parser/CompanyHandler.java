/*
 * Builds one Company per result element of a company XML response and gathers them in results,
 * without storing them anywhere else. The three callbacks share the text buffer: startElement
 * empties it and, on result, opens a new item; characters appends to it; endElement assigns it to
 * the Company field that matches the closing tag.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.Company;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CompanyHandler extends DefaultHandler {

    ArrayList<Company> results = new ArrayList<Company>();
    private Context context;

    public CompanyHandler(Context context) {
        this.context = context;
    }

    public ArrayList<Company> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    Company item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // Emptying the buffer here means text holds only the characters seen since the latest
        // start tag, so for a leaf such as CompanyNom it is exactly that element's content.
        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new Company();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("CompanyId")) {
            // CompanyId and CompCategorieId are parsed with Long.parseLong, so an empty or
            // non-numeric value throws NumberFormatException and ends parsing.
            item.setId(Long.parseLong(text));
        } else if (qName.equals("CompanyNom")) {
            item.setName(text);
        } else if (qName.equals("CompCategorieName")) {
            item.setCategoryName(text);
        } else if (qName.equals("CompCategorieId")) {
            item.setCategoryId(Long.parseLong(text));
        } else if (qName.equals("CompanyAdresse")) {
            item.setAddress(text);
        } else if (qName.equals("CompanyVille")) {
            item.setVille(text);
        } else if (qName.equals("CompanyZip")) {
            item.setZip(text);
        } else if (qName.equals("CompanyTel")) {
            item.setTel(text);
        } else if (qName.equals("CompanyMail")) {
            item.setEmail(text);
        } else if (qName.equals("result")) {
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
