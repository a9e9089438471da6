/*
 * Stores ticket categories, each an id and a name, in the "ticket_category" table through the
 * app's content provider. A list can be bulk-inserted in one call, or a single category can be
 * inserted or updated after a lookup by id. Reads map cursor rows back into TicketCategory
 * objects. One lazily created shared instance on the application context serves all callers.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.TicketCategory;

import java.util.ArrayList;
import java.util.List;

public class TicketCategoryTableAdapter
{
    public static final String TABLE_NAME="ticket_category";
    public static String COL_ID="id";
    public static String COL_NAME="name";

    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME+" ("+
            COL_ID+" text primary key, "+
            COL_NAME+" text)";

    private static TicketCategoryTableAdapter mInstance  = null;
    private Context mContext;

    private TicketCategoryTableAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * The first call builds the instance on the application context; later calls return that same
     * object.
     */
    public static TicketCategoryTableAdapter getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new TicketCategoryTableAdapter(IApplication.getInstance());
        }

        return mInstance;
    }

    // Selection on the text id column, with the id quoted as a literal
    private static String idSelection(String id)
    {
        // Example: the id x'y becomes id='x''y', so the quote stays inside the literal.
        return COL_ID + "=" + (id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
    }

    public void delete(long id)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(tableUri, COL_ID + "="+id, null);
    }

    /**
     * Builds one ContentValues per category in list order and passes the whole array to bulkInsert
     * in a single call; the result is the row count the provider reports. No lookup runs first, so
     * the provider decides what happens to ids that are already stored.
     */
    public int add(List<TicketCategory> categories)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues[] values = new ContentValues[categories.size()];
        for(int i=0; i<categories.size(); i++)
        {
            TicketCategory category = categories.get(i);
            ContentValues v = new ContentValues();
            v.put(COL_ID, category.getId());
            v.put(COL_NAME, category.getName());

            values[i] = v;
        }

        return mContext.getContentResolver().bulkInsert(tableUri, values);
    }

    public String addOrUpdate(TicketCategory category)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );

        ContentValues v = new ContentValues();
        v.put(COL_ID, category.getId());
        v.put(COL_NAME, category.getName());

        Cursor c = mContext.getContentResolver().query(tableUri, null, idSelection(category.getId()), null,null);
        // With no matching row the category is inserted; otherwise the stored rows with this id
        // get the new name.
        if( c.getCount() == 0)
        {
            mContext.getContentResolver().insert(tableUri, v);
        }
        else
        {
            mContext.getContentResolver().update(tableUri, v, idSelection(category.getId()), null);
        }

        c.close();

        return category.getId();
    }

    public boolean clear()
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null selection removes every category; returns false when the table was already empty.
        int deletedRow = mContext.getContentResolver().delete(tableUri, null, null);

        return deletedRow > 0;
    }

    public ArrayList<TicketCategory> getAll(String projectId)
    {
        ArrayList<TicketCategory> categories = new ArrayList<TicketCategory>();

        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );

        // Returns every stored category, sorted by name with the database's default collation.
        Cursor cur = mContext.getContentResolver().query(tableUri, null, null, null, COL_NAME);
        while (cur.moveToNext())
        {
            TicketCategory t = getCategoryFromCursor(cur);
            categories.add(t);
        }

        cur.close();

        return categories;
    }

    private TicketCategory getCategoryFromCursor(Cursor c)
    {
        TicketCategory category = new TicketCategory();
        category.setId(c.getString(c.getColumnIndex(COL_ID)));
        category.setName(c.getString(c.getColumnIndex(COL_NAME)));

        return category;
    }

}
