/*
 * Turns each result element of a bill-line XML response into a ProjectBillLine and collects the
 * lines for getResults. Start tags clear the shared text buffer and open a line on result,
 * characters appends text, and end tags copy the buffer into the line: the line id and FactureId
 * as longs, and the name, unit price, tax, final price and quantity as strings.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.ProjectBillLine;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectBillLineHandler extends DefaultHandler {

    ArrayList<ProjectBillLine> results = new ArrayList<ProjectBillLine>();
    private Context context;

    public ProjectBillLineHandler(Context context) {
        this.context = context;
    }

    public ArrayList<ProjectBillLine> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    ProjectBillLine item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectBillLine();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("FactureLineId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("FactureId")) {
            // FactureId is stored as the line's bill id; it is the same tag that
            // ProjectBillHandler stores as a bill's own id.
            item.setBillId(Long.parseLong(text));
        } else if (qName.equals("FactureLineName")) {
            item.setName(text);
        } else if (qName.equals("FactureLinePriceUnit")) {
            // Prices, tax and quantity stay as text, so no number parsing can fail on them.
            item.setPriceUnit(text);
        } else if (qName.equals("FactureLineTax")) {
            item.setTax(text);
        } else if (qName.equals("FactureLinePriceFinal")) {
            item.setPriceFinal(text);
        } else if (qName.equals("FactureLineQuantite")) {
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
