/*
 * Saves filled-in forms as rows reached through the content provider, and tags each row with the
 * user who saved it. add inserts a row and returns that row's own autoincrement id. delete expects
 * this id, and getAll copies it into each Form's saved id, while the form's own id sits in a
 * separate column. getAll returns one user's saved forms ordered by response date.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;

public class MaintenanceFormsSaveTableAdapter {
	public static final String TABLE_NAME = "placeapp_pro_maintenance_form";
	/**
	 * placeapp_pro_id is the local row key and placeapp_pro_form_id holds the form's own id, so
	 * the same form can be saved several times as separate rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("+ "placeapp_pro_id" + " integer  primary key autoincrement, "
			+ "placeapp_pro_form_id" + " integer, "
			+ "placeapp_pro_user_id" + " text, "
			+ "placeapp_pro_title" + " text, "
			+ "placeapp_pro_date" + " integer, "
			+ "placeapp_pro_scan_result" + " text)";

	private Context mContext;

	public MaintenanceFormsSaveTableAdapter(Context context) {
		mContext = context;
	}

	public long add(Form form, String userID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_form_id", form.getId());
		values.put("placeapp_pro_user_id", userID);
		values.put("placeapp_pro_title", form.getTitle());
		values.put("placeapp_pro_date", form.getResponseDate());
		values.put("placeapp_pro_scan_result", form.getScanResult());
		Uri resultUri = mContext.getContentResolver().insert(uri, values);
		// The id is parsed from the last segment of the URI that insert returns, so the provider
		// must answer with a URI ending in the numeric row id; otherwise Long.parseLong throws.
		return Long.parseLong(resultUri.getLastPathSegment());
	}
	
	public boolean clear() {
		Uri logUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		int result = mContext.getContentResolver().delete(logUri, null, null);
		return result > 0;

	}
	
	public boolean delete(long logID) {
		Uri logUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// logID is a long, so concatenating it into the selection can only insert a number. That
		// number is matched against the row key, not against the form id.
		int result = mContext.getContentResolver().delete(logUri, "placeapp_pro_id" + "=" +logID, null);
		return result > 0;

	}
	
	public ArrayList<Form> getAll(String userID){
		ArrayList<Form> logs = new ArrayList<Form>();
		Uri logUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// A sort column with no direction sorts ascending, so the oldest response comes first.
		Cursor cursor = mContext.getContentResolver().query(logUri, null, "placeapp_pro_user_id" + "=?", new String[] { String.valueOf(userID) }, "placeapp_pro_date");
		while(cursor.moveToNext()){
			Form log = new Form();
			log.setId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_form_id")));
			log.setSavedId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
			log.setResponseDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_date")));
			log.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
			log.setScanResult(cursor.getString(cursor.getColumnIndex("placeapp_pro_scan_result")));
			logs.add(log);
		}
		cursor.close();
		return logs;
	}
}
