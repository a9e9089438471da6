/*
 * Stores a list of cities keyed by their text id, each with a position supplied by the caller, in
 * a table reached through the app's content provider. add inserts one city with its position,
 * getCountries reads all cities back sorted by that position, and clear empties the table.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.City;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfileCitiesTableAdapter {

	private Context mContext;
	
	public ProfileCitiesTableAdapter(Context context) {
		this.mContext = context;
	}
	
	public static final String TABLE_NAME = "placeapp_pro_profile_cities";
	
	/**
	 * The id is a text primary key, so a city id can occur once; add does no existing-row check,
	 * so adding an id already present conflicts with that key.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
			" (" + ColumnName.ID + " text primary key, " 
			+ ColumnName.TITLE + " text, " 
			+ ColumnName.ORDER + " integer" +  
		")";
	
	public void add(City city, int order) {
		ContentValues values = new ContentValues();
		values.put(ColumnName.ID, city.getID());
		values.put(ColumnName.TITLE, city.getTitle());
		values.put(ColumnName.ORDER, order);
		
		final Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);		
		mContext.getContentResolver().insert(contentUri, values);
		
	}
	
	/**
	 * Deletes all cities and returns true only when at least one row existed; it also clears the
	 * whole in-memory image cache.
	 */
	public boolean clear() {
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		int i =  mContext.getContentResolver().delete(contentUri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		
		return (i>0);
	}
	
	/**
	 * Returns every stored city sorted by ascending order value; an empty table gives an empty
	 * list.
	 */
	public ArrayList<City> getCountries() {
		ArrayList<City> datas = new ArrayList<City>();
		
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, ColumnName.ORDER + " ASC");
		if (cursor.moveToFirst()) {
			do {
				datas.add(getStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * Copies only the id and title from the current row; the order value stays in the table.
	 */
	private City getStoreItemFromCursor(Cursor cursor) {
		City item = new City();
		item.setID(cursor.getString(cursor.getColumnIndex(ColumnName.ID)));
		item.setTitle(cursor.getString(cursor.getColumnIndex(ColumnName.TITLE)));		
		return item;
	}
	
	public static class ColumnName {  
		public static final String ID = "placeapp_pro_id";
		public static final String TITLE = "placeapp_pro_title";
		public static final String ORDER = "placeapp_pro_order";
	}  
	
	
}
