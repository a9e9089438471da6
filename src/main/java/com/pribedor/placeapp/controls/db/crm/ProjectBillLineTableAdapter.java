/*
 * Maps ProjectBillLine objects to rows of the project_bill_line table and back, sending every read
 * and write through the ContentResolver to ContentProviderDB with a URI whose last segment is the
 * table name. A single instance tied to the application context builds ContentValues for batch
 * inserts and single upserts, and turns query cursors back into objects one row at a time. Rows
 * are keyed by id and grouped by the bill id stored in the quoteId column.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectBillLine;

import java.util.ArrayList;
import java.util.List;

public class ProjectBillLineTableAdapter {

    public static final String TABLE_NAME= "project_bill_line";

    public static String COL_ID= "id";
    public static String COL_QUOTE_ID= "quoteId";
    public static String COL_NAME= "name";
    public static String COL_PRICE_UNIT= "priceUnit";
    public static String COL_TAX= "tax";
    public static String COL_PRICE_FINAL= "priceFinal";
    public static String COL_QUANTITY= "quantity";

    /**
     * Built once at class load from the column fields, so those names must not be reassigned later
     * or queries would use columns this schema lacks; tax is the only numeric field stored as
     * integer, the others as text.
     */
    public static final String CREATE_TABLE= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
            COL_ID + " integer primary key, " +
            COL_QUOTE_ID + " integer, " +
            COL_NAME + " text, " +
            COL_PRICE_UNIT + " text, " +
            COL_TAX + " integer, " +
            COL_PRICE_FINAL + " text, " +
            COL_QUANTITY + " text)";

    private Context mContext;
    /**
     * Holds the first instance created; later calls return it whatever context they pass.
     */
    private static ProjectBillLineTableAdapter mInstance= null;

    private ProjectBillLineTableAdapter(Context context){
        mContext= context;
    }

    public static ProjectBillLineTableAdapter getInstance(Context context) {
        if (mInstance== null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            mInstance= new ProjectBillLineTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Sends all items in one bulkInsert, so the result is either the number of rows written or 0
     * when the provider rolls the batch back; an empty list sends an empty batch and returns 0.
     */
    public int add(List<ProjectBillLine> items) {
        Uri uri= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues[] contentValues= new ContentValues[items.size()];
        for (int i= 0; i < items.size(); i++) {
            ProjectBillLine item= items.get(i);

            ContentValues values= new ContentValues();
            values.put(COL_ID, item.getId());
            // The line's bill id is stored in the quoteId column.
            values.put(COL_QUOTE_ID, item.getBillId());
            values.put(COL_PRICE_UNIT, item.getPriceUnit());
            values.put(COL_NAME, item.getName());
            values.put(COL_TAX, item.getTax());
            values.put(COL_PRICE_FINAL, item.getPriceFinal());
            values.put(COL_QUANTITY, item.getQuantity());

            contentValues[i]= values;
        }
        int i= mContext.getContentResolver().bulkInsert(uri, contentValues);

        return i;
    }

    public long addOrUpdate(ProjectBillLine item) {
        Uri uri= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues values= new ContentValues();
        values.put(COL_ID, item.getId());
        values.put(COL_QUOTE_ID, item.getBillId());
        values.put(COL_PRICE_UNIT, item.getPriceUnit());
        values.put(COL_NAME, item.getName());
        values.put(COL_TAX, item.getTax());
        values.put(COL_PRICE_FINAL, item.getPriceFinal());
        values.put(COL_QUANTITY, item.getQuantity());

        // The id is concatenated into the selection, so id 42 gives "id=42"; only the id column is
        // fetched because the row is only tested for existence.
        Cursor cursor= mContext.getContentResolver().query(uri, new String[]{COL_ID}, COL_ID + "=" + item.getId(), null, null);

        if (cursor.moveToFirst()){
            mContext.getContentResolver().update(uri, values, COL_ID + "=" + item.getId(), null);
        } else {
            mContext.getContentResolver().insert(uri, values);
        }
        cursor.close();

        // Returns the item's own id in both branches, not a row id from the provider.
        return item.getId();
    }

    public boolean clear() {
        Uri uri= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        int value= mContext.getContentResolver().delete(uri, null, null);

        // True only when at least one row was deleted, so clearing an already empty table returns
        // false.
        return (value> 0);
    }

    public ProjectBillLine getById(long id) {
        ProjectBillLine result= null;

        Uri uri= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null projection fetches every column, which getProjectBillLineByCursor needs because
        // it looks up each column by name.
        Cursor cursor= mContext.getContentResolver().query(uri, null,COL_ID + "=" + id, null, null);
        if (cursor.moveToFirst()){
            result= getProjectBillLineByCursor(cursor);
        }
        cursor.close();

        return result;
    }

    public ArrayList<ProjectBillLine> getProjectBillLineByQuoteId(long id) {
        ArrayList<ProjectBillLine> results= new ArrayList<>();

        Uri uri= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Ordered by UPPER(name) so sorting ignores letter case, putting "apple" before "Banana".
        Cursor cursor= mContext.getContentResolver().query(uri, null, COL_QUOTE_ID + "=" + id, null, "UPPER(" + COL_NAME + ") ASC");

        // moveToNext starts from before the first row, so every row is read, and an empty result
        // gives an empty list.
        while (cursor.moveToNext()) {
            ProjectBillLine project= getProjectBillLineByCursor(cursor);
            results.add(project);
        }
        cursor.close();
        return results;
    }


    private ProjectBillLine getProjectBillLineByCursor(Cursor cursor) {

        ProjectBillLine object= new ProjectBillLine();
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setBillId(cursor.getLong(cursor.getColumnIndex(COL_QUOTE_ID)));
        object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
        object.setPriceUnit(cursor.getString(cursor.getColumnIndex(COL_PRICE_UNIT)));
        // Tax is an integer column but is read with getString, which returns the value's text
        // form.
        object.setTax(cursor.getString(cursor.getColumnIndex(COL_TAX)));
        object.setPriceFinal(cursor.getString(cursor.getColumnIndex(COL_PRICE_FINAL)));
        object.setQuantity(cursor.getString(cursor.getColumnIndex(COL_QUANTITY)));

        return object;
    }
}
