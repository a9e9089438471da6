/*
 * Stores sub themes, each tied to a parent theme ID, in one table behind the app's content
 * provider. Inserts record the parent ID and a sort position. Reads return either all sub themes
 * or those of one parent, both sorted by that position, and every row is turned into a SubTheme by
 * one shared cursor helper. Clearing the whole table or one parent's rows also empties the image
 * loader's memory cache.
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

public class AnnonceoSubThemesTableAdapter {

	public static final String  				TABLE_NAME					= "placeapp_pro_annonceo_sub_themes";
	
	/*****************************************
	 * Table fields
	 *****************************************/
	private static final String 	ID									= "placeapp_pro_id";
	private static final String 	TITLE								= "placeapp_pro_title";
	/**
	 * Links each row to its parent theme. clear(long) and getSubThemes both filter on this column.
	 */
	private static final String 	THEME_ID							= "placeapp_pro_theme_id";
    private static final String     ORDER                               = "placeapp_pro_order";
	/********************************************/
	
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID 				+ " integer primary key, "
			+ TITLE 			+ " text, "
			+ THEME_ID			+ " integer not null, "
			+ ORDER             + " integer not null)";
	
	private Context mContext 						= null;
	
	public AnnonceoSubThemesTableAdapter (Context context) {
		this.mContext 								= context;
	}
	
	/***************************************
	 * Insert row
	 ***************************************/
	public void addSubTheme (SubTheme item, long themeID, int order) {
		Uri uri 								= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values					= new ContentValues();
		values.put 								(ID					, item.getID());
		values.put 								(TITLE				, item.getTitle());
		// The parent theme ID comes from the caller, not from the SubTheme object.
		values.put 								(THEME_ID			, themeID);
		// The position is used only for sorting and is never read back.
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
		// Removes the sub themes of every theme, then drops all images held in memory.
		ImageLoader.getInstance().clearMemoryCache();
		return value > 0;
	}
	
	/***************************************
	 * Delete all records with theme_id
	 * @return True, if success
	 ***************************************/	
	public boolean clear (long themeID) {
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only rows whose theme ID equals themeID are deleted. For example, clear(3) leaves the
		// sub themes of theme 4 in place.
		int value 										= mContext.getContentResolver().delete(uri, THEME_ID + "=" + themeID, null);	
		ImageLoader.getInstance().clearMemoryCache();
		// False when the theme had no sub themes, even though the cache was still cleared.
		return value > 0 ;
	}
	
	/***************************************
	 * Delete sub theme with spec. ID
	 * @param id Sub theme ID
	 * @return True, if success
	 ***************************************/	
	public boolean deleteSubTheme (int id) {
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Unlike the two clear methods, removing a single sub theme leaves the image memory cache
		// as it is.
		int value 										= mContext.getContentResolver().delete(uri, ID + "=" + id, null);	
		return value > 0 ;
	}
		
	
	/***************************************
	 * Get all sub themes
	 * @return List of sub themes
	 ***************************************/	
	public ArrayList<SubTheme> getAll() throws SQLException{
		ArrayList<SubTheme> results				= new ArrayList<SubTheme>();
		Uri uri 								= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Ascending position across all parents, so sub themes of different themes that share a
		// position value are mixed together.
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
	 * Get sub themes for specified theme ID
	 * @param themeID Theme ID
	 * @return List of sub themes
	 ***************************************/	
	public ArrayList<SubTheme> getSubThemes (long themeID) throws SQLException {
		ArrayList<SubTheme> results				= new ArrayList<SubTheme>();
		Uri uri 								= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Same read as getAll but limited to one parent. A theme with no sub themes gives an empty
		// list.
		Cursor mCursor 							= mContext.getContentResolver().query(uri, null, THEME_ID + "=" + themeID, null, ORDER + " ASC");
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
		// Copies only the ID, read with getInt, and the title from the current row; the parent ID
		// and position are not read back.
		SubTheme object						= new SubTheme();
		object.setID						(mCursor.getInt(mCursor.getColumnIndex(ID)));
		object.setTitle						(mCursor.getString(mCursor.getColumnIndex(TITLE)));
		return object;
	}
}
