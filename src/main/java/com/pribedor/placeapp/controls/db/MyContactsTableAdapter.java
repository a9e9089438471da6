/*
 * Keeps a flat, ordered list of MyContact rows in one table reached through the app's content
 * provider, with a second read path that groups rows by category name. Each call builds a URI from
 * the provider base URI plus the table name and goes through the ContentResolver of the stored
 * Context. add inserts one row at a caller-supplied position, and clear empties the table. getAll
 * and getAllCategories read rows back, and every row becomes a MyContact through
 * getContactFromCursor.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.MyContact;

import java.util.ArrayList;

public class MyContactsTableAdapter {

	// Database table
	public static final String TABLE_NAME = "placeapp_pro_my_contacts";

	/**
	 * The schema has no primary key or unique column, and placeapp_pro_order is the only integer
	 * column; IF NOT EXISTS lets the statement run again on a database that already holds the
	 * table.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (placeapp_pro_id text, placeapp_pro_title text, placeapp_pro_name_contact text, placeapp_pro_address text, placeapp_pro_phone text, placeapp_pro_email text,placeapp_pro_url text"
			+ ",placeapp_pro_facebook text"
			+ ",placeapp_pro_twitter text"
            + ",placeapp_pro_latitude text"
            + ",placeapp_pro_longitude text"
            + ",placeapp_pro_category_name text"
            + ",placeapp_pro_order integer)";


	/**
	 * The Context is the only state, kept so each call can reach the ContentResolver.
	 */
	private Context mContext;

	public MyContactsTableAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 
	 * @param item
	 * @param order
	 * @return the String of the object's ID row that was added.
	 */
	public String add(MyContact item, int order) {
		/*
		 * Parse the data's into ContentValues
		 */
		String returnID = item.getId();
		// The ID handed back comes from the item itself, not from the insert, so it is returned
		// even when the provider writes nothing.
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_address", item.getAddress());
		values.put("placeapp_pro_name_contact", item.getName());
		values.put("placeapp_pro_phone", item.getTel());
		values.put("placeapp_pro_email", item.getEmail());
		values.put("placeapp_pro_url", item.getWebsite());
        values.put("placeapp_pro_facebook", item.getFacebook());
		values.put("placeapp_pro_twitter", item.getTwitter());
        values.put("placeapp_pro_latitude", item.getLatitude());
        values.put("placeapp_pro_longitude", item.getLongitude());
		// The caller's order is written as is and is what getAll sorts on; two contacts added with
		// the same order have no defined relative position.
		values.put("placeapp_pro_order", order);
		values.put("placeapp_pro_category_name", item.getCategoryName());
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		mContext.getContentResolver().insert(uri, values);
		return returnID;
	}

	/**
	 * Every row is deleted because no selection is passed; true means at least one row existed and
	 * was removed.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return value > 0;
	}

	public ArrayList<MyContact> getAll() {
		ArrayList<MyContact> results = new ArrayList<MyContact>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Sorting is ascending on placeapp_pro_order, so contacts added at positions 2, 0, 1 come
		// back as 0, 1, 2.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, "placeapp_pro_order ASC");
		while (cursor.moveToNext()) {
			results.add(this.getContactFromCursor(cursor));
		}
		cursor.close();
		return results;
	}
	
	public ArrayList<ArrayList<MyContact>> getAllCategories(){
		ArrayList<ArrayList<MyContact>> results = new ArrayList<ArrayList<MyContact>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The outer list holds one inner list per distinct category value, in the provider's order
		// because no sort is requested; three rows tagged X, Y and X give two inner lists, one
		// with two contacts and one with one.
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {
				"DISTINCT(placeapp_pro_category_name)" }, null, null, null);

		while (cursor.moveToNext()) {
			// One further query per distinct category; a null category name gives an empty list
			// without a query, since null cannot be bound to "=?".
			String categoryName = cursor.getString(cursor
							.getColumnIndex("placeapp_pro_category_name"));
			ArrayList<MyContact> listContact = categoryName == null ? new ArrayList<MyContact>()
					: getContactByCategoryName(categoryName);
			results.add(listContact);
		}
		cursor.close();
		return results;
	}
	
	public ArrayList<MyContact> getContactByCategoryName(String name) {
		ArrayList<MyContact> results = new ArrayList<MyContact>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The name is bound as an argument for an exact match, and no sort order is given, so the
		// list does not follow placeapp_pro_order.
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_category_name=?",
				new String[] { name }, null);
		while (cursor.moveToNext()) {
			results.add(this.getContactFromCursor(cursor));
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Reads each field by column name from the cursor's current row; the stored order is not
	 * copied back, and the caller owns the cursor and closes it.
	 */
	private MyContact getContactFromCursor(Cursor cursor){
		MyContact item = new MyContact();
		item.setId(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_id")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_title")));
		item.setName(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_name_contact")));
		item.setAddress(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_address")));
		item.setEmail(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_email")));
		item.setTel(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_phone")));
		item.setWebsite(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_url")));
		item.setFacebook(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_facebook")));
        item.setTwitter(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_twitter")));
        item.setLatitude(cursor.getString(cursor
                .getColumnIndex("placeapp_pro_latitude")));
        item.setLongitude(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_longitude")));
        item.setCategoryName(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_category_name")));
        return item;
	}

}
