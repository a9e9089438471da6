package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.pribedor.placeapp.objects.crm.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Join table linking local project ids to local contact ids, with no key or uniqueness constraint
 * declared on the pair.
 */
public class ProjectContactTableAdapter {
    
    /* Table */
    public final static String TABLE_NAME = "project_contact";
    
    /* Columns */
    /** Local project id */
    public static String COL_PROJECT_ID = "local_project_id";
    
    /** Local contact id */
    public static String COL_CONTACT_ID = "local_contact_id";
    
    /* Create table */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_PROJECT_ID + " integer, "
            + COL_CONTACT_ID + " integer)";
    
    /* Instance */
    private static ProjectContactTableAdapter mInstance;
    
    /* Context */
    private Context mContext;
    
    /**
     * Constructor with parameters
     * 
     * @param context The context
     */
    private ProjectContactTableAdapter(Context context) {
        // Holds the application context passed in by getInstance.
        this.mContext = context;
    }
    
    /**
     * Get an instance of this class
     * 
     * @param context The context
     * @return mInstance
     */
    public static ProjectContactTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            // Lazily builds the shared instance around the application context; there is no
            // synchronisation here.
            mInstance = new ProjectContactTableAdapter(context.getApplicationContext());
        }

        return mInstance;
    }
    
    /**
     * Update local id of project
     * 
     * @param oldProjectId Current local project id
     * @param newProjectId New local project id
     */
    public void updateProjectId(long oldProjectId, long newProjectId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues value = new ContentValues();
        value.put(COL_PROJECT_ID, newProjectId);
        // Moves every link of the old project id to the new id in a single update; it does nothing
        // if no link uses the old id.
        mContext.getContentResolver().update(uri, value, COL_PROJECT_ID + "=" + oldProjectId, null);
    }
    
    /**
     * Update local id of contact
     * 
     * @param oldContactId Current local contact id
     * @param newContactId New local contact id
     */
    public void updateContactId(long oldContactId, long newContactId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues value = new ContentValues();
        value.put(COL_CONTACT_ID, newContactId);
        // Re-points every link of the old contact id to the new id; rows whose ids do not match
        // are left unchanged.
        mContext.getContentResolver().update(uri, value, COL_CONTACT_ID + "=" + oldContactId, null);
    }
    
    /**
     * Add a list of link between project and contact to database
     * 
     * @param items List of link
     * @return number of row inserted
     */
    public int add(List<Pair<Long, Long>> items) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // bulkInsert does no duplicate check, so pairs already stored are added again; use
        // add(long, long) to avoid this.
        ContentValues[] values = new ContentValues[items.size()];
        
        for(int i=0; i<items.size(); i++) {
            Pair<Long, Long> obj = items.get(i);            
            ContentValues value = new ContentValues();
            // Pair.first is the project id and Pair.second the contact id.
            value.put(COL_PROJECT_ID, obj.first);
            value.put(COL_CONTACT_ID, obj.second);            
            values[i] = value;
        }
        
        int value = mContext.getContentResolver().bulkInsert(uri, values);
        return value;
    }
    
    /**
     * Add a link between one project and one contact, if not already present
     * 
     * @param localProjectId Local project id
     * @param localContactId Local contact id
     * @return local project id
     */
    public long add(long localProjectId, long localContactId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues value = new ContentValues();
        value.put(COL_PROJECT_ID, localProjectId);
        value.put(COL_CONTACT_ID, localContactId);
        
        // The check and the insert are separate calls, so they are not atomic against another
        // writer adding the same pair in between.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] { COL_PROJECT_ID }, COL_PROJECT_ID + "=" + localProjectId + " AND " + COL_CONTACT_ID + "=" + localContactId, null, null);
        if (!cursor.moveToFirst()) {
            mContext.getContentResolver().insert(uri, value);
        }
        cursor.close();        
        
        // Returns the project id it was given whether or not a row was inserted.
        return localProjectId;
    }
    
    /**
     * Clear TABLE
     * 
     * @return true if something deleted
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        
        return (value > 0);
    }    
    
    /**
     * Get Contact list by Project Id
     * 
     * @param id The Project id
     * @return Contact list
     */
    public List<Contact> getContactByProjectId(long id) {
        List<Contact> res = new ArrayList<Contact>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{COL_CONTACT_ID}, COL_PROJECT_ID + "=" + id, null, null);
        while (cursor.moveToNext()) {
            // Index 0 is valid because the projection asks for the contact id column only.
            long contactId = cursor.getLong(0);
            
            Contact contact = ContactTableAdapter.getInstance(mContext).getContactById(contactId);
            
            // Links whose contact no longer resolves through ContactTableAdapter are skipped, so
            // the list can be shorter than the number of links.
            if (contact != null) {
                res.add(contact);
            }
        }
        cursor.close();
        
        return res;
    }
     
    
    
}
