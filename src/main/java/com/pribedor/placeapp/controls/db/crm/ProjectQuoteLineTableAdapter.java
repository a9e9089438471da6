/*
 * Maps ProjectQuoteLine objects to and from rows of the project_quote_line table through the app's
 * content provider, using ContentProviderDB.CONTENT_URI with the table name appended. The single
 * instance holds the application context. Writes copy the object's getters into ContentValues, and
 * reads turn each cursor row back into an object through one private mapper. CREATE_TABLE holds
 * the schema whose column names every read and write here uses.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectQuoteLine;

import java.util.ArrayList;
import java.util.List;

public class ProjectQuoteLineTableAdapter {
	public static final String TABLE_NAME = "project_quote_line";
	public static String COL_ID = "id";
	public static String COL_QUOTE_ID = "quoteId";
	public static String COL_NAME = "name";
	public static String COL_PRICE_UNIT = "priceUnit";
	public static String COL_TAX = "tax";
	public static String COL_PRICE_FINAL = "priceFinal";
	public static String COL_QUANTITY = "quantity";
	
	/**
	 * IF NOT EXISTS makes running this statement against an existing table a no-op.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+TABLE_NAME
			+" ("+COL_ID+" integer primary key, "
			+ COL_QUOTE_ID + " integer, "
			+ COL_NAME + " text, "
			+ COL_PRICE_UNIT + " text, "
			+ COL_TAX + " integer, "
			+ COL_PRICE_FINAL + " text, "
			+ COL_QUANTITY + " text"
			+ ")";
	/**
	 * Lazily created singleton; it stays null until getInstance is first called.
	 */
	private static ProjectQuoteLineTableAdapter mInstance;
	private Context mContext;
	
	private ProjectQuoteLineTableAdapter(Context context){
		mContext = context;
	}
	public static ProjectQuoteLineTableAdapter getInstance(Context context){
		if(mInstance==null){
			// Only the application context is kept, so the singleton outlives no activity. Any
			// context passed on later calls is ignored.
			mInstance = new ProjectQuoteLineTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	/**
	 * Inserts all items in one bulkInsert call and returns the row count the provider reports. An
	 * empty list sends an empty array. Unlike addOrUpdate, it does not check for an existing id
	 * first.
	 */
	public int add(List<ProjectQuoteLine> items) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

		ContentValues[] contentValues = new ContentValues[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ProjectQuoteLine item = items.get(i);

			ContentValues val = new ContentValues();
			val.put(COL_ID, item.getId());
			val.put(COL_QUOTE_ID, item.getQuoteId());
			val.put(COL_PRICE_UNIT, item.getPriceUnit());
			val.put(COL_NAME, item.getName());
			val.put(COL_TAX, item.getTax());
			val.put(COL_PRICE_FINAL, item.getPriceFinal());
			val.put(COL_QUANTITY, item.getQuantity());
			contentValues[i] = val;
		}
		
		int rows = mContext.getContentResolver().bulkInsert(uri, contentValues);
		return rows;
	}
	
	public long addOrUpdate(ProjectQuoteLine item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		ContentValues val = new ContentValues();
		val.put(COL_ID, item.getId());
		val.put(COL_QUOTE_ID, item.getQuoteId());
		val.put(COL_PRICE_UNIT, item.getPriceUnit());
		val.put(COL_NAME, item.getName());
		val.put(COL_TAX, item.getTax());
		val.put(COL_PRICE_FINAL, item.getPriceFinal());
		val.put(COL_QUANTITY, item.getQuantity());
		
		// Only the id column is fetched because the cursor serves just to test whether a row with
		// this id exists. A first row means update, none means insert.
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{COL_ID}, COL_ID+"="+item.getId(), null, null);
		if(cursor.moveToFirst()){
			mContext.getContentResolver().update(uri, val, COL_ID+"="+item.getId(), null);
		}else{
			mContext.getContentResolver().insert(uri, val);
		}
		cursor.close();
		// Returns the item's own id in both branches, not a value obtained from the provider.
		return item.getId();
	}
	
	public boolean clear(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null selection deletes every row. The result is true only when at least one row was
		// removed, so an already empty table gives false.
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value>0);
	}
	
	
	/**
	 * Returns null when no row has this id; otherwise the first matching row is mapped.
	 */
	public ProjectQuoteLine getById(long id){
		ProjectQuoteLine object = null;
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID+"="+id, null, null);
		if(cursor.moveToFirst()){
			object = getProjectQuoteLineByCursor(cursor);
		}
		
		cursor.close();
		return object;
	}
	/**
	 * No selection is passed, so every quote line in the table is returned, in whatever order the
	 * provider yields.
	 */
	public ArrayList<ProjectQuoteLine> geByProjectId (){
		ArrayList<ProjectQuoteLine> results = new ArrayList<ProjectQuoteLine>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		
		while(cursor.moveToNext()){
			ProjectQuoteLine object = getProjectQuoteLineByCursor(cursor);
			results.add(object);
		}
		cursor.close();
		
		return results;
	}
	/**
	 * Collects each line whose quoteId equals the argument. A quote with no lines yields an empty
	 * list, never null.
	 */
	public ArrayList<ProjectQuoteLine> getProjectQuoteLineByQuoteId (long quoteId){
		ArrayList<ProjectQuoteLine> results = new ArrayList<ProjectQuoteLine>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_QUOTE_ID+"="+quoteId, null, null);
		
		while(cursor.moveToNext()){
			ProjectQuoteLine object = getProjectQuoteLineByCursor(cursor);
			results.add(object);
		}
		cursor.close();
		
		return results;
	}
	/**
	 * Expects a cursor positioned on a row that holds all seven columns, which the callers get by
	 * querying with a null projection. Id and quoteId are read as longs, the other five columns as
	 * strings.
	 */
	private ProjectQuoteLine getProjectQuoteLineByCursor(Cursor cursor){
		ProjectQuoteLine object = new ProjectQuoteLine();
		object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
		object.setQuoteId(cursor.getLong(cursor.getColumnIndex(COL_QUOTE_ID)));
		object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
		object.setPriceUnit(cursor.getString(cursor.getColumnIndex(COL_PRICE_UNIT)));
		object.setTax(cursor.getString(cursor.getColumnIndex(COL_TAX)));
		object.setPriceFinal(cursor.getString(cursor.getColumnIndex(COL_PRICE_FINAL)));
		object.setQuantity(cursor.getString(cursor.getColumnIndex(COL_QUANTITY)));
		return object;
	}

	
}
