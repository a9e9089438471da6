/*
 * Stores audit form questions in the audit_form_question table through the app's content provider
 * and rebuilds FormQuestion objects from its rows. Every call targets CONTENT_URI with the table
 * name appended, using the application Context held by a lazily created singleton. Writes take the
 * owning form id as a separate argument instead of reading it from the question. Reads go through
 * getFormFromCursor, which also fetches linked item ids from
 * AuditFormQuestionLinkedItemTableAdapter. getQuestions also attaches each question's items and,
 * when asked, its saved answers from the sibling item and answer adapters.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.FormQuestion;

import java.util.ArrayList;
import java.util.List;

public class AuditFormQuestionTableAdapter {
    public static final String TABLE_NAME = "audit_form_question";

    /**
     * Created on the first getInstance call and reused afterwards; it keeps the application
     * context, so an Activity passed in is not held.
     */
    private static AuditFormQuestionTableAdapter mInstance = null;
    private Context mContext;

    public static String COL_ID = "id";
    public static String COL_FORM_ID = "form_id";
    public static String COL_TYPE = "type_id";
    public static String COL_TITLE = "title";
    public static String COL_PERE_ID = "pere_id";
    public static String COL_CHILD_TYPE = "child_type";
    public static String COL_FILE = "file";
    public static String COL_IS_OBLI = "is_obli";
    public static String COL_DISPLAY = "display";
    public static String COL_NEXT = "next";
    public static String COL_PHOTO_SIZE = "photo_size";
    public static String COL_CATEGORY = "category";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " integer primary key, " +
            COL_FORM_ID + " integer default 0, " +
            COL_TYPE + " text, " +
            COL_TITLE + " text, " +
            COL_PERE_ID + " text, " +
            COL_CHILD_TYPE + " integer default 0, " +
            COL_FILE + " text, " +
            COL_IS_OBLI + " text, " +
            COL_DISPLAY + " text, " +
            COL_NEXT + " text, " +
            COL_PHOTO_SIZE + " integer default 0, " +
            COL_CATEGORY + " text" + ")";

    private AuditFormQuestionTableAdapter(Context context) {
        mContext = context;
    }

    public static AuditFormQuestionTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AuditFormQuestionTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Builds one ContentValues per question, each tagged with the given formId, and sends them in
     * a single bulkInsert. It returns the row count the provider reports, and an empty list yields
     * an empty array.
     */
    public int add(List<FormQuestion> items, long formId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] cvs = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            FormQuestion item = items.get(i);
            ContentValues cv = new ContentValues();
            cv.put(COL_ID, item.getId());
            cv.put(COL_FORM_ID, formId);
            cv.put(COL_TYPE, item.getType());
            cv.put(COL_TITLE, item.getTitle());
            // The bulk insert writes getItemIdPere into pere_id, as addOrUpdate does; reading back
            // always fills setItemIdPere from that column.
            cv.put(COL_PERE_ID, item.getItemIdPere());
            cv.put(COL_CHILD_TYPE, item.getChildType());
            cv.put(COL_FILE, item.getFile());
            cv.put(COL_IS_OBLI, item.getIsRequired());
            cv.put(COL_DISPLAY, item.getDisplayType());
            cv.put(COL_NEXT, item.getNext());
            cv.put(COL_PHOTO_SIZE, item.getPhotoSize());
            cv.put(COL_CATEGORY, item.getCategoryId());
            cvs[i] = cv;
        }
        return mContext.getContentResolver().bulkInsert(uri, cvs);
    }

    /**
     * Upserts one question keyed on its id: a lookup for a row with that id decides between update
     * and insert, and form_id is set to formId either way. Calling it twice with the same id
     * leaves a single row.
     */
    public void addOrUpdate(FormQuestion form, long formId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues cv = new ContentValues();
        cv.put(COL_ID, form.getId());
        cv.put(COL_FORM_ID, formId);
        cv.put(COL_TYPE, form.getType());
        cv.put(COL_TITLE, form.getTitle());
        cv.put(COL_PERE_ID, form.getItemIdPere());
        cv.put(COL_CHILD_TYPE, form.getChildType());
        cv.put(COL_FILE, form.getFile());
        cv.put(COL_IS_OBLI, form.getIsRequired());
        cv.put(COL_DISPLAY, form.getDisplayType());
        cv.put(COL_NEXT, form.getNext());
        cv.put(COL_PHOTO_SIZE, form.getPhotoSize());
        cv.put(COL_CATEGORY, form.getCategoryId());

        // Only the id column is fetched because only the row's presence is needed.
        Cursor cursor = mContext.getContentResolver().query(
                uri, new String[]{COL_ID}, COL_ID + "=" + form.getId(), null, null);
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(uri, cv, COL_ID + "=" + form.getId(), null);
        }
        else {
            mContext.getContentResolver().insert(uri, cv);
        }
        cursor.close();
    }

    /**
     * Deletes every row; returns true only when at least one row was removed, so an already empty
     * table yields false.
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        return (value > 0);
    }

    /**
     * 清空某表单的问题
     */
    public boolean remove(long formId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Returns false when the form had no stored questions.
        int value = mContext.getContentResolver().delete(uri, COL_FORM_ID + "=" + formId , null);
        return (value > 0);
    }

    public ArrayList<FormQuestion> getAll() {
        ArrayList<FormQuestion> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(getFormFromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    public ArrayList<FormQuestion> getByFormId(long formId) {
        ArrayList<FormQuestion> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_FORM_ID + "=" + formId, null, null);
        while (cursor.moveToNext()) {
            results.add(getFormFromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * 获取详细问题
     */
    public ArrayList<FormQuestion> getQuestions(long formId, long savedFormId, boolean isSaved) {
        ArrayList<FormQuestion> results = new ArrayList<FormQuestion>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // For each question of the form, its items are appended by question id. The lists returned
        // by getQuestions() and getAnswers() on a fresh FormQuestion are added to, so they must
        // already exist.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_FORM_ID + "=" + formId, null, null);
        while (cursor.moveToNext()) {
            FormQuestion question = getFormFromCursor(cursor);
            question.getQuestions().addAll(AuditFormQuestionItemTableAdapter.getInstance(mContext).getAnswers(question.getId()));

            // Saved answers are looked up by question id together with savedFormId, and only when
            // isSaved is true.
            if (isSaved) {
                question.getAnswers().addAll(AuditFormQuestionAnswersTableAdapter.getInstance(mContext).getAnswers(question.getId(), savedFormId));
            }
            results.add(question);
        }
        cursor.close();
        return results;
    }

    /**
     * Maps one cursor row to a FormQuestion, so the cursor must contain every column read here.
     * form_id is not read back, so the returned object carries no form id.
     */
    private FormQuestion getFormFromCursor(Cursor cursor) {
        FormQuestion object = new FormQuestion();
        object.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        object.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
        object.setItemIdPere(cursor.getString(cursor.getColumnIndex(COL_PERE_ID)));
        object.setChildType(cursor.getInt(cursor.getColumnIndex(COL_CHILD_TYPE)));
        object.setFile(cursor.getString(cursor.getColumnIndex(COL_FILE)));
        object.setIsRequired(cursor.getString(cursor.getColumnIndex(COL_IS_OBLI)));
        object.setDisplayType(cursor.getString(cursor.getColumnIndex(COL_DISPLAY)));
        object.setNext(cursor.getString(cursor.getColumnIndex(COL_NEXT)));
        object.setPhotoSize(cursor.getInt(cursor.getColumnIndex(COL_PHOTO_SIZE)));
        object.setCategoryId(cursor.getString(cursor.getColumnIndex(COL_CATEGORY)));
        // 如果联动，获取联动基准
        if (object.getChildType() == 1) {
            ArrayList<String> itemIds = AuditFormQuestionLinkedItemTableAdapter.getInstance(mContext).getLinkedItem(object.getId());
            if (itemIds.size() > 0) {
                object.setChildQuestionItemId(TextUtils.join(";", itemIds));
            }
        }
        return object;
    }
}
