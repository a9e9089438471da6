/*
 * Stores the messages of form exchanges, each tagged with the response id it belongs to. add
 * inserts a message or updates the row that already has its id. getExchanges returns the messages
 * of one response, and the two clear methods delete either everything or one response's messages.
 * Every call goes through the content provider under ContentProviderDB.CONTENT_URI plus
 * TABLE_NAME.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormExchange;

import java.util.ArrayList;

public class FormExchangesTableAdapter {
	
	public static final String TABLE_NAME = "placeapp_pro_form_exchanges";

	/**
	 * The table has no primary key, so one row per id is kept only by the lookup inside add.
	 */
	public static final String CREATE_TABLE = 
	   	 "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
	     "placeapp_pro_id text, "+
	     "placeapp_pro_response_id text,"+
	     "placeapp_pro_is_client integer,"+
	     "placeapp_pro_date integer,"+
	     "placeapp_pro_file text,"+
	     "placeapp_pro_text text)";

	private Context mContext;

	/**
	 * @param ctx    contexte
	 */
	public FormExchangesTableAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Runs a query and then a separate update or insert. The update matches on id alone, so an
	 * existing row with the same id takes the new responseId and replaces its other values.
	 */
	public void add(FormExchange item, String responseId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_response_id", responseId);
		// The boolean is stored as 1 or 0, and getExchanges treats only 1 as true.
		values.put("placeapp_pro_is_client", item.isClient()?1:0);
		values.put("placeapp_pro_date", item.getDate());
		values.put("placeapp_pro_file", item.getFile());
		values.put("placeapp_pro_text", item.getText());
		
		// update the row if it already exists, insert it otherwise
		Cursor cursor = mContext.getContentResolver().query(uri, 
			new String[]{"placeapp_pro_id"},
			"placeapp_pro_id=?", 
			new String[]{item.getId()}, null);
		if(cursor.moveToFirst()){
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=?", new String[]{item.getId()});
		}
		else{
			mContext.getContentResolver().insert(uri, values);
		}
		cursor.close();
	}
	
	/**
	 * Deletes every exchange and returns true if any row existed.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int count = mContext.getContentResolver().delete(uri, null, null);
		return count > 0;
	}
	
	/**
	 * Deletes only the rows of one response, passing responseId as a bound argument.
	 */
	public boolean clear(String responseId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int count = mContext.getContentResolver().delete(
												uri,
												"placeapp_pro_response_id=?",
												new String[]{responseId});
		return count > 0;
	}
	
	/**
	 * Sorts by the text id column, so the order is lexicographic: "10" comes before "9". An
	 * unknown responseId gives an empty list.
	 */
	public ArrayList<FormExchange> getExchanges(String responseId){
		ArrayList<FormExchange> items = new ArrayList<FormExchange>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_response_id=?", new String[]{responseId}, "placeapp_pro_id");
		while(cursor.moveToNext()){
			FormExchange item = new FormExchange();
			item.setId(cursor.getString(cursor.getColumnIndex("placeapp_pro_id")));
			item.setClient(cursor.getInt(cursor.getColumnIndex("placeapp_pro_is_client"))==1);
			item.setDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_date")));
			item.setFile(cursor.getString(cursor.getColumnIndex("placeapp_pro_file")));
			item.setText(cursor.getString(cursor.getColumnIndex("placeapp_pro_text")));
			items.add(item);
		}
		cursor.close();
		return items;
	}
}
