/*
 * Keeps the selectable items of each question through the same content provider, with the item id
 * as primary key. add upserts by item id alone, and the other methods either delete by question,
 * delete everything, or list one question's items along with their placeapp_pro_itme_id_pere
 * value. FormQuestionsTableAdapter calls getAnswers here to fill each question's item list when it
 * rebuilds questions.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

public class FormQuestionItemsTableAdapter {
	public  static final String TABLE_NAME = "placeapp_pro_form_question_items";
	private Context mContext;
	/**
	 * placeapp_pro_id is the primary key, so each item id can exist in only one row and therefore
	 * under only one question.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id text  primary key, " +
			"placeapp_pro_question_id text, " +
			"placeapp_pro_value text, " +
			"placeapp_pro_itme_id_pere text" +
			")";
	public FormQuestionItemsTableAdapter(Context context) {
		this.mContext = context;
	}
	
	public void add(FormQuestionItem questionItem,String questionId) {
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues cv = new ContentValues();
		cv.put("placeapp_pro_id",questionItem.getId());
		cv.put("placeapp_pro_value", questionItem.getValue());
		cv.put("placeapp_pro_question_id",questionId);
		cv.put("placeapp_pro_itme_id_pere", questionItem.getItemIdPere());
		// The lookup uses only the item id, so an update also overwrites the question id. For
		// example, item "i7" saved under "q1" and then under "q2" ends up only under "q2".
		Cursor c = mContext.getContentResolver().query(databaseURL, new String[]{"placeapp_pro_id"}, "placeapp_pro_id=?", new String[]{questionItem.getId()}, null);
		if(c.moveToFirst()){
			mContext.getContentResolver().update(databaseURL, cv, "placeapp_pro_id=?", new String[]{questionItem.getId()});
		}else{
			mContext.getContentResolver().insert(databaseURL, cv);
		}
		c.close();
	}
	public boolean clear(){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(databaseURL, null, null);
		return value >0;
	}
	
	/**
	 * Returns true only if at least one item row of that question was deleted.
	 */
	public boolean  clearQuestionItemByQuestionId(String id){
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(databaseURL, "placeapp_pro_question_id=?", new String[]{id});
		return value >0;
	}
	public ArrayList<FormQuestionItem> getAnswers(String questionId){
		ArrayList<FormQuestionItem> mObjectList=new ArrayList<FormQuestionItem>();
		Uri databaseURL = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null projection brings back every column, which the three getColumnIndex calls below
		// rely on.
		Cursor c = mContext.getContentResolver().query(databaseURL, null, "placeapp_pro_question_id=?", new String[]{questionId}, null);
		while (c.moveToNext()) {
			FormQuestionItem item = new FormQuestionItem();
			item.setId(c.getString(c.getColumnIndex("placeapp_pro_id")));
			item.setValue(c.getString(c.getColumnIndex("placeapp_pro_value")));
			item.setItemIdPere(c.getString(c.getColumnIndex("placeapp_pro_itme_id_pere")));
			mObjectList.add(item);
		}
		c.close();
		return mObjectList;
	}
}
