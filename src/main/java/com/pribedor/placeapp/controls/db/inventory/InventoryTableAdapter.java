/*
 * Keeps inventory lines in the local "inventory" table through the app's content provider, each
 * line identified by the pair of item code and store code because the table has no primary key.
 * addOrUpdate loads an item's descriptive data. updateQuantity and updateConformity record a count
 * or a conformity check, stamp the current time and set is_updated to 1, and setSubmitted sets it
 * back to 0. Reads rebuild Inventory objects through getInventoryFromCursor, while clear and
 * remove delete by store or by pair.
 */
package com.pribedor.placeapp.controls.db.inventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.inventory.Inventory;

import java.util.ArrayList;
import java.util.Date;

public class InventoryTableAdapter {

    public static final String TABLE_NAME = "inventory";
    /**
     * Item codes are kept in the column named location.
     */
    public static String COL_ITEM_CODE = "location";
    public static String COL_STORE_CODE = "store_code";
    public static String COL_BOX = "box";
    public static String COL_DATE = "inventory_date";
    public static String COL_IS_CONFORMITY = "is_conformity";
    public static String COL_IS_TOURNANT = "is_tournant";
    public static String COL_QUANTITY = "quantity";
    public static String COL_DESCRIPTION = "description";
    public static String COL_PHOTO = "photo";
    public static String COL_UNIT = "unit";
    public static String COL_CRITICITY = "criticity";
    public static String COL_REF_SNCF = "ref_sncf";
    public static String COL_CONSTRUCTOR = "contructor";
    public static String COL_LOT = "lot";
    public static String COL_SERIAL_NUMBER = "serial_number";
    public static String COL_COMMENT = "comment";
    public static String COL_SITE_ID = "site_id";
    public static String COL_SET_ID = "set_id";
    public static String COL_IS_UPDATED = "is_updated";

