/*
 * Stores alert settings in one table behind the app's content provider, turning AlertSetting
 * objects into rows and back. Each method builds the table address by appending TABLE_NAME to
 * ContentProviderDB.CONTENT_URI and makes one resolver call, so the only state kept is the
 * Context. The three flags are written as the text "true" or "false" and are read back by
 * comparing with "true". getAlerts returns rows sorted by the order value given when each alert
 * was added.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.AlertSetting;

import java.util.ArrayList;

public class AlertsTableAdapter {

	/**
	 * Every method appends this name to the provider's base URI to reach the table, and
	 * CREATE_TABLE uses the same name.
	 */
	public static final String TABLE_NAME					= "placeapp_pro_alerts";
    /*****************************************
	 * Table fields
	 *****************************************/
	private static final String ID							= "placeapp_pro_id";
	private static final String TITLE						= "placeapp_pro_title";
	private static final String DISTANCE					= "placeapp_pro_distance";
	private static final String IS_ACTIVE					= "placeapp_pro_is_active";
	private static final String IS_SELECTED					= "placeapp_pro_is_selected";
	private static final String IS_REQUIRED					= "placeapp_pro_is_required";
	private static final String ORDER                       = "placeapp_pro_order";
	/********************************************/
	
	public static final String CREATE_TABLE 				=
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID 				+ " integer primary key, "
			+ TITLE 			+ " text, "
			+ DISTANCE			+ " integer not null, "
			+ IS_ACTIVE			+ " text not null default 'false', "
			+ IS_REQUIRED		+ " text not null default 'false', "
			+ IS_SELECTED		+ " text not null default 'false', "
			+ ORDER             + " integer not null)";
	
	/**
	 * Set once by the constructor and used by every method for its content resolver, so it must
	 * not be null.
	 */
	private Context mContext 								= null;
		
	public AlertsTableAdapter (Context context) {
		this.mContext 										= context;
	}
	
	/***************************************
	 * Insert row
	 ***************************************/
	public void addAlert (AlertSetting item, int order) {
		Uri uri												= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values								= new ContentValues();
		values.put 											(ID												, item.getId());
		values.put 											(TITLE											, item.getName());
		values.put 											(DISTANCE										, item.getDistance());
		// Flags are stored as text. The columns default to 'false', but all three are always
		// written here.
		values.put 											(IS_ACTIVE										, item.isActive() ? "true" : "false");
		values.put 											(IS_SELECTED									, item.isSelected() ? "true" : "false");
		// The required flag is taken from isObligatoire.
		values.put 											(IS_REQUIRED									, item.isObligatoire() ? "true" : "false");
		// The caller-supplied position is the only sort key getAlerts uses. For example, alerts
		// added with 2, 0 and 1 come back in the order 0, 1, 2.
		values.put 											(ORDER											, order);
		mContext.getContentResolver().insert				(uri, values);
	}

	/**
	 * Changes only the selected flag of the row whose ID matches and leaves every other column as
	 * it is. An unknown ID updates no row, and the update count is not checked.
	 */
	public void save(long alertId, boolean selected) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values								= new ContentValues();
		values.put 											(IS_SELECTED									, selected ? "true" : "false");
		mContext.getContentResolver().update 				(uri, values, ID+"=?", new String [] { String.valueOf(alertId) });
	}

	/***************************************
	 * Delete all alerts
	 * @return True, if success
	 ***************************************/	
	public boolean clearAlerts () {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null selection deletes every row. The result is false when the table was already
		// empty, so false does not by itself mean an error.
		int value 											= mContext.getContentResolver().delete (uri, null, null);	
		return value > 0 ;
	}
	
	/***************************************
	 * Delete alert
	 * @param alertId alert ID
	 * @return True, if success
	 ***************************************/	
	public boolean deleteAlert (long alertId) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value 											= mContext.getContentResolver().delete (uri, ID + "=" + alertId, null);	
		return value > 0 ;
	}
		
	/***************************************
	 * Get all alerts
	 * @return List of alerts
	 ***************************************/	
	public ArrayList<AlertSetting> getAlerts() throws SQLException{
		ArrayList<AlertSetting> results						= new ArrayList<AlertSetting>();
		AlertSetting object									= null;
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor 										= mContext.getContentResolver().query(uri, null, null, null, ORDER + " ASC");
		// moveToFirst is false for an empty result, so an empty table gives an empty list rather
		// than null.
		if(mCursor.moveToFirst()){
			do{
				object 										= new AlertSetting();
				// Columns are looked up by name on every row, so the order of the columns in the
				// table does not matter.
				object.setId									(mCursor.getLong(mCursor.getColumnIndex(ID)));
				object.setName								(mCursor.getString(mCursor.getColumnIndex(TITLE)));
				// Distance is an integer column but is read as text. For example, a stored 500
				// arrives as "500".
				object.setDistance							(mCursor.getString(mCursor.getColumnIndex(DISTANCE)));
				
				String value								= mCursor.getString(mCursor.getColumnIndex(IS_ACTIVE));
				// Any value other than the exact text "true", including null, becomes false.
				object.setActive								("true".equals(value));
				value										= mCursor.getString(mCursor.getColumnIndex(IS_SELECTED));
				object.setSelected							("true".equals(value));
				value										= mCursor.getString(mCursor.getColumnIndex(IS_REQUIRED));
				object.setObligatoire						("true".equals(value));
				
				results.add									(object);
				
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
