/*
 * Holds company origins, keyed by an integer id, in the company_origin table through the app's
 * content provider, with the same layout as the category table. add bulk-inserts without checks,
 * addOrUpdate writes a single origin so that each id keeps one row, and getAll lists them in name
 * order regardless of case.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.CompanyOrigin;

import java.util.ArrayList;
import java.util.List;

public class CompanyOriginTableAdapter
{
    public static final String TABLE_NAME = "company_origin";

    public static String COL_ID = "id";
    public static String COL_NAME = "name";

    /**
     * id is the primary key, so an origin id can be stored only once.
     */
    public static final String CREATE_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " integer primary key, " +
            COL_NAME + " text)";

    private static CompanyOriginTableAdapter mInstance;
    private Context mContext;

    private CompanyOriginTableAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Creates the single instance on first call, holding the application context because the
     * static field outlives any Activity.
     */
    public static CompanyOriginTableAdapter getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new CompanyOriginTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns the count from bulkInsert; unlike addOrUpdate, it makes no existence check.
     */
    public int add(List<CompanyOrigin> companyOrigins)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values[] = new ContentValues[companyOrigins.size()];
        for (int i = 0; i < companyOrigins.size(); i++)
        {
            CompanyOrigin category = companyOrigins.get(i);
            ContentValues catValues = new ContentValues();
            catValues.put(COL_ID, category.getId());
            catValues.put(COL_NAME, category.getName());
            values[i] = catValues;
        }
        return mContext.getContentResolver().bulkInsert(uri, values);
    }

    /**
     * Queries the id first: an existing row gets its name overwritten by update, and a missing one
     * is inserted. Example: origin 3 stored as "Web" and passed as "Referral" ends as one row 3
     * named "Referral". Returns the origin's own id.
     */
    public long addOrUpdate(CompanyOrigin category)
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

    public ArrayList<CompanyOrigin> getAll()
    {
        ArrayList<CompanyOrigin> result = new ArrayList<CompanyOrigin>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        // Sorting on UPPER(name) ignores case, so "email" sorts before "Phone".
        Cursor c = mContext.getContentResolver().query(uri,null,null,null, "UPPER("+COL_NAME+") ASC");
        while (c.moveToNext())
        {
            CompanyOrigin object = new CompanyOrigin();
            object.setId(c.getLong(c.getColumnIndex(COL_ID)));
            object.setName(c.getString(c.getColumnIndex(COL_NAME)));
            result.add(object);
        }
        c.close();

        return result;
    }
}
