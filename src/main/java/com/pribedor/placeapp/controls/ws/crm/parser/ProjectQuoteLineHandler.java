/*
 * Turns each result element of a quote-line XML response into a ProjectQuoteLine and gathers the
 * lines for getResults. startElement clears the shared text buffer and opens a line on result,
 * characters appends text, and endElement stores the line id and DevisId as longs and the name,
 * unit price, tax, final price and quantity as strings.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.ProjectQuoteLine;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectQuoteLineHandler extends DefaultHandler {

    ArrayList<ProjectQuoteLine> results = new ArrayList<ProjectQuoteLine>();
    private Context context;

    public ProjectQuoteLineHandler(Context context) {
        this.context = context;
    }

    public ArrayList<ProjectQuoteLine> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    ProjectQuoteLine item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectQuoteLine();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("DevisLineId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("DevisId")) {
            // DevisId is the same tag that ProjectQuoteHandler reads as a quote's own id; here it
            // is stored as the line's quote id.
            item.setQuoteId(Long.parseLong(text));
        } else if (qName.equals("DevisLineName")) {
            item.setName(text);
        } else if (qName.equals("DevisLinePriceUnit")) {
            // Prices, tax and quantity stay as text, so only the two ids can fail to parse.
            item.setPriceUnit(text);
        } else if (qName.equals("DevisLineTax")) {
            item.setTax(text);
        } else if (qName.equals("DevisLinePriceFinal")) {
            item.setPriceFinal(text);
        } else if (qName.equals("DevisLineQuantite")) {
            item.setQuantity(text);
        } else if (qName.equals("result")) {
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