    /**
     * With no primary key or unique constraint, keeping one row per (location, store_code) pair
     * depends on addOrUpdate checking before it inserts. inventory_date has no default and stays
     * null until a value is written; the two flags, quantity and is_updated default to 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ITEM_CODE + " text, "
            + COL_STORE_CODE + " text, "
            + COL_BOX + " text, "
            + COL_DATE + " integer, "
            + COL_IS_CONFORMITY + " integer default 0, "
            + COL_IS_TOURNANT + " integer default 0, "
            + COL_QUANTITY + " double default 0, "
            + COL_DESCRIPTION + " text, "
            + COL_PHOTO + " text, "
            + COL_UNIT + " text, "
            + COL_CRITICITY + " text, "
            + COL_REF_SNCF + " text, "
            + COL_CONSTRUCTOR + " text, "
            + COL_LOT + " text, "
            + COL_SERIAL_NUMBER + " text, "
            + COL_COMMENT + " text, "
            + COL_SITE_ID + " text, "
            + COL_SET_ID + " text, "
            + COL_IS_UPDATED + " integer default 0"
            + ")";

    private static InventoryTableAdapter mInstance;
    private Context mContext;

    private InventoryTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared instance, created on the first call from the given context's application
     * context so that no activity is retained; later calls ignore their argument.
     */
    public static InventoryTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InventoryTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Upsert keyed on the item code and store code pair; the values built first are the
     * descriptive fields written in both branches.
     */
    public void addOrUpdate(Inventory inventory) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put(COL_ITEM_CODE, inventory.getItemCode());
        cv.put(COL_STORE_CODE, inventory.getStoreCode());
        cv.put(COL_BOX, inventory.getBox());
        cv.put(COL_IS_TOURNANT, inventory.isTournant() ? 1 : 0);
        cv.put(COL_DESCRIPTION, inventory.getDescription());
        cv.put(COL_PHOTO, inventory.getPhoto());
        cv.put(COL_UNIT, inventory.getUnit());
        cv.put(COL_CRITICITY, inventory.getCriticity());
        cv.put(COL_REF_SNCF, inventory.getRefSNCF());
        cv.put(COL_CONSTRUCTOR, inventory.getConstructor());
        cv.put(COL_LOT, inventory.getLot());
        cv.put(COL_SERIAL_NUMBER, inventory.getSerialNumber());
        cv.put(COL_SITE_ID, inventory.getSiteId());
        cv.put(COL_SET_ID, inventory.getSetId());
        // Check if the local has already been inventoried
        Cursor cursor = mContext.getContentResolver().query(
                destinationUri,
                new String[]{COL_ITEM_CODE},
                COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                new String[]{inventory.getItemCode(), inventory.getStoreCode()},
                null);
        // An existing row gets only the descriptive fields, so the quantity, conformity, comment,
        // date and is_updated already recorded on the device survive a reload. For example, a line
        // counted at 4 keeps quantity 4 even if the incoming Inventory carries 0.
        if (cursor.moveToFirst()) {
            // update Inventory
            mContext.getContentResolver().update(
                    destinationUri,
                    cv,
                    COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                    new String[]{inventory.getItemCode(), inventory.getStoreCode()});
        } else {
            // add inventory
            cv.put(COL_IS_CONFORMITY, inventory.isConformity() ? 1 : 0);
            cv.put(COL_QUANTITY, inventory.getQuantity());
            cv.put(COL_COMMENT, inventory.getComment());
            cv.put(COL_DATE, inventory.getDateInventory());
            // is_updated is not put here, so a new row starts at the schema default of 0, meaning
            // it has not been changed locally.
            mContext.getContentResolver().insert(destinationUri, cv);
        }
        cursor.close();
    }

    /**
     * Records a counted quantity with a comment, stamps inventory_date with the current time in
     * milliseconds since the epoch, and sets is_updated to 1 to mark the line as changed. It only
     * updates: when no row has this item code and store code, nothing is written and no row is
     * created.
     */
    public void updateQuantity(String itemCode, String storeCode, double quantity, String comment) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put(COL_QUANTITY, quantity);
        cv.put(COL_DATE, new Date().getTime());
        cv.put(COL_COMMENT, comment);
        cv.put(COL_IS_UPDATED, 1);
        mContext.getContentResolver().update(
                destinationUri,
                cv,
                COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                new String[] {itemCode, storeCode});
    }

    /**
     * Same pattern as updateQuantity but for the conformity flag, stored as 1 or 0; the quantity
     * is left as it is.
     */
    public void updateConformity(String itemCode, String storeCode, boolean isConformity, String comment) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put(COL_IS_CONFORMITY, isConformity ? 1 : 0);
        cv.put(COL_DATE, new Date().getTime());
        cv.put(COL_COMMENT, comment);
        cv.put(COL_IS_UPDATED, 1);
        mContext.getContentResolver().update(
                destinationUri,
                cv,
                COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                new String[] {itemCode, storeCode});
    }

    /**
     * Deletes every inventory line and returns true only if at least one row was removed, so an
     * empty table gives false.
     */
    public boolean clear() {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(destinationUri, null, null);
        return value > 0;
    }

    /**
     * Deletes every line of one store and returns false when the store had none.
     */
    public boolean clear(String storeCode) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(destinationUri, COL_STORE_CODE + "=?", new String[] {storeCode});
        return value > 0;
    }

    /**
     * The parameters come store first, while the selection binds the item code first to match the
     * order of the placeholders. It returns true only if a row was removed.
     */
    public boolean remove(String storeCode, String itemCode) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(destinationUri,
                COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                new String[] {itemCode, storeCode});
        return value > 0;
    }

    /**
     * Returns all lines of one store in whatever order the provider gives, since no sort order is
     * passed; it returns an empty list when there are none.
     */
    public ArrayList<Inventory> getByLocation(String storeCode) {
        ArrayList<Inventory> lst = new ArrayList<>();
        Uri destUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(
                destUri,
                null,
                COL_STORE_CODE + "=?",
                new String[] {storeCode},
                null
        );
        while (cursor.moveToNext()) {
            lst.add(getInventoryFromCursor(cursor));
        }
        cursor.close();
        return lst;
    }

    /**
     * Marks a line as no longer pending by resetting is_updated to 0, undoing what updateQuantity
     * and updateConformity set; the other columns are untouched.
     */
    public void setSubmitted(String itemCode, String storeCode) {
        Uri destUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put(COL_IS_UPDATED, 0);
        mContext.getContentResolver().update(destUri, cv, COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                new String[] {itemCode, storeCode});
    }

    /**
     * Returns the line for the pair, or null when none exists; if several rows share the pair,
     * only the first one the cursor yields is used.
     */
    public Inventory getByItemCode(String itemCode, String storeCode) {
        Inventory inventory = null;
        Uri destUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(
                destUri,
                null,
                COL_ITEM_CODE + "=? AND " + COL_STORE_CODE + "=?",
                new String[]{itemCode, storeCode},
                null
        );
        if (cursor.moveToFirst()) {
            inventory = getInventoryFromCursor(cursor);
        }
        cursor.close();
        return inventory;
    }

    /**
     * Builds an Inventory from the cursor's current row by column name, so the cursor must include
     * every column, as the null projections in getByLocation and getByItemCode do; the cursor in
     * addOrUpdate selects only the item code and is never passed here. Flags read as true only
     * when stored as exactly 1.
     */
    public Inventory getInventoryFromCursor(Cursor cursor) {
        Inventory object = new Inventory();
        object.setItemCode(cursor.getString(cursor.getColumnIndex(COL_ITEM_CODE)));
        object.setStoreCode(cursor.getString(cursor.getColumnIndex(COL_STORE_CODE)));
        object.setBox(cursor.getString(cursor.getColumnIndex(COL_BOX)));
        object.setDateInventory(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
        object.setConformity(cursor.getInt(cursor.getColumnIndex(COL_IS_CONFORMITY)) == 1);
        object.setTournant(cursor.getInt(cursor.getColumnIndex(COL_IS_TOURNANT)) == 1);
        object.setQuantity(cursor.getDouble(cursor.getColumnIndex(COL_QUANTITY)));
        object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        object.setPhoto(cursor.getString(cursor.getColumnIndex(COL_PHOTO)));
        object.setUnit(cursor.getString(cursor.getColumnIndex(COL_UNIT)));
        object.setCriticity(cursor.getString(cursor.getColumnIndex(COL_CRITICITY)));
        object.setRefSNCF(cursor.getString(cursor.getColumnIndex(COL_REF_SNCF)));
        object.setConstructor(cursor.getString(cursor.getColumnIndex(COL_CONSTRUCTOR)));
        object.setLot(cursor.getString(cursor.getColumnIndex(COL_LOT)));
        object.setSerialNumber(cursor.getString(cursor.getColumnIndex(COL_SERIAL_NUMBER)));
        object.setComment(cursor.getString(cursor.getColumnIndex(COL_COMMENT)));
        object.setSiteId(cursor.getString(cursor.getColumnIndex(COL_SITE_ID)));
        object.setSetId(cursor.getString(cursor.getColumnIndex(COL_SET_ID)));
        object.setUpdated(cursor.getInt(cursor.getColumnIndex(COL_IS_UPDATED)) == 1);
        return object;
    }
}
