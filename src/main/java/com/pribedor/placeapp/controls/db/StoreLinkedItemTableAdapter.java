/*
 * Keeps links from a store item to other items, grouped by a sub-theme id, in a separate
 * content-provider table, and resolves them back to full StoreItem objects. add writes one link
 * row, clear drops every link of a sub-theme, and getLinkedItems reads the linked IDs for one item
 * and loads each one through StoreItemsTableAdapter.getStoreItem.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreItem;

import java.util.ArrayList;

public class StoreLinkedItemTableAdapter {
	public final static String TABLE_NAME = "placeapp_pro_store_linked_items";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (placeapp_pro_sub_theme_id integer, placeapp_pro_store_item_id integer, "
			+ "placeapp_pro_linked_item integer)";

	private Context mContext;

	/**
	 * Constructor.
	 */
	public StoreLinkedItemTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * No duplicate check is made, so adding the same link twice makes getLinkedItems return that
	 * item twice.
	 */
	public void add(long subThemeId, long itemId, long linkedItemId) {
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_sub_theme_id", subThemeId);
		values.put("placeapp_pro_store_item_id", itemId);
		values.put("placeapp_pro_linked_item", linkedItemId);
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		mContext.getContentResolver().insert(uri, values);
	}
	/**
	 * Returns true when at least one link was deleted.
	 */
	public boolean clear(long subThemeId) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		final int value = mContext.getContentResolver().delete(uri,"placeapp_pro_sub_theme_id=?",new String[]{String.valueOf(subThemeId)});
		return value > 0;
	}
	
	public ArrayList<StoreItem> getLinkedItems(long subThemeId,long itemId){
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_linked_item"},
				"placeapp_pro_sub_theme_id=? AND placeapp_pro_store_item_id=?", new String[]{String.valueOf(subThemeId), String.valueOf(itemId)},null);
		
		StoreItemsTableAdapter adapter = new StoreItemsTableAdapter(mContext);
		ArrayList<StoreItem> storeItems = new ArrayList<StoreItem>();
		// Linked IDs with no matching row in the items table are skipped. Order follows the
		// cursor, since no sort is requested.
		while (cursor.moveToNext()){
			long linkedItemId = cursor.getLong(0);
			StoreItem storeItem = adapter.getStoreItem(linkedItemId);
			if(storeItem != null){
				storeItems.add(storeItem);
			}
		}
		cursor.close();
		
		return storeItems;
	}
}
