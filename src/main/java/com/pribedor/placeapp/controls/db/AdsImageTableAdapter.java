/*
 * Stores ad images as rows in a table reached through ContentProviderDB's content URI, with the
 * table name appended as the last path segment. add writes one row at a time, and get and getAll
 * read rows back into AdsImage objects, either for one ad id or for the whole table. Each clear
 * method first reads the rows it will remove and builds each image's download URL from the ad id
 * and photo name. It deletes the file Universal Image Loader cached on disk for that URL, empties
 * the loader's memory cache, and only then deletes the rows.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.AdsImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AdsImageTableAdapter {
    /**
     * Used in CREATE_TABLE and as the path segment appended to the provider URI in every method.
     */
    public static final String TABLE_NAME = "placeapp_pro_ads_images";

    /**
     * No column is declared a key, so adding the same image twice leaves two rows with the same
     * placeapp_pro_id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id" + " integer, " +
            "placeapp_pro_title" + " text, " +
            "placeapp_pro_photo" + " text, " +
            "placeapp_pro_ads_id" + " integer not null, " +
            "placeapp_pro_order" + " integer not null)";

    private Context mContext;

    public AdsImageTableAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * placeapp_pro_ads_id comes from adsItemID rather than from the item, and that column is what
     * get and clear(long) select on; the provider's insert result is ignored.
     */
    public void add(AdsImage item, long adsItemID) {
        Uri url = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getId());
        values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_photo", item.getName());
        values.put("placeapp_pro_ads_id", adsItemID);
        values.put("placeapp_pro_order", item.getOrder());
        mContext.getContentResolver().insert(url, values);
    }

    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_ads_id", "placeapp_pro_photo"}, null, null, null);
        // For a row with ads id 42 and photo a.jpg, the built URL ends in /42/a.jpg, and that full
        // URL is the key looked up in the disk cache.
        while (c.moveToNext()) {
            String url = "http://fr.ads.example/upload/annonce/" + c.getLong(0) + "/" + c.getString(1);
            if (url != null && url.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(url);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        // The file deletes above must run before the row delete below, because once the rows are
        // gone the photo names can no longer be read.
        c.close();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, TABLE_NAME);
        ImageLoader.getInstance().clearMemoryCache();
        // True only when at least one row was removed, so an already empty table gives false.
        int numb = mContext.getContentResolver().delete(uri, null, null);
        return numb > 0;
    }

    /**
     * Same steps as clear(), but both the query and the delete are limited to rows whose
     * placeapp_pro_ads_id equals adds_id.
     */
    public boolean clear(long adds_id) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsImageTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_ads_id", "placeapp_pro_photo"}, "placeapp_pro_ads_id=" + adds_id, null, null);
        while (c.moveToNext()) {
            String url = "http://fr.ads.example/upload/annonce/" + c.getLong(0) + "/" + c.getString(1);
            if (url != null && url.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(url);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        c.close();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, AdsImageTableAdapter.TABLE_NAME);
        ImageLoader.getInstance().clearMemoryCache();
        int numb = mContext.getContentResolver().delete(uri, "placeapp_pro_ads_id=" + adds_id, null);
        return numb > 0;
    }

    /**
     * No sort order is passed, so images come back in whatever order the provider returns; an ad
     * with no rows gives an empty list.
     */
    public ArrayList<AdsImage> get(long adsId) {
        ArrayList<AdsImage> list = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsImageTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, null, "placeapp_pro_ads_id=" + adsId, null, null);
        while (c.moveToNext()) {
            AdsImage item = new AdsImage();
            item.setId(c.getLong(c.getColumnIndex("placeapp_pro_id")));
            item.setName(c.getString(c.getColumnIndex("placeapp_pro_photo")));
            item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
            item.setOrder(c.getInt(c.getColumnIndex("placeapp_pro_order")));
            item.setAdsId(c.getLong(c.getColumnIndex("placeapp_pro_ads_id")));
            list.add(item);
        }
        c.close();
        return list;
    }

    /**
     * Same mapping as get, but over every row of the table.
     */
    public ArrayList<AdsImage> getAll() {
        ArrayList<AdsImage> list = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsImageTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
        while (c.moveToNext()) {
            AdsImage item = new AdsImage();
            item.setId(c.getLong(c.getColumnIndex("placeapp_pro_id")));
            item.setName(c.getString(c.getColumnIndex("placeapp_pro_photo")));
            item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
            item.setOrder(c.getInt(c.getColumnIndex("placeapp_pro_order")));
            item.setAdsId(c.getLong(c.getColumnIndex("placeapp_pro_ads_id")));
            list.add(item);
        }
        c.close();
        return list;
    }
}
