/*
 * Stores audit projects as id and name pairs in the audit_project_list table through the app's
 * content provider. The list form of add bulk-inserts with no duplicate check, while the
 * single-project form inserts only when no row with the same id and name exists. getAll reads
 * every row back.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.AuditProject;

import java.util.ArrayList;
import java.util.List;

public class AuditProjetListTableAdapter
{
    public static final String TABLE_NAME = "audit_project_list";

    public static String COL_PROJECT_ID = "project_id";
    public static String COL_PROJECT_NAME = "project_name";

    /**
     * There is no key or unique constraint, so only the single-project add keeps duplicate pairs
     * out.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME + " (" +
        COL_PROJECT_ID + " integer, " +
        COL_PROJECT_NAME + " text)";

    private static AuditProjetListTableAdapter mInstance;
    private Context mContext;

    private AuditProjetListTableAdapter(Context context)
    {
        mContext = context;
    }

    public static AuditProjetListTableAdapter getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new AuditProjetListTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    public int add(List<AuditProject> projects)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values[] = new ContentValues[projects.size()];
        for (int i = 0; i < projects.size(); i++)
        {
            AuditProject project = projects.get(i);
            ContentValues projectValues = new ContentValues();
            projectValues.put(COL_PROJECT_ID, project.getId());
            projectValues.put(COL_PROJECT_NAME, project.getName());
            values[i] = projectValues;
        }
        return mContext.getContentResolver().bulkInsert(uri, values);
    }

    /**
     * Looks for a row matching both id and name before inserting. Example: with ("7","Site A")
     * stored, adding ("7","Site A") inserts nothing, while ("7","Site B") adds a second row with
     * the same id. The id is returned whether or not a row was written.
     */
    public String add(AuditProject project)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_PROJECT_ID, project.getId());
        values.put(COL_PROJECT_NAME, project.getName());
        Cursor c = mContext.getContentResolver().query(
                uri,
                new String[]{COL_PROJECT_ID},
                COL_PROJECT_ID + "=?" +
                " AND " +
                COL_PROJECT_NAME + "=?",
                new String[]{String.valueOf(project.getId()), String.valueOf(project.getName())},
                null);
        if (!c.moveToFirst())
        {
            mContext.getContentResolver().insert(uri,values);
        }
        c.close();
        return project.getId();
    }

    public boolean clear()
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int v = mContext.getContentResolver().delete(uri,null,null);
        // True only if at least one row was deleted.
        return (v>0);
    }

    public ArrayList<AuditProject> getAll()
    {
        ArrayList<AuditProject> result = new ArrayList<AuditProject>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri,null,null,null,null);
        while (c.moveToNext())
        {
            AuditProject object = new AuditProject();
            // The id is read back as text, matching the String type AuditProject uses for its id.
            object.setId(c.getString(c.getColumnIndex(COL_PROJECT_ID)));
            object.setName(c.getString(c.getColumnIndex(COL_PROJECT_NAME)));
            result.add(object);
        }
        c.close();
        return result;
    }
}
