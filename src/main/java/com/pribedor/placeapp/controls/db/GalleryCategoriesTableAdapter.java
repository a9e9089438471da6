package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Class to manage the gallery categories table.
 */
public class GalleryCategoriesTableAdapter {

    /** A constant, stores the the table name */
    public static final String TABLE_NAME = "placeapp_pro_gallery_categories";

    /** Database creation SQL statement */
    // @formatter:off
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
        " (" +
        "placeapp_pro_id" + " integer, " +
        "placeapp_pro_title" + " text, " +

        "placeapp_pro_logo" + " text, " +
        "placeapp_pro_order" + " integer not null)";
    // @formatter:on

    private Context mContext;

    public GalleryCategoriesTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Sets the attribute's values, and used to insert the values on the table.
     *
     * @param item: The Gallery category.
     */
    public void add(GalleryCategory item) {
        // Always inserts and never checks for an existing id, so adding the same category twice
        // leaves two rows.
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getId());
        values.put("placeapp_pro_title", item.getTitle());

        values.put("placeapp_pro_logo", item.getLogo());
        // The order column is declared not null, so it must always be set.
        values.put("placeapp_pro_order", item.getOrder());
        Uri uri =
            Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, GalleryCategoriesTableAdapter.TABLE_NAME);
        mContext.getContentResolver().insert(uri, values);
    }

    /**
     * Used to clear all the entries from the table, removing the cached logo images first.
     * @return true if at least one record was deleted, false otherwise.
     */
    public boolean clear() {
        // Removes the cached logo files before deleting the rows, since the logo names are read
        // from those rows.
        Uri uri =
            Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, GalleryCategoriesTableAdapter.TABLE_NAME);
        Cursor c =
            mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_logo"},
                null, null, null);

        ConfigsDataHelper configsDataHelper = ConfigsDataHelper.getInstance(mContext);
        // Each cache key is built from the article id config value plus the stored logo name, so
        // it must be formed the same way as when the image was loaded.
        String wikiId = configsDataHelper.getConfig("articleid");
        while (c.moveToNext()) {
            String url = "http://media.example/upload/location/" + wikiId + "/" + c.getString(0);
            if (url != null && url.length() > 0){
                File cacheFile = ImageLoader.getInstance().getDiscCache().get(url);
                if (cacheFile != null && cacheFile.exists()){
                    cacheFile.delete();
                }
            }
        }
        c.close();
        // The memory cache is cleared in full because its entries are not removed one by one.
        ImageLoader.getInstance().clearMemoryCache();
        int value = mContext.getContentResolver().delete(uri, null, null);
        return value > 0;
    }

    /**
     * Used to retrieve all gallery categories stored in the table. Results are ordered by the order column ASC.
     *
     * @return List of gallery categories
     */
    public ArrayList<GalleryCategory> getAll() {
        ArrayList<GalleryCategory> results = new ArrayList<GalleryCategory>();
        Uri uri =
            Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, GalleryCategoriesTableAdapter.TABLE_NAME);
        Cursor c =
            mContext.getContentResolver()
                .query(uri, null, null, null, "placeapp_pro_order" + " ASC");
        // Uses a do/while after moveToFirst, so an empty table returns an empty list.
        if (c.moveToFirst()) {
            do {
                GalleryCategory item = new GalleryCategory();
                item.setId(c.getInt(c
                    .getColumnIndex("placeapp_pro_id")));
                item.setTitle(c.getString(c
                    .getColumnIndex("placeapp_pro_title")));

                item.setLogo(c.getString(c
                    .getColumnIndex("placeapp_pro_logo")));
                item.setOrder(c.getInt(c
                    .getColumnIndex("placeapp_pro_order")));
                results.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return results;
    }

}
