/*
 * Keeps a table of event categories that is reached through the content provider at
 * ContentProviderDB.CONTENT_URI plus the table name, and keeps the image loader's caches in step
 * with it. Rows are added one at a time with an order value from the caller. They are read back
 * sorted by that order and removed either all together or by id. Before rows are removed, each
 * row's image URL is rebuilt from its id and photo name, so that the matching image file in the
 * disk cache can be deleted first.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class EventCategoryTableAdapter {
    public static final String TABLE_NAME = "placeapp_pro_event_category";

    /**
     * The order column is not null, so every insert must supply it, and addEventCategory always
     * does. The id is the primary key that the removal methods select on.
     */
    public static final String CREATE_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id integer primary key, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_photo text, " +
            "placeapp_pro_order integer not null)";

    private Context mContext;

    public EventCategoryTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * The order value decides the position in getEventCategories. For example, rows added with
     * orders 2, 0 and 1 come back as the rows with order 0, then 1, then 2.
     */
    public void addEventCategory(EventCategory item, int order) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues contentValues = new ContentValues();
        contentValues.put("placeapp_pro_id", item.getId());
        contentValues.put("placeapp_pro_title", item.getTitle());
        contentValues.put("placeapp_pro_photo", item.getLogo());
        contentValues.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(uri, contentValues);
    }

    public boolean clearEventCategories() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Only the id and photo columns are needed, because together they rebuild the image URL
        // that the disk cache uses as its key.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo"}, null, null, null);
        while (cursor.moveToNext()) {
            String photo = "http://fr.eventsite.example/upload/EventCategory/" + cursor.getLong(0) + "/" + cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                File image = ImageLoader.getInstance().getDiscCache().get(photo);
                if (image != null) {
                    if (image.exists()) {
                        image.delete();
                    }
                }
            }
        }
        cursor.close();
        // Rows are deleted only after the cursor is closed. The result is true when at least one
        // row was removed, so an empty table gives false.
        int id = mContext.getContentResolver().delete(uri, null, null);
        ImageLoader.getInstance().clearMemoryCache();
        return id > 0;
    }

    public boolean deleteEventCategory(long ID) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo"}, "placeapp_pro_id=" + ID, null, null);
        while (cursor.moveToNext()) {
            String photo = "http://fr.eventsite.example/upload/EventCategory/" + cursor.getLong(0) + "/" + cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                File image = ImageLoader.getInstance().getDiscCache().get(photo);
                if (image != null) {
                    if (image.exists()) {
                        image.delete();
                    }
                }
            }
        }
        cursor.close();
        ImageLoader.getInstance().clearMemoryCache();
        // Returns true only when a row with this ID existed and was deleted.
        int id = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + ID, null);
        return id > 0;
    }

    public ArrayList<EventCategory> getEventCategories() throws SQLException {
        ArrayList<EventCategory> objects = new ArrayList<EventCategory>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null projection returns all columns, which are read by name below. Sorting by the
        // order column gives back the order chosen by the caller. An empty table gives an empty
        // list, not null.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
        if (cursor.moveToFirst()) {
            do {
                EventCategory object = new EventCategory();
                object.setId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
                object.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
                object.setLogo(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo")));
                objects.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objects;
    }
}
