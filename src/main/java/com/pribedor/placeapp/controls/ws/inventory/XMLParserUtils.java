/*
 * Stateless helpers that turn DOM nodes from inventory replies into Store and Inventory objects.
 * Each child element's exact name is matched and the matching setter is called; unknown names and
 * text nodes are ignored. getInventoryFromNode also looks one level into three container children.
 * After the scan it decodes an embedded Base64 picture to a file through saveToFile and keeps the
 * file's path.
 */
package com.pribedor.placeapp.controls.ws.inventory;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the Maximo inventory replies: a LOCATIONS node gives a Store, an INVENTORY node an item
 * (its INVBALANCES, ITEM and DOCLINKS children one level down). Only direct children are read.
 */
public class XMLParserUtils {

    /**
     * Writes the Base64 picture of an item under the app's Pictures/Inventory folder as
     * "<store>_<item>.jpg"; null when it cannot be written.
     */
    private static File saveToFile(Context context, String textContent, String storeCode, String itemCode) {
        // Declared outside the try so that the finally block can close it, however the method
        // exits.
        FileOutputStream output = null;
        try {
            File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Inventory");
            // The result is ignored. An existing folder needs nothing more, and a folder that
            // cannot be made makes the FileOutputStream below throw, which is caught as an
            // IOException.
            f.mkdirs();
            // Slashes become underscores so that a code cannot open a subfolder: store "A/1" and
            // item "X" give "A_1_X.jpg". A later item with the same codes overwrites the file.
            File fileImage = new File(f, (storeCode + "_" + itemCode + ".jpg").replace("/", "_"));
            output = new FileOutputStream(fileImage);
            output.write(Base64.decode(textContent));
            return fileImage;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // A close failure is ignored, and the File already chosen as the result is still
            // returned.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Store getStoreFromNode(Context context, Node n) {
        Store store = new Store();
        NodeList ns = n.getChildNodes();
        for (int i = 0; i < ns.getLength(); i++) {
            Node n1 = ns.item(i);
            // Names are compared exactly, and whitespace text nodes are named "#text", so they
            // match nothing. When an element repeats, the last one wins.
            if (n1.getNodeName().equals("LOCATION"))
                store.setLocation(n1.getTextContent());
            else if (n1.getNodeName().equals("DESCRIPTION"))
                store.setDescription(n1.getTextContent());
            else if (n1.getNodeName().equals("SITEID"))
                store.setSiteId(n1.getTextContent());
        }
        return store;
    }

    public static Inventory getInventoryFromNode(Context context, Node n) {
        Inventory inventory = new Inventory();
        // Keeps the last non-empty DOCUMENTDATA seen in the scan.
        String photo = null;
        NodeList ns = n.getChildNodes();
        for (int i = 0; i < ns.getLength(); i++) {
            Node n1 = ns.item(i);
            String name = n1.getNodeName();
            if (name.equals("ITEMNUM"))
                inventory.setItemCode(n1.getTextContent());
            else if (name.equals("LOCATION"))
                inventory.setStoreCode(n1.getTextContent());
            else if (name.equals("SITEID"))
                inventory.setSiteId(n1.getTextContent());
            else if (name.equals("ITEMSETID"))
                inventory.setSetId(n1.getTextContent());
            else if (name.equals("ISSUEUNIT"))
                inventory.setUnit(n1.getTextContent());
            else if (name.equals("MOP_CRITICITE"))
                inventory.setCriticity(n1.getTextContent());
            else if (name.equals("MOP_REFSNCF"))
                inventory.setRefSNCF(n1.getTextContent());
            else if (name.equals("MOP_COMMENTAIRE"))
                inventory.setComment(n1.getTextContent());
            else if (name.equals("MOP_CONFORMITE"))
                inventory.setConformity("1".equals(n1.getTextContent()));
            else if (name.equals("INVBALANCES") || name.equals("ITEM") || name.equals("DOCLINKS")) {
                // INVBALANCES, ITEM and DOCLINKS share one inner scan, so a LOTNUM or BINNUM under
                // any of them is used. The last one in document order wins.
                NodeList ns2 = n1.getChildNodes();
                for (int i2 = 0; i2 < ns2.getLength(); i2++) {
                    Node n2 = ns2.item(i2);
                    String text = n2.getTextContent();
                    if (n2.getNodeName().equals("BINNUM"))
                        inventory.setBox(text);
                    else if (n2.getNodeName().equals("PHYSCNT") && !TextUtils.isEmpty(text))
                        inventory.setQuantity(Double.parseDouble(text));
                    else if (n2.getNodeName().equals("PHYSCNTDATE") && !TextUtils.isEmpty(text))
                        inventory.setDateInventory(BaseWSControlImpl.getSOAPDateLong(text));
                    else if (n2.getNodeName().equals("LOTNUM"))
                        inventory.setLot(text);
                    else if (n2.getNodeName().equals("SERIALNUM"))
                        inventory.setSerialNumber(text);
                    else if (n2.getNodeName().equals("MANUFACTURER"))
                        inventory.setConstructor(text);
                    else if (n2.getNodeName().equals("DESCRIPTION") && name.equals("ITEM"))
                        inventory.setDescription(text);
                    else if (n2.getNodeName().equals("ROTATING"))
                        inventory.setTournant("1".equals(text) || "Y".equals(text));
                    else if (n2.getNodeName().equals("DOCUMENTDATA") && !TextUtils.isEmpty(text))
                        photo = text;
                }
            }
        }
        // The picture is saved once the item and store codes are known, whatever their order.
        if (photo != null) {
            // When saving fails, the file is null and the photo path stays unset.
            File file = saveToFile(context, photo, inventory.getStoreCode(), inventory.getItemCode());
            if (file != null)
                inventory.setPhoto(file.getPath());
        }
        return inventory;
    }
}
