/*
 * Stores MyContact records in one table behind the app's content provider and reads them back as
 * flat or category-grouped lists. Every method builds the same URI, the provider base URI with the
 * table name appended, and passes it to the ContentResolver of the held Context, which is the only
 * state kept here. add writes one row per contact at a caller-chosen position and getAll reads
 * rows back sorted by that position. getAllCategories runs one distinct-category query, then one
 * getContactByCategoryName query per category, and both read paths turn rows into objects through
 * getContactFromCursor.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.MyContact;

import java.util.ArrayList;

public class MyContacts5TableAdapter {

	// Database table
	public static final String TABLE_NAME = "placeapp_pro_my_contacts_5";

	/**
	 * Every column is text except placeapp_pro_order, and the schema declares no key or unique
	 * constraint, so nothing in it stops two rows from carrying the same placeapp_pro_id.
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
	 * Used only to reach getContentResolver; no cursor or row data is kept between calls.
	 */
	private Context mContext;

	public MyContacts5TableAdapter(Context context) {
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
		// The returned ID is read from the item before the insert rather than from the provider's
		// result, so it is the item's own ID whether or not a row was written.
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
		// The order value is stored unchanged; getAll sorts ascending on it, so callers that pass
		// 0, 1, 2 get the contacts back in that sequence.
		values.put("placeapp_pro_order", order);
		values.put("placeapp_pro_category_name", item.getCategoryName());
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		mContext.getContentResolver().insert(uri, values);
		return returnID;
	}

	/**
	 * A null selection deletes every row; the result is true only when at least one row was
	 * removed, so clearing an already empty table returns false.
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
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, "placeapp_pro_order ASC");
		while (cursor.moveToNext()) {
			results.add(this.getContactFromCursor(cursor));
		}
		cursor.close();
		return results;
	}

	public ArrayList<ArrayList<MyContact>> getAllCategories() {
		ArrayList<ArrayList<MyContact>> results = new ArrayList<ArrayList<MyContact>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The DISTINCT projection yields one row per category value, and no sort order is given,
		// so the outer list follows whatever order the provider returns. For rows in categories A,
		// B, A and null, the result holds three inner lists: two contacts for A, one for B and an
		// empty list for null.
		Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] { "DISTINCT(placeapp_pro_category_name)" }, null,
				null, null);

		while (cursor.moveToNext()) {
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
		// Matching is exact on the bound name and no sort order is passed, so the inner lists
		// built by getAllCategories are not ordered by placeapp_pro_order.
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// A null category is a distinct value above; getAllCategories gives it an empty inner list
		// without calling this, since null cannot be bound to "=?".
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
	 * Columns are looked up by name, so any cursor over full rows works; placeapp_pro_order is not
	 * read back, and the caller keeps the cursor, its position and the duty to close it.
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
