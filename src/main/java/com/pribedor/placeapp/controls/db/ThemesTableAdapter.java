/*
 * Keeps themes in a local table through the app's content provider, each linked to a theme
 * category by placeapp_pro_theme_category_id. addTheme inserts a row. The clear and delete methods
 * remove all rows, one category's rows, or the rows with a given code. Both getThemes overloads
 * read rows ordered by placeapp_pro_order and map them through getThemeFromCursor. Every removal
 * also empties the image loader's whole memory cache.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Theme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemesTableAdapter {
    private Context mContext;
    public static final String TABLE_NAME ="placeapp_pro_themes";
    /**
     * There is no primary key, so nothing in the table stops two rows from having the same code.
     * Latitude and longitude are declared as text columns.
     */
    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
            "placeapp_pro_code text, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_latitude text, " +
            "placeapp_pro_longitude text, " +
            "placeapp_pro_theme_category_id integer, " +
            "placeapp_pro_order integer not null)";




    public ThemesTableAdapter(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * This is a plain insert with no existence check, so calling it twice with the same theme
     * stores two rows.
     */
    public void addTheme(Theme object) {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put("placeapp_pro_code", object.getCode());
        cv.put("placeapp_pro_title", object.getTitle());
        cv.put("placeapp_pro_latitude", object.getLatitude());
        cv.put("placeapp_pro_longitude", object.getLongitude());
        cv.put("placeapp_pro_theme_category_id", object.getThemeCategoryID());
        cv.put("placeapp_pro_order", object.getOrder());
        mContext.getContentResolver().insert(uri, cv);
    }
    public boolean clearThemes(){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri,null,null);
        ImageLoader.getInstance().clearMemoryCache();
        return (nb>0);
    }

    /**
     * Removes only one category's themes. For example, categoryID 4 deletes the rows whose
     * placeapp_pro_theme_category_id is 4, and the method returns false if there were none.
     */
    public boolean clearThemes(long categoryID){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri,"placeapp_pro_theme_category_id="+categoryID,null);
        ImageLoader.getInstance().clearMemoryCache();
        return (nb>0);
    }
    /**
     * Deletes the rows whose code equals the given value and returns true if any were removed.
     */
    public boolean deleteTheme(long code) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri, "placeapp_pro_code=" + code, null);
        ImageLoader.getInstance().clearMemoryCache();
        return (nb>0);
    }
    /**
     * Returns every theme across all categories, sorted by order, or an empty list when the table
     * is empty.
     */
    public ArrayList<Theme> getThemes() throws SQLException {
        ArrayList<Theme> results = new ArrayList<>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");

        if (mCursor.moveToFirst()) {
            do {
                results.add(getThemeFromCursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }

    /**
     * Same as the no-argument overload but limited to one theme category. It returns an empty list
     * for a category with no themes.
     */
    public ArrayList<Theme> getThemes(long categoriesID) throws SQLException {
        ArrayList<Theme> results = new ArrayList<>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_theme_category_id="+categoriesID, null, "placeapp_pro_order ASC");

        if (mCursor.moveToFirst()) {
            do {
                results.add(getThemeFromCursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }

    /**
     * Columns are looked up by name, so the cursor must come from a query that includes all of
     * them. The stored order is not copied onto the Theme.
     */
    private Theme getThemeFromCursor(Cursor mCursor){
        Theme object = new Theme();
        object.setCode(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_code")));
        object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
        object.setThemeCategoryID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_theme_category_id")));
        object.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_latitude")));
        object.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_longitude")));
        return object;
    }
}
