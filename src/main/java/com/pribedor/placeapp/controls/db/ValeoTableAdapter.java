/*
 * Saves and loads per-user Valeo records in a local table through the app's content provider.
 * saveValeo inserts a row tagged with a user id. getValeo returns the first row for that user and
 * sets the row's generated id as the saved id. removeValeo deletes by that saved id, so the value
 * getValeo returns is the one removeValeo expects.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Valeo;

public class ValeoTableAdapter {
	public static final String TABLE_NAME = "placeapp_pro_valeo";

	//collumns
	public static final String COL_ID = "id";//unique
	public static final String COL_REFERENCE_CODE = "code";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_NAME = "name";
    public static final String COL_STATUS = "status";
    public static final String COL_STATE = "state";
	public static final String COL_COMMENT = "comment";

    /**
     * COL_ID is an autoincrement primary key, so every insert gets a new id and a user can end up
     * with several rows.
     */
    public static final String CREATE_TABLE= "CREATE TABLE IF NOT EXISTS "+TABLE_NAME +" ("+COL_ID+" integer  primary key autoincrement, "+
    COL_REFERENCE_CODE+" text, "+COL_USER_ID+" text, "+COL_NAME+" text, "+COL_STATUS +" text, "+
    COL_STATE+" text, "+COL_COMMENT+" text)";
	
	private Context mContext;
	
	public ValeoTableAdapter(Context context) {
		mContext = context;
	}

    /**
     * Only inserts, so an earlier row for the same user stays until removeValeo is called with its
     * saved id.
     */
    public void saveValeo(Valeo valeo, String userId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_REFERENCE_CODE, valeo.getReferenceNumber());
        values.put(COL_USER_ID, userId);
        values.put(COL_NAME, valeo.getProductName());
        values.put(COL_STATUS, valeo.getCurrentStatus());
        values.put(COL_STATE, valeo.getCurrentState());
        values.put(COL_COMMENT, valeo.getSavedComment());
        mContext.getContentResolver().insert(uri, values);
    }

    public Valeo getValeo(String userId) {
        // Stays null when the user has no row. The cursor is closed on both branches before
        // returning.
        Valeo valeo = null;
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The user id is bound as a selection argument, so it is matched as a value. With no sort
        // order, which of several rows for one user comes first is left to the database.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_USER_ID+"=?", new String[]{userId}, null);

        if (cursor.moveToFirst()) {
            valeo = new Valeo();
            valeo.setSavedId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            valeo.setReferenceNumber(cursor.getString(cursor.getColumnIndex(COL_REFERENCE_CODE)));
            valeo.setProductName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
            valeo.setCurrentStatus(cursor.getString(cursor.getColumnIndex(COL_STATUS)));
            valeo.setCurrentState(cursor.getString(cursor.getColumnIndex(COL_STATE)));
            valeo.setSavedComment(cursor.getString(cursor.getColumnIndex(COL_COMMENT)));
            cursor.close();
        } else {
            cursor.close();
        }
        return valeo;
    }

    /**
     * savedId is the value getValeo stored through setSavedId. Deleting an id that is no longer
     * present removes nothing.
     */
    public void removeValeo(long savedId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(uri, COL_ID+"="+String.valueOf(savedId), null);
    }
}
