/*
 * Persists ads in a table reached through ContentProviderDB's URI with the table name appended.
 * Each row holds the ad's fields plus a sub-theme id and display order supplied by the caller. add
 * flattens an AdsItem into column values, and get and getAll read rows back, sorted by that order,
 * through the shared getAdsFromCursor mapper. Each clear method first reads the ad id and photo
 * name of the rows it will remove. It deletes the image Universal Image Loader cached on disk for
 * the URL built from them, empties the loader's memory cache, then deletes the rows.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.AdsItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AdsTableAdapter {
    public static final String TABLE_NAME = "placeapp_pro_ads_item";

    /**
     * No column is a key, so adding one ad twice stores two rows; placeapp_pro_is_show_contact
     * holds 1 or 0 and defaults to 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id" + " integer, " +
            "placeapp_pro_type" + " text, " +
            "placeapp_pro_date" + " integer, " +
            "placeapp_pro_price" + " text, " +
            "placeapp_pro_title" + " text, " +
            "placeapp_pro_email" + " text, " +
            "placeapp_pro_phone" + " text, " +
            "placeapp_pro_description" + " text, " +
            "placeapp_pro_video" + " text, " +
            "placeapp_pro_file" + " text, " +
            "placeapp_pro_sound" + " text, " +
            "placeapp_pro_creator_name" + " text, " +
            "placeapp_pro_photo" + " text, " +
            "placeapp_pro_is_show_contact" + " integer default 0, " +
            "placeapp_pro_name_contact" + " text, " +
            "placeapp_pro_sub_theme_id" + " integer not null, " +
            "placeapp_pro_order" + " integer not null)";

    private Context mContext;

    public AdsTableAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the item's own id rather than anything from the provider, so the value is the same
     * whether or not the insert succeeds; subTheme_Id and order come from the caller, not from the
     * item.
     */
    public long add(AdsItem item, long subTheme_Id, int order) {
        long returnID = item.getId();
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getId());
        values.put("placeapp_pro_type", item.getType());
        values.put("placeapp_pro_date", item.getDateCreated());
        values.put("placeapp_pro_price", item.getPrice());
        values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_email", item.getEmailContact());
        values.put("placeapp_pro_phone", item.getTelContact());
        values.put("placeapp_pro_description", item.getDescription());
        values.put("placeapp_pro_video", item.getVideo());
        values.put("placeapp_pro_file", item.getFile());
        values.put("placeapp_pro_sound", item.getSound());
        values.put("placeapp_pro_creator_name", item.getCreatorName());
        values.put("placeapp_pro_photo", item.getImage());
        // Stored as 1 or 0; getAdsFromCursor turns it back into a boolean by comparing with 1.
        values.put("placeapp_pro_is_show_contact", item.isShowContact() ? 1 : 0);
        values.put("placeapp_pro_name_contact", item.getNameContact());
        values.put("placeapp_pro_sub_theme_id", subTheme_Id);
        values.put("placeapp_pro_order", order);
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsTableAdapter.TABLE_NAME);
        mContext.getContentResolver().insert(uri, values);
        return returnID;
    }

    public boolean clear(long subTheme_Id) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsTableAdapter.TABLE_NAME);
        // Only the ad id and photo name are needed to rebuild each image URL.
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo"}, "placeapp_pro_sub_theme_id=" + subTheme_Id, null, null);
        while (c.moveToNext()) {
            // The path uses the ad's own id: ad 42 with photo a.jpg gives a path ending in
            // /42/a.jpg, which is the key for the disk-cache lookup.
            String url = "http://fr.ads.example/upload/annonce/" + c.getLong(0) + "/" + c.getString(1);
            if (url != null && url.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(url);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        c.close();
        // The memory cache is emptied after the file deletes and before the row delete.
        ImageLoader.getInstance().clearMemoryCache();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, AdsTableAdapter.TABLE_NAME);
        // True only when at least one row of this sub-theme was removed; a sub-theme with no ads
        // gives false.
        int numb = mContext.getContentResolver().delete(uri, "placeapp_pro_sub_theme_id=" + subTheme_Id, null);
        return numb > 0;
    }

    /**
     * Same steps as clear(long), but over the whole table, with no selection in either the query
     * or the delete.
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo"}, null, null, null);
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
        ImageLoader.getInstance().clearMemoryCache();
        uri = ContentProviderDB.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, AdsTableAdapter.TABLE_NAME);
        int numb = mContext.getContentResolver().delete(uri, null, null);
        return numb > 0;
    }

    /**
     * Rows for one sub-theme, in ascending order of the order value passed to add.
     */
    public ArrayList<AdsItem> get(long subTheme_Id) {
        ArrayList<AdsItem> itemsList = new ArrayList<AdsItem>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, null, "placeapp_pro_sub_theme_id=" + subTheme_Id, null, "placeapp_pro_order ASC");
        while (c.moveToNext()) {
            itemsList.add(getAdsFromCursor(c));
        }
        c.close();
        return itemsList;
    }

    /**
     * Sorted by order across all sub-themes, so ads from different sub-themes with equal order
     * values are mixed together.
     */
    public ArrayList<AdsItem> getAll() {
        ArrayList<AdsItem> itemsList = new ArrayList<AdsItem>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, AdsTableAdapter.TABLE_NAME);
        Cursor c = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
        while (c.moveToNext()) {
            itemsList.add(getAdsFromCursor(c));
        }
        c.close();
        return itemsList;
    }

    /**
     * Reads every ad column except placeapp_pro_sub_theme_id and placeapp_pro_order; those two
     * only decide which rows get selects and how get and getAll sort.
     */
    private AdsItem getAdsFromCursor(Cursor c) {
        AdsItem item = new AdsItem();
        item.setId(c.getLong(c.getColumnIndex("placeapp_pro_id")));
        item.setType(c.getString(c.getColumnIndex("placeapp_pro_type")));
        item.setDateCreated(c.getLong(c.getColumnIndex("placeapp_pro_date")));
        item.setPrice(c.getString(c.getColumnIndex("placeapp_pro_price")));
        item.setTitle(c.getString(c.getColumnIndex("placeapp_pro_title")));
        item.setEmailContact(c.getString(c.getColumnIndex("placeapp_pro_email")));
        item.setTelContact(c.getString(c.getColumnIndex("placeapp_pro_phone")));
        item.setDescription(c.getString(c.getColumnIndex("placeapp_pro_description")));
        item.setVideo(c.getString(c.getColumnIndex("placeapp_pro_video")));
        item.setFile(c.getString(c.getColumnIndex("placeapp_pro_file")));
        item.setSound(c.getString(c.getColumnIndex("placeapp_pro_sound")));
        item.setCreatorName(c.getString(c.getColumnIndex("placeapp_pro_creator_name")));
        item.setImage(c.getString(c.getColumnIndex("placeapp_pro_photo")));
        // Any stored value other than 1 reads back as false.
        item.setShowContact(c.getInt(c.getColumnIndex("placeapp_pro_is_show_contact")) == 1);
        item.setNameContact(c.getString(c.getColumnIndex("placeapp_pro_name_contact")));
        return item;
    }
}
