/*
 * Caches bills per project in a local table reached through the app's content provider, with a
 * text id as the key. A single instance, built on the application object as its context, turns
 * Bill objects into column values for bulk inserts and single upserts, and turns rows back into
 * Bill objects through one private mapping method. Rows can be removed by id, by project, or all
 * at once. Reads are per project, newest date first.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.Bill;

import java.util.ArrayList;
import java.util.List;

public class BillsTableAdapter {

    /**
     * Each operation addresses the provider at its content URI with this name as the last path
     * segment.
     */
    public static final String TABLE_NAME = "bill";

    public static String COL_ID = "id";
    public static String COL_PROJECT_ID = "project_id";
    public static String COL_DATE = "created_date";
    public static String COL_TITLE = "title";
    public static String COL_STATUS = "bill_status";
    public static String COL_URL = "url";
    public static String COL_DEVICE_SIGLE = "device_sigle";
    public static String COL_TOTAL_TTC = "total_ttc";
    public static String COL_REFERENCE = "reference";

    /**
     * Column defaults such as a date of 0 and a status of 1 apply only to inserts that leave the
     * column out; add and addOrUpdate always put every column, including any null values.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " text primary key, " +
            COL_PROJECT_ID + " text, "+
            COL_DATE + " integer default 0, " +
            COL_TITLE + " text, " +
            COL_STATUS + " integer default 1, " +
            COL_URL + " text, " +
            COL_DEVICE_SIGLE + " text, " +
            COL_TOTAL_TTC + " text, " +
            COL_REFERENCE + " text)";

    private Context mContext;
    private static BillsTableAdapter mInstance = null;

    private BillsTableAdapter(Context context){
        mContext = context;
    }

    /**
     * Creates the instance on first use with the application object as its context; there is no
     * parameter, so every caller shares that one context.
     */
    public static BillsTableAdapter getInstance(){
        if(mInstance == null){
            mInstance = new BillsTableAdapter(IApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * Removes rows by id, writing the number straight into the selection text rather than binding
     * it as the text-key methods below do.
     */
    public void delete(long id){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(uri, COL_ID+"="+id, null);
    }

    /**
     * Copies all nine fields of each bill into a value set at the matching index and inserts them
     * in one bulkInsert call. The return value is the number of rows the provider reports
     * inserted; an empty list sends an empty array.
     */
    public int add(List<Bill> bills){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues[] contentValues = new ContentValues[bills.size()];

        for (int i=0; i<bills.size(); i++){
            Bill bill = bills.get(i);
            ContentValues values = new ContentValues();
            values.put(COL_ID, bill.getId());
            values.put(COL_PROJECT_ID, bill.getProjectId());
            values.put(COL_DATE, bill.getDate());
            values.put(COL_TITLE, bill.getTitle());
            values.put(COL_STATUS, bill.getStatus());
            values.put(COL_URL, bill.getUrl());
            values.put(COL_DEVICE_SIGLE, bill.getDeviceSigle());
            values.put(COL_TOTAL_TTC, bill.getTotalTtc());
            values.put(COL_REFERENCE, bill.getReference());

            contentValues[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Builds the full set of column values first, so the same values serve either branch below.
     */
    public String addOrUpdate(Bill bill){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues values = new ContentValues();
        values.put(COL_ID, bill.getId());
        values.put(COL_PROJECT_ID, bill.getProjectId());
        values.put(COL_DATE, bill.getDate());
        values.put(COL_TITLE, bill.getTitle());
        values.put(COL_STATUS, bill.getStatus());
        values.put(COL_URL, bill.getUrl());
        values.put(COL_DEVICE_SIGLE, bill.getDeviceSigle());
        values.put(COL_TOTAL_TTC, bill.getTotalTtc());
        values.put(COL_REFERENCE, bill.getReference());

        // the id is a text key, so it is bound as an argument
        String[] idArgs = new String[]{String.valueOf(bill.getId())};
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=?", idArgs, null);
        // No row with this id means the bill is new and is inserted; otherwise the existing row is
        // overwritten with the new values. The bill's id is returned in both cases.
        if(cursor.getCount() == 0){
            mContext.getContentResolver().insert(uri, values);
        }
        else{
            mContext.getContentResolver().update(uri, values, COL_ID + "=?", idArgs);
        }
        cursor.close();
        return bill.getId();
    }

    /**
     * Empties the whole table and returns true only when at least one row was deleted.
     */
    public boolean clear(){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        return value>0;
    }

    /**
     * Deletes only one project's bills, binding the project id as an argument; it returns false
     * when that project had no rows.
     */
    public boolean clear(String projectId){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, COL_PROJECT_ID + "=?", new String[]{projectId});
        return value>0;
    }

    /**
     * Returns the project's bills sorted by created_date descending, so dates 100, 300 and 200
     * come back in the order 300, 200, 100; a project with no rows gives an empty list.
     */
    public ArrayList<Bill> getByProjectById(String projectId) {
        ArrayList<Bill> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_ID + "=?", new String[]{projectId}, COL_DATE + " DESC");
        while (cursor.moveToNext()) {
            Bill result = getBillFromCursor(cursor);
            results.add(result);
        }
        cursor.close();
        return results;
    }

    //--------------------------Fill object

    private Bill getBillFromCursor(Cursor cursor){
        // Expects a cursor already positioned on a row and queried with every column, because each
        // value is looked up by column name; the stored column order does not matter.
        Bill object = new Bill();

        object.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        object.setProjectId(cursor.getString(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
        object.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
        object.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
        object.setDeviceSigle(cursor.getString(cursor.getColumnIndex(COL_DEVICE_SIGLE)));
        object.setTotalTtc(cursor.getString(cursor.getColumnIndex(COL_TOTAL_TTC)));
        object.setReference(cursor.getString(cursor.getColumnIndex(COL_REFERENCE)));

        return object;
    }
}
