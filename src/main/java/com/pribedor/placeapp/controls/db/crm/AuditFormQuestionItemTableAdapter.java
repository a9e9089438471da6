/*
 * Stores the selectable items of audit form questions in audit_form_question_item through the
 * content provider, tagging each row with the form it came from. One shared instance, built on the
 * application context, comes from getInstance. add writes a whole list in a single bulkInsert, and
 * getAll and getAnswers map each cursor row through getFormFromCursor. remove deletes one form's
 * items and clear empties the table.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Form question item table adapter
 * 
 *
 */

public class AuditFormQuestionItemTableAdapter {
	/**
	 * The schema declares id as the primary key, so item ids must be unique across every form
	 * stored in the table.
	 */
	public static final String TABLE_NAME = "audit_form_question_item";
	public static String COL_ID="id";
	public static String COL_QUEST_ID="quest_id";
	public static String COL_ORDER="order_quest";
	public static String COL_VALUE="value";
	public static String COL_TEXT="text";
	public static String COL_PERE_ID="pere_id";
	public static String COL_ITEM_TYPE="item_type";
	public static String COL_FORM_ID="form_id";
	
	// Table creation SQL statement
	public static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COL_ID + " text primary key, "
				+ COL_QUEST_ID + " text, "
				+ COL_VALUE + " text, "
				+ COL_TEXT + " text, "
				+ COL_PERE_ID + " text, "
				+ COL_ITEM_TYPE + " text, "
				+ COL_FORM_ID+" integer)";
				
	private Context mContext;
	
	private static AuditFormQuestionItemTableAdapter mInstance=null;
	
	private AuditFormQuestionItemTableAdapter(Context context){
		this.mContext=context;
	}
	
	public static AuditFormQuestionItemTableAdapter getInstance(Context context){
		if(mInstance==null){
			// The application context is stored, so the shared instance does not keep an activity
			// alive.
			mInstance=new AuditFormQuestionItemTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Add form question items
	 * @param items
	 * @param formId
	 * @return
	 */
	public int add(List<FormQuestionItem> items, long formId){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Builds one ContentValues per item in list order; an empty list gives an empty array.
		ContentValues[] contentValues= new ContentValues[items.size()];
		for(int i=0; i<items.size();i++){
			FormQuestionItem item=items.get(i);
			ContentValues values = new ContentValues();
			values.put(COL_ID, item.getId());
			values.put(COL_QUEST_ID, item.getQuestionId());
			values.put(COL_VALUE, item.getValue());
			values.put(COL_TEXT, item.getItemValue());
			values.put(COL_PERE_ID, item.getItemIdPere());
			values.put(COL_ITEM_TYPE, item.getItemType());
			values.put(COL_FORM_ID, formId);
			contentValues[i]=values;
		}
		// Returns the count of rows that the provider reports as inserted.
		return mContext.getContentResolver().bulkInsert(uri, contentValues);
	}
	
	public boolean clear(){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value= mContext.getContentResolver().delete(uri, null, null);
		return (value>0);
	}
	
	public boolean remove(long formId){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// formId is a long, so the concatenated clause compares the column against a numeric
		// literal.
		int value= mContext.getContentResolver().delete(uri, COL_FORM_ID+"="+formId, null);
		return (value>0);
	}
	
	public ArrayList<FormQuestionItem> getAll(){
		ArrayList<FormQuestionItem> results= new ArrayList<FormQuestionItem>();
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// With no selection, items of every form are returned.
		Cursor cursor= mContext.getContentResolver().query(uri, null, null,null,null);
		while(cursor.moveToNext()){
			results.add(getFormFromCursor(cursor));
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Get question item
	 * @param questId
	 * @return
	 */
	public ArrayList<FormQuestionItem> getAnswers(String questId){
		ArrayList<FormQuestionItem> results= new ArrayList<FormQuestionItem>();
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Bind the id as an argument; a null id matches nothing
		String selection= questId==null ? COL_QUEST_ID+"=null" : COL_QUEST_ID+"=?";
		// No argument array is passed when the clause has no placeholder to bind.
		String[] selectionArgs= questId==null ? null : new String[]{questId};
		Cursor cursor= mContext.getContentResolver().query(uri, null, selection,selectionArgs,null);
		while(cursor.moveToNext()){
			results.add(getFormFromCursor(cursor));
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Convert cursor to FormQuestionItem
	 * @param cursor
	 * @return
	 */
	private FormQuestionItem getFormFromCursor(Cursor cursor){
		// Only id, value, text, parent id and type are filled; the question id and form id are not
		// read back.
		FormQuestionItem object = new FormQuestionItem();
		object.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
		object.setValue(cursor.getString(cursor.getColumnIndex(COL_VALUE)));
		object.setItemValue(cursor.getString(cursor.getColumnIndex(COL_TEXT)));
		object.setItemIdPere(cursor.getString(cursor.getColumnIndex(COL_PERE_ID)));
		object.setItemType(cursor.getString(cursor.getColumnIndex(COL_ITEM_TYPE)));
		return object;
	}

}
