/*
 * Stores favourite pictures separately for each app code, in a table reached through the content
 * provider at CONTENT_URI plus the table name. addPicture writes or overwrites one favourite keyed
 * by the pair of picture id and app code, deletePicture removes a favourite by the same pair, and
 * getPictures lists one app code's favourites. Every method filters on the app code, so a row
 * saved under one code is neither listed nor removed through another.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Picture;

import java.util.ArrayList;

public class PicturesFavTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_fav_pictures";

    /**
     * The table has no primary key; an id stays unique within an app code only through the look-up
     * addPicture makes before each write. Article id and order are not null, so every write
     * carries both.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " (" +
            "placeapp_pro_id integer, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_article_id integer not null, " +
            "placeapp_pro_url text, " +
            "placeapp_pro_city text, " +
            "placeapp_pro_city_cp text, " +
            "placeapp_pro_category_id integer default 0, " +
            "placeapp_pro_app_code text, "+
            "placeapp_pro_order integer not null" +
            ")";

    private Context mContext;

    public PicturesFavTableAdapter(Context context) {
        this.mContext = context;
    }

    public void addPicture(Picture item, String appCode) {

        Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getID());
        values.put("placeapp_pro_category_id", item.getCatId());
        // Title and the two city columns are put only when the title or the city is non-null; on
        // insert they then stay NULL, and on update the stored values are left as they were.
        if (item.getTitle() != null)
            values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_article_id", item.getArticleID());
        values.put("placeapp_pro_url", item.getUrl());

        if (item.getCity() != null)
            values.put("placeapp_pro_city", item.getCity());
        if (item.getCity() != null)
            values.put("placeapp_pro_city_cp", item.getCityCP());
        values.put("placeapp_pro_order", item.getOrder());

        values.put("placeapp_pro_app_code", appCode);

        // Update the favourite if it already exists for this app code, insert it otherwise
        Cursor cursor = mContext.getContentResolver().query(mUri, new String[]{"placeapp_pro_id"}, "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode}, null);
        // Only the id column is asked for, since the look-up only needs to know whether a matching
        // row exists.
        if (cursor.moveToFirst())
            mContext.getContentResolver().update(mUri, values, "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode});
        else
            mContext.getContentResolver().insert(mUri, values);
        cursor.close();
    }

    public boolean deletePicture(long ID, String appCode) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Both values are bound as text, e.g. ID 42 and code "abc" bind as "42" and "abc". True
        // only if at least one row was removed.
        int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(ID), appCode});
        return (value > 0);
    }

    public ArrayList<Picture> getPictures(String appCode) throws SQLException {

        ArrayList<Picture> pictures = new ArrayList<Picture>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Favourites come back sorted by title, not by the stored order, and the order column is
        // not read into the Picture.
        Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?", new String[]{appCode}, "placeapp_pro_title ASC");
        if (mCursor.moveToFirst()) {
            do {
                Picture picture = new Picture();
                picture.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
                picture.setCatId(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_category_id")));
                picture.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
                picture.setArticleID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_article_id")));
                picture.setUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
                picture.setCity(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
                picture.setCityCP(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city_cp")));
                pictures.add(picture);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return pictures;
    }
}
