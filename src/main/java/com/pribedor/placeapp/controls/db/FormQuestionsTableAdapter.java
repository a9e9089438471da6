/*
 * Stores the questions of each form through the content provider, with the question id as primary
 * key and the form id kept in a column. add upserts by question id. getQuestions rebuilds one
 * form's FormQuestion objects and attaches each question's items from
 * FormQuestionItemsTableAdapter. The two-argument version also attaches the saved answers from
 * FormQuestionAnswersTableAdapter for a given saved id. A full read costs one query for the
 * questions, plus one item query per question and, with savedId, one answer query per question.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestion;

import java.util.ArrayList;

public class FormQuestionsTableAdapter {
	public  static final String TABLE_NAME = "placeapp_pro_form_questions";
	
	/**
	 * These column names are shared by CREATE_TABLE, add and both getQuestions methods, so
	 * renaming a constant keeps all of them in step.
	 */
	public static final String COL_IS_REQUIRED = "is_required";
	public static final String COL_NEXT = "next_type";
	public static final String COL_DISPLAY_TYPE = "display_type"; 
	public static final String COL_PHOTO_SIZE = "photo_size"; 

	private Context mContext;

	/**
	 * The form id, child type and photo size columns are integers, which matches the long formId
	 * used in the selections and the getInt reads below.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id text  primary key, " +
			"placeapp_pro_form_id integer, " +
			"placeapp_pro_title text, " +
			"placeapp_pro_description text, " +
			"placeapp_pro_type text," +
			"placeapp_pro_child_type integer," +
			"placeapp_pro_itme_id_pere text," +
			"placeapp_pro_question_item_id text, " +
			COL_IS_REQUIRED + " text, " +
			COL_DISPLAY_TYPE + " text, " +
			COL_NEXT + " text, " +
			COL_PHOTO_SIZE + " integer)";

	public FormQuestionsTableAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * formId comes in as an argument rather than from the question object, and it is written on
	 * every save.
	 */
	public void add(FormQuestion questionItem,long formId) {
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues cv = new ContentValues();
		cv.put("placeapp_pro_id",questionItem.getId());
		cv.put("placeapp_pro_title", questionItem.getTitle());
		cv.put("placeapp_pro_description",questionItem.getDescription());
		cv.put("placeapp_pro_form_id",formId);
		cv.put("placeapp_pro_type", questionItem.getType());
		cv.put("placeapp_pro_child_type", questionItem.getChildType());
		cv.put("placeapp_pro_itme_id_pere", questionItem.getItemIdPere());
		cv.put("placeapp_pro_question_item_id", questionItem.getChildQuestionItemId());
		cv.put(COL_IS_REQUIRED, questionItem.getIsRequired());
		cv.put(COL_DISPLAY_TYPE, questionItem.getDisplayType());
		cv.put(COL_NEXT, questionItem.getNext());
		cv.put(COL_PHOTO_SIZE, questionItem.getPhotoSize());
		// The upsert matches on id only, so saving an existing question id under another formId
		// moves that row to the new form.
		Cursor c = mContext.getContentResolver().query(databaseURL, new String[]{"placeapp_pro_id"}, "placeapp_pro_id=?", new String[]{questionItem.getId()}, null);
		if(c.moveToFirst()){
			mContext.getContentResolver().update(databaseURL, cv, "placeapp_pro_id=?", new String[]{questionItem.getId()});
		}else{
			mContext.getContentResolver().insert(databaseURL, cv);
		}
		c.close();
	}
	
	public void updateQuestion(FormQuestion questionItem,long formId){
		
	}
	public boolean clear(){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(databaseURL, null, null);
		return value >0;
	}
	/**
	 * Removes only question rows; the rows in the items and answers tables for those questions
	 * stay in place.
	 */
	public boolean  clearQuestionByFormId(long id){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The form id is appended to the selection as a numeric literal instead of being bound as
		// an argument; because it is a long, it renders as plain digits.
		int value = mContext.getContentResolver().delete(databaseURL, "placeapp_pro_form_id="+id, null);
		return value >0;
	}
	public ArrayList<FormQuestion> getQuestions (long formId){
		ArrayList<FormQuestion> objects=new ArrayList<FormQuestion>();
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// No sort order is passed, so questions come back in provider order, not in any
		// form-defined sequence.
		Cursor c = mContext.getContentResolver().query(databaseURL, null, "placeapp_pro_form_id="+formId, null, null);
		// One item adapter serves every row of the loop, but each row still runs its own item
		// query by question id.
		FormQuestionItemsTableAdapter questionItemsTableAdapter = new FormQuestionItemsTableAdapter(mContext);
		while (c.moveToNext()) {
			FormQuestion item = new FormQuestion();
			item.setId(c.getString(c.getColumnIndex("placeapp_pro_id")));
			item.setType(c.getString(c.getColumnIndex("placeapp_pro_type")));
			item.setDescription(c.getString(c.getColumnIndex("placeapp_pro_description")));
			item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
			item.setChildType(c.getInt(c.getColumnIndex("placeapp_pro_child_type")));
			item.setItemIdPere(c.getString(c.getColumnIndex("placeapp_pro_itme_id_pere")));
			item.setChildQuestionItemId(c.getString(c.getColumnIndex("placeapp_pro_question_item_id")));
			item.setIsRequired(c.getString(c.getColumnIndex(COL_IS_REQUIRED)));
			item.setDisplayType(c.getString(c.getColumnIndex(COL_DISPLAY_TYPE)));
			item.setNext(c.getString(c.getColumnIndex(COL_NEXT)));
			item.setPhotoSize(c.getInt(c.getColumnIndex(COL_PHOTO_SIZE)));
			// Items are appended to the question's existing list, so the list holds only this
			// table's rows for that question id.
			item.getQuestions().addAll(questionItemsTableAdapter.getAnswers(item.getId()));
			objects.add(item);
		}
		c.close();
		return objects;
	}
	
	/**
	 * savedId, not formId, is passed as the form id to the answers table. For example, form 3
	 * saved under id 17 reads its questions with placeapp_pro_form_id 3 and its answers with
	 * placeapp_pro_form_id 17.
	 */
	public ArrayList<FormQuestion> getQuestions (long formId,long savedId){
		ArrayList<FormQuestion> objects=new ArrayList<FormQuestion>();
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor c = mContext.getContentResolver().query(databaseURL, null, "placeapp_pro_form_id="+formId, null, null);
		FormQuestionItemsTableAdapter questionItemsTableAdapter = new FormQuestionItemsTableAdapter(mContext);
		
		FormQuestionAnswersTableAdapter answersTableAdapter = new FormQuestionAnswersTableAdapter(mContext);
		
		while (c.moveToNext()) {
			FormQuestion item = new FormQuestion();
			item.setId(c.getString(c.getColumnIndex("placeapp_pro_id")));
			item.setType(c.getString(c.getColumnIndex("placeapp_pro_type")));
			item.setDescription(c.getString(c.getColumnIndex("placeapp_pro_description")));
			item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
			item.setChildType(c.getInt(c.getColumnIndex("placeapp_pro_child_type")));
			item.setItemIdPere(c.getString(c.getColumnIndex("placeapp_pro_itme_id_pere")));
			item.setChildQuestionItemId(c.getString(c.getColumnIndex("placeapp_pro_question_item_id")));
			
			item.setIsRequired(c.getString(c.getColumnIndex(COL_IS_REQUIRED)));
			
			item.getQuestions().addAll(questionItemsTableAdapter.getAnswers(item.getId()));
			// Answers come back with only an id and a value, because that is all
			// FormQuestionAnswersTableAdapter.getAnswers sets.
			item.getAnswers().addAll(answersTableAdapter.getAnswers(item.getId(), savedId));
			// The setters can run in any order here, because each one reads from the same current
			// cursor row and none depends on another.
			item.setDisplayType(c.getString(c.getColumnIndex(COL_DISPLAY_TYPE)));
			
			item.setNext(c.getString(c.getColumnIndex(COL_NEXT)));
			item.setPhotoSize(c.getInt(c.getColumnIndex(COL_PHOTO_SIZE)));

			objects.add(item);
		}
		c.close();
		return objects;
	}
}
