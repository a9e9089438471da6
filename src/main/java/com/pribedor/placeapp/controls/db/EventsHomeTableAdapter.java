/*
 * Caches the events shown on the home screen in a table behind the content provider at
 * ContentProviderDB.CONTENT_URI. addEvent inserts one event with every column plus an order value
 * from the caller. getEvents returns the rows sorted by that order, each marked as a home event.
 * The two removal methods delete the rows after deleting the disk-cache image that each row's id
 * and photo name point to. Removals here do not clear the image loader's memory cache.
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

public class EventsHomeTableAdapter {
    public static final String TABLE_NAME = "placeapp_pro_events_home";

    /**
     * Has the same event columns as the favourites table except category id and app code, plus an
     * order column that is not null and that addEvent always fills.
     */
    public static final String CREATE_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "placeapp_pro_id integer primary key, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_description text, " +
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
            "placeapp_pro_order integer not null)";

    private Context mContext;

    public EventsHomeTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Writes every column, whatever isHome holds, and inserts directly without first looking up an
     * existing id. The order value fixes the event's position in getEvents.
     */
    public void addEvent(Event item, int order) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues contentValues = new ContentValues();
        contentValues.put("placeapp_pro_id", item.getID());
        contentValues.put("placeapp_pro_title", item.getTitle());
        contentValues.put("placeapp_pro_description", item.getDescription());
        contentValues.put("placeapp_pro_start_date", item.getStartDate());
        contentValues.put("placeapp_pro_end_date", item.getEndDate());
        contentValues.put("placeapp_pro_photo", item.getPhoto());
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
        contentValues.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(uri, contentValues);
    }

    public boolean clearEvents() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Only the id and photo columns are read, because they form the disk-cache key built
        // below.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo"}, null, null, null);
        while (cursor.moveToNext()) {
            // Here the key uses the photo column, not photo_url as in the favourites table. For
            // example, id 7 with photo "b.png" gives a key ending in "/7/b.png".
            String photo = "http://fr.eventsite.example/upload/EventGroup/" + cursor.getLong(0) + "/" + cursor.getString(1);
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
        // The result is true when at least one row was deleted, so an empty table gives false.
        int id = mContext.getContentResolver().delete(uri, null, null);
        return id > 0;
    }

    public boolean deleteEvent(long ID) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The ID is written into the selection string, so only the row with exactly this id is
        // read here and deleted below.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id", "placeapp_pro_photo"}, "placeapp_pro_id=" + ID, null, null);
        while (cursor.moveToNext()) {
            String photo = "http://fr.eventsite.example/upload/EventGroup/" + cursor.getLong(0) + "/" + cursor.getString(1);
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
        // Returns true only when that row existed and was removed.
        return id > 0;
    }

    public ArrayList<Event> getEvents() throws SQLException {
        ArrayList<Event> objects = new ArrayList<Event>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null projection returns every column, which is read by name below. Rows come back in
        // the order values given to addEvent, and an empty table gives an empty list.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
        if (cursor.moveToFirst()) {
            do {
                Event object = new Event();
                object.setID(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
                object.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
                object.setDescription(cursor.getString(cursor.getColumnIndex("placeapp_pro_description")));
                object.setStartDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_start_date")));
                object.setEndDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_end_date")));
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
                // Marks the event as a home event. EventsFavTableAdapter.addEvent then stores only
                // the basic fields for it, with the app code.
                object.setHome(true);
                objects.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objects;
    }
}
