/*
 * Maps ProjectBill objects to and from the "project_bill" table, going through the app's content
 * resolver rather than opening the database directly. Every method addresses the table by
 * appending its name to ContentProviderDB.CONTENT_URI. Writes copy each bill getter into
 * ContentValues under the column constants, either as one bulk insert or as an update-or-insert
 * keyed by id. Reads run a query and turn each cursor row back into a bill through one shared
 * private helper. CREATE_TABLE is built from the same constants, so the schema and the mapping
 * name the same columns. The single shared instance is obtained through getInstance.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectBill;

import java.util.ArrayList;
import java.util.List;

public class ProjectBillTableAdapter {
    
    /* Table */
    public final static String TABLE_NAME = "project_bill";
    
    /* Columns */
    /** Project bill's id */
    public static String COL_ID = "id";
    
    /** The validation date */
    public static String COL_VALIDATE_DATE = "validateDate";
    
    /** The status */
    public static String COL_STATUS = "status";
    
    /** Creator of the bill */
    public static String COL_CREATOR = "creator";
    
    /** The money unit index */
    public static String COL_MONEY_UNIT = "moneyUnit";
    
    /** The category name */
    public static String COL_CAT_NAME = "categoryName";
    
    /** The payDate index */
    public static String COL_PAY_DATE= "payDate";
    
    /** The reference index */
    public static String COL_REF = "ref";
    
    /** The transmitter name index */
    public static String COL_TRANSMITTER = "transmitter";
    
    /** The transmitter address index */
    public static String COL_TRANSMITTER_ADDRESS = "transmitterAddress";
    
    /** The receiver name index */
    public static String COL_RECEIVER = "receiver";
    
    /** The receiver address index */
    public static String COL_RECEIVER_ADDRESS = "receiverAddress";
    
    /** The siret index */
    public static String COL_STRET = "stret";

    /** The condition index */
    public static String COL_CONDITION = "condition";
    
    /** The total (HT) index */
    public static String COL_TOTAL_HT = "totalHT";
    
    /** The total (TTC) index */
    public static String COL_TOTAL_TTC = "totalTTC";
    
    /** The language name index */
    public static String COL_LANGUAGE_NAME = "languageName";
    
    /** The pay condition index */
    public static String COL_PAY_CONDITION = "payCondition";
    
    /** The external code index */
    public static String COL_EXTERNAL_CODE = "externalCode";
    
    /** The send date index */
    public static String COL_SEND_DATE = "sendDate";
    
    /** The number of relance index */
    public static String COL_RELANCE = "relanceNb";
    
    /** The title index */
    public static String COL_TITLE = "title";
    
    /** The id of the project */
    public static String COL_PROJECT_ID = "projectId";
    
    /** The name of the contact */
    public static String COL_CONTACT = "contactName";
    
    
    
    /* Create table */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_VALIDATE_DATE + " integer, "            
            + COL_STATUS + " text, "
            + COL_CREATOR + " integer default 0, "
            + COL_MONEY_UNIT + " text, "
            + COL_CAT_NAME + " text, "
            + COL_PAY_DATE + " integer default 0, "
            + COL_REF + " text, "
            + COL_TRANSMITTER + " text, "
            + COL_TRANSMITTER_ADDRESS + " text, "
            + COL_RECEIVER + " text, "
            + COL_RECEIVER_ADDRESS + " text, "
            + COL_STRET + " text, "
            + COL_CONDITION + " text, "
            + COL_TOTAL_HT + " text, "
            + COL_TOTAL_TTC + " text, "
            + COL_LANGUAGE_NAME + " text, "
            + COL_PAY_CONDITION + " text, "
            + COL_EXTERNAL_CODE + " text, "
            + COL_SEND_DATE + " integer default 0, "
            + COL_RELANCE + " integer default 0, "
            + COL_TITLE + " text, "
            + COL_PROJECT_ID + " integer default 0, "
            + COL_CONTACT + " text)";
    
    /* Instance */
    private static ProjectBillTableAdapter mInstance;
    
    /* Context */
    private Context mContext;
    
    /**
     * Constructor with parameters
     * 
     * @param context The context
     */
    private ProjectBillTableAdapter(Context context) {
        // Receives the application context from getInstance, so the shared adapter keeps no
        // reference to a short-lived activity.
        this.mContext = context;
    }
    
    /**
     * Get an instance of this class
     * 
     * @param context The context
     * @return mInstance
     */
    public static ProjectBillTableAdapter getInstance(Context context) {
        // Lazy creation: the first call builds the shared adapter, and every later call returns
        // that same object without using the context it is given.
        if (mInstance == null) {
            mInstance = new ProjectBillTableAdapter(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Add a list of ProjectBill to database
     * 
     * @param items List of ProjectBill
     * @return number of row inserted
     */
    public int add(List<ProjectBill> items) {
        // The table name is appended as the last path segment of the provider's base URI; every
        // method here builds the same URI.
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // One ContentValues slot per bill, filled in list order; an empty list yields an empty
        // array, which is passed on to bulkInsert as is.
        ContentValues[] values = new ContentValues[items.size()];
        
        for(int i=0; i<items.size(); i++) {
            ProjectBill obj = items.get(i);
            ContentValues value = new ContentValues();
            // The bill's own id goes into the integer primary key column, so the local row id
            // equals the object's id, which getById and addOrUpdate later match on.
            value.put(COL_ID, obj.getId());
            value.put(COL_VALIDATE_DATE, obj.getValidateDate());
            value.put(COL_STATUS, obj.getStatus());
            value.put(COL_CREATOR, obj.getCreatorName());
            value.put(COL_MONEY_UNIT, obj.getMoneyUnit());
            value.put(COL_CAT_NAME, obj.getCategoryName());
            value.put(COL_PAY_DATE, obj.getPayDate());
            value.put(COL_REF, obj.getReference());
            value.put(COL_TRANSMITTER, obj.getTransmitterName());
            value.put(COL_TRANSMITTER_ADDRESS, obj.getTransmitterAddress());
            value.put(COL_RECEIVER, obj.getReceiverName());
            value.put(COL_RECEIVER_ADDRESS, obj.getReceiverAddress());
            value.put(COL_STRET, obj.getSiret());
            value.put(COL_CONDITION, obj.getCondition());
            value.put(COL_SEND_DATE, obj.getSendDate());
            value.put(COL_TOTAL_HT, obj.getTotalHT());
            value.put(COL_TOTAL_TTC, obj.getTotalTTC());
            value.put(COL_LANGUAGE_NAME, obj.getLanguageName());
            value.put(COL_PAY_CONDITION, obj.getPayCondition());
            value.put(COL_EXTERNAL_CODE, obj.getExternalCode());
            value.put(COL_RELANCE, obj.getRelanceNb());
            value.put(COL_TITLE, obj.getTitle());
            value.put(COL_PROJECT_ID, obj.getProjectId());
            value.put(COL_CONTACT, obj.getContactName());
            
            values[i] = value;
        }
        
        // All rows go to the content resolver in a single bulkInsert call, and the method returns
        // the count the provider reports as inserted.
        int value = mContext.getContentResolver().bulkInsert(uri, values);
        return value;
    }
    
    /**
     * Add or update bill description in database
     * 
     * @param obj The ProjectBill to add or update
     * @return Id of the ProjectBill
     */
    public long addOrUpdate(ProjectBill obj) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        
        // Uses the same column mapping as add, so a bill written by either method reads back the
        // same way through getProjectBillByCursor.
        ContentValues value = new ContentValues();
        value.put(COL_ID, obj.getId());
        value.put(COL_VALIDATE_DATE, obj.getValidateDate());
        value.put(COL_STATUS, obj.getStatus());
        value.put(COL_CREATOR, obj.getCreatorName());
        value.put(COL_MONEY_UNIT, obj.getMoneyUnit());
        value.put(COL_CAT_NAME, obj.getCategoryName());
        value.put(COL_PAY_DATE, obj.getPayDate());
        value.put(COL_REF, obj.getReference());
        value.put(COL_TRANSMITTER, obj.getTransmitterName());
        value.put(COL_TRANSMITTER_ADDRESS, obj.getTransmitterAddress());
        value.put(COL_RECEIVER, obj.getReceiverName());
        value.put(COL_RECEIVER_ADDRESS, obj.getReceiverAddress());
        value.put(COL_STRET, obj.getSiret());
        value.put(COL_CONDITION, obj.getCondition());
        value.put(COL_SEND_DATE, obj.getSendDate());
        value.put(COL_TOTAL_HT, obj.getTotalHT());
        value.put(COL_TOTAL_TTC, obj.getTotalTTC());
        value.put(COL_LANGUAGE_NAME, obj.getLanguageName());
        value.put(COL_PAY_CONDITION, obj.getPayCondition());
        value.put(COL_EXTERNAL_CODE, obj.getExternalCode());
        value.put(COL_RELANCE, obj.getRelanceNb());
        value.put(COL_TITLE, obj.getTitle());
        value.put(COL_PROJECT_ID, obj.getProjectId());
        value.put(COL_CONTACT, obj.getContactName());
        
        // Existence check: asks only for the id column of rows whose id equals the bill's id, with
        // the id written into the selection as text, e.g. "id=42".
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{COL_ID}, COL_ID + "=" + obj.getId(), null, null);
        // A first row means a bill with this id is already stored, so its columns are overwritten
        // in place; otherwise a new row is inserted, keeping one row per id.
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(uri, value, COL_ID + "=" + obj.getId(), null);
        } else {
            mContext.getContentResolver().insert(uri, value);
        }
        cursor.close();
        
        // Returns the id taken from the object, not anything from the update or insert result, so
        // the value is the same in both branches.
        return obj.getId();
    }
    /**
     * Clear TABLE
     * 
     * @return true if something deleted
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null selection matches every row, so the whole table is emptied.
        int value = mContext.getContentResolver().delete(uri, null, null);
        
        // True when at least one row was removed; on an already empty table the count is 0 and the
        // method returns false.
        return (value > 0);
    }
    
    /**
     * Get a ProjectBill from database
     * 
     * @param id Id of the bill
     * @return ProjectBill, or null if not found
     */
    public ProjectBill getById(long id) {
        // Stays null when no row carries the requested id, which is what the caller then receives.
        ProjectBill res = null;
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null projection returns every column, which getProjectBillByCursor needs because it
        // looks each column up by name.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=" + id, null, null);
        // Only the first row is read; since id is the primary key, at most one row can match.
        if (cursor.moveToFirst()) {
            res = getProjectBillByCursor(cursor);
        }
        cursor.close();
        return res;
    }
    
    /**
     * Get all ProjectBill from db ordered by send date
     * 
     * @return ArrayList<ProjectBill>
     */
    public ArrayList<ProjectBill> geByProjectId() {
        // Reads every stored bill: the query passes no selection, only a sort on the send date
        // column.
        ArrayList<ProjectBill> res = new ArrayList<ProjectBill>();        
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The sort clause is the bare column name, which SQL orders ascending, so the earliest
        // send date comes first.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, COL_SEND_DATE);
        // A fresh cursor sits before its first row, so moveToNext visits each row once, and an
        // empty result leaves the list empty.
        while(cursor.moveToNext()) {
            res.add(getProjectBillByCursor(cursor));
        }
        cursor.close();
        return res;
    }
    
    /**
     * Get ProjectBill list of a project from db, ordered by send date
     * 
     * @param projectId The project id
     * @return ArrayList<ProjectBill>
     */
    public ArrayList<ProjectBill> getAll(long projectId) {
        ArrayList<ProjectBill> res = new ArrayList<ProjectBill>();        
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Keeps only rows whose projectId equals the argument, e.g. "projectId=7", again sorted by
        // ascending send date.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_ID + "=" + projectId, null, COL_SEND_DATE);
        while(cursor.moveToNext()) {
            res.add(getProjectBillByCursor(cursor));
        }
        cursor.close();
        return res;
    }
    
    /**
     * Get ProjectBill object by cursor
     * 
     * @param cursor The SQL Cursor
     * @return ProjectBill
     */
    private ProjectBill getProjectBillByCursor(Cursor cursor) {
        // Reads whatever row the cursor is currently on; callers position it with moveToFirst or
        // moveToNext before calling and close it afterwards.
        ProjectBill object = new ProjectBill();
        // Columns are found by name with getColumnIndex rather than by position, so column order
        // in the result does not matter, only that every named column is present.
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setValidateDate(cursor.getLong(cursor.getColumnIndex(COL_VALIDATE_DATE)));
        object.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
        object.setCreatorName(cursor.getString(cursor.getColumnIndex(COL_CREATOR)));
        object.setMoneyUnit(cursor.getString(cursor.getColumnIndex(COL_MONEY_UNIT)));
        object.setCategoryName(cursor.getString(cursor.getColumnIndex(COL_CAT_NAME)));
        object.setPayDate(cursor.getLong(cursor.getColumnIndex(COL_PAY_DATE)));
        object.setReference(cursor.getString(cursor.getColumnIndex(COL_REF)));
        object.setTransmitterName(cursor.getString(cursor.getColumnIndex(COL_TRANSMITTER)));
        object.setTransmitterAddress(cursor.getString(cursor.getColumnIndex(COL_TRANSMITTER_ADDRESS)));
        object.setReceiverName(cursor.getString(cursor.getColumnIndex(COL_RECEIVER)));
        object.setReceiverAddress(cursor.getString(cursor.getColumnIndex(COL_RECEIVER_ADDRESS)));
        object.setSiret(cursor.getString(cursor.getColumnIndex(COL_STRET)));
        object.setCondition(cursor.getString(cursor.getColumnIndex(COL_CONDITION)));
        object.setTotalHT(cursor.getString(cursor.getColumnIndex(COL_TOTAL_HT)));
        object.setTotalTTC(cursor.getString(cursor.getColumnIndex(COL_TOTAL_TTC)));
        object.setLanguageName(cursor.getString(cursor.getColumnIndex(COL_LANGUAGE_NAME)));
        object.setPayCondition(cursor.getString(cursor.getColumnIndex(COL_PAY_CONDITION)));
        object.setExternalCode(cursor.getString(cursor.getColumnIndex(COL_EXTERNAL_CODE)));
        object.setSendDate(cursor.getLong(cursor.getColumnIndex(COL_SEND_DATE)));
        object.setRelanceNb(cursor.getInt(cursor.getColumnIndex(COL_RELANCE)));
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
        object.setProjectId(cursor.getLong(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setContactName(cursor.getString(cursor.getColumnIndex(COL_CONTACT)));                
        return object;
    }
     
    
    
}
