/*
 * Builds ProjectQuote objects from a quote XML response, one per result element, with id,
 * reference, dates, status, creator, currency, category, conditions, totals, project id and
 * contact name. Each start tag clears the shared text buffer and characters fills it; each end tag
 * hands it to one setter, and a closing result appends the quote to results.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.crm.ProjectQuote;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectQuoteHandler extends DefaultHandler {

    ArrayList<ProjectQuote> results = new ArrayList<ProjectQuote>();
    private Context context;

    public ProjectQuoteHandler(Context context) {
        this.context = context;
    }

    public ArrayList<ProjectQuote> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    ProjectQuote item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectQuote();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("DevisId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("DevisReference")) {
            item.setReference(text);
        } else if (qName.equals("DevisDateEmission")) {
            // DevisDateEmission and DevisDateSend go through BaseWSControlImpl.getSOAPDateLong and
            // are stored as the validate and send dates.
            item.setValidateDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("DevisStatut")) {
            // DevisStatut uses Integer.parseInt, so an empty or non-integer status throws
            // NumberFormatException and ends the parse.
            item.setStatus(Integer.parseInt(text));
        } else if (qName.equals("CreatorName")) {
            item.setCreatorName(text);
        } else if (qName.equals("DeviseSigle")) {
            item.setMoneyUnit(text);
        } else if (qName.equals("FactureCategorieName")) {
            // The category comes from a FactureCategorieName tag, the same tag name that
            // ProjectBillHandler reads.
            item.setCategoryName(text);
        } else if (qName.equals("DevisCondition")) {
            item.setCondition(text);
        } else if (qName.equals("DevisTotalHT")) {
            // Totals are kept as the response text, with no number conversion.
            item.setTotalHT(text);
        } else if (qName.equals("DevisTotalTTC")) {
            item.setTotalTTC(text);
        } else if (qName.equals("DevisConditionPay")) {
            item.setPayCondition(text);
        } else if (qName.equals("DevisDateSend")) {
            item.setSendDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("ProjetId")) {
            item.setProjectId(Long.parseLong(text));
        } else if (qName.equals("thecontact")) {
            item.setContactName(text);
        } else if (qName.equals("result")) {
            // Quotes keep the order in which their result elements close.
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
