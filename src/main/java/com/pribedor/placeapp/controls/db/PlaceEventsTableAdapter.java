/*
 * Stores the events of places, each row tied to one place by its article id, in a table reached
 * through the content provider. addEvent writes one event with an order given by the caller,
 * getEvents reads one place's events through getEventFrocursor, and both public clearEvents and
 * deleteEvent remove rows. Both public clearEvents go through the private clearEvents(where,
 * args), which, like deleteEvent, first reads the photo and photo URL of the matching rows,
 * deletes the image loader's disc-cache files stored under those values, clears the memory cache,
 * and then deletes the rows with the same selection.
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

public class PlaceEventsTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_place_events";


    /**
     * placeapp_pro_id is the primary key across all places, so an event id can be stored only once
     * even under different places. Latitude and longitude are text columns that getEventFrocursor
     * reads back with getDouble, which relies on SQLite converting the stored text to a number.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " (" +
            "placeapp_pro_id integer primary key, " +
            "placeapp_pro_article_id integer, " +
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
            /* Order field */
            "placeapp_pro_order integer not null" +
            ")";

    private Context mContext;

    public PlaceEventsTableAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores an event of the place articleID. The order is passed in by the caller rather than
     * taken from the event, and getEvents sorts on it.
     */
    public void addEvent(Event item, long articleID, int order) {

        Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getID());
        // The place id comes from the parameter, not the event; getEvents and clearEvents(long)
        // filter on this column.
        values.put("placeapp_pro_article_id", articleID);
        values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_description", item.getDescription());
        values.put("placeapp_pro_start_date", item.getStartDate());
        values.put("placeapp_pro_end_date", item.getEndDate());
        values.put("placeapp_pro_photo", item.getPhoto());
        values.put("placeapp_pro_photo_url", item.getPhotoUrl());
        values.put("placeapp_pro_address", item.getAddress());

        values.put("placeapp_pro_address_type", item.getAddressType());

        values.put("placeapp_pro_city", item.getCity());
        values.put("placeapp_pro_zip", item.getZip());
        values.put("placeapp_pro_location", item.getLocation());
        values.put("placeapp_pro_location_billet", item.getLocationBillet());
        values.put("placeapp_pro_latitude", item.getLatitude());
        values.put("placeapp_pro_longitude", item.getLongitude());
        values.put("placeapp_pro_sound", item.getSound());
        values.put("placeapp_pro_url", item.getUrl());
        values.put("placeapp_pro_video", item.getVideo());

        values.put("placeapp_pro_order", order);
        // A plain insert with no look-up first, so adding an event whose id is already stored
        // breaks the primary key.
        mContext.getContentResolver().insert(mUri, values);
    }

    public boolean clearEvents() {
        // A null selection and null args match every row, so every event of every place is removed
        // together with its cached photos.
        return clearEvents(null, null);
    }

    /** Same as clearEvents, for the events of the place articleID only. */
    public boolean clearEvents(long articleID) {
        // The place id is bound as text, e.g. articleID 7 binds as "7".
        return clearEvents("placeapp_pro_article_id=?", new String[]{String.valueOf(articleID)});
    }

    private boolean clearEvents(String where, String[] args) {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        /* Remove les images telecharger avant */
        Cursor mCursors = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_photo", "placeapp_pro_photo_url"}, where, args, null);
        while (mCursors.moveToNext()) {
            String uril = mCursors.getString(0);
            // Null or empty photo values are skipped, so events without a photo only lose their
            // row.
            if (uril != null && uril.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(uril);
                if (file.exists()) {
                    file.delete();
                }
            }
            String ur = mCursors.getString(1);
            if (ur != null && ur.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(ur);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        mCursors.close();
        ImageLoader imageLoader =ImageLoader.getInstance();
        // The whole memory cache is dropped, including images that belong to events that are kept.
        imageLoader.clearMemoryCache();

        // The same selection as the query, so the files removed belong to the rows deleted. True
        // only if at least one row went; an empty table gives false.
        int value =  mContext.getContentResolver().delete(uri, where, args);

        return (value > 0);
    }

    public boolean deleteEvent(long ID) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        /* Remove les images telecharger avant */
        Cursor mCursors = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_photo", "placeapp_pro_photo_url"}, "placeapp_pro_id=" + ID, null, null);
        while (mCursors.moveToNext()) {
            String uril = mCursors.getString(0);
            if (uril != null && uril.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(uril);
                if (file.exists()) {
                    file.delete();
                }
            }
            String ur = mCursors.getString(1);
            if (ur != null && ur.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(ur);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        mCursors.close();
        ImageLoader imageLoader =ImageLoader.getInstance();
        imageLoader.clearMemoryCache();

        int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + ID, null);
        return (value > 0);
    }

    /**
     * The events of the place articleID in ascending order; none stored gives an empty list.
     */
    public ArrayList<Event> getEvents(long articleID) throws SQLException {

        ArrayList<Event> categories= new ArrayList<Event>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        // Events come back sorted by the order given to addEvent; a place with no events gives an
        // empty list.
        Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_article_id=?", new String[]{String.valueOf(articleID)}, "placeapp_pro_order ASC");
        if (mCursor.moveToFirst()) {
            do {
                categories.add(getEventFrocursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return categories;
    }

    /**
     * Columns are found by name, so the cursor needs the full projection that getEvents asks for.
     * The place id and the order are not copied into the Event.
     */
    private Event getEventFrocursor(Cursor cursor) {

        Event event = new Event();
        event.setID(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
        event.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("placeapp_pro_description")));
        event.setStartDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_start_date")));
        event.setEndDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_end_date")));
        event.setPhoto(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo")));
        event.setPhotoUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo_url")));
        event.setAddress(cursor.getString(cursor.getColumnIndex("placeapp_pro_address")));

        event.setAddressType(cursor.getInt(cursor.getColumnIndex("placeapp_pro_address_type")));

        event.setCity(cursor.getString(cursor.getColumnIndex("placeapp_pro_city")));
        event.setZip(cursor.getString(cursor.getColumnIndex("placeapp_pro_zip")));
        event.setLocation(cursor.getString(cursor.getColumnIndex("placeapp_pro_location")));
        event.setLocationBillet(cursor.getString(cursor.getColumnIndex("placeapp_pro_location_billet")));
        event.setLatitude(cursor.getDouble(cursor.getColumnIndex("placeapp_pro_latitude")));
        event.setLongitude(cursor.getDouble(cursor.getColumnIndex("placeapp_pro_longitude")));
        event.setSound(cursor.getString(cursor.getColumnIndex("placeapp_pro_sound")));
        event.setUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_url")));
        event.setVideo(cursor.getString(cursor.getColumnIndex("placeapp_pro_video")));
        return event;
    }
}
