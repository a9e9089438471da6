/*
 * Stores TaskNextStep records in the task_next_step table and reads them back, always through the
 * content resolver with a URI ending in the table name. add writes a batch in one bulkInsert call,
 * clear empties the table, and getAll rebuilds objects ordered by step order and then by name
 * ignoring case. A single instance is shared across the process.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.TaskNextStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton adapter for the task_next_step table (the actions a task can lead to), through
 * ContentProviderDB.
 */
public class TaskNextStepTableAdapter {

    public static final String TABLE_NAME = "task_next_step";
    public static String COL_ID = "id";
    public static String COL_NAME = "name";
    /**
     * The column is named step_order rather than order, which is an SQL keyword.
     */
    public static String COL_ORDER = "step_order";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_NAME + " text, "
            + COL_ORDER + " integer default 0)";

    private Context mContext;
    private static TaskNextStepTableAdapter mInstance = null;

    private TaskNextStepTableAdapter(Context context) {
        mContext = context;
    }

    public static TaskNextStepTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            // Keeps the application context, so the shared instance does not hold on to an
            // activity.
            mInstance = new TaskNextStepTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    public int add(List<TaskNextStep> items) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Builds one ContentValues per item in list order; the id column is the table's primary
        // key.
        ContentValues[] contentValues = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            TaskNextStep item = items.get(i);
            ContentValues values = new ContentValues();
            values.put(COL_ID, item.getId());
            values.put(COL_NAME, item.getName());
            values.put(COL_ORDER, item.getOrder());
            contentValues[i] = values;
        }
        // Returns the count of rows the provider reports as stored.
        return mContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // True only when at least one row was deleted; an already empty table gives false.
        return mContext.getContentResolver().delete(uri, null, null) > 0;
    }

    public ArrayList<TaskNextStep> getAll() {
        ArrayList<TaskNextStep> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Sorts by step order first, and steps with equal order by name, with UPPER making the
        // comparison case-insensitive; rows stored without an order default to 0.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, COL_ORDER + ", UPPER(" + COL_NAME + ")");
        while (cursor.moveToNext()) {
            TaskNextStep object = new TaskNextStep();
            object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
            object.setOrder(cursor.getInt(cursor.getColumnIndex(COL_ORDER)));
            results.add(object);
        }
        cursor.close();
        return results;
    }
}
