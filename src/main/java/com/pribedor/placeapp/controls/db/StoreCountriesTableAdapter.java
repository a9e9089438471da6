/*
 * Keeps the list of countries for each store in a local table reached through ContentProviderDB's
 * content URI with the table name appended. addCountry inserts one row per call, and the position
 * is given by the caller rather than taken from the Country. The two clear methods delete the rows
 * of one store or of all stores. getStoreCountries reads one store's rows back in ascending order.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Country;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StoreCountriesTableAdapter 
{
	public static final String TABLE_NAME = "placeapp_pro_store_countries";
	
	
	private Context mContext;
	
	/**
	 * The country id and the store id together form the primary key, so the same country can be
	 * stored for several stores.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" "
			+"(placeapp_pro_id text not null, "
			+"placeapp_pro_title text, "
			+"placeapp_pro_store_id integer not null, "
			+"placeapp_pro_order integer not null, "
			+"primary key (placeapp_pro_id, placeapp_pro_store_id))";
	
	public StoreCountriesTableAdapter(Context context)
	{
		mContext = context;
		
	}
	
	/**
	 * This is a plain insert with no check for an existing row, so adding the same country again
	 * for the same store collides with the composite primary key.
	 */
	public void addCountry(Country item, long store_id, int order)
	{
		
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_store_id", store_id);
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_order", order);
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		
		mContext.getContentResolver().insert(uri,values);
	}
	
	/**
	 * Returns true when at least one row of this store was removed.
	 */
	public boolean clearStoreCountries(long store_id)
	{
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME); 
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id="+store_id, null);
		return value>0;
	}
	
	/**
	 * Deletes the countries of every store and also empties the image loader's memory cache.
	 */
	public boolean clearStoreCountries()
	{
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME); 
		int value = mContext.getContentResolver().delete(uri, null, null);
		
		ImageLoader.getInstance().clearMemoryCache();
		return value>0;
	}
	
	public ArrayList<Country> getStoreCountries(long store_id)
	{
		ArrayList<Country> values = new ArrayList<Country>();
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		
		// Sorting by placeapp_pro_order returns countries in the positions given to addCountry,
		// for example orders 0, 1, 2 in that sequence.
		Cursor c = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id="+store_id, null,  "placeapp_pro_order ASC");
		if (c.moveToFirst()) 
		{
			do 
			{
				values.add(getStoreItemFromCursor(c));
			}while (c.moveToNext());

		}
		c.close();
		
		return values;
	}
	
	/**
	 * Only the id and the title are copied back; the store id and the order stay in the table and
	 * are not set on the Country.
	 */
	private Country getStoreItemFromCursor(Cursor c)
	{
		Country item = new Country();
		item.setID(c.getString(c.getColumnIndex("placeapp_pro_id")));
		item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
		return item;
	}
}
