/*
 * Stores saved forms per group through the app's content provider, reaching the table by appending
 * its name to ContentProviderDB.CONTENT_URI. Each row links a form's id, title and response date
 * to a group id kept as text. add returns the new autoincrement row id, and getAll puts that id
 * back into each Form as its saved id, which delete then uses to remove exactly that row. getAll
 * reads one group's rows sorted by date, and clear empties the whole table.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;

public class GroupFormsSaveTableAdapter {

    /**
     * The autoincrement key placeapp_pro_id is the saved id, and the group id lives in
     * placeapp_pro_category_id as text.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS placeapp_pro_group_form (placeapp_pro_id integer  primary key autoincrement, placeapp_pro_form_id integer, placeapp_pro_category_id text, placeapp_pro_title text, placeapp_pro_date integer)";

    public static final String TABLE_NAME = "placeapp_pro_group_form";
    private Context mContext;

    public GroupFormsSaveTableAdapter(Context context) {
        mContext = context;
    }

    public long add(Form form, String groupID) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_form_id", form.getId());
        values.put("placeapp_pro_title", form.getTitle());
        values.put("placeapp_pro_date", form.getResponseDate());
        values.put("placeapp_pro_category_id", groupID);
        Uri uri = mContext.getContentResolver().insert(contentUri, values);
        // The provider's insert URI ends in the new row id, so a URI ending in /7 yields 7;
        // Long.parseLong throws if that last segment is not a number.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public boolean clear() {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(contentUri, null, null);
        // True only when at least one row went, so clearing an already empty table returns false.
        return value > 0;
    }

    public boolean delete(long savedID) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(contentUri, "placeapp_pro_id=" + savedID, null);
        return value > 0;
    }


    public ArrayList<Form> getAll(String groupID) {
        ArrayList<Form> items = new ArrayList<Form>();
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // groupID is bound as a selection argument, and rows come back in ascending date order
        // because SQL sorts ascending by default.
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, "placeapp_pro_category_id=?", new String[]{String.valueOf(groupID)}, "placeapp_pro_date");
        while (cursor.moveToNext()) {
            Form item = new Form();
            item.setId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_form_id")));
            item.setSavedId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
            item.setResponseDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_date")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
