/*
 * Saves completed audit form responses as rows of audit_form_validate through the app's content
 * provider and reads them back as Form objects. Rows are keyed by response id, while form_id, held
 * in COL_ID, can repeat across responses of the same form. isExist and getById look up by form_id,
 * whereas remove and the update path of addOrUpdate match on response id. addOrUpdate assigns a
 * negative local form id when the form has none, and each Form read back goes through
 * getFormFromCursor, which marks it with status 2.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;
import java.util.List;

public class AuditFormSaveTableAdapter {
    public static final String TABLE_NAME = "audit_form_validate";

    private static AuditFormSaveTableAdapter mInstance = null;
    private Context mContext;

    /**
     * COL_ID names the form_id column, which is not unique here; response_id is the table's
     * primary key.
     */
    public static String COL_ID = "form_id";
    public static String COL_RESPONSE_ID = "response_id";
    public static String COL_FORM_TITLE = "form_title";
    public static String COL_STRUCT_ITEM_ID = "struct_item_id";
    public static String COL_PROJECT_ID = "project_id";
    public static String COL_TYPE = "type";
    public static String COL_SCAN_RESULT = "scan_result";
    public static String COL_PHOTO = "photo";
    public static String COL_DESCRIPTION = "description";
    public static String COL_USER_NAME = "user_name";
    public static String COL_STRUCT_NAME = "struct_name";
    public static String COL_COMMENT = "comment";
    public static String COL_RESPONSE_DATE = "response_date";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " integer , " +
            COL_RESPONSE_ID + " text primary key, " +
            COL_FORM_TITLE + " text, " +
            COL_TYPE + " text, " +
            COL_STRUCT_ITEM_ID + " integer default 0, " +
            COL_PROJECT_ID + " text, " +
            COL_SCAN_RESULT + " text, " +
            COL_PHOTO + " text," +
            COL_DESCRIPTION + " text," +
            COL_USER_NAME + " text," +
            COL_STRUCT_NAME + " text," +
            COL_COMMENT + " text," +
            COL_RESPONSE_DATE + " integer default 0)";

    private AuditFormSaveTableAdapter(Context context) {
        mContext = context;
    }

    public static AuditFormSaveTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AuditFormSaveTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Writes one row per form in a single bulkInsert without checking for existing response ids,
     * and returns the count the provider reports.
     */
    public int add(List<Form> items) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] cvs = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Form item = items.get(i);
            ContentValues cv = new ContentValues();
            cv.put(COL_ID, item.getId());
            cv.put(COL_RESPONSE_ID, item.getResponseId());
            cv.put(COL_FORM_TITLE, item.getTitle());
            cv.put(COL_STRUCT_ITEM_ID, item.getStructId());
            cv.put(COL_PROJECT_ID, item.getProjectId());
            cv.put(COL_SCAN_RESULT, item.getScanResult());
            cv.put(COL_TYPE, item.getType());
            cv.put(COL_PHOTO, item.getLogo());
            cv.put(COL_DESCRIPTION, item.getDescription());
            cv.put(COL_USER_NAME, item.getUserName());
            cv.put(COL_STRUCT_NAME, item.getStructName());
            cv.put(COL_COMMENT, item.getComment());
            cv.put(COL_RESPONSE_DATE, item.getResponseDate());
            cvs[i] = cv;
        }
        return mContext.getContentResolver().bulkInsert(uri, cvs);
    }

    /**
     * Inserts or updates the form; a form without id gets a new negative local id.
     */
    public long addOrUpdate(Form item) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put(COL_ID, item.getId());
        cv.put(COL_RESPONSE_ID, item.getResponseId());
        cv.put(COL_FORM_TITLE, item.getTitle());
        cv.put(COL_STRUCT_ITEM_ID, item.getStructId());
        cv.put(COL_PROJECT_ID, item.getProjectId());
        cv.put(COL_SCAN_RESULT, item.getScanResult());
        cv.put(COL_TYPE, item.getType());
        cv.put(COL_PHOTO, item.getLogo());
        cv.put(COL_DESCRIPTION, item.getDescription());
        cv.put(COL_USER_NAME, item.getUserName());
        cv.put(COL_STRUCT_NAME, item.getStructName());
        cv.put(COL_COMMENT, item.getComment());
        cv.put(COL_RESPONSE_DATE, item.getResponseDate());
        // An id of 0 means the form has no id yet. The new id is one below the smallest stored
        // form_id, raised to -1 when that would not be negative, so with rows present it is lower
        // than every stored form_id. For example, a smallest id of -3 gives -4, and a smallest id
        // of 7 gives 6, which becomes -1.
        if (item.getId() == 0 ) {
            long id = -1;
            Cursor cursor = mContext.getContentResolver().query(
                    uri, new String[]{"min(" + COL_ID + ")"}, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0) - 1;
                if(id >= 0) id = -1;
            }
            cv.put(COL_ID, id);
            // The id is written back to the passed item, so the caller sees it and the return
            // value matches.
            item.setId(id);
            // This branch always inserts and never checks the response id.
            mContext.getContentResolver().insert(uri, cv);
            cursor.close();
        }
        else {
            // With a nonzero id, existence is decided by response id rather than form id, so two
            // responses of the same form stay separate rows.
            Cursor cursor = mContext.getContentResolver().query(
                    uri, new String[]{COL_ID}, COL_RESPONSE_ID + "=?", new String[]{item.getResponseId()}, null);
            if (cursor.moveToFirst()) {
                // The match is on response id, so only the saved row with this response id is
                // overwritten.
                mContext.getContentResolver().update(uri, cv, COL_RESPONSE_ID + "=?", new String[]{item.getResponseId()});
            }
            else {
                mContext.getContentResolver().insert(uri, cv);
            }
            cursor.close();
        }
        return item.getId();
    }

    /**
     * Deletes all saved responses; returns false if the table was already empty.
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        return (value > 0);
    }

    public boolean remove(String responseId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, COL_RESPONSE_ID + "=?", new String[] {responseId});
        return (value > 0);
    }

    /**
     * True when at least one saved response exists for this form id, however many there are.
     */
    public boolean isExist(long formId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        boolean isExist = false;
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=" + formId, null, null);
        if (cursor.getCount() > 0) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    public ArrayList<Form> getByProjectId(String projectId) {
        ArrayList<Form> forms = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The project id is bound as an argument and matched exactly; no match yields an empty
        // list.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_ID + "=?", new String[]{projectId}, null);
        while (cursor.moveToNext()) {
            forms.add(getFormFromCursor(cursor));
        }
        cursor.close();
        return forms;
    }

    /**
     * Returns null when no row has this form id. When several responses share it, the loop keeps
     * the last row the cursor returns.
     */
    public Form getById(long formId) {
        Form form = null;
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=" + formId, null, null);
        while (cursor.moveToNext()) {
            form = getFormFromCursor(cursor);
        }
        cursor.close();
        return form;
    }


    /**
     * Every Form built here gets status 2, whatever was saved. struct_item_id and response_date
     * are read as longs, so their default of 0 comes back as 0.
     */
    private Form getFormFromCursor(Cursor cursor) {
        Form object = new Form();
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setResponseId(cursor.getString(cursor.getColumnIndex(COL_RESPONSE_ID)));
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_FORM_TITLE)));
        object.setStructId(cursor.getLong(cursor.getColumnIndex(COL_STRUCT_ITEM_ID)));
        object.setProjectId(cursor.getString(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setScanResult(cursor.getString(cursor.getColumnIndex(COL_SCAN_RESULT)));
        object.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
        object.setLogo(cursor.getString(cursor.getColumnIndex(COL_PHOTO)));
        object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        object.setUserName(cursor.getString(cursor.getColumnIndex(COL_USER_NAME)));
        object.setStructName(cursor.getString(cursor.getColumnIndex(COL_STRUCT_NAME)));
        object.setComment(cursor.getString(cursor.getColumnIndex(COL_COMMENT)));
        object.setResponseDate(cursor.getLong(cursor.getColumnIndex(COL_RESPONSE_DATE)));
        object.setStatus(2);
        return object;
    }


}
