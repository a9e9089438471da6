/*
 * Stores top-level themes in one table behind the app's content provider, using the SubTheme type
 * to carry each theme's ID and title. Rows are written with a caller-given sort position and read
 * back all at once in that order. Clearing the table or deleting a single theme also empties the
 * image loader's memory cache.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.SubTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnnonceoThemesTableAdapter {

	public static final String  				TABLE_NAME					= "placeapp_pro_annonceo_themes";
	
	/*****************************************
	 * Table fields
	 *****************************************/
	private static final String 	ID									= "placeapp_pro_id";
	private static final String 	TITLE								= "placeapp_pro_title";
    private static final String     ORDER                               = "placeapp_pro_order";
	/********************************************/
	
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID 				+ " integer primary key, "
			+ TITLE 			+ " text, "
			+ ORDER             + " integer not null)";
	
	private Context mContext 						= null;
	
	public AnnonceoThemesTableAdapter (Context context) {
		this.mContext 								= context;
	}
	
	/***************************************
	 * Insert row
	 ***************************************/
	public void addTheme (SubTheme item, int order) {
		Uri uri 								= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values					= new ContentValues();
		// ID is the integer primary key, so each theme ID can have only one row.
		values.put 								(ID					, item.getID());
		values.put 								(TITLE				, item.getTitle());
		// The position only sorts getThemes; it is not read back into the object.
		values.put 								(ORDER				, order);
		mContext.getContentResolver().insert 	(uri, values);
	}
		
	/***************************************
	 * Delete all records
	 * @return True, if success
	 ***************************************/	
	public boolean clear () {
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value 										= mContext.getContentResolver().delete(uri, null, null);	
		ImageLoader.getInstance().clearMemoryCache();
		// True only if at least one row was removed.
		return value > 0;
	}
	
	/***************************************
	 * Delete theme with spec. ID
	 * @param id Theme ID
	 * @return True, if success
	 ***************************************/	
	public boolean deleteTheme (int id) {
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Deletes the single row with this ID. False means no theme had that ID.
		int value 										= mContext.getContentResolver().delete(uri, ID + "=" + id, null);	
		// The cache is cleared even when nothing was deleted.
		ImageLoader.getInstance().clearMemoryCache();
		return value > 0 ;
	}
		
	
	/***************************************
	 * Get all themes
	 * @return List of themes
	 ***************************************/	
	public ArrayList<SubTheme> getThemes() throws SQLException{
		ArrayList<SubTheme> results				= new ArrayList<SubTheme>();
		Uri uri 								= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Rows come back by ascending position, and an empty table gives an empty list.
		Cursor mCursor 							= mContext.getContentResolver().query(uri, null, null, null, ORDER + " ASC");
		if(mCursor.moveToFirst()){
			do{
				results.add						(getThemeFromCursor(mCursor));
			}while(		mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
	
	/***************************************
	 * Create, set and return object from DB cursor
	 * @return SubTheme object
	 ***************************************/	
	private SubTheme getThemeFromCursor (Cursor mCursor) {
		// Only the ID and title are copied; the position is left out.
		SubTheme object						= new SubTheme();
		object.setID						(mCursor.getInt(mCursor.getColumnIndex(ID)));
		object.setTitle						(mCursor.getString(mCursor.getColumnIndex(TITLE)));
		return object;
	}
}
