/*
 * Keeps sub-theme records in a table reached through ContentProviderDB's URI with the table name
 * appended; each row is tied to a parent theme by placeapp_pro_theme_id. addSubTheme writes one
 * row, and getSubThemes and getAll read rows back into SubTheme objects through one shared cursor
 * mapper. clear, clear(theme_id) and deleteSubTheme remove rows, but first each queries the same
 * rows and builds every logo's download URL from the theme id and logo name. It then deletes the
 * matching file from Universal Image Loader's disk cache; the two clear methods also empty the
 * loader's memory cache after the row delete.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.SubTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AdsSubThemesTableAdapter {
    public static final String TABLE_NAME = "placeapp_pro_ads_sub_theme";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id" + " integer, " +
            "placeapp_pro_title" + " text, " +
            "placeapp_pro_theme_id" + " integer not null, " +
            "placeapp_pro_logo" + " text, " +
            "placeapp_pro_order" + " integer not null)";

    private Context mContext;

    public AdsSubThemesTableAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * theme_id and order come from the caller, not from the SubTheme; getSubThemes later sorts by
     * this order.
     */
    public void addSubTheme(SubTheme mObject, long theme_id, int order) {
        Uri url = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", mObject.getID());
        values.put("placeapp_pro_title", mObject.getTitle());
        values.put("placeapp_pro_theme_id", theme_id);
        values.put("placeapp_pro_logo", mObject.getLogo());
        values.put("placeapp_pro_order", order);
        values.put("placeapp_pro_logo", mObject.getLogo());
        mContext.getContentResolver().insert(url, values);
    }

    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_theme_id", "placeapp_pro_logo"}, null, null, null);
        // The URL path uses the parent theme id, not the sub-theme's own id: theme 7 with logo
        // b.png gives a path ending in /7/b.png.
        while (c.moveToNext()) {
            String url = "http://fr.ads.example/upload/typeannonce/" + c.getLong(0) + "/" + c.getString(1);
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        c.close();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, AdsSubThemesTableAdapter.TABLE_NAME);
        // Rows are deleted before the memory cache is emptied; the method returns true only if at
        // least one row was removed.
        int numb = mContext.getContentResolver().delete(uri, null, null);
        ImageLoader.getInstance().clearMemoryCache();
        return numb > 0;
    }

    /**
     * As clear(), but the query, the cached-logo deletion and the row delete are all limited to
     * the rows of one theme.
     */
    public boolean clear(long theme_id) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsSubThemesTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_theme_id", "placeapp_pro_logo"}, "placeapp_pro_theme_id=" + theme_id, null, null);
        while (c.moveToNext()) {
            String url = "http://fr.ads.example/upload/typeannonce/" + c.getLong(0) + "/" + c.getString(1);
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        c.close();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, AdsSubThemesTableAdapter.TABLE_NAME);
        int numb = mContext.getContentResolver().delete(uri, "placeapp_pro_theme_id=" + theme_id, null);
        ImageLoader.getInstance().clearMemoryCache();
        return numb > 0;
    }

    /**
     * Selects by the sub-theme's own placeapp_pro_id, yet still builds the logo URL from its theme
     * id column; the memory cache is left untouched here.
     */
    public boolean deleteSubTheme(long subTheme_id) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsSubThemesTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_theme_id", "placeapp_pro_logo"}, "placeapp_pro_id=" + subTheme_id, null, null);
        while (c.moveToNext()) {
            String url = "http://fr.ads.example/upload/typeannonce/" + c.getLong(0) + "/" + c.getString(1);
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        c.close();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, AdsSubThemesTableAdapter.TABLE_NAME);
        int numb = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + subTheme_id, null);
        return numb > 0;
    }

    /**
     * No sort order is passed, so rows follow the provider's order, unlike getSubThemes, which
     * sorts by placeapp_pro_order.
     */
    public ArrayList<SubTheme> getAll() throws SQLException {
        ArrayList<SubTheme> objectList = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsSubThemesTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
        while (c.moveToNext()) {
            objectList.add(getThemeFrormCursor(c));
        }
        c.close();
        return objectList;
    }

    public ArrayList<SubTheme> getSubThemes(long theme_id) throws SQLException {
        ArrayList<SubTheme> objectList = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsSubThemesTableAdapter.TABLE_NAME);
        // Ascending by the order value given to addSubTheme; a theme with no sub-themes gives an
        // empty list.
        Cursor c = mContext.getContentResolver().query(uri, null, "placeapp_pro_theme_id=" + theme_id, null, "placeapp_pro_order ASC");
        while (c.moveToNext()) {
            objectList.add(getThemeFrormCursor(c));
        }
        c.close();
        return objectList;
    }

    /**
     * Maps id, title, logo and theme id; placeapp_pro_order is not read back, so the stored order
     * shows only in how getSubThemes sorts.
     */
    private SubTheme getThemeFrormCursor(Cursor cursor) {
        SubTheme object = new SubTheme();
        object.setID(cursor.getInt(cursor.getColumnIndex("placeapp_pro_id")));
        object.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
        object.setLogo(cursor.getString(cursor.getColumnIndex("placeapp_pro_logo")));
        object.setThemeID(cursor.getLong(cursor.getColumnIndex("placeapp_pro_theme_id")));
        return object;
    }

}
