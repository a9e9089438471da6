/*
 * Keeps the list of languages in a table through the content resolver, storing a caller-supplied
 * order with each entry so getLanguages can return them in that sequence. Entries are added one at
 * a time and removed either singly by ID or all at once.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Language;

import java.util.ArrayList;

public class LanguagesTableAdapter {

	private Context mContext;
	
	public static final String TABLE_NAME = "placeapp_pro_languages";
    /**
     * Sort key written by addLanguage and used only for ordering in getLanguages; it is not part
     * of the Language object.
     */
    protected static final String LANGUAGE_ORDER = "placeapp_pro_order";
    public static final String LANGUAGE_ID = "placeapp_pro_id";
    public static final String LANGUAGE_TITLE = "placeapp_pro_title";
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+ 
    		LANGUAGE_ID + " text primary key, "+ 
    		LANGUAGE_TITLE + " text, "+
    		LANGUAGE_ORDER + " integer not null)";    		
	
	public LanguagesTableAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * order sets the position in getLanguages: adding fr with 2 and then en with 1 yields en
	 * first, then fr.
	 */
	public void addLanguage(Language lan, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues initialValues = new ContentValues();   	
    	initialValues.put(LANGUAGE_ID, lan.getID());    	
    	initialValues.put(LANGUAGE_TITLE, lan.getTitle());
    	initialValues.put(LANGUAGE_ORDER, order);
		mContext.getContentResolver().insert(uri, initialValues);
	}
	
	public boolean clearLanguages() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
        return value > 0;
    }
	
	/**
	 * The ID is bound to the placeholder as a selection argument; returns true only when a row
	 * with that ID existed.
	 */
	public boolean deleteLanguage(String lanID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, LANGUAGE_ID + "=?", new String[]{lanID});
        return value > 0;
	}

	public ArrayList<Language> getLanguages() throws SQLException {
		ArrayList<Language> lan = new ArrayList<Language>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// An empty table gives an empty list because moveToFirst fails.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, LANGUAGE_ORDER + " ASC");
		if (mCursor.moveToFirst()) {
			do {
				Language object = new Language(mCursor.getString(mCursor.getColumnIndex(LANGUAGE_ID)), mCursor.getString(mCursor.getColumnIndex(LANGUAGE_TITLE)));
				lan.add(object);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return lan;
	}
}
