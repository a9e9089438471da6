/*
 * Manages a fourth contact table, identical in schema and behaviour to the other numbered contact
 * adapters, through the content provider. Each row stores one contact with a position used for
 * ordering and a category name used for grouping. getAll reads all rows by position, and
 * getAllCategories gathers the distinct categories and then queries each through
 * getContactByCategoryName. All row-to-object mapping goes through getContactFromCursor, whose
 * column names must agree with CREATE_TABLE.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.MyContact;

import java.util.ArrayList;

public class MyContacts4TableAdapter {
	public static final String TABLE_NAME = "placeapp_pro_my_contacts_4";
	/**
	 * The table declares no key, so nothing stops two rows with the same contact id. Latitude and
	 * longitude are kept as text.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" 
			+ "placeapp_pro_id" + " text, " 
			+ "placeapp_pro_title" + " text, " 
			+ "placeapp_pro_name_contact" + " text, " 
			+ "placeapp_pro_address" + " text, " 
			+ "placeapp_pro_phone" + " text, " 
			+ "placeapp_pro_email"	+ " text," 
			+ "placeapp_pro_url" + " text,"
			+ "placeapp_pro_facebook" + " text,"
			+ "placeapp_pro_twitter" + " text,"
			+ "placeapp_pro_latitude" + " text,"
			+ "placeapp_pro_longitude" + " text,"
			+ "placeapp_pro_category_name" + " text,"
			+ "placeapp_pro_order" + " integer)";

	
	private Context mContext;

	public MyContacts4TableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * pos becomes the row's order value, which getAll sorts ascending. The method returns the id
	 * taken from the contact itself, without checking that the insert succeeded.
	 */
	public String add(MyContact myContact, int pos) {

		String returnID = myContact.getId();
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", myContact.getId());
		values.put("placeapp_pro_title", myContact.getTitle());
		values.put("placeapp_pro_address", myContact.getAddress());
		values.put("placeapp_pro_name_contact", myContact.getName());
		values.put("placeapp_pro_phone", myContact.getTel());
		values.put("placeapp_pro_email", myContact.getEmail());
		values.put("placeapp_pro_url", myContact.getWebsite());
		values.put("placeapp_pro_facebook", myContact.getFacebook());
		values.put("placeapp_pro_twitter", myContact.getTwitter());
		values.put("placeapp_pro_latitude", myContact.getLatitude());
		values.put("placeapp_pro_longitude", myContact.getLongitude());
		values.put("placeapp_pro_order", pos);
		values.put("placeapp_pro_category_name", myContact.getCategoryName());

		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		mContext.getContentResolver().insert(uri, values);
		return returnID;
	}

	/**
	 * Removes all rows, and returns false if none existed.
	 */
	public boolean clear() {
		Uri pluginUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		int status = mContext.getContentResolver()
				.delete(pluginUri, null, null);
		return status > 0;
	}
	
	public ArrayList<MyContact> getAll() {
		ArrayList<MyContact> contacts = new ArrayList<MyContact>();
		Uri pluginUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(
				pluginUri,
				null,
				null,
				null,
				"placeapp_pro_order" + " ASC");
		while (cursor.moveToNext()) {
			contacts.add(getContactFromCursor(cursor));
		}
		cursor.close();
		return contacts;
	}
	
	/**
	 * Runs one query for the distinct names and then one per name. Names "P", "P" and "Q" plus a
	 * null row, for example, produce three inner lists: both P contacts, the Q contact and an
	 * empty list. The outer order follows the provider's order of distinct names.
	 */
	public ArrayList<ArrayList<MyContact>> getAllCategories() {
		ArrayList<ArrayList<MyContact>> results = new ArrayList<ArrayList<MyContact>>();
		Uri pluginUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext
				.getContentResolver()
				.query(pluginUri,
						new String[] { "DISTINCT("
								+ "placeapp_pro_category_name" + ")" },
						null, null, null);
		while (cursor.moveToNext()) {
			String categoryName = cursor.getString(cursor
							.getColumnIndex("placeapp_pro_category_name"));
			// A null category never reaches the per-category query; it gets an empty list
			// directly, because "=?" cannot match null.
			ArrayList<MyContact> listContact = categoryName == null ? new ArrayList<MyContact>()
					: getContactByCategoryName(categoryName);
			results.add(listContact);
		}
		cursor.close();
		return results;
	}

	/**
	 * Results are not sorted, so the order of contacts within a category can differ from their
	 * positions.
	 */
	public ArrayList<MyContact> getContactByCategoryName(String name) {
		ArrayList<MyContact> results = new ArrayList<MyContact>();
		Uri pluginUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext
				.getContentResolver()
				.query(pluginUri,
						null,
						"placeapp_pro_category_name" + "=?",
						 new String[] { name },
						null);
		while (cursor.moveToNext()) {
			results.add(getContactFromCursor(cursor));
		}
		cursor.close();
		return results;
	}

	/**
	 * Reads whichever row the cursor currently points at. The query must have used a null
	 * projection so that every looked-up column exists. The order column is left out of the
	 * returned contact.
	 */
	private MyContact getContactFromCursor(Cursor cursor) {
		MyContact contact = new MyContact();

		contact.setId(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_id")));
		contact.setTitle(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_title")));
		contact.setName(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_name_contact")));
		contact.setAddress(cursor
				.getString(cursor.getColumnIndex("placeapp_pro_address")));
		contact.setEmail(cursor.getString(cursor.getColumnIndex("placeapp_pro_email")));
		contact.setTel(cursor.getString(cursor.getColumnIndex("placeapp_pro_phone")));
		contact.setWebsite(cursor.getString(cursor.getColumnIndex("placeapp_pro_url")));
		contact.setFacebook(cursor.getString(cursor.getColumnIndex("placeapp_pro_facebook")));
		contact.setTwitter(cursor.getString(cursor.getColumnIndex("placeapp_pro_twitter")));
		contact.setLatitude(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_latitude")));
		contact.setLongitude(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_longitude")));
		contact.setCategoryName(cursor.getString(cursor.getColumnIndex("placeapp_pro_category_name")));
		return contact;
	}
}
