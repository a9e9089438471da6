/*
 * Keeps a local table of task teams, each a numeric id and a name, behind the app's content
 * provider. One shared instance, bound to the application context, sends every call through the
 * ContentResolver to the provider URI with the table name appended. Lists are written with a
 * single bulk insert, single items are upserted after a lookup by id, and getAll reads every row
 * back sorted by name.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.TaskTeam;

import java.util.ArrayList;
import java.util.List;

public class TaskTeamTableAdapter {

    public static final String TABLE_NAME = "task_team";
    public static String COL_ID = "id";
    public static String COL_NAME = "name";

    /**
     * An integer primary key column in SQLite is the rowid itself, so each TaskTeam's own id
     * becomes the row key and two rows can never share an id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_NAME + " text)";

    private Context mContext;
    private static TaskTeamTableAdapter mInstance = null;

    private TaskTeamTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * The first call fixes the context, and later calls return that same instance whatever they
     * pass. Storing the application context keeps the singleton from holding on to a shorter-lived
     * Activity.
     */
    public static TaskTeamTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TaskTeamTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Builds one value set per item, in list order, and sends them all in one bulkInsert. The
     * result is the count the provider reports, and an empty list sends an empty array.
     */
    public int add(List<TaskTeam> items) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] contentValues = new ContentValues[items.size()];

        for (int i = 0; i < items.size(); i++) {
            TaskTeam item = items.get(i);
            ContentValues values = new ContentValues();
            values.put(COL_ID, item.getId());
            values.put(COL_NAME, item.getName());
            
            contentValues[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Queries only the id column for this id; if a row comes back it is updated, otherwise a new
     * row is inserted. The item's own id is returned either way, not the URI from the insert.
     */
    public long addOrUpdate(TaskTeam item) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues values = new ContentValues();
        values.put(COL_ID, item.getId());
        values.put(COL_NAME, item.getName());
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{COL_ID}, COL_ID + "=" + item.getId(), null, null);
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(uri, values, COL_ID + "=" + item.getId(), null);
        } else {
            mContext.getContentResolver().insert(uri, values);
        }
        cursor.close();
        return item.getId();
    }

    /**
     * True only if the provider reports at least one deleted row, so clearing an already empty
     * table returns false.
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        int value = mContext.getContentResolver().delete(uri, null, null);

        return (value > 0);
    }

    public ArrayList<TaskTeam> getAll() {

        ArrayList<TaskTeam> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Sorting on UPPER(name) ignores case, so beta, Alpha and Gamma come back as Alpha, beta,
        // Gamma.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "UPPER(" + COL_NAME + ") ASC");
        while (cursor.moveToNext()) {
            TaskTeam object = new TaskTeam();
            object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));

            results.add(object);
        }
        cursor.close();

        return results;
    }
}
