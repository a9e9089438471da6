/*
 * Stores itinerary records in one table through the content resolver, at a URI formed by appending
 * the table name to ContentProviderDB.CONTENT_URI. A single shared instance comes from
 * getInstance; add writes one Itinary as a row, getAll reads every row back into Itinary objects,
 * and clear empties the table. All reads and writes use the column constants here, so CREATE_TABLE
 * and the code that fills and reads rows stay in step.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.Itinary;

import java.util.ArrayList;

public class ItinaryTableAdapter {
    
    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static ItinaryTableAdapter mInstance;
    /**
     * Holds the application context rather than the caller's, since getInstance passes
     * context.getApplicationContext().
     */
    private Context mContext;
    
    public static final String TABLE_NAME = "placeapp_pro_itinary";
    public static final String ITINARY_ID = "placeapp_pro_id";
    public static final String ITINARY_TITLE = "placeapp_pro_title";
    public static final String ITINARY_DESCRIPTION = "placeapp_pro_description";
    public static final String ITINARY_LEVEL = "placeapp_pro_level";
    public static final String ITINARY_TIME = "placeapp_pro_time";
    public static final String ITINARY_VISU1= "placeapp_pro_visu1";
    public static final String ITINARY_VISU2 = "placeapp_pro_visu2";
    public static final String ITINARY_VISU3 = "placeapp_pro_visu3";
    /**
     * Every column is text, including level and time, and ITINARY_ID is the primary key.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
        ITINARY_ID + " text primary key, " +   
        ITINARY_TITLE + " text, " +
        ITINARY_DESCRIPTION + " text, " +
        ITINARY_TIME + " text, " + 
        ITINARY_LEVEL + " text, " +
        ITINARY_VISU1 + " text, " +
        ITINARY_VISU2 + " text, " + 
        ITINARY_VISU3 + " text" + ")";    

    private ItinaryTableAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * The first call fixes the context; later calls ignore their argument and return the same
	 * adapter.
	 */
	public static ItinaryTableAdapter getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ItinaryTableAdapter (context.getApplicationContext());
		return mInstance;
	}
	
	public void add(Itinary item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues initialValues = new ContentValues();   
    	initialValues.put(ITINARY_ID, item.getId());
    	initialValues.put(ITINARY_TITLE, item.getTitle());
    	initialValues.put(ITINARY_DESCRIPTION, item.getDescription());
    	// Time and level are left out when null or empty, so those columns stay NULL in the row
    	// instead of holding an empty string.
    	if (!TextUtils.isEmpty(item.getTime()))
    		initialValues.put(ITINARY_TIME, item.getTime());
    	if (!TextUtils.isEmpty(item.getLevel()))
    		initialValues.put(ITINARY_LEVEL, item.getLevel());
    	initialValues.put(ITINARY_VISU1, item.getVisu1());
    	initialValues.put(ITINARY_VISU2, item.getVisu2());
    	initialValues.put(ITINARY_VISU3, item.getVisu3());
		mContext.getContentResolver().insert(uri, initialValues);
	}
	
	/**
	 * No selection is passed, so the whole table is targeted; returns true only if at least one
	 * row was removed, and false for an already empty table.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
        return value > 0;
    }
	
	public ArrayList<Itinary> getAll() {
		ArrayList<Itinary> results = new ArrayList<Itinary>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// No sort order is given, so rows come back in whatever order the provider returns them.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, null);
		// On an empty table moveToFirst returns false and an empty list is returned.
		if (mCursor.moveToFirst()) {
			do {
				Itinary object = new Itinary();
				// Columns are looked up by name, so their order in CREATE_TABLE does not matter.
				object.setId(mCursor.getString(mCursor.getColumnIndex(ITINARY_ID)));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex(ITINARY_TITLE)));
				object.setDescription(mCursor.getString(mCursor.getColumnIndex(ITINARY_DESCRIPTION)));
				object.setLevel(mCursor.getString(mCursor.getColumnIndex(ITINARY_LEVEL)));
				object.setTime(mCursor.getString(mCursor.getColumnIndex(ITINARY_TIME)));
				object.setVisu1(mCursor.getString(mCursor.getColumnIndex(ITINARY_VISU1)));
				object.setVisu2(mCursor.getString(mCursor.getColumnIndex(ITINARY_VISU2)));
				object.setVisu3(mCursor.getString(mCursor.getColumnIndex(ITINARY_VISU3)));
				results.add(object);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
