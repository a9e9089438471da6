/*
 * Stores and reads project history entries in the "project_historic" table through the app's
 * content resolver, using the provider base URI with the table name appended. Writes map each
 * ProjectHistoric getter to a column and either bulk insert a list or update-or-insert a single
 * entry keyed by id. Reads rebuild entries from cursor rows: all of them sorted by name through a
 * shared private helper, or those of one project through an inline mapping. Entries point to their
 * project by the project's server id. One shared instance comes from getInstance.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectHistoric;

import java.util.ArrayList;
import java.util.List;

public class ProjectHistoricTableAdapter {
    
    /* Table */
    public final static String TABLE_NAME = "project_historic";
    
    /* Columns */
    /** ID in database local */
    public static String COL_ID = "id";
        
    /** Historic name */
    public static String COL_NAME = "name";
    
    /** User name who did action */
    public static String COL_USER_NAME = "username";
    
    /** Date of action */
    public static String COL_DATE = "date";
    
    /** Description on action */
    public static String COL_DESCRIPTION = "description";
    
    /** Project id on server */
    public static String COL_PROJECT_SERVER_ID = "project_id";
    
    /* Create table */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_NAME + " text, "
            + COL_USER_NAME + " text, "
            + COL_DATE + " integer, "
            + COL_DESCRIPTION + " text, "
            + COL_PROJECT_SERVER_ID + " integer)";
    
    /* Instance */
    private static ProjectHistoricTableAdapter mInstance;
    
    /* Context */
    private Context mContext;
    
    /**
     * Constructor with parameters
     * 
     * @param context The context
     */
    private ProjectHistoricTableAdapter(Context context) {
        // Receives the application context from getInstance and keeps it for the life of the
        // shared instance.
        this.mContext = context;
    }
    
    /**
     * Get an instance of this class
     * 
     * @param context The context
     * @return mInstance
     */
    public static ProjectHistoricTableAdapter getInstance(Context context) {
        // The first call creates the shared adapter; later calls return it and do not use their
        // context.
        if (mInstance == null) {
            mInstance = new ProjectHistoricTableAdapter(context.getApplicationContext());
        }

        return mInstance;
    }
    
    /**
     * Add a list of ProjectHistoric to database
     * 
     * @param items List of ProjectHistoric
     * @return number of row inserted
     */
    public int add(List<ProjectHistoric> items) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] values = new ContentValues[items.size()];
        
        for(int i=0; i<items.size(); i++) {
            ProjectHistoric obj = items.get(i);
            ContentValues value = new ContentValues();
            // Each entry's own id fills the primary key, so the local row id equals the object's
            // id.
            value.put(COL_ID, obj.getId());
            value.put(COL_NAME, obj.getName());
            value.put(COL_USER_NAME, obj.getUserName());
            // The track date goes into the integer date column, and both read paths take it back
            // with getLong.
            value.put(COL_DATE, obj.getTrackDate());
            value.put(COL_DESCRIPTION, obj.getDescription());
            value.put(COL_PROJECT_SERVER_ID, obj.getProjectServerId());
            
            values[i] = value;
        }
        
        // One bulkInsert for the whole list, returning the count the provider reports; an empty
        // list sends an empty array.
        int value = mContext.getContentResolver().bulkInsert(uri, values);
        return value;
    }
    
    /**
     * Add or update historic information in database
     * 
     * @param obj The ProjectHistoric to add or update
     * @return Id of the ProjectHistoric
     */
    public long addOrUpdate(ProjectHistoric obj) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        
        ContentValues value = new ContentValues();
        value.put(COL_ID, obj.getId());
        value.put(COL_NAME, obj.getName());
        value.put(COL_USER_NAME, obj.getUserName());
        value.put(COL_DATE, obj.getTrackDate());
        value.put(COL_DESCRIPTION, obj.getDescription());
        value.put(COL_PROJECT_SERVER_ID, obj.getProjectServerId());
        
        // Fetches only the id column for rows with this id, e.g. "id=15", to decide between update
        // and insert.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{COL_ID}, COL_ID + "=" + obj.getId(), null, null);
        // An existing row has all six columns overwritten; otherwise the entry is inserted, so the
        // table keeps one row per id.
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(uri, value, COL_ID + "=" + obj.getId(), null);
        } else {
            mContext.getContentResolver().insert(uri, value);
        }
        cursor.close();
        
        // The object's id is returned in both branches; the update and insert results are not
        // used.
        return obj.getId();
    }
    
    /**
     * Clear TABLE
     * 
     * @return true if something deleted
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null selection targets every row, emptying the table.
        int value = mContext.getContentResolver().delete(uri, null, null);
        
        // False when nothing was deleted, for example when the table was already empty.
        return (value > 0);
    }
    
    /**
     * Get all ProjectHistoric ordered by name
     * 
     * @return ArrayList<ProjectHistoric>
     */
    public ArrayList<ProjectHistoric> getAll() {
        ArrayList<ProjectHistoric> res = new ArrayList<ProjectHistoric>();        
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // No selection, so entries for every project come back, sorted ascending by name.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, COL_NAME);
        while(cursor.moveToNext()) {
            res.add(getProjectHistoricByCursor(cursor));
        }
        cursor.close();
        return res;
    }
    
    /**
     * Get ProjectHistoric object by cursor
     * 
     * @param cursor The SQL Cursor
     * @return ProjectHistoric
     */
    private ProjectHistoric getProjectHistoricByCursor(Cursor cursor) {
        // Fills a new object from the current cursor row; columns are located by name, so the
        // query must include all six, as the null projection in getAll does.
        ProjectHistoric object = new ProjectHistoric();                
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
        object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        object.setUserName(cursor.getString(cursor.getColumnIndex(COL_USER_NAME)));
        object.setTrackDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
        object.setProjectServerId(cursor.getLong(cursor.getColumnIndex(COL_PROJECT_SERVER_ID)));                
        return object;
    }
    
    /**
     * Get ProjectHistoric by its project server id
     * 
     * @param projectServerId The project id on server
     * @return ArrayList<ProjectHistoric>
     */
    public ArrayList<ProjectHistoric> getByProjectId(long projectServerId) {
        ArrayList<ProjectHistoric> res = new ArrayList<ProjectHistoric>();        
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Selects rows whose server project id matches, e.g. "project_id=12"; no sort clause is
        // passed, so no order is requested.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_SERVER_ID + "=" + projectServerId, null, null);
        while(cursor.moveToNext()) {
            ProjectHistoric object = new ProjectHistoric();                
            object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
            object.setUserName(cursor.getString(cursor.getColumnIndex(COL_USER_NAME)));
            object.setTrackDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
            object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
            // Set from the argument rather than read from the column; the selection makes the two
            // equal, e.g. 12 for every row of the query above.
            object.setProjectServerId(projectServerId);
            res.add(object);
        }
        cursor.close();
        return res;
    }
     
    
    
}
