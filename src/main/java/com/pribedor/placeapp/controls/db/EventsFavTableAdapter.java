/*
 * Stores favourite events, tagged with an app code, in a table reached through the content
 * provider at ContentProviderDB.CONTENT_URI. addEvent updates the row with the event's id if one
 * exists and inserts a new row otherwise, writing the full set of columns or only the basic ones
 * depending on isHome. getAll reads the rows for one app code sorted by title, and
 * getEventFromCursor maps each row to an Event. Each removal method first reads the rows it
 * targets and deletes two possible disk-cache images per row. It then deletes the rows and clears
 * the image loader's memory cache.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class EventsFavTableAdapter {
    public static final String TABLE_NAME = "placeapp_pro_events_fav";

    /**
     * The app code column lets favourites for different app codes share one table; getAll filters
     * on it. Latitude and longitude are declared as text here.
     */
    public static final String CREATE_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id integer primary key, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_description text, " +
            "placeapp_pro_category_id integer, " +
            "placeapp_pro_start_date integer, " +
            "placeapp_pro_end_date integer, " +
            "placeapp_pro_photo text, " +
            "placeapp_pro_photo_url text, " +
            "placeapp_pro_address text, " +
            "placeapp_pro_address_type integer, " +
            "placeapp_pro_city text, " +
            "placeapp_pro_zip text, " +
            "placeapp_pro_location text, " +
            "placeapp_pro_location_billet text, " +
            "placeapp_pro_latitude text, " +
            "placeapp_pro_longitude text, " +
            "placeapp_pro_sound text, " +
            "placeapp_pro_url text, " +
            "placeapp_pro_video text, " +
            "placeapp_pro_hour integer, " +
            "placeapp_pro_minute integer, " +
            "placeapp_pro_hour_end integer, " +
            "placeapp_pro_minute_end integer, " +
            "placeapp_pro_app_code text)";

    private Context mContext;

    public EventsFavTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * The row is keyed by item.getID(). The appCode is stored with it so that getAll and
     * deleteEvent can select by it.
     */
    public void addEvent(Event item, String appCode) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues contentValues = new ContentValues();
        contentValues.put("placeapp_pro_id", item.getID());
        contentValues.put("placeapp_pro_title", item.getTitle());
        contentValues.put("placeapp_pro_description", item.getDescription());
        contentValues.put("placeapp_pro_start_date", item.getStartDate());
        contentValues.put("placeapp_pro_end_date", item.getEndDate());
        contentValues.put("placeapp_pro_photo", item.getPhoto());
        contentValues.put("placeapp_pro_app_code", appCode);
        // For a home event (isHome true), only the basic columns and the app code are written.
        // Category, location, media and times stay unset, as a home event carries none of them.
        if (!item.isHome()) {
            contentValues.put("placeapp_pro_category_id", item.getCategoryId());
            contentValues.put("placeapp_pro_photo_url", item.getPhotoUrl());
            contentValues.put("placeapp_pro_address", item.getAddress());
            contentValues.put("placeapp_pro_address_type", item.getAddressType());
            contentValues.put("placeapp_pro_city", item.getCity());
            contentValues.put("placeapp_pro_zip", item.getZip());
            contentValues.put("placeapp_pro_location", item.getLocation());
            contentValues.put("placeapp_pro_location_billet", item.getLocationBillet());
            contentValues.put("placeapp_pro_latitude", item.getLatitude());
            contentValues.put("placeapp_pro_longitude", item.getLongitude());
            contentValues.put("placeapp_pro_sound", item.getSound());
            contentValues.put("placeapp_pro_url", item.getUrl());
            contentValues.put("placeapp_pro_video", item.getVideo());
            contentValues.put("placeapp_pro_hour", item.getHour());
            contentValues.put("placeapp_pro_minute", item.getMinute());
            contentValues.put("placeapp_pro_hour_end", item.getEndhour());
            contentValues.put("placeapp_pro_minute_end", item.getEndmin());
        }

        // Upsert: a row with the same id is updated. Otherwise a new row is inserted.
        Cursor cursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_id=?", new String[]{String.valueOf(item.getID())}, null);
        // moveToFirst is true when a row with this id exists under any app code, because the
        // selection checks only the id.
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(uri, contentValues, "placeapp_pro_id=?", new String[]{String.valueOf(item.getID())});
        } else {
            mContext.getContentResolver().insert(uri, contentValues);
        }
        cursor.close();
    }

    /**
     * Removes every favourite, across all app codes. Each row can have two cached images: the
     * stored photo value, used directly as a cache key, and a server URL built from the id and the
     * photo_url column. Both are looked up and deleted when present.
     */
    public boolean clearEvents() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo", "placeapp_pro_photo_url"}, null, null, null);
        while (cursor.moveToNext()) {
            String photo = cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                File image = ImageLoader.getInstance().getDiscCache().get(photo);
                if (image != null && image.exists()) {
                    image.delete();
                }
            }
            // The rebuilt key is the server base path followed by id, a slash and photo_url. For
            // example, id 42 with photo_url "a.jpg" gives a key ending in "/42/a.jpg". A null
            // photo_url becomes the text "null" in the key.
            photo = "http://fr.eventsite.example/upload/EventGroup/" + cursor.getLong(0) + "/" + cursor.getString(2);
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
        // row was removed.
        int id = mContext.getContentResolver().delete(uri, null, null);
        // Clearing the memory cache as well drops images the loader still holds in memory for the
        // files just deleted.
        ImageLoader.getInstance().clearMemoryCache();
        return id > 0;
    }

    /**
     * Does the same image cleanup as clearEvents, limited to rows whose category_id equals
     * categoryId. A row saved from a home event has no category_id written, so it is NULL and
     * never matches this selection.
     */
    public boolean clearEvents(long categoryId) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo", "placeapp_pro_photo_url"}, "placeapp_pro_category_id=?", new String[]{String.valueOf(categoryId)}, null);
        while (cursor.moveToNext()) {
            String photo = cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                File image = ImageLoader.getInstance().getDiscCache().get(photo);
                if (image != null) {
                    if (image.exists()) {
                        image.delete();
                    }
                }
            }
            photo = "http://fr.eventsite.example/upload/EventGroup/" + cursor.getLong(0) + "/" + cursor.getString(2);
            if (photo != null && photo.length() > 0) {
                File image = ImageLoader.getInstance().getDiscCache().get(photo);
                if (image != null && image.exists()) {
                    image.delete();
                }
            }
        }
        cursor.close();
        int id = mContext.getContentResolver().delete(uri, "placeapp_pro_category_id=?", new String[]{String.valueOf(categoryId)});
        ImageLoader.getInstance().clearMemoryCache();
        return id > 0;
    }

    public boolean deleteEvent(long ID, String appCode) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The selection combines the numeric ID, written into the string, with appCode as a bound
        // argument.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo", "placeapp_pro_photo_url"}, "placeapp_pro_id=" + ID + " AND placeapp_pro_app_code=?", new String[]{appCode}, null);
        while (cursor.moveToNext()) {
            String photo = cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                File image = ImageLoader.getInstance().getDiscCache().get(photo);
                if (image != null && image.exists()) {
                    image.delete();
                }
            }
            photo = "http://fr.eventsite.example/upload/EventGroup/" + cursor.getLong(0) + "/" + cursor.getString(2);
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
        int id = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + ID, null);
        ImageLoader.getInstance().clearMemoryCache();
        return id > 0;
    }

    /**
     * Returns only the rows whose app code equals appCode, sorted alphabetically by title, with
     * each row turned into an Event by getEventFromCursor. When no rows match, the result is an
     * empty list.
     */
    public ArrayList<Event> getAll(String appCode) throws SQLException {
        ArrayList<Event> objects = new ArrayList<Event>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?", new String[]{appCode}, "placeapp_pro_title ASC");
        if (cursor.moveToFirst()) {
            do {
                objects.add(getEventFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objects;
    }

    /**
     * Reads the cursor's current row by column name, so the query must include every column used
     * here; the null projection in getAll does. The app code column is not read, and isHome is not
     * set on the returned Event.
     */
    private Event getEventFromCursor(Cursor cursor) {
        Event object = new Event();
        object.setID(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
        object.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
        object.setDescription(cursor.getString(cursor.getColumnIndex("placeapp_pro_description")));
        object.setStartDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_start_date")));
        object.setEndDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_end_date")));
        object.setCategoryId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_category_id")));
        object.setPhoto(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo")));
        object.setPhotoUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo_url")));
        object.setAddress(cursor.getString(cursor.getColumnIndex("placeapp_pro_address")));
        object.setAddressType(cursor.getInt(cursor.getColumnIndex("placeapp_pro_address_type")));
        object.setCity(cursor.getString(cursor.getColumnIndex("placeapp_pro_city")));
        object.setZip(cursor.getString(cursor.getColumnIndex("placeapp_pro_zip")));
        object.setLocation(cursor.getString(cursor.getColumnIndex("placeapp_pro_location")));
        object.setLocationBillet(cursor.getString(cursor.getColumnIndex("placeapp_pro_location_billet")));
        // Latitude and longitude come from text columns and are read with getDouble, which
        // converts the stored text to a number.
        object.setLatitude(cursor.getDouble(cursor.getColumnIndex("placeapp_pro_latitude")));
        object.setLongitude(cursor.getDouble(cursor.getColumnIndex("placeapp_pro_longitude")));
        object.setSound(cursor.getString(cursor.getColumnIndex("placeapp_pro_sound")));
        object.setUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_url")));
        object.setHour(cursor.getInt(cursor.getColumnIndex("placeapp_pro_hour")));
        object.setMinute(cursor.getInt(cursor.getColumnIndex("placeapp_pro_minute")));
        object.setEndhour(cursor.getInt(cursor.getColumnIndex("placeapp_pro_hour_end")));
        object.setEndmin(cursor.getInt(cursor.getColumnIndex("placeapp_pro_minute_end")));
        object.setVideo(cursor.getString(cursor.getColumnIndex("placeapp_pro_video")));
        return object;
    }
}
