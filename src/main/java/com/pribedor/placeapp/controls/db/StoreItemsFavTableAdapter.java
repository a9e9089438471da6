/*
 * Saves favourite store items, keyed by item id, store id, sub-category id and app code, in a
 * local table reached through ContentProviderDB's content URI. addStoreItem updates the row that
 * matches all four key values or inserts a new one, and remove deletes by the same four values.
 * getAll returns one store's favourites for one app code, sorted by order. Price, shipping fee and
 * VAT are written as text and read back with getDouble. Unlike the other tables, every selection
 * here passes its values as ? arguments.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreItem;

import java.util.ArrayList;

public class StoreItemsFavTableAdapter 
{
	public static final String TABLE_NAME = "placeapp_pro_fav_store_items";
	
	
	private Context mContext;
	
	/**
	 * There is no primary key; the four columns that addStoreItem and remove match on act as the
	 * key. addStoreItem never writes placeapp_pro_cart_count, so a new row gets the default 0 and
	 * an update leaves the stored count as it was.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" "
			+"(placeapp_pro_id integer, "
			+"placeapp_pro_title text, "
			+"placeapp_pro_description text, "
			+"placeapp_pro_cart_count integer not null default 0, "
			+"placeapp_pro_inventory text, "
			+"placeapp_pro_url text, "
			+"placeapp_pro_price text, "
			+"placeapp_pro_ship_feed text, "
			+"placeapp_pro_vat text, "
			+"placeapp_pro_sound text, "
			+"placeapp_pro_video text, "
			+"placeapp_pro_logo text, "
			+"placeapp_pro_file text, "
			+"placeapp_pro_sub_store_categoty_id integer not null, "
			+"placeapp_pro_store_id integer not null, "
			+"placeapp_pro_app_code text, "
			+"placeapp_pro_order integer not null)";
	
	public StoreItemsFavTableAdapter(Context context)
	{
		mContext = context;
		
	}
	
	/**
	 * Returns the item's own id, not a row id from the insert, so the result is the same whether
	 * the row was updated or inserted.
	 */
	public long addStoreItem(StoreItem item, String app_code)
	{
		long returnID = item.getID();
		
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_store_id", item.getStoreID());
		values.put("placeapp_pro_sub_store_categoty_id", item.getSubCategoryID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_order", item.getOrder());
		
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_inventory", item.getInventory());
		values.put("placeapp_pro_description", item.getDescription());
		
		// The numbers are stored as their string form, so a price of 9.5 becomes "9.5";
		// getStoreItemFromCursor turns it back into 9.5 with getDouble.
		values.put("placeapp_pro_price", item.getPrice()+"");
		values.put("placeapp_pro_ship_feed", item.getShipFeed()+"");
		values.put("placeapp_pro_vat", item.getVat()+"");
		
		values.put("placeapp_pro_sound", item.getSound());
		values.put("placeapp_pro_file", item.getFile());
		values.put("placeapp_pro_app_code", app_code);
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		
		// The arguments fill the four ? in order: item id, store id, sub-category id, then app
		// code. The query asks for all columns, but only whether a first row exists is used.
		Cursor cursors = mContext.getContentResolver().query(uri, null, "placeapp_pro_id=? AND placeapp_pro_store_id=? AND placeapp_pro_sub_store_categoty_id=? AND placeapp_pro_app_code=?", new String[]{item.getID()+"",item.getStoreID()+"",item.getSubCategoryID()+"",app_code}, null);
		// The update matches the same four values it writes, so the row keeps its key and every
		// other written column is replaced.
		if(cursors.moveToFirst()) 
			mContext.getContentResolver().update(uri,values, "placeapp_pro_id=? AND placeapp_pro_store_id=? AND placeapp_pro_sub_store_categoty_id=? AND placeapp_pro_app_code=?", new String[]{item.getID()+"",item.getStoreID()+"",item.getSubCategoryID()+"",app_code});
		else mContext.getContentResolver().insert(uri,values);
		
		cursors.close();
		
		return returnID;
	}
	
	/**
	 * Returns true when a row matching all four key values was deleted; the same item saved under
	 * a different app code is left alone.
	 */
	public boolean remove(StoreItem item, String app_code)
	{
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_store_id=? AND placeapp_pro_sub_store_categoty_id=? AND placeapp_pro_app_code=?",  new String[]{item.getID()+"",item.getStoreID()+"",item.getSubCategoryID()+"",app_code});
		return value>0;
	}
	
	/**
	 * Deletes the favourites of every store and every app code.
	 */
	public boolean clearStoreItem()
	{
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME); 
		int value = mContext.getContentResolver().delete(uri, null, null);
		return value>0;
	}
	
	public ArrayList<StoreItem> getAll(long store_id, String app_code)
	{
		ArrayList<StoreItem> values = new ArrayList<StoreItem>();
		
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
		
		// Items of this store that were saved under other app codes are not returned.
		Cursor c = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id=? AND placeapp_pro_app_code=?", new String[]{""+store_id,app_code},  "placeapp_pro_order ASC");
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
	 * placeapp_pro_app_code and placeapp_pro_cart_count are not read back, so the StoreItem
	 * carries neither value.
	 */
	private StoreItem getStoreItemFromCursor(Cursor c)
	{
		StoreItem item = new StoreItem();
		item.setID(c.getLong(c.getColumnIndex("placeapp_pro_id")));
		item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
		item.setLogo(c.getString(c.getColumnIndex("placeapp_pro_logo")));
		item.setStoreID(c.getLong(c.getColumnIndex("placeapp_pro_store_id")));
		item.setOrder(c.getLong(c.getColumnIndex("placeapp_pro_order")));
		
		item.setSubCategoryID(c.getLong(c.getColumnIndex("placeapp_pro_sub_store_categoty_id")));
		item.setVideo(c.getString(c.getColumnIndex("placeapp_pro_video")));
		item.setSound(c.getString(c.getColumnIndex("placeapp_pro_sound")));
		
		item.setUrl(c.getString(c.getColumnIndex("placeapp_pro_url")));
		item.setInventory(c.getString(c.getColumnIndex("placeapp_pro_inventory")));
		item.setDescription(c.getString(c.getColumnIndex("placeapp_pro_description")));
		item.setFile(c.getString(c.getColumnIndex("placeapp_pro_file")));
		
		// getDouble turns the stored text back into a number, for example "9.5" into 9.5.
		item.setPrice(c.getDouble(c.getColumnIndex("placeapp_pro_price")));
		item.setShipFeed(c.getDouble(c.getColumnIndex("placeapp_pro_ship_feed")));
		item.setVat(c.getDouble(c.getColumnIndex("placeapp_pro_vat")));
		return item;
	}
}
