/*
 * Holds company categories, keyed by an integer id, in the company_category table through the
 * app's content provider. Batches go in through add and single categories through addOrUpdate,
 * which keeps one row per id. getAll returns them sorted by name, and getCategoryById fetches one.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.CompanyCategory;

import java.util.ArrayList;
import java.util.List;

public class CompanyCategoryTableAdapter
{
    public static final String TABLE_NAME = "company_category";

    public static String COL_ID = "id";
    public static String COL_NAME = "name";

    /**
     * id is the primary key, so each category id can be stored once; a batch add containing an id
     * already present collides with that key.
     */
    public static final String CREATE_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COL_ID + " integer primary key, " +
                COL_NAME + " text)";

    private static CompanyCategoryTableAdapter mInstance;
    private Context mContext;

    private CompanyCategoryTableAdapter(Context context)
    {
        mContext = context;
    }

    public static CompanyCategoryTableAdapter getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new CompanyCategoryTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Inserts without checking for existing ids and returns the count from bulkInsert.
     */
    public int add(List<CompanyCategory> categories)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values[] = new ContentValues[categories.size()];
        for (int i = 0; i < categories.size(); i++)
        {
            CompanyCategory category = categories.get(i);
            ContentValues catValues = new ContentValues();
            catValues.put(COL_ID, category.getId());
            catValues.put(COL_NAME, category.getName());
            values[i] = catValues;
        }
        return mContext.getContentResolver().bulkInsert(uri, values);
    }

    /**
     * Checks for the id first, then updates or inserts. Example: if category 5 exists, an update
     * on id=5 overwrites its name; if not, a new row with id 5 is inserted. Either way the
     * category's own id is returned, not a row id.
     */
    public long addOrUpdate(CompanyCategory category)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_ID, category.getId());
        values.put(COL_NAME, category.getName());

        Cursor c = mContext.getContentResolver().query(
                uri,
                new String[]{COL_ID},
                COL_ID + "=" + category.getId(),
                null,
                null);
        if (c.moveToFirst())
        {
            mContext.getContentResolver().update(
                    uri,
                    values,
                    COL_ID + "=" + category.getId(),
                    null);
        }
        else
        {
            mContext.getContentResolver().insert(uri,values);
        }
        c.close();

        return category.getId();
    }

    public boolean clear()
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int v = mContext.getContentResolver().delete(uri,null,null);
        // True only if at least one row was deleted; an empty table gives false.
        return (v>0);
    }

    public ArrayList<CompanyCategory> getAll()
    {
        ArrayList<CompanyCategory> result = new ArrayList<CompanyCategory>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        // Wrapping the name in UPPER makes the order ignore case, so "apple" sorts before
        // "Banana".
        Cursor c = mContext.getContentResolver().query(uri,null,null,null,"UPPER("+COL_NAME+") ASC");
        while (c.moveToNext())
        {
            CompanyCategory object = new CompanyCategory();
            object.setId(c.getLong(c.getColumnIndex(COL_ID)));
            object.setName(c.getString(c.getColumnIndex(COL_NAME)));
            result.add(object);
        }
        c.close();

        return result;
    }

    /**
     * Returns null when no row has this id; otherwise it returns the first match, which the
     * primary key makes the only one.
     */
    public CompanyCategory getCategoryById(long id)
    {
        CompanyCategory result = null;
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri,null,COL_ID+"="+id,null,null);
        if (c.moveToFirst())
        {
            result = new CompanyCategory();
            result.setId(c.getLong(c.getColumnIndex(COL_ID)));
            result.setName(c.getString(c.getColumnIndex(COL_NAME)));
        }
        c.close();
        return result;
    }
}
