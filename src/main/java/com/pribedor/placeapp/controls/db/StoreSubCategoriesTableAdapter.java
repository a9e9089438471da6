/*
 * Stores and reads store sub-categories in a local table reached through the app's content
 * provider, where a row is identified by store id, sub-category id and store category id together.
 * addStoreSubCategory first queries for that combination, then updates the row if it is found and
 * inserts one if not. The three clearStoreSubCategory overloads walk the matching rows and remove
 * each logo's cached image file from the image loader's disk cache. They then empty its memory
 * cache and delete the rows. Every read orders rows by placeapp_pro_order ascending and maps each
 * row through getStoreSubCategoryFromCursor.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreSubCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class StoreSubCategoriesTableAdapter {


    private Context mContext;

    public StoreSubCategoriesTableAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public static final String TABLE_NAME = "placeapp_pro_store_sub_categories";
    /**
     * The table declares no primary key, so one row per store, category and sub-category id is
     * kept here only by the query-then-write in addStoreSubCategory. placeapp_pro_is_principal
     * holds 1 or 0 and defaults to 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + "placeapp_pro_id integer, "
            + "placeapp_pro_title text, "
            + "placeapp_pro_logo text, "
            + "placeapp_pro_store_category_id integer not null, "
            + "placeapp_pro_store_id integer not null, "
            + "placeapp_pro_is_principal integer default 0, "
            + "placeapp_pro_order integer not null)";

    /**
     * Synchronized on this adapter instance, so two calls on the same instance cannot both find no
     * row and both insert. Calls through separate instances are not serialized against each other.
     */
    public synchronized void addStoreSubCategory(StoreSubCategory store) {

        ContentValues cv = new ContentValues();
        cv.put("placeapp_pro_id", store.getID());
        cv.put("placeapp_pro_store_id", store.getStoreID());
        cv.put("placeapp_pro_store_category_id",store.getStoreCategoryID());
        cv.put("placeapp_pro_title", store.getTitle());
        cv.put("placeapp_pro_logo", store.getLogo());
        // The flag is stored as 1 or 0, and getStoreSubCategoryFromCursor turns it back into a
        // boolean by testing for exactly 1.
        cv.put("placeapp_pro_is_principal", store.isPrincipal() ? 1 : 0);
        cv.put("placeapp_pro_order", store.getOrder());

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The lookup matches on all three ids, so the same sub-category id under another store or
        // category is a separate row. Only the id column is projected because the cursor is used
        // just to test whether a row exists.
        Cursor result = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"}, "placeapp_pro_store_id=" + store.getStoreID() +" AND placeapp_pro_id="+store.getID()+" AND placeapp_pro_store_category_id="+store.getStoreCategoryID(), null, null);
        // On a hit, every column of the matching row is rewritten with the new values; otherwise a
        // fresh row is inserted.
        if (result.moveToNext()) {
            mContext.getContentResolver().update(uri, cv, "placeapp_pro_store_id=" + store.getStoreID()+" AND placeapp_pro_id="+store.getID()+" AND placeapp_pro_store_category_id="+store.getStoreCategoryID(), null);
        } else {
            mContext.getContentResolver().insert(uri, cv);
        }
        result.close();
    }

    /**
     * Returns true only if at least one row was deleted, so a store with no sub-categories gives
     * false.
     */
    public boolean clearStoreSubCategory(long storeID) {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_store_id", "placeapp_pro_logo"}, "placeapp_pro_store_id=" + storeID, null, null);
        while (cr.moveToNext()) {
            // The cache key is the remote logo URL built from column 0, the store id, and column
            // 1, the logo name. For example, store 12 with logo a.png gives a path ending in
            // itemstore/12/a.png. The file is found only if this matches the URL the image was
            // loaded with.
            String url = "http://content.example/upload/itemstore/" + cr.getLong(0) + "/" + cr.getString(1);
            if (url != null && url.length() > 0) {
                File f = ImageLoader.getInstance().getDiscCache().get(url);
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }
        cr.close();
        // The whole memory cache is cleared, not only these logos, so images of other stores are
        // evicted from memory too.
        ImageLoader.getInstance().clearMemoryCache();
        // Rows are deleted only after the loop, because their logo names are needed to locate the
        // cached files.
        int nb = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id=" + storeID, null);

        return (nb > 0);
    }

    /**
     * Works like the store-wide overload but limits both the cache cleanup and the delete to one
     * store category of the store.
     */
    public boolean clearStoreSubCategory(long storeID, long catId) {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_store_id", "placeapp_pro_logo"}, "placeapp_pro_store_id=" + storeID + " AND placeapp_pro_store_category_id=" + catId, null, null);
        while (cr.moveToNext()) {
            String url = "http://content.example/upload/itemstore/" + cr.getLong(0) + "/" + cr.getString(1);
            if (url != null && url.length() > 0) {
                File f = ImageLoader.getInstance().getDiscCache().get(url);
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }
        cr.close();
        ImageLoader.getInstance().clearMemoryCache();

        int nb = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id=" + storeID + " AND placeapp_pro_store_category_id=" + catId, null);

        return (nb > 0);
    }

    /**
     * Removes every row of the table along with every cached logo file those rows point to.
     */
    public boolean clearStoreSubCategory() {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_store_id", "placeapp_pro_logo"}, null, null, null);
        while (cr.moveToNext()) {
            String url = "http://content.example/upload/itemstore/" + cr.getLong(0) + "/" + cr.getString(1);
            if (url != null && url.length() > 0) {
                File f = ImageLoader.getInstance().getDiscCache().get(url);
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }
        cr.close();
        ImageLoader.getInstance().clearMemoryCache();
        int nb = mContext.getContentResolver().delete(uri, null, null);

        return (nb > 0);
    }

    /**
     * Returns an empty list, never null, when the store and category have no sub-categories.
     */
    public ArrayList<StoreSubCategory> getStoreSubCategories(long storeID,long storeCategoryID) {
        ArrayList<StoreSubCategory> categories = new ArrayList<>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id=" + storeID+" AND placeapp_pro_store_category_id="+storeCategoryID, null, "placeapp_pro_order ASC");
        if (cr.moveToFirst()) {
            do {
                categories.add(getStoreSubCategoryFromCursor(cr));
            } while (cr.moveToNext());
        }
        cr.close();
        return categories;
    }

    /**
     * Columns are looked up by name, so the cursor must come from a query that projects all of
     * them and must be positioned on a row.
     */
    private StoreSubCategory getStoreSubCategoryFromCursor(Cursor cr){
        StoreSubCategory category = new StoreSubCategory();
        category.setID(cr.getLong(cr.getColumnIndex("placeapp_pro_id")));
        category.setTitle(cr.getString(cr.getColumnIndex("placeapp_pro_title")));
        category.setLogo(cr.getString(cr.getColumnIndex("placeapp_pro_logo")));
        category.setStoreID(cr.getLong(cr.getColumnIndex("placeapp_pro_store_id")));
        category.setOrder(cr.getLong(cr.getColumnIndex("placeapp_pro_order")));
        category.setStoreCategoryID(cr.getLong(cr.getColumnIndex("placeapp_pro_store_category_id")));
        category.setPrincipal(cr.getInt(cr.getColumnIndex("placeapp_pro_is_principal"))==1);
        return category;
    }

    public ArrayList<StoreSubCategory> getStoreSubCategories(long storeID) {
        ArrayList<StoreSubCategory> categories = new ArrayList<>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id=" + storeID, null, "placeapp_pro_order ASC");
        if (cr.moveToFirst()) {
            do {
                categories.add(getStoreSubCategoryFromCursor(cr));
            } while (cr.moveToNext());
        }
        cr.close();
        return categories;
    }

    public ArrayList<StoreSubCategory> getAllStoreSubCategories() {
        ArrayList<StoreSubCategory> categories = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
        if (cr.moveToFirst()) {
            do {
                categories.add(getStoreSubCategoryFromCursor(cr));
            } while (cr.moveToNext());
        }
        cr.close();
        return categories;
    }

    /**
     * Filters on store id and sub-category id but not on store category. If the id exists under
     * several categories, the first row by order is returned, and null is returned if there is
     * none.
     */
    public StoreSubCategory getStoreSubCategory(long storeID,long subCateID) {
        StoreSubCategory category = null;

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cr = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id=" + storeID+" AND placeapp_pro_id="+subCateID, null, "placeapp_pro_order ASC");
        if (cr.moveToFirst()) {
            category = getStoreSubCategoryFromCursor(cr);
        }
        cr.close();
        return category;
    }
}
