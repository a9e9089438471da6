/*
 * Keeps theme categories in a local table through the app's content provider. addThemeCategory
 * inserts one row with a sort order given by the caller. The delete methods remove all rows or a
 * single row by id, and getThemeCategories reads the rows back in that sort order.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.ThemeCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemeCategoriesTableAdapter {
    private Context mContext;
    public static final String TABLE_NAME ="placeapp_pro_theme_categories";
    /**
     * placeapp_pro_id is the primary key, so each category id can occur only once in the table.
     */
    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
            "placeapp_pro_id integer primary key, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_order integer not null)";


    public ThemeCategoriesTableAdapter(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * The order comes from the argument rather than from the object, so the caller decides each
     * category's position in the list.
     */
    public void addThemeCategory(ThemeCategory object, int order) {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put("placeapp_pro_id", object.getID());
        cv.put("placeapp_pro_title", object.getTitle());
        cv.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(uri, cv);

    }

    /**
     * Returns true only when at least one row was removed. The image loader's whole memory cache
     * is emptied either way.
     */
    public boolean clearThemeCategories(){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri,null,null);
        ImageLoader.getInstance().clearMemoryCache();
        return (nb>0);
    }
    public boolean deleteThemeCategory(long categoryID) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + categoryID, null);
        ImageLoader.getInstance().clearMemoryCache();
        return (nb>0);
    }
    /**
     * Only id and title are read back. The stored order shows up only as the sequence of the
     * returned list, which is empty when the table has no rows.
     */
    public ArrayList<ThemeCategory> getThemeCategories() throws SQLException {
        ArrayList<ThemeCategory> results = new ArrayList<>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");

        if (mCursor.moveToFirst()) {
            do {
                ThemeCategory object = new ThemeCategory();
                object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
                object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
                results.add(object);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }
}
