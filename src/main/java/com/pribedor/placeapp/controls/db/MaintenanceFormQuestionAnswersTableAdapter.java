/*
 * Stores, updates, reads and deletes answers to form questions through the app's content provider.
 * Each row is keyed by question id and form id, plus an optional answer id. add works as an
 * upsert: whether the answer carries an id decides which rows it matches, so one call both creates
 * and overwrites answers. getAnswers reads back every row for one question on one form, and the
 * two remove overloads delete either by question and form or by form alone. The adapter holds only
 * the Context, and each call builds the table URI again and closes its own cursor.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

public class MaintenanceFormQuestionAnswersTableAdapter {
	public static final String TABLE_NAME = "placeapp_pro_maintenace_form_question_answers";
	/**
	 * The table has no key or unique constraint, so a question, form and id combination stays
	 * unique only because add checks for an existing row before it inserts.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (" + "placeapp_pro_id" + " text, " 
			+ "placeapp_pro_question_id"
			+ " text," + "placeapp_pro_form_id"
			+ " integer," + "placeapp_pro_value" + " text)";

	private Context mContext;

	public MaintenanceFormQuestionAnswersTableAdapter(
			Context context) {
		mContext = context;
	}

	/**
	 * Without an answer id the match is on question and form alone, so an id-less answer replaces
	 * whatever that pair holds. With an id, such as question "q1", form 5 and id "a", only the row
	 * q1/5/a is touched, and rows with other ids for q1 on form 5 stay.
	 */
	public void add(FormQuestionItem answer, String questionID, long logID) {
		Uri fracResultsUri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", answer.getId());
		values.put("placeapp_pro_value", answer.getValue());
		values.put("placeapp_pro_question_id", questionID);
		values.put("placeapp_pro_form_id", logID);
		// TextUtils.isEmpty counts both null and "" as having no id.
		if (TextUtils.isEmpty(answer.getId())) {
			Cursor cursor = mContext.getContentResolver().query(
					fracResultsUri,
					new String[] { "placeapp_pro_id" },
					"placeapp_pro_question_id=? AND placeapp_pro_form_id=?",
					new String[] { questionID, String.valueOf(logID) }, null);
			// The existence check decides between update and insert. The update rewrites every
			// matching row, including its id column, with the new values.
			if (cursor.moveToFirst()) {
				mContext.getContentResolver().update(
						fracResultsUri,
						values,
						"placeapp_pro_question_id=? AND placeapp_pro_form_id=?",
						new String[] { questionID,
								String.valueOf(logID) });
			} else {
				mContext.getContentResolver().insert(fracResultsUri,
						values);
			}
			cursor.close();
		} else {
			Cursor cursor = mContext.getContentResolver().query(
					fracResultsUri,
					new String[] { "placeapp_pro_id" },
					"placeapp_pro_question_id=? AND placeapp_pro_form_id=? AND placeapp_pro_id=?",
					new String[] { questionID, String.valueOf(logID),
							answer.getId() }, null);
			if (cursor.moveToFirst()) {
				mContext.getContentResolver().update(
						fracResultsUri,
						values,
						"placeapp_pro_question_id=? AND placeapp_pro_form_id=? AND placeapp_pro_id=?",
						new String[] { questionID,
								String.valueOf(logID), answer.getId() });
			} else {
				mContext.getContentResolver().insert(fracResultsUri,
						values);
			}
			cursor.close();
		}
	}

	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		int result = mContext.getContentResolver().delete(uri, null, null);
		return result > 0;
	}

	/**
	 * The arguments come as form then question, which is the reverse of add and getAnswers.
	 */
	public boolean remove(long logID, String questionID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		boolean result = mContext.getContentResolver().delete(
				uri,
				"placeapp_pro_question_id=? AND placeapp_pro_form_id=?",
				new String[] { questionID,
						String.valueOf(logID) }) > 0;
		return result;
	}
	
    public boolean remove(long logID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		boolean result = mContext.getContentResolver().delete(uri,
				"placeapp_pro_form_id" + "=?",
				new String[] { String.valueOf(logID) }) > 0;
		return result;
	}

	/**
	 * The query gives no sort order, so answers come back in the provider's order. A question and
	 * form pair with no rows yields an empty list.
	 */
	public ArrayList<FormQuestionItem> getAnswers(String questionID,
			long logID) {
		ArrayList<FormQuestionItem> answers = new ArrayList<FormQuestionItem>();
		Uri fracResultsUri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(fracResultsUri,
				null,
				"placeapp_pro_question_id=? AND placeapp_pro_form_id=?",
				new String[] { questionID, String.valueOf(logID) }, null);
		while (cursor.moveToNext()) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setId(cursor.getString(cursor
					.getColumnIndex("placeapp_pro_id")));
			answer.setValue(cursor.getString(cursor
					.getColumnIndex("placeapp_pro_value")));
			answers.add(answer);
		}
		cursor.close();
		return answers;
	}

}
