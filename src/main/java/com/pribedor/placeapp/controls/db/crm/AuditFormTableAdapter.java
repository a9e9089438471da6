/*
 * Keeps a local copy of audit forms in the audit_form_list table, accessed through the app's
 * content provider. Each row carries two ids: local_id, assigned by SQLite on insert, and form_id,
 * taken from Form.getId. add bulk-writes forms and isExist looks them up by form_id, while remove
 * and update target one row by local_id. Every reader turns rows back into Form objects through
 * getFormFromCursor, which puts local_id into the Form's saved id so later remove or update calls
 * can find that row.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;
import java.util.List;

public class AuditFormTableAdapter
{
    public static final String TABLE_NAME = "audit_form_list";

    public static String COL_LOCAL_ID = "local_id";
    public static String COL_ID = "form_id";
    public static String COL_FORM_TITLE = "form_title";
    public static String COL_STRUCT_ITEM_ID = "struct_item_id";
    public static String COL_SELECTED_STRUCT_ID = "selected_struct_item_id";
    public static String COL_PROJECT_ID = "project_id";
    public static String COL_TYPE = "type";
    public static String COL_PHOTO = "photo";
    public static String COL_DESCRIPTION = "desciption";
    public static String COL_STATUS = "status";


    /**
     * status, struct_item_id and selected_struct_item_id default to 0; add never writes
     * selected_struct_item_id, so a newly added form reads back 0 there until update sets it.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME + " (" +
        COL_LOCAL_ID + " integer primary key autoincrement, " +
        COL_ID + " integer, " +
        COL_FORM_TITLE + " text, " +
        COL_TYPE + " text, " +
        COL_STRUCT_ITEM_ID + " integer default 0, " +
        COL_SELECTED_STRUCT_ID + " integer default 0, " +
        COL_PROJECT_ID + " text, " +
        COL_PHOTO + " text," +
        COL_DESCRIPTION + " text," +
        COL_STATUS + " integer default 0)";

    private static AuditFormTableAdapter mInstance;
    private Context mContext;

    private AuditFormTableAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Same lazy single instance as the other table adapters, holding the application context
     * because the static field outlives any Activity.
     */
    public static AuditFormTableAdapter getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new AuditFormTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Maps each Form to one row and returns the count from bulkInsert; local_id is left out so
     * SQLite assigns it.
     */
    public int add(List<Form> forms)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values[] = new ContentValues[forms.size()];
        for (int i = 0; i < forms.size(); i++)
        {
            Form form = forms.get(i);
            ContentValues formValues = new ContentValues();
            formValues.put(COL_ID, form.getId());
            formValues.put(COL_FORM_TITLE, form.getTitle());
            formValues.put(COL_STRUCT_ITEM_ID, form.getStructId());
            formValues.put(COL_PROJECT_ID, form.getProjectId());
            formValues.put(COL_TYPE, form.getType());
            formValues.put(COL_PHOTO, form.getLogo());
            formValues.put(COL_DESCRIPTION,form.getDescription());
            formValues.put(COL_STATUS, form.getStatus());
            values[i] = formValues;
        }
        return mContext.getContentResolver().bulkInsert(uri, values);
    }

    public boolean clear()
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int v = mContext.getContentResolver().delete(uri,null,null);
        // True only when a row was removed; an already empty table gives false.
        return (v>0);
    }

    /**
     * Matches on form_id, not local_id; any matching row makes this true, so a form stored twice
     * still just counts as existing.
     */
    public boolean isExist(long formId)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        boolean result = false;
        Cursor c = mContext.getContentResolver().query(uri,null,COL_ID+"="+formId,null,null);
        if (c.getCount()>0)
        {
            result = true;
        }
        c.close();
        return result;
    }

    public boolean remove(long id)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        // Deletes by local_id, the value getFormFromCursor stores as the Form's saved id; passing
        // a form_id here would match a different row or none.
        int v = mContext.getContentResolver().delete(uri,COL_LOCAL_ID+"="+id,null);
        return (v>0);
    }

    /**
     * Overwrites status and both structure ids of the row whose local_id equals id, leaving the
     * other columns unchanged; the affected-row count is discarded, so an unknown id passes
     * silently.
     */
    public void update(long id, int status, long structId, long selectedId)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        values.put(COL_STRUCT_ITEM_ID, structId);
        values.put(COL_SELECTED_STRUCT_ID, selectedId);
        mContext.getContentResolver().update(uri, values, COL_LOCAL_ID+"="+id, null);
    }

    public ArrayList<Form> getAll()
    {
        ArrayList<Form> result = new ArrayList<Form>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri,null,null,null,null);
        while (c.moveToNext())
        {
            Form form = getFormFromCursor(c);
            result.add(form);
        }
        c.close();
        return result;
    }

    public ArrayList<Form> getByStatus(int status)
    {
        ArrayList<Form> result = new ArrayList<Form>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        // The int status is placed directly in the selection, so status 1 gives status=1.
        Cursor c = mContext.getContentResolver().query(uri,null,COL_STATUS+"="+status,null,null);
        while (c.moveToNext())
        {
            Form form = getFormFromCursor(c);
            result.add(form);
        }
        c.close();
        return result;
    }

    /**
     * Both values go as bound arguments; project_id is a text column, so projectId is compared as
     * text.
     */
    public ArrayList<Form> getByStatus(String projectId, int status)
    {
        ArrayList<Form> result = new ArrayList<Form>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(
                uri,
                null,
                COL_STATUS+"=? AND "+COL_PROJECT_ID+"=?",
                new String[]{String.valueOf(status),projectId},
                null);
        while (c.moveToNext())
        {
            Form form = getFormFromCursor(c);
            result.add(form);
        }
        c.close();
        return result;
    }

    /**
     * Reads only the current row, so the caller must already have moved the cursor onto one.
     * Columns are looked up by name, which needs every column in the result; the null projections
     * in this class return them all.
     */
    private Form getFormFromCursor(Cursor cursor)
    {
        Form object = new Form();
        object.setSavedId(cursor.getLong(cursor.getColumnIndex(COL_LOCAL_ID)));
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_FORM_TITLE)));
        object.setStructId(cursor.getLong(cursor.getColumnIndex(COL_STRUCT_ITEM_ID)));
        object.setSelectedStructId(cursor.getLong(cursor.getColumnIndex(COL_SELECTED_STRUCT_ID)));
        object.setProjectId(cursor.getString(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
        object.setLogo(cursor.getString(cursor.getColumnIndex(COL_PHOTO)));
        object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        object.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
        return object;
    }
}
