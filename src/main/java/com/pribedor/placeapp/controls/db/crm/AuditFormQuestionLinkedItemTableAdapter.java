/*
 * Records links between audit form questions and item ids in audit_form_ques_linked, one row per
 * question and item pair, tagged with a form id. One application-context instance comes from
 * getInstance. add stores a list of pairs in a single bulkInsert, and getLinkedItem returns the
 * item ids linked to a question. remove deletes one form's links and clear deletes every row.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Form question linked table adapter
 * 
 *
 */

public class AuditFormQuestionLinkedItemTableAdapter {
	public static final String TABLE_NAME = "audit_form_ques_linked";
	public static String COL_QUEST_ID="quest_id";
	public static String COL_ITEM_ID="item_id";
	/**
	 * This exact column name is used both in CREATE_TABLE and in remove, so renaming it would no
	 * longer match tables already created on a device.
	 */
	public static String COL_FORM_ID="fomr_id";
	
	// Table creation SQL statement
	public static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COL_QUEST_ID + " text, "
				+ COL_ITEM_ID + " text,"
				+ COL_FORM_ID+" integer)";
				
	private Context mContext;
	
	private static AuditFormQuestionLinkedItemTableAdapter mInstance=null;
	
	private AuditFormQuestionLinkedItemTableAdapter(Context context){
		this.mContext=context;
	}
	
	public static AuditFormQuestionLinkedItemTableAdapter getInstance(Context context){
		if(mInstance==null){
			// The application context is stored, so the shared instance does not hold on to an
			// activity.
			mInstance=new AuditFormQuestionLinkedItemTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Add linked questions
	 * @param items
	 * @param formId
	 * @return
	 */
	public int add(List<Pair<String, String>> items, long formId){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Builds one row per pair in list order, and all of them go to the provider in one
		// bulkInsert call.
		ContentValues[] contentValues= new ContentValues[items.size()];
		for(int i=0; i<items.size();i++){
			Pair<String, String> item=items.get(i);
			ContentValues values = new ContentValues();
			// first is stored as the question id and second as the item id; getLinkedItem filters
			// on the first and returns the second.
			values.put(COL_QUEST_ID, item.first);
			values.put(COL_ITEM_ID, item.second);
			values.put(COL_FORM_ID, formId);
			contentValues[i]=values;
		}
		// Returns the number of rows that the provider reports as inserted.
		return mContext.getContentResolver().bulkInsert(uri, contentValues);
	}
	
	/**
	 * Clear table
	 * @return
	 */
	public boolean clear(){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value= mContext.getContentResolver().delete(uri, null, null);
		return (value>0);
	}
	/**
	 * Delete form 
	 * @param formId
	 * @return
	 */
	public boolean remove(long formId){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// formId is a long, so concatenating it yields a numeric comparison on the form column.
		int value= mContext.getContentResolver().delete(uri, COL_FORM_ID+"="+formId, null);
		return (value>0);
	}
	
	/**
	 * Get linked questions
	 * @param questionId
	 * @return
	 */
	public ArrayList<String> getLinkedItem(String questionId){
		ArrayList<String> results= new ArrayList<String>();
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only the item id column is fetched, and links from every form match, since the form id
		// is not part of the filter.
		Cursor cursor= mContext.getContentResolver().query(uri, new String[] {COL_ITEM_ID}, COL_QUEST_ID+"=?",new String[]{questionId},null);
		// With no matching rows the loop is skipped and an empty list is returned.
		while(cursor.moveToNext()){
			results.add(cursor.getString(cursor.getColumnIndex(COL_ITEM_ID)));
		}
		cursor.close();
		return results;
	}

}
