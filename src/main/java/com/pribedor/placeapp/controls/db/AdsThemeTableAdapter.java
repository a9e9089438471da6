/*
 * Keeps top-level themes, as SubTheme objects, in a table reached through ContentProviderDB's URI
 * with the table name appended. addTheme writes one row with a caller-given order, and getThemes
 * reads the rows back sorted by that order. clear and deleteTheme first delete each logo from
 * Universal Image Loader's disk cache, using a URL built from the theme id and logo name. They
 * then delete the rows and empty the loader's memory cache.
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

public class AdsThemeTableAdapter {
    public static final String TABLE_NAME = "placeapp_pro_ads_themes";

    /**
     * No key column, so adding a theme twice leaves two rows with the same id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id" + " integer, " +
            "placeapp_pro_title" + " text, " +
            "placeapp_pro_logo" + " text, " +
            "placeapp_pro_order" + " integer not null)";

    private Context mContext;

    public AdsThemeTableAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The order is supplied by the caller rather than taken from the SubTheme, and getThemes sorts
     * by it.
     */
    public void addTheme(SubTheme mObject, int order) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", mObject.getID());
        values.put("placeapp_pro_title", mObject.getTitle());
        values.put("placeapp_pro_logo", mObject.getLogo());
        values.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(uri, values);
    }

    public boolean clear() {
        Uri url = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(url, new String[]{"placeapp_pro_id", "placeapp_pro_logo"}, null, null, null);
        while (c.moveToNext()) {
            // The path uses the theme's own id: theme 3 with logo c.png gives a path ending in
            // /3/c.png, the key looked up in the disk cache.
            String image = "http://fr.ads.example/upload/typeannonce/" + c.getLong(0) + "/" + c.getString(1);
            File file = ImageLoader.getInstance().getDiscCache().get(image);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        c.close();

        // The same URI serves both the query and the delete; the method returns true only if at
        // least one row was removed.
        int numb = mContext.getContentResolver().delete(url, null, null);
        ImageLoader.getInstance().clearMemoryCache();
        return numb > 0;
    }

    /**
     * Limited to rows whose placeapp_pro_id equals themeID; if several rows share that id, all of
     * them and their cached logos are removed.
     */
    public boolean deleteTheme(int themeID) {
        Uri url = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(url, new String[]{"placeapp_pro_id", "placeapp_pro_logo"}, "placeapp_pro_id=" + themeID, null, null);
        while (c.moveToNext()) {
            String image = "http://fr.ads.example/upload/typeannonce/" + c.getLong(0) + "/" + c.getString(1);
            File file = ImageLoader.getInstance().getDiscCache().get(image);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        c.close();

        int numb = mContext.getContentResolver().delete(url, "placeapp_pro_id=" + themeID, null);
        ImageLoader.getInstance().clearMemoryCache();
        return numb > 0;
    }

    public ArrayList<SubTheme> getThemes() throws SQLException {
        ArrayList<SubTheme> objectList = new ArrayList<SubTheme>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsThemeTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
        // moveToFirst guards the do-while loop, so an empty table yields an empty list instead of
        // reading a missing row.
        if (c.moveToFirst()) {
            do {
                objectList.add(getThemeFrocursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return objectList;
    }

    /**
     * Reads id, title and logo only; the stored order is used only for sorting in getThemes.
     */
    private SubTheme getThemeFrocursor(Cursor cursor) {
        SubTheme object = new SubTheme();
        object.setID(cursor.getInt(cursor.getColumnIndex("placeapp_pro_id")));
        object.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
        object.setLogo(cursor.getString(cursor.getColumnIndex("placeapp_pro_logo")));
        return object;
    }
}
