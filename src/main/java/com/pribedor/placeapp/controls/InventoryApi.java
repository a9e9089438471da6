/*
 * Client for a SOAP inventory service: it lists storerooms, fetches items whose last count date is
 * before a given time, submits counted quantities and checks credentials. Every call goes through
 * callApiMethod. That method posts a hand-built XML envelope with Basic authorization to the base
 * address plus the service name, and returns the parsed response document. Fetched items are also
 * written to the local inventory table. Each submission's request and response are logged to a
 * file on external storage.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.os.Environment;

import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.http.SoapHttpApi;
import com.pribedor.placeapp.controls.ws.inventory.XMLParserUtils;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class InventoryApi extends BaseApi {
    /**
     * Placed verbatim after "Basic " in the Authorization header of every request; no encoding is
     * applied here.
     */
    String authentication;
    private static final Logger LOG = Logger.getLogger(InventoryApi.class.getCanonicalName());
    SoapHttpApi mHttpApi;

    public InventoryApi(Context context, String domain, String authentication) {
        super(context, domain);
        mHttpApi = new SoapHttpApi(context);
        this.authentication = authentication;
    }

    public String getAuthentication() {
        return authentication;
    }

    private Document callApiMethod(String apiName, String body) throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "text/xml;charset=UTF-8");
        headers.put("SOAPAction", "\"urn:processDocument\"");
        headers.put("Authorization", "Basic " + authentication);
        // The service name is appended after a '/', so mDomain is expected without a trailing
        // slash; the HTTP layer hands back the response already parsed into a DOM Document.
        return mHttpApi.doHttpPost(mDomain + "/" + apiName, headers, body);
    }

    // Escapes a value for use as XML text content; null becomes "null" as in plain concatenation
    private static String escapeXml(Object value) {
        // '&' is replaced first so the ampersands introduced by the later entities are not escaped
        // a second time; for example "<" becomes "&lt;" and stays that way.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public ArrayList<Store> getStores() throws Exception {
        String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\"><soapenv:Header/><soapenv:Body><max:QueryMOP_MAG_MOB transLanguage=\"FR\"><max:MOP_MAG_MOBQuery><max:WHERE>type='STOREROOM'</max:WHERE><max:LOCATIONS></max:LOCATIONS></max:MOP_MAG_MOBQuery></max:QueryMOP_MAG_MOB></soapenv:Body></soapenv:Envelope>";
        Document document = callApiMethod("MOP_MAG_MOB", body);
        // Each LOCATIONS element found anywhere in the response becomes one Store.
        NodeList storesNodeList = document.getElementsByTagName("LOCATIONS");
        ArrayList<Store> stores = new ArrayList<>();
        for (int i = 0; i < storesNodeList.getLength(); ++i) {
            Store store = XMLParserUtils.getStoreFromNode(mContext, storesNodeList.item(i));
            stores.add(store);
        }
        // Stores are ordered by location ignoring case, for example "b2" sorts after "B1".
        Collections.sort(stores, new Comparator<Store>() {
            @Override
            public int compare(Store lhs, Store rhs) {
                return lhs.getLocation().compareToIgnoreCase(rhs.getLocation());
            }
        });
        return stores;
    }

    /**
     * Queries items at the given storeroom whose physical count date is earlier than oldTimeStamp,
     * given in milliseconds since the epoch. Each item is cached locally as it is parsed, and the
     * items are returned in response order.
     */
    public ArrayList<Inventory> getItems(String storeCode, long oldTimeStamp) throws Exception {
        // Formatted in the device's default time zone; the pattern letter Z yields a numeric
        // offset such as +0100.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date d = new Date(oldTimeStamp);
        // Removes any "GMT" text so that the last two characters are the offset minutes before the
        // colon is inserted.
        String dateString = mDateFormat.format(d).replace("GMT", "");
        // Turn the +HHMM zone offset into +HH:MM
        dateString = dateString.substring(0, dateString.length() - 2) + ":" + dateString.substring(dateString.length() - 2);

        // The query asks for items whose physical count date is before oldTimeStamp; "&lt;" is the
        // escaped "<" operator.
        String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">   <soapenv:Header/>   <soapenv:Body>      <max:QueryMOP_MAJ_MOB_INV transLanguage=\"FR\">         <max:MOP_MAJ_MOB_INVQuery>            <max:INVENTORY>               <max:LOCATION>" + escapeXml(storeCode) + "</max:LOCATION>               <max:INVBALANCES>                  <max:PHYSCNTDATE operator=\"&lt;\">" + dateString + "</max:PHYSCNTDATE>               </max:INVBALANCES>            </max:INVENTORY>         </max:MOP_MAJ_MOB_INVQuery>      </max:QueryMOP_MAJ_MOB_INV>   </soapenv:Body></soapenv:Envelope>";
        Document document = callApiMethod("MOP_MAJ_MOB_INV", body);
        NodeList storesNodeList = document.getElementsByTagName("INVENTORY");
        ArrayList<Inventory> items = new ArrayList<>();
        for (int i = 0; i < storesNodeList.getLength(); ++i) {
            Inventory inventory = XMLParserUtils.getInventoryFromNode(mContext, storesNodeList.item(i));
            // Each item is upserted into the local table before being returned, so the table is
            // already updated for earlier nodes if a later node fails to parse and the method
            // throws.
            InventoryTableAdapter.getInstance(mContext).addOrUpdate(inventory);
            items.add(inventory);
        }
        return items;
    }

    /**
     * Sends one counted item as a sync request and returns true when the response has neither a
     * faultstring nor a Message element; otherwise it throws ApiException with that element's
     * text.
     */
    public boolean submitInventory(Inventory mInventory) throws Exception {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date d = new Date(mInventory.getDateInventory());
        String dateString = mDateFormat.format(d);
        dateString = dateString.substring(0, dateString.length() - 2) + ":" + dateString.substring(dateString.length() - 2);
        // String values are escaped, while conformity is sent as 1 or 0 and the quantity as plain
        // concatenated text.
        String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:max=\"http://www.ibm.com/maximo\">" +
                "   <soapenv:Header/>" +
                "   <soapenv:Body>" +
                "      <max:SyncMOP_MAJ_GMAO_INV transLanguage=\"FR\">" +
                "         <max:MOP_MAJ_GMAO_INVSet>" +
                "            <max:INVENTORY>" +
                "            <max:ITEMNUM>" + escapeXml(mInventory.getItemCode()) + "</max:ITEMNUM>" +
                "               <max:LOCATION>" + escapeXml(mInventory.getStoreCode()) + "</max:LOCATION>" +
                "               <max:MOP_COMMENTAIRE>" + escapeXml(mInventory.getComment()) + "</max:MOP_COMMENTAIRE>" +
                "               <max:MOP_CONFORMITE>" + (mInventory.isConformity() ? 1 : 0) + "</max:MOP_CONFORMITE>" +
                "               <max:ITEMSETID>" + escapeXml(mInventory.getSetId()) + "</max:ITEMSETID>" +
                "               <max:SITEID>" + escapeXml(mInventory.getSiteId()) + "</max:SITEID>" +
                "               <max:INVBALANCES>" +
                "               <max:ADJUSTEDPHYSCNT>" + mInventory.getQuantity() + "</max:ADJUSTEDPHYSCNT>" +
                "               </max:INVBALANCES>" +
                "            </max:INVENTORY>" +
                "         </max:MOP_MAJ_GMAO_INVSet>" +
                "      </max:SyncMOP_MAJ_GMAO_INV>" +
                "   </soapenv:Body>" +
                "</soapenv:Envelope>";
        Document document = callApiMethod("MOP_MAJ_GMAO_INV", body);
        // The exchange is logged for every submission, not only on error, so the item's log file
        // holds its most recent request and response.
        saveError(mInventory.getItemCode(), body, document);
        NodeList storesNodeList = document.getElementsByTagName("faultstring");
        // A SOAP fault is checked before a service Message element; the first one found decides
        // the exception text.
        if (storesNodeList.getLength() > 0) {
            saveError(mInventory.getItemCode(), body, document);
            throw new ApiException("Soap Error", storesNodeList.item(0).getTextContent());
        }
        storesNodeList = document.getElementsByTagName("Message");
        if (storesNodeList.getLength() > 0) {
            saveError(mInventory.getItemCode(), body, document);
            throw new ApiException("Soap Error", storesNodeList.item(0).getTextContent());
        }
        return true;
    }

    /**
     * Writes the request body and the serialized response to inventory-log/<inventoryName>.log on
     * external storage. Failures are swallowed: a response that cannot be serialized leaves only
     * the body, and I/O or permission errors leave no file or a partial one.
     */
    public void saveError(String inventoryName, String body, Document reponse) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "inventory-log");
            if (!folder.exists()) {
                // If the folder cannot be created, opening the file below throws an IOException
                // that is ignored.
                folder.mkdir();
            }
            Date d = new Date();
            File reponseFile = new File(folder, inventoryName + ".log");
            FileOutputStream fOut = null;
            try {
                // Opened without append, so each call overwrites the previous log for the same
                // item.
                fOut = new FileOutputStream(reponseFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.write("1. Body:\r\n");
                myOutWriter.write(body);
                myOutWriter.write("\n\n2. Reponse:\r\n");
                try {
                    // An identity Transformer turns the DOM back into XML text.
                    DOMSource domSource = new DOMSource(reponse);
                    StringWriter writer = new StringWriter();
                    StreamResult result = new StreamResult(writer);
                    TransformerFactory tf = TransformerFactory.newInstance();
                    Transformer transformer = tf.newTransformer();
                    transformer.transform(domSource, result);
                    myOutWriter.write(writer.toString());
                } catch (Exception e) {
                }
                // Closing the writer flushes its buffered text to the stream; the finally block
                // still closes fOut if writing threw.
                myOutWriter.close();
            } catch (IOException e) {
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (SecurityException e) {

        }
    }

    /**
     * Sends an empty authentication query; success means only that callApiMethod returned without
     * throwing, as the response is not inspected.
     */
    public boolean login() throws Exception {
        String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:max=\"http://www.ibm.com/maximo\">" +
                "   <soapenv:Header/>" +
                "   <soapenv:Body>" +
                "      <max:QueryMOP_AUTHENTIFICATION>" +
                "         <max:MOP_AUTHENTIFICATIONQuery>" +
                "         </max:MOP_AUTHENTIFICATIONQuery>" +
                "      </max:QueryMOP_AUTHENTIFICATION>" +
                "   </soapenv:Body>" +
                "</soapenv:Envelope>";
        callApiMethod("MOP_AUTHENTIFICATION", body);
        return true;
    }
}
