/*
 * Saves the answers given to form questions through the app's content provider, reaching the table
 * by appending its name to ContentProviderDB.CONTENT_URI. add does an upsert: it first queries for
 * a matching row, then updates it or inserts a new one. The match is on question and form when the
 * item has no id, and on question, form and item id when it has one. The delete methods work by
 * question and form, by form, or on the whole table, and getAnswers reads rows back as
 * FormQuestionItem objects holding only an id and a value.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

public class FormQuestionAnswersTableAdapter {
	public  static final String TABLE_NAME = "placeapp_pro_form_question_answers";
	private Context mContext;
	/**
	 * The table declares no primary key, so only the query-then-write in add keeps a question,
	 * form and item combination from being stored twice.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id text," +
			" placeapp_pro_question_id text," +
			"placeapp_pro_form_id integer," +
			"placeapp_pro_value text" +
			")";
	
	public FormQuestionAnswersTableAdapter(Context context) {
		this.mContext = context;
	}
	
	public void add(FormQuestionItem questionItem,String questionId,long formId) {
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues cv = new ContentValues();
		cv.put("placeapp_pro_id",questionItem.getId());
		cv.put("placeapp_pro_value", questionItem.getValue());
		cv.put("placeapp_pro_question_id",questionId);
		cv.put("placeapp_pro_form_id", formId);
		
		// With an empty item id, question and form alone identify the row, and the update then
		// targets every row for that pair. For example, if question "q1" in form 5 already has two
		// rows, both get the new value and the empty id.
		if (TextUtils.isEmpty(questionItem.getId())) {
			Cursor c = mContext.getContentResolver().query(databaseURL, new String[]{"placeapp_pro_id"}, "placeapp_pro_question_id=? AND placeapp_pro_form_id=?", new String[]{questionId,String.valueOf(formId)}, null);
			if(c.moveToFirst()){
				mContext.getContentResolver().update(databaseURL, cv, "placeapp_pro_question_id=? AND placeapp_pro_form_id=?", new String[]{questionId,String.valueOf(formId)});
			}else{
				mContext.getContentResolver().insert(databaseURL, cv);
			}
			// The cursor is closed only after the write, because it is needed until moveToFirst
			// has chosen between update and insert.
			c.close();
		}else {
			// With an item id the id joins the match, so one question in one form can keep several
			// answer rows, one per item id.
			Cursor c = mContext.getContentResolver().query(databaseURL, new String[]{"placeapp_pro_id"}, "placeapp_pro_question_id=? AND placeapp_pro_form_id=? AND placeapp_pro_id=?", new String[]{questionId,String.valueOf(formId),questionItem.getId()}, null);
			if(c.moveToFirst()){
				mContext.getContentResolver().update(databaseURL, cv, "placeapp_pro_question_id=? AND placeapp_pro_form_id=? AND placeapp_pro_id=?", new String[]{questionId,String.valueOf(formId),questionItem.getId()});
			}else{
				mContext.getContentResolver().insert(databaseURL, cv);
			}
			c.close();
		}
	}
	/**
	 * Returns false when nothing was deleted, which includes the case where the table was already
	 * empty.
	 */
	public boolean clear(){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(databaseURL, null, null);
		return value >0;
	}
	
	/**
	 * The arguments are bound as selection parameters in question, form order, which is the
	 * reverse of the method's parameter order.
	 */
	public boolean remove (long formId,String questionId){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(databaseURL, "placeapp_pro_question_id=? AND placeapp_pro_form_id=?", new String[]{questionId, String.valueOf(formId)});
		return value >0 ;
	}
	public boolean remove (long formId){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(databaseURL, "placeapp_pro_form_id=?",  new String[]{String.valueOf(formId)});
		return value >0 ;
	}
	
	/**
	 * No sort order is passed, so rows come back in whatever order the provider returns them; if
	 * nothing matches, the result is an empty list.
	 */
	public ArrayList<FormQuestionItem> getAnswers(String questionId,long formId){
		ArrayList<FormQuestionItem> mObjectList=new ArrayList<>();
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null projection returns all columns, so getColumnIndex below finds both
		// placeapp_pro_id and placeapp_pro_value.
		Cursor c = mContext.getContentResolver().query(databaseURL, null, "placeapp_pro_question_id=? AND placeapp_pro_form_id=?", new String[]{questionId,String.valueOf(formId)}, null);
		while (c.moveToNext()) {
			FormQuestionItem item = new FormQuestionItem();
			item.setId(c.getString(c.getColumnIndex("placeapp_pro_id")));
			item.setValue(c.getString(c.getColumnIndex("placeapp_pro_value")));
			mObjectList.add(item);
		}
		c.close();
		return mObjectList;
	}
}
