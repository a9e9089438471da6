/*
 * Stores form structure items (name, item id and owning form id) in the audit_form_struct table
 * through the app's content provider rather than a direct database handle. Callers get the single
 * instance from getInstance, write a batch with add, empty the table with clear, and read back one
 * form's items with getByFormId.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.AuditFormStructure;

import java.util.ArrayList;
import java.util.List;

public class AuditFormStructTableAdapter
{
    public static final String TABLE_NAME = "audit_form_struct";

    public static String COL_NAME = "name";
    public static String COL_STRUCT_ITEM_ID = "item_id";
    public static String COL_FORM_ID = "form_id";

    /**
     * The table has no key or unique constraint, so adding the same list twice stores each item
     * twice; replacing the contents takes clear followed by add.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME + " (" +
        COL_NAME + " text, " +
        COL_STRUCT_ITEM_ID + " integer," +
        COL_FORM_ID + " integer)";

    private static AuditFormStructTableAdapter mInstance;
    private Context mContext;

    private AuditFormStructTableAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Creates the one shared instance on first call and keeps the application context, because the
     * instance lives in a static field for the whole process and must not hold on to an Activity.
     */
    public static AuditFormStructTableAdapter getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new AuditFormStructTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Builds one ContentValues per structure item and returns the count reported by bulkInsert; an
     * empty list sends an empty array.
     */
    public int add(List<AuditFormStructure> formStructure)
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values[] = new ContentValues[formStructure.size()];
        for (int i = 0; i < formStructure.size(); i++)
        {
            AuditFormStructure structure = formStructure.get(i);
            ContentValues structureValues = new ContentValues();
            structureValues.put(COL_NAME, structure.getName());
            structureValues.put(COL_STRUCT_ITEM_ID, structure.getId());
            structureValues.put(COL_FORM_ID, structure.getFormId());
            values[i] = structureValues;
        }
        return mContext.getContentResolver().bulkInsert(uri, values);
    }

    public boolean clear()
    {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int v = mContext.getContentResolver().delete(uri,null,null);
        // True only if at least one row was deleted, so clearing an already empty table returns
        // false.
        return (v>0);
    }

    public ArrayList<AuditFormStructure> getByFormId(long id)
    {
        ArrayList<AuditFormStructure> result = new ArrayList<AuditFormStructure>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        // The id goes in as a bound argument, so form 42 becomes the selection form_id=? with the
        // argument "42".
        Cursor c = mContext.getContentResolver().query(uri, null, COL_FORM_ID + "=?", new String[]{String.valueOf(id)}, null);
        while (c.moveToNext())
        {
            AuditFormStructure structure = new AuditFormStructure();
            // The form id is taken from the argument rather than read from the row, since the
            // selection already makes them equal.
            structure.setFormId(id);
            structure.setName(c.getString(c.getColumnIndex(COL_NAME)));
            structure.setId(c.getLong(c.getColumnIndex(COL_STRUCT_ITEM_ID)));
            result.add(structure);
        }
        c.close();
        return result;
    }
}
