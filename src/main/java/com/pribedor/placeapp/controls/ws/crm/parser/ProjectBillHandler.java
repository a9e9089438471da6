/*
 * Builds ProjectBill objects from a bill XML response, one per result element, covering ids,
 * dates, status, amounts, parties and payment terms. Each start tag clears the shared text buffer
 * and a result start tag creates the next bill; characters appends to the buffer, and each end tag
 * hands the buffer to one setter. Date tags go through BaseWSControlImpl.getSOAPDateLong, numeric
 * tags through Long.parseLong or Integer.parseInt, and everything else, amounts included, is kept
 * as a string.
 */
package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.crm.ProjectBill;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectBillHandler extends DefaultHandler {

    ArrayList<ProjectBill> results = new ArrayList<ProjectBill>();
    private Context context;

    public ProjectBillHandler(Context context) {
        this.context = context;
    }

    public ArrayList<ProjectBill> getResults() {
        return results;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    String text = null;
    ProjectBill item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new ProjectBill();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("FactureId")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("FactureDateEmission")) {
            // FactureDateEmission, FactureDatePay and DevisDateSend all pass through the same
            // getSOAPDateLong call and are stored as longs in the validate, pay and send dates.
            item.setValidateDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("FactureStatut")) {
            // FactureStatut and FactureNbRelance go through Integer.parseInt, so each must be a
            // whole number within int range; an empty element throws NumberFormatException.
            item.setStatus(Integer.parseInt(text));
        } else if (qName.equals("CreatorName")) {
            item.setCreatorName(text);
        } else if (qName.equals("DeviseSigle")) {
            item.setMoneyUnit(text);
        } else if (qName.equals("FactureCategorieName")) {
            item.setCategoryName(text);
        } else if (qName.equals("FactureDatePay")) {
            item.setPayDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("FactureReference")) {
            item.setReference(text);
        } else if (qName.equals("FactureEmetteurNom")) {
            item.setTransmitterName(text);
        } else if (qName.equals("FactureEmetteurAdress")) {
            item.setTransmitterAddress(text);
        } else if (qName.equals("FactureReceveurNom")) {
            item.setReceiverName(text);
        } else if (qName.equals("FactureReceveurAdress")) {
            item.setReceiverAddress(text);
        } else if (qName.equals("FactureSIRET")) {
            item.setSiret(text);
        } else if (qName.equals("FactureCondition")) {
            item.setCondition(text);
        } else if (qName.equals("FactureTotalHT")) {
            // Totals are stored as the raw text, so the response's number format, decimal
            // separator included, reaches the bill unchanged.
            item.setTotalHT(text);
        } else if (qName.equals("FactureTotalTTC")) {
            item.setTotalTTC(text);
        } else if (qName.equals("FactureConditionPay")) {
            item.setPayCondition(text);
        } else if (qName.equals("FactureExternalCode")) {
            item.setExternalCode(text);
        } else if (qName.equals("FactureNbRelance")) {
            item.setRelanceNb(Integer.parseInt(text));
        } else if (qName.equals("FactureTitle")) {
            item.setTitle(text);
        } else if (qName.equals("DevisDateSend")) {
            item.setSendDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("ProjetId")) {
            // ProjetId ties the bill to a project id; unlike the CompanyId tag in ContactHandler,
            // there is no empty check here.
            item.setProjectId(Long.parseLong(text));
        } else if (qName.equals("thecontact")) {
            item.setContactName(text);
        } else if (qName.equals("result")) {
            // Bills keep the order in which their result elements close.
            results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text = text + String.copyValueOf(ch, start, length);
    }

}
