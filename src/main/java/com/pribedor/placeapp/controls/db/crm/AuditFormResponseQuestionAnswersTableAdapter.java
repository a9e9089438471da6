/*
 * Keeps answer values for form responses in form_response_question_answers via the app's content
 * provider, one row per answer item linking a question id to a response id. add writes a batch for
 * one response, remove and clear delete rows, and getAnswers reads back the rows for one question
 * within one response.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;
import java.util.List;

public class AuditFormResponseQuestionAnswersTableAdapter {
    public static final String TABLE_NAME = "form_response_question_answers";

    private static AuditFormResponseQuestionAnswersTableAdapter mInstance = null;
    private Context mContext;

    public static String COL_ID = "id";
    public static String COL_RESPONSE_ID = "response_id";
    public static String COL_QUESTION_ID = "question_id";
    public static String COL_VALUE = "value";

    /**
     * The table has no primary key, so calling add twice for the same response stores every item
     * twice.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " text, " +
            COL_QUESTION_ID + " text," +
            COL_RESPONSE_ID + " text," +
            COL_VALUE + " text)";

    private AuditFormResponseQuestionAnswersTableAdapter(Context context) {
        mContext = context;
    }

    public static AuditFormResponseQuestionAnswersTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AuditFormResponseQuestionAnswersTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Every item is tagged with the given responseId but keeps its own question id, so one batch
     * can cover several questions.
     */
    public int add(List<FormQuestionItem> items, String responseId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] cvs = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            FormQuestionItem item = items.get(i);
            ContentValues cv = new ContentValues();
            cv.put(COL_ID, item.getId());
            cv.put(COL_VALUE, item.getValue());
            cv.put(COL_QUESTION_ID, item.getQuestionId());
            cv.put(COL_RESPONSE_ID, responseId);
            cvs[i] = cv;
        }
        return mContext.getContentResolver().bulkInsert(uri, cvs);
    }

    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        return (value > 0);
    }

    public boolean remove(String responseId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The response id is bound as an argument and matched exactly; returns false when that
        // response had no stored answers.
        int value = mContext.getContentResolver().delete(uri,
                COL_RESPONSE_ID + "=?", new String[]{responseId});
        return (value > 0);
    }

    /**
     * Only id and value are copied onto each returned item, and question id is left unset. A
     * question and response pair with no rows yields an empty list.
     */
    public ArrayList<FormQuestionItem> getAnswers(String questionId, String responseId) {
        ArrayList<FormQuestionItem> items = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                COL_QUESTION_ID + "=? AND " + COL_RESPONSE_ID + "=?",
                new String[]{questionId, responseId}, null);
        while (cursor.moveToNext()) {
            FormQuestionItem item = new FormQuestionItem();
            item.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
            item.setValue(cursor.getString(cursor.getColumnIndex(COL_VALUE)));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
