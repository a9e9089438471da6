/*
 * Keeps the pictures of categories in a table through the content provider, and removes their
 * downloaded image files when rows are deleted. addPicture inserts one row per call with no check
 * for duplicates, and the two getPictures read all rows or one category's rows sorted by the
 * stored order. The two clearPictures and deletePicture each first query the article id and file
 * name of the matching rows, build the image address from them, delete the image loader's
 * disc-cache file for that address, clear its memory cache, and only then delete the rows, since
 * once the rows are gone the file names can no longer be found.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Picture;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PicturesTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_pictures";

    /**
     * No primary key, so adding the same picture twice stores two rows. The category id defaults
     * to 0 only for rows inserted without it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " (" +
            "placeapp_pro_id integer, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_article_id integer not null, " +
            "placeapp_pro_url text, " +
            "placeapp_pro_city text, " +
            "placeapp_pro_city_cp text, " +
            "placeapp_pro_category_id integer default 0," +
            "placeapp_pro_order integer not null" +
            ")";

    private Context mContext;

    public PicturesTableAdapter(Context context) {
        this.mContext = context;
    }

    public void addPicture(Picture item) {

        Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getID());
        values.put("placeapp_pro_category_id", item.getCatId());
        // Title and city columns are put only when the title or the city is non-null; otherwise
        // the inserted row holds NULL there.
        if (item.getTitle() != null)
            values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_article_id", item.getArticleID());
        values.put("placeapp_pro_url", item.getUrl());

        if (item.getCity() != null)
            values.put("placeapp_pro_city", item.getCity());
        if (item.getCity() != null)
            values.put("placeapp_pro_city_cp", item.getCityCP());
        values.put("placeapp_pro_order", item.getOrder());
        mContext.getContentResolver().insert(mUri, values);
    }

    public boolean clearPictures() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        /* Remove les images telecharger avant */
        Cursor mCursors = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id", "placeapp_pro_url"}, null, null, null);
        while (mCursors.moveToNext()) {
            // The address is a fixed upload base, then the article id, a slash and the file name;
            // article 12 with file "a.jpg" gives the base followed by "12/a.jpg". The disc cache
            // is looked up by this address, so a file is found only if the image was loaded under
            // that same address.
            String url = "http://uploads-host.example/upload/location/" + mCursors.getLong(0) + "/" + mCursors.getString(1);
            if (url != null && url.length() > 0) {
                // The null and exists checks skip images that were never downloaded.
                File file = ImageLoader.getInstance().getDiscCache().get(url);
                if (file != null && file.exists())
                    file.delete();
            }
        }
        mCursors.close();
        ImageLoader imageLoader =ImageLoader.getInstance();
        // The whole memory cache is dropped, including images of rows that are kept.
        imageLoader.clearMemoryCache();

        // Rows are deleted last; true only when at least one row was removed.
        int value = mContext.getContentResolver().delete(uri, null, null);
        return (value > 0);
    }

    public boolean clearPictures(int catId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        /* Remove les images telecharger avant */
        Cursor mCursors = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id", "placeapp_pro_url"}, "placeapp_pro_category_id=" + catId, null, null);
        while (mCursors.moveToNext()) {
            String url = "http://uploads-host.example/upload/location/" + mCursors.getLong(0) + "/" + mCursors.getString(1);
            if (url != null && url.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(url);
                if (file != null && file.exists())
                    file.delete();
            }
        }
        mCursors.close();
        ImageLoader imageLoader =ImageLoader.getInstance();
        imageLoader.clearMemoryCache();

        int value = mContext.getContentResolver().delete(uri, "placeapp_pro_category_id=" + catId, null);
        return (value > 0);
    }

    public boolean deletePicture(long ID) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        /* Remove les images telecharger avant */
        Cursor mCursors = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id", "placeapp_pro_url"}, "placeapp_pro_id=" + ID, null, null);
        while (mCursors.moveToNext()) {
            String url = "http://uploads-host.example/upload/location/" + mCursors.getLong(0) + "/" + mCursors.getString(1);
            if (url != null && url.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(url);
                if (file != null && file.exists())
                    file.delete();
            }
        }
        mCursors.close();
        ImageLoader imageLoader =ImageLoader.getInstance();
        imageLoader.clearMemoryCache();

        int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + ID, null);
        return (value > 0);
    }

    public ArrayList<Picture> getPictures() throws SQLException {

        ArrayList<Picture> pictures = new ArrayList<Picture>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Sorted by the stored order ascending; the order itself is not copied into the Picture.
        Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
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

    public ArrayList<Picture> getPictures(int catId) throws SQLException {

        ArrayList<Picture> pictures = new ArrayList<Picture>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Same as getPictures(), limited to one category; a category with no rows gives an empty
        // list.
        Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_category_id=" + catId, null, "placeapp_pro_order ASC");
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
