/*
 * Keeps each store's categories in a local table that is reached through ContentProviderDB's
 * content URI with the table name appended, and every method goes through the context's
 * ContentResolver. addStoreCategory writes one category by updating the row with the same store id
 * and category id, or inserting one if there is none. Each clear method first reads the rows it is
 * about to delete, removes their cached logo files from the image loader's disc cache and empties
 * its memory cache, and only then deletes the rows. The two readers return categories sorted by
 * placeapp_pro_order, ascending.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class StoreCategoriesTableAdapter 
{
	public static final String TABLE_NAME = "placeapp_pro_store_categories";
	
	private Context mContext;
	
	/**
	 * The table has no primary key, so within this adapter the pair of store id and category id
	 * stays unique only because addStoreCategory checks for an existing row before it inserts.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" "
			+"(placeapp_pro_id integer, "
			+"placeapp_pro_title text, "
			+"placeapp_pro_logo text, "
			+"placeapp_pro_store_id integer not null, "
			+"placeapp_pro_order integer not null)";
	
	public StoreCategoriesTableAdapter(Context context)
	{
		mContext = context;
		
	}
	
	/**
	 * Synchronized on the adapter, so two calls on the same instance cannot both find no row and
	 * then both insert; calls made through other instances are not covered.
	 */
	synchronized public void addStoreCategory(StoreCategory item)
	{
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_store_id", item.getStoreID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_order", item.getOrder());
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		// For store 5 and category 12 the selection is "placeapp_pro_store_id=5 AND
		// placeapp_pro_id=12"; only whether a row comes back matters, not its contents.
		Cursor cursors = mContext.getContentResolver().query(uri, new String[] {"placeapp_pro_id"}, "placeapp_pro_store_id="+item.getStoreID()+" AND placeapp_pro_id="+item.getID(),null, null);
		// A matching row gets all five columns overwritten with the item's values; otherwise a new
		// row is inserted.
		if(cursors.moveToNext()) mContext.getContentResolver().update(uri,values, "placeapp_pro_store_id="+item.getStoreID()+" AND placeapp_pro_id="+item.getID(),null);
		else mContext.getContentResolver().insert(uri,values);
		
		cursors.close();
		
	}

	/**
	 * Returns true only when at least one row was deleted, so a store with no saved categories
	 * gives false.
	 */
	public boolean clearStoreCategory(long store_id)
	{
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME); 
		
		// drop the cached logo images of the removed categories
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {"placeapp_pro_store_id","placeapp_pro_logo"}, "placeapp_pro_store_id="+store_id, null, null);
		while(cursor.moveToNext()) 
		{
			// The cache key is a fixed URL prefix followed by the store id, a slash and the logo
			// name, so store 5 with logo "a.png" gives the prefix plus "5/a.png".
			String fname = "http://store.example/upload/itemstore/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if(fname != null && fname.length()>0)
			{
				File f = ImageLoader.getInstance().getDiscCache().get(fname);
		        // Entries that were never cached, or whose file is already gone, are skipped.
		        if(f != null && f.exists())f.delete();
			}
		}
		cursor.close();
		// This empties the whole memory cache, not just these logos.
		ImageLoader.getInstance().clearMemoryCache();
		
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id="+store_id, null);
		return value>0;
	}
	
	public boolean clearStoreCategory()
	{
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME); 
		
		// drop the cached logo images of all categories
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {"placeapp_pro_store_id","placeapp_pro_logo"}, null, null, null);
		while(cursor.moveToNext()) 
		{
			String fname = "http://store.example/upload/itemstore/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if(fname != null && fname.length()>0)
			{
				File f = ImageLoader.getInstance().getDiscCache().get(fname);
		        if(f != null && f.exists())f.delete();
			}
		}
		cursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		
		// A null selection deletes the categories of every store.
		int value = mContext.getContentResolver().delete(uri, null, null);
		return value>0;
	}

	/**
	 * Returns an empty list when the store has no categories.
	 */
	public ArrayList<StoreCategory> getStoreCategory(long store_id)
	{
		ArrayList<StoreCategory> values = new ArrayList<StoreCategory>();
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		Cursor c = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id="+store_id, null,  "placeapp_pro_order ASC");
		if (c.moveToFirst()) 
		{
			do 
			{
				StoreCategory item = new StoreCategory();
				item.setID(c.getLong(c.getColumnIndex("placeapp_pro_id")));
				item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
				item.setLogo(c.getString(c.getColumnIndex("placeapp_pro_logo")));
				item.setStoreID(c.getLong(c.getColumnIndex("placeapp_pro_store_id")));
				item.setOrder(c.getLong(c.getColumnIndex("placeapp_pro_order")));
				values.add(item);
			}while (c.moveToNext());

		}
		c.close();
		
		return values;
	}
	
	public ArrayList<StoreCategory> getAllStoreCategory()
	{
		ArrayList<StoreCategory> values = new ArrayList<StoreCategory>();
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		// Rows are sorted only by order, so categories from different stores with equal or nearby
		// order values end up mixed together.
		Cursor c = mContext.getContentResolver().query(uri, null, null,null, "placeapp_pro_order ASC");
		if (c.moveToFirst()) 
		{
			do 
			{
				StoreCategory item = new StoreCategory();
				item.setID(c.getLong(c.getColumnIndex("placeapp_pro_id")));
				item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
				item.setLogo(c.getString(c.getColumnIndex("placeapp_pro_logo")));
				item.setStoreID(c.getLong(c.getColumnIndex("placeapp_pro_store_id")));
				item.setOrder(c.getLong(c.getColumnIndex("placeapp_pro_order")));
				values.add(item);
			}while (c.moveToNext());

		}
		c.close();
		
		return values;
	}
}
