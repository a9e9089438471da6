package com.pribedor.placeapp.controls.ws.crm.parser;

import android.content.Context;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.crm.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects Task objects from the "result" elements
 * of a web service response. The parsed objects are retrieved via getResults.
 */
public class TaskHandler extends DefaultHandler {
    private Context context;
    ArrayList<Task> results = new ArrayList<Task>();
    Task item;
    String text = null;

    /**
     * Constructor
     *
     * @param context The context of the activity
     */
    public TaskHandler(Context context) {
        this.context = context;
    }

    /**
     * Getter for the results list of Task objects
     *
     * @return The results List containing the returned Task objects
     */
    public ArrayList<Task> getResults() {
        return results;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Each start tag empties the buffer, so endElement sees only the text of the element just
        // closed.
        text = "";

        if (qName.equalsIgnoreCase("result")) {
            item = new Task();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Every numeric field is parsed strictly: an empty or non-numeric value throws and ends
        // the parse, and a field before any "result" start hits a null item.
        if (qName.equals("ProjetId")) {
            long aLong = Long.parseLong(text);
            item.setProjectId(aLong);
        } else if (qName.equals("ActionStatut")) {
            item.setStatus(Integer.parseInt(text));
        } else if (qName.equals("ActionDate")) {
            // ActionDate and enddate use the local fallback parser below, while begindate uses the
            // one in BaseWSControlImpl.
            item.setActionDate(getSOAPDateLong(text));
        } else if (qName.equals("ActionHour")) {
            item.setHour(Integer.parseInt(text));
        } else if (qName.equals("ActionMinute")) {
            item.setMinute(Integer.parseInt(text));
        } else if (qName.equals("action")) {
            item.setAction(text);
        } else if (qName.equals("begindate")) {
            item.setBeginDate(BaseWSControlImpl.getSOAPDateLong(text));
        } else if (qName.equals("enddate")) {
            item.setEndDate(getSOAPDateLong(text));
        } else if (qName.equals("Actionid")) {
            item.setId(Long.parseLong(text));
        } else if (qName.equals("ProjectActionId")) {
            item.setProjectActionId(Long.parseLong(text));
        } else if (qName.equals("ProjetName")) {
            item.setProjectName(text);
        } else if (qName.equals("CompanyNom")) {
            item.setCompanyName(text);
        } else if (qName.equals("AnnuaireId")) {
            item.setTeamId(Long.parseLong(text));
        } else if (qName.equals("AnnuaireName")) {
            item.setTeamName(text);
        } else if (qName.equals("ActionAction")) {
            item.setComment(text);
        } else if (qName.equals("result")) {
            this.results.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one text node in chunks, so they are concatenated.
        text += new String(ch, start, length);
    }

    /**
     * Parses the date part ("yyyy-MM-dd") of a SOAP date string and returns it
     * as milliseconds; falls back to the current time if it cannot be parsed.
     *
     * @return A long representing the SOAP date value
     */
    public long getSOAPDateLong(String text) {
        // Only the first ten characters are read, for example "2015-03-07T10:00:00" becomes
        // "2015-03-07"; input shorter than ten characters throws, which is caught below.
        String strDate;
        Date date;
        long df;
        // The pattern is parsed in the device's default time zone, so the returned milliseconds
        // are local midnight of that day.
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd");
        try {
            strDate = text.substring(0, 10);
            date = parserSDF.parse(strDate);
            df = date.getTime();
        } catch (Exception e) {
            // The retry uses nine characters; a string shorter than nine throws again and falls
            // through to the current time.
            parserSDF = new SimpleDateFormat("yyyy-MM-dd");
            try {
                strDate = text.substring(0, 9);
                date = parserSDF.parse(strDate);
                df = date.getTime();
            } catch (ParseException pe) {
                // When nothing can be parsed, the value becomes the time of parsing, so an invalid
                // date is indistinguishable from "now".
                Calendar calendar = Calendar.getInstance();
                df = calendar.getTimeInMillis();
            } catch (Exception pe) {
                Calendar calendar = Calendar.getInstance();
                df = calendar.getTimeInMillis();
            }
        }
        return df;
    }
}
