/*
 * Stores catalogue items in one content-provider table and reads them back as StoreItem or
 * CartStoreItem objects. Every call goes to the table URI built from ContentProviderDB.CONTENT_URI
 * plus TABLE_NAME. addStoreItem writes items, the getters and searches list them by store,
 * sub-category or text, and the clearStoreItem overloads delete them after first evicting each
 * row's cached logo from the ImageLoader disc cache and then emptying its memory cache. The cart
 * lives in the same rows: addCart sets the text flag placeapp_pro_is_cart to "true" together with
 * a count, updateCartCount changes only the count, removeCart resets the flag, and
 * getCartStoreItems lists flagged rows.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreItemsTableAdapter {
	public final static String TABLE_NAME = "placeapp_pro_store_items";
	/**
	 * The cart flag is stored as the text 'false' or 'true', not a number. Price, ship feed and
	 * vat are text columns that the readers convert back to double. The sub-category, store and
	 * order columns are not null, so every insert must supply them.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (placeapp_pro_id integer, placeapp_pro_title text, placeapp_pro_description text, "
			+ "placeapp_pro_is_cart text not null default 'false', "
			+ "placeapp_pro_cart_count integer not null default 0, "
			+ "placeapp_pro_inventory text, placeapp_pro_url text, placeapp_pro_price text, placeapp_pro_ship_feed text, placeapp_pro_vat text,"
			+ " placeapp_pro_sound text, placeapp_pro_video text, placeapp_pro_logo text, placeapp_pro_file text, placeapp_pro_sub_store_categoty_id integer not null, "		
			+ "placeapp_pro_store_id integer not null, placeapp_pro_order integer not null)";

	/**
	 * Context whose ContentResolver carries every insert, query, update and delete in this class.
	 */
	private Context mContext;

	/**
	 * Constructor.
	 */
	public StoreItemsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Inserts one row built from the item's fields and returns the item's own ID, not a row id
	 * from the insert, so the result is the same whether or not the insert succeeded. The cart
	 * columns are not set here, so a new row starts with flag 'false' and count 0 from the column
	 * defaults.
	 */
	public long addStoreItem(StoreItem storeItem) {
		long returnID = storeItem.getID();
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", storeItem.getID());
		values.put("placeapp_pro_store_id",storeItem.getStoreID());
		values.put("placeapp_pro_sub_store_categoty_id",storeItem.getSubCategoryID());
		values.put("placeapp_pro_title",storeItem.getTitle());
		values.put("placeapp_pro_logo", storeItem.getLogo());
		values.put("placeapp_pro_video",storeItem.getVideo());
		values.put("placeapp_pro_order", storeItem.getOrder());
		values.put("placeapp_pro_url", storeItem.getUrl());
		values.put("placeapp_pro_inventory", storeItem.getInventory());
		values.put("placeapp_pro_description", storeItem.getDescription());
		// Numbers are stored in their string form: a price of 12.5 becomes "12.5", and
		// getStoreItemFromCursor reads it back with getDouble, relying on SQLite's conversion of
		// text to a number.
		values.put("placeapp_pro_price", storeItem.getPrice() +"");
		values.put("placeapp_pro_ship_feed", storeItem.getShipFeed() +"");
		values.put("placeapp_pro_vat", storeItem.getVat() +"");
		values.put("placeapp_pro_sound", storeItem.getSound());		
		values.put("placeapp_pro_file", storeItem.getFile());		
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		mContext.getContentResolver().insert(uri, values);
		return returnID;
	}

	/**
	 * Deletes the rows for one store and sub-category after removing each row's logo from the
	 * image disc cache. Returns true when at least one row was deleted.
	 */
	public boolean clearStoreItem(long storeId, long storeSubCategoryId) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Only the store id and logo are read, because they are the two values that make up the
		// cached image URL.
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_store_id", "placeapp_pro_logo"}, "placeapp_pro_store_id=" + storeId + " AND placeapp_pro_sub_store_categoty_id=" + storeSubCategoryId, null, null);
		while (cursor.moveToNext()) {
			// The cache key is a fixed base URL followed by the store id and the logo name, e.g.
			// store 5 with logo a.png gives the base plus "5/a.png". The lookup only finds a file
			// cached under exactly this URL.
			String photo = "http://fr.store-media.example/upload/itemstore/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if (photo != null && photo.length()>0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		// The whole memory cache is emptied, not just these items, since no per-entry removal is
		// done here.
		ImageLoader.getInstance().clearMemoryCache();
		final int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id=" + storeId + " AND placeapp_pro_sub_store_categoty_id=" + storeSubCategoryId, null);
		return value > 0;
	}
	/**
	 * Same cleanup as above, but the filter compares placeapp_pro_store_id with the argument, so
	 * it removes every item of that store in any sub-category.
	 */
	public boolean clearStoreItem(long storeItemId) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_store_id", "placeapp_pro_logo"}, "placeapp_pro_store_id=" + storeItemId, null, null);
		while (cursor.moveToNext()) {
			String photo = "http://fr.store-media.example/upload/itemstore/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if (photo != null && photo.length()>0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		final int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id=" + storeItemId, null);
		return value > 0;
	}

	/**
	 * Empties the whole table, evicting the cached logo of every row first.
	 */
	public boolean clearStoreItem() {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_store_id", "placeapp_pro_logo"}, null, null, null);
		while (cursor.moveToNext()) {
			String photo = "http://fr.store-media.example/upload/itemstore/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if (photo != null && photo.length()>0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		final int value = mContext.getContentResolver().delete(uri, null, null);
		return value > 0;
	}
	
	/**
	 * Returns the items of one store and sub-category in ascending placeapp_pro_order, or an empty
	 * list when none match.
	 */
	public ArrayList<StoreItem> getStoreItems(long storeId, long storeSubCategoryId) {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_store_id=" + storeId + " AND placeapp_pro_sub_store_categoty_id=" + storeSubCategoryId, null, "placeapp_pro_order ASC");
		// moveToFirst guards the do-while loop, so an empty cursor adds nothing.
		if (cursor.moveToFirst()) {
			do {
				results.add(getStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Returns the first row with this item ID, or null when there is none. If several rows share
	 * the ID, the one with the lowest order wins.
	 */
	public StoreItem getStoreItem(long storeItemId) {
		StoreItem result = null;
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_id=" + storeItemId, null, "placeapp_pro_order ASC");
		if (cursor.moveToFirst()) {
			result = getStoreItemFromCursor(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Text search within a store that matches the key anywhere in the title or description. When
	 * subs is not empty, results are also limited to those sub-category IDs; an empty list
	 * searches all sub-categories.
	 */
	public ArrayList<StoreItem> searchStoreItem(long storeId, List<StoreSubCategory> subs, String key) {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		String where = "placeapp_pro_store_id=" + storeId + " AND ( placeapp_pro_title LIKE ?" + " OR "+ "placeapp_pro_description LIKE ?)";
		// The key is bound as a selection argument rather than joined into the SQL, but any % or _
		// it contains still acts as a LIKE wildcard.
		String pattern = "%" + key + "%";
		
		if (subs.size()>0){
			where += " AND placeapp_pro_sub_store_categoty_id IN (";
			// Builds a comma-separated ID list: sub IDs 4 and 7 give " AND
			// placeapp_pro_sub_store_categoty_id IN (4,7)".
			for (int i = 0; i < subs.size(); i++) {
				if (i == 0){
					where+= subs.get(i).getID() ;
				}else {
					where+= "," +subs.get(i).getID();
				}
			}
			where+= ")";
		}

 
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				where, new String[]{pattern, pattern}, "placeapp_pro_order ASC");
		if (cursor.moveToFirst()) {
			do {
				results.add(getStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}

	/**
	 * Same title-or-description search as above, with no sub-category filter.
	 */
	public ArrayList<StoreItem> searchStoreItem(long storeId, String key) {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		String pattern = "%" + key + "%";
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_store_id=" + storeId + " AND ( placeapp_pro_title LIKE ?" + " OR "+ "placeapp_pro_description LIKE ?)", new String[]{pattern, pattern}, "placeapp_pro_order ASC");
		if (cursor.moveToFirst()) {
			do {
				results.add(getStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Returns all items of one store from any sub-category, in order.
	 */
	public ArrayList<StoreItem> getStoreItems(long storeId) {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_store_id=" + storeId, null, "placeapp_pro_order ASC");
		if (cursor.moveToFirst()) {
			do {
				results.add(getStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	public ArrayList<StoreItem> getAllStoreItems() {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				null, null, "placeapp_pro_order ASC");
		if (cursor.moveToFirst()) {
			do {
				results.add(getStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Returns rows whose flag equals the text "true". They are mapped with
	 * getCartStoreItemFromCursor, so the cart count is included.
	 */
	public ArrayList<CartStoreItem> getCartStoreItems() {
		ArrayList<CartStoreItem> results = new ArrayList<CartStoreItem>();
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_is_cart=?", new String[]{"true"}, "placeapp_pro_order ASC");
		if (cursor.moveToFirst()) {
			do {
				results.add(getCartStoreItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Adds one unit by reading the stored count and writing count + 1 with the flag set, e.g. a
	 * stored count of 2 becomes 3. removeCart leaves the count in place, so re-adding an item
	 * continues from its old count. If no row has this ID, the count starts at 1 but the update
	 * matches nothing and false is returned.
	 */
	public boolean addCart(long itemId) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_cart_count"}, "placeapp_pro_id=?", new String[] {String.valueOf(itemId)}, null);
		int cartCount = 1;
		if (cursor.moveToFirst()){
			cartCount = cursor.getInt(0) + 1;
		}
		cursor.close();
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_is_cart", "true");
		values.put("placeapp_pro_cart_count", cartCount);
		final int value = mContext.getContentResolver().update(uri, values,
				"placeapp_pro_id=" + itemId, null);
		return value > 0;
	}
	
	/**
	 * Sets the flag and replaces the count with quantity instead of adding to it.
	 */
	public boolean addCart(long itemId, int quantity) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_is_cart", "true");
		values.put("placeapp_pro_cart_count", quantity);
		final int value = mContext.getContentResolver().update(uri, values,
				"placeapp_pro_id=" + itemId, null);
		return value > 0;
	}
	
	/**
	 * Changes only the count and leaves the flag as it is, so an item not in the cart stays out of
	 * getCartStoreItems.
	 */
	public boolean updateCartCount(long itemId, int quantity) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_cart_count", quantity);
		final int value = mContext.getContentResolver().update(uri, values,
				"placeapp_pro_id=" + itemId, null);
		return value > 0;
	}

	/**
	 * Clears the flag for one item; the count column keeps its value.
	 */
	public boolean removeCart(long itemId) {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_is_cart", "false");
		final int value = mContext.getContentResolver().update(uri, values,
				"placeapp_pro_id=" + itemId, null);
		return value > 0;
	}
	
	/**
	 * Clears the flag on every flagged row. Returns false when no row was flagged.
	 */
	public boolean removeCart() {
		final Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		final ContentValues values = new ContentValues();
		values.put("placeapp_pro_is_cart", "false");
		final int value = mContext.getContentResolver().update(uri, values,
				"placeapp_pro_is_cart=?", new String[] {"true"});
		return value > 0;
	}
	
	/**
	 * Maps the current row by column name, so the cursor must contain every column read here;
	 * callers get this by passing a null projection. The cart columns are not read.
	 */
	private StoreItem getStoreItemFromCursor(Cursor cursor) {
		StoreItem item = new StoreItem();
		item.setID(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_id")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_title")));
		item.setLogo(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_logo")));
		item.setStoreID(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_store_id")));
		item.setOrder(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_order")));
		item.setSubCategoryID(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_sub_store_categoty_id")));
		item.setVideo(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_video")));
		item.setSound(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_sound")));
		item.setUrl(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_url")));
		item.setInventory(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_inventory")));
		item.setDescription(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_description")));
		item.setFile(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_file")));
		item.setPrice(cursor.getDouble(cursor
				.getColumnIndex("placeapp_pro_price")));
		item.setShipFeed(cursor.getDouble(cursor
				.getColumnIndex("placeapp_pro_ship_feed")));
		item.setVat(cursor.getDouble(cursor
				.getColumnIndex("placeapp_pro_vat")));
		return item;
	}
	/**
	 * Same mapping as getStoreItemFromCursor, plus placeapp_pro_cart_count copied into the item's
	 * count.
	 */
	private CartStoreItem getCartStoreItemFromCursor(Cursor cursor) {
		CartStoreItem item = new CartStoreItem();
		item.setID(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_id")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_title")));
		item.setLogo(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_logo")));
		item.setStoreID(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_store_id")));
		item.setCount(cursor.getInt(cursor
				.getColumnIndex("placeapp_pro_cart_count")));
		item.setOrder(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_order")));
		item.setSubCategoryID(cursor.getLong(cursor
				.getColumnIndex("placeapp_pro_sub_store_categoty_id")));
		item.setVideo(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_video")));
		item.setSound(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_sound")));
		item.setUrl(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_url")));
		item.setInventory(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_inventory")));
		item.setDescription(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_description")));
		item.setFile(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_file")));
		item.setPrice(cursor.getDouble(cursor
				.getColumnIndex("placeapp_pro_price")));
		item.setShipFeed(cursor.getDouble(cursor
				.getColumnIndex("placeapp_pro_ship_feed")));
		item.setVat(cursor.getDouble(cursor
				.getColumnIndex("placeapp_pro_vat")));
		return item;
	}
}
