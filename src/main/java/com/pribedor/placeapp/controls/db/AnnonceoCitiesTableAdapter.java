/*
 * Keeps a list of cities in its own table behind the app's content provider. City objects are
 * written as rows and read back sorted by the order value given on insert. Each call builds the
 * table address from ContentProviderDB.CONTENT_URI and TABLE_NAME, and the only state kept is the
 * Context.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.City;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnnonceoCitiesTableAdapter {

	public static final String  										TABLE_NAME					= "placeapp_pro_annonceo_cities";
	
	/*****************************************
	 * Table fields
	 *****************************************/
	private static final String ID									= "placeapp_pro_id";
	private static final String TITLE								= "placeapp_pro_title";
    private static final String ORDER                               = "placeapp_pro_order";
	/********************************************/
	
	public static final String CREATE_TABLE 						=
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID 				            + " text primary key, "
			+ TITLE 			            + " text, "
			+ ORDER             + " integer)";

	private Context 												mContext 					= null;
	
	public AnnonceoCitiesTableAdapter (Context context) {
		this.mContext 												= context;
	}
	
	/***************************************
	 * Insert row
	 ***************************************/
	public void add (City item, int order) {
		ContentValues values = new ContentValues();
		// The city ID fills a text primary key, so each distinct ID string can have only one row.
		values.put 										(ID							, item.getID());
		values.put 										(TITLE						, item.getTitle());
		// The order value is stored only to sort getAll; it is not read back into the City.
		values.put 										(ORDER						, order);
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		mContext.getContentResolver().insert 			(uri, values);
	}
		
	/***************************************
	 * Delete all
	 ***************************************/	
	public boolean clear () {
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value 										= mContext.getContentResolver().delete(uri, null, null);	
		// Clearing the cities also empties the image loader's memory cache, whether or not any row
		// was removed.
		ImageLoader.getInstance().clearMemoryCache();
		// True only if at least one row was deleted, so an empty table gives false.
		return value > 0 ;
	}
	
	/***************************************
	 * Get all cities
	 * @return List of cities
	 ***************************************/	
	public ArrayList<City> getAll(){
		ArrayList<City> results 						= new ArrayList<City>();
		Uri uri 										= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The order column is nullable. SQLite sorts null values first in ascending order, so rows
		// without a position come before the numbered ones.
		Cursor cursor 									= mContext.getContentResolver().query(uri, null, null, null, ORDER + " ASC");
		if(cursor.moveToFirst()){
			do{
				results.add							    (getStoreItemFromCursor(cursor));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/***************************************
	 * Create and set object from DB cursor
	 * @return City object
	 ***************************************/	
	private City getStoreItemFromCursor (Cursor cursor) {
		City item 										= new City();
		item.setID									    (cursor.getString(cursor.getColumnIndex(ID)));
		item.setTitle								    (cursor.getString(cursor.getColumnIndex(TITLE)));
		return item;
	}
}
