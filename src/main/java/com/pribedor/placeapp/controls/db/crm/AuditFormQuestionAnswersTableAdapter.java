/*
 * Keeps answers given to form questions in the form_question_answers table through the shared
 * content provider, one row per answer tagged with a question id and a saved form id. All callers
 * share one adapter instance, built on the application context and returned by getInstance. add
 * inserts one answer, and getAnswers reads back the answers to one question within one saved form.
 * The remove methods delete by form or by form and question, and clear deletes every row.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

/**
 * Form question answers table adapter
 * 
 *
 */

public class AuditFormQuestionAnswersTableAdapter {
	/**
	 * The schema declares no primary key, so adding the same answer twice stores two rows and
	 * getAnswers returns both.
	 */
	public static final String TABLE_NAME = "form_question_answers";
	public static String COL_ID="id";
	public static String COL_FORM_ID="form_id";
	public static String COL_QUESTION_ID="question_id";
	public static String COL_VALUE="value";

	// Table creation SQL statement
	public static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
		+ COL_ID + " text, "
		+ COL_QUESTION_ID + " text,"
		+ COL_FORM_ID + " integer,"
		+ COL_VALUE + " text)";

	private Context mContext;
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AuditFormQuestionAnswersTableAdapter mInstance=null;
	
	private AuditFormQuestionAnswersTableAdapter(Context context){
		this.mContext=context;
	}
	
	public static AuditFormQuestionAnswersTableAdapter getInstance(Context context){
		if(mInstance==null){
			// The application context is kept instead of the caller's, so the shared instance does
			// not hold on to an activity.
			mInstance=new AuditFormQuestionAnswersTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public void add(FormQuestionItem answer, String questionID, long savedFormID){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put(COL_ID, answer.getId());
		values.put(COL_VALUE, answer.getValue());
		values.put(COL_QUESTION_ID, questionID);
		// Ties the answer to the saved form; remove and getAnswers filter on this value.
		values.put(COL_FORM_ID, savedFormID);
		mContext.getContentResolver().insert(uri, values);
	}
	
	public boolean clear(){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value= mContext.getContentResolver().delete(uri, null, null);
		return (value>0);
	}
	
	public boolean remove(long formID){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The form id is bound as a text argument rather than concatenated into the clause.
		int value= mContext.getContentResolver().delete(uri, COL_FORM_ID+"=?", new String[]{String.valueOf(formID)});
		return (value>0);
	}
	
	public boolean remove(String questionID, long formID){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Deletes only one question's answers within one form, and returns false when none
		// matched.
		int value= mContext.getContentResolver().delete(uri, COL_FORM_ID+"=? AND "+COL_QUESTION_ID+"=?", new String[]{String.valueOf(formID), questionID});
		return (value>0);
	}
	
	public ArrayList<FormQuestionItem> getAnswers(String questionId, long formId){
		ArrayList<FormQuestionItem> results= new ArrayList<FormQuestionItem>();
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Both ids are bound as arguments; only id and value are read back, since the caller
		// already knows the question and the form.
		Cursor cursor= mContext.getContentResolver().query(uri, null, COL_QUESTION_ID+"=? AND "+COL_FORM_ID+"=?",new String[]{questionId, String.valueOf(formId)},null);
		// The cursor starts before the first row, so moveToNext visits every row and skips the
		// loop when nothing matches.
		while(cursor.moveToNext()){
			FormQuestionItem item= new FormQuestionItem();
			item.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
			item.setValue(cursor.getString(cursor.getColumnIndex(COL_VALUE)));
			results.add(item);
		}
		cursor.close();
		return results;
	}

}
