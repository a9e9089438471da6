/*
 * Stores user categories, each a numeric id and a name, in a local table reached through the app's
 * content provider. A single instance tied to the application context routes every operation
 * through the ContentResolver, using the provider URI with this table's name appended. Callers
 * fill the table in bulk or upsert one entry at a time, empty it with clear, and read it back in
 * name order with getAll.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.UserCategory;

import java.util.ArrayList;
import java.util.List;

public class UserCategoryTableAdapter {

    public static final String TABLE_NAME = "user_category_team";
    public static String COL_ID = "id";
    public static String COL_NAME = "name";

    /**
     * Because id is declared integer primary key, SQLite uses it as the rowid, so the id carried
     * by each UserCategory is the row key and is unique.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_NAME + " text)";

    private Context mContext;
    private static UserCategoryTableAdapter mInstance = null;

    private UserCategoryTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is used; every later call gets the stored instance back. The
     * application context is kept because it lives as long as the process does.
     */
    public static UserCategoryTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserCategoryTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Maps each category to a value set at the same index and inserts the whole array in one
     * bulkInsert call, returning the provider's count of inserted rows.
     */
    public int add(List<UserCategory> items) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] contentValues = new ContentValues[items.size()];

        for (int i = 0; i < items.size(); i++) {
            UserCategory item = items.get(i);
            ContentValues values = new ContentValues();
            values.put(COL_ID, item.getId());
            values.put(COL_NAME, item.getName());
            
            contentValues[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Decides between update and insert by asking for rows whose id equals the item's id.
     * Whichever branch runs, the method returns the item's id.
     */
    public long addOrUpdate(UserCategory item) {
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
     * Deletes every row; the result is false when the provider reports no rows removed, including
     * when the table was already empty.
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        int value = mContext.getContentResolver().delete(uri, null, null);

        return (value > 0);
    }

    public ArrayList<UserCategory> getAll() {

        ArrayList<UserCategory> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // UPPER on the name makes the ordering case-insensitive, so zeta, Mid and apple are
        // returned as apple, Mid, zeta.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "UPPER(" + COL_NAME + ") ASC");
        while (cursor.moveToNext()) {
            UserCategory object = new UserCategory();
            object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));

            results.add(object);
        }
        cursor.close();

        return results;
    }
}
