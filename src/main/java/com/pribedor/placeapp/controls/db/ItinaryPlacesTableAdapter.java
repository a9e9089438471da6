/*
 * Keeps the ordered places of each itinerary in placeapp_pro_itinary_places, reached through the
 * content provider. addPlace stores a Place with its position and itinerary id, getPlaces returns
 * one itinerary's places sorted by that position, and getPlaceForCursor maps a row back into a
 * Place, including its autoincrement row id. clearPlace() and deletePlace also delete each
 * affected place's photo from the Universal Image Loader disc cache and clear its memory cache,
 * while clearPlace(String) removes one itinerary's rows without touching the cache. getInstance
 * gives one shared adapter built on the application context, and the public constructor still
 * allows separate instances.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Place;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ItinaryPlacesTableAdapter {
    /**
     * The itinerary id goes into placeapp_pro_category_id, and latitude and longitude are text
     * columns read back as doubles; the group id, place category id, version and order columns are
     * declared not null.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS placeapp_pro_itinary_places (" +
            "placeapp_pro_id integer primary key autoincrement, placeapp_pro_article_id integer, placeapp_pro_category_id integer, " +
            "placeapp_pro_title text, placeapp_pro_introduce text, placeapp_pro_latitude text, " +
            "placeapp_pro_longitude text, placeapp_pro_phone text, placeapp_pro_email text, " +
            "placeapp_pro_address text, placeapp_pro_photo text, placeapp_pro_p_group_id integer not null, " +
            "placeapp_pro_p_group_title text, placeapp_pro_p_group_logo text, place_category_id integer not null, " +
            "placeapp_pro_version integer not null, placeapp_pro_city text, placeapp_pro_city_cp text, placeapp_pro_order integer not null)";


    public static final String TABLE_NAME = "placeapp_pro_itinary_places";
    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static ItinaryPlacesTableAdapter mInstance;
    private Context mContext;

    public ItinaryPlacesTableAdapter(Context context) {
        mContext = context;
    }

    public static ItinaryPlacesTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            // Passing the application context means the static instance does not hold on to
            // whichever Activity called first.
            mInstance = new ItinaryPlacesTableAdapter(context
                    .getApplicationContext());
        }

        return mInstance;
    }

    /**
     * order sets the place's position within its itinerary, and getPlaces sorts by it ascending;
     * nothing here checks that orders are unique.
     */
    public void addPlace(Place item, int order, String itinaryId) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_article_id", item.getArticleID());
        // The itinerary id string goes into an integer column, so SQLite's integer affinity stores
        // numeric text such as "12" as the number 12.
        values.put("placeapp_pro_category_id", itinaryId);
        values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_introduce", item.getIntroduce());
        values.put("placeapp_pro_latitude", item.getLatitude());
        values.put("placeapp_pro_longitude", item.getLongitude());
        values.put("placeapp_pro_phone", item.getPhone());
        values.put("placeapp_pro_email", item.getEmail());
        values.put("placeapp_pro_address", item.getAddress());
        values.put("placeapp_pro_photo", item.getImage());
        values.put("placeapp_pro_p_group_id", item.getGroupID());
        values.put("placeapp_pro_p_group_title", item.getGroupTitle());
        values.put("placeapp_pro_p_group_logo", item.getGroupLogo());
        values.put("place_category_id", item.getPlaceCatelogyID());
        values.put("placeapp_pro_version", item.getVersion());
        values.put("placeapp_pro_city", item.getCityName());
        values.put("placeapp_pro_city_cp", item.getCityCP());
        values.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(contentUri, values);
    }

    public boolean clearPlace() {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        // Only the article id and photo name are read, because together they form the disc cache
        // key for each place's image.
        Cursor cursor = mContext.getContentResolver().query(contentUri,new String[]{"placeapp_pro_article_id","placeapp_pro_photo"}, null, null, null);

        // Remove the cached photo files of the places before deleting the rows
        while (cursor.moveToNext()) {
            // Builds the cache key from a fixed base URL, the article id and the photo name, so
            // article 42 with photo a.jpg gives a key ending in /42/a.jpg; a file is removed only
            // if the disc cache holds one under exactly this key.
            String photo = "http://places.example/upload/location/" + cursor.getLong(0) + "/" + cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                // The disc cache maps the key to a file path that may not exist, hence the
                // existence check before deleting.
                File file = ImageLoader.getInstance().getDiscCache().get(photo);
                if (file != null && file.exists())
                    file.delete();
            }
        }
        cursor.close();

        // Rows are deleted only after the loop, since the query above must still find them to
        // locate their photos.
        int value = mContext.getContentResolver().delete(contentUri, null, null);
        // The whole memory cache is cleared, not just the removed places' images.
        ImageLoader.getInstance().clearMemoryCache();

        return value > 0;
    }

    public boolean clearPlace(String itinaryId) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Deletes only this itinerary's rows and leaves their cached photos on disk and in memory;
        // true if at least one row was removed.
        int value = mContext.getContentResolver().delete(contentUri, "placeapp_pro_category_id=?", new String[]{itinaryId});


        return value > 0;
    }


    /**
     * ID is the row id (placeapp_pro_id), which getPlaceForCursor sets as the Place's ID, not its
     * article id.
     */
    public boolean deletePlace(long ID) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        // Selects at most one row, because placeapp_pro_id is the primary key.
        Cursor cursor = mContext.getContentResolver().query(contentUri,new String[]{"placeapp_pro_article_id","placeapp_pro_photo"}, "placeapp_pro_id=" + ID, null, null);

        while (cursor.moveToNext()) {
            String photo = "http://places.example/upload/location/" + cursor.getLong(0) + "/" + cursor.getString(1);
            if (photo != null && photo.length() > 0) {
                File file = ImageLoader.getInstance().getDiscCache().get(photo);
                if (file != null && file.exists())
                    file.delete();
            }
        }
        cursor.close();
        ImageLoader.getInstance().clearMemoryCache();
        // Uses the same selection as the query above, so the row whose photo was just removed is
        // the one deleted.
        int value = mContext.getContentResolver().delete(contentUri, "placeapp_pro_id=" + ID, null);
        return value > 0;
    }

    /**
     * Returns an empty list when the itinerary has no rows, because moveToFirst is false and the
     * loop body never runs.
     */
    public ArrayList<Place> getPlaces(String itinaryId) throws SQLException {
        ArrayList<Place> results = new ArrayList<Place>();
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Places come back in ascending placeapp_pro_order, matching the order values passed to
        // addPlace.
        Cursor mCursor = mContext.getContentResolver().query(contentUri, null, "placeapp_pro_category_id=?", new String[]{itinaryId}, "placeapp_pro_order ASC");
        if (mCursor.moveToFirst()) {
            do {
                results.add(getPlaceForCursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }


    /**
     * Maps the cursor's current row; the itinerary id and order columns are not copied into the
     * Place.
     */
    private Place getPlaceForCursor(Cursor mCursor) throws SQLException {
        Place object = new Place();
        object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
        object.setArticleID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_article_id")));
        object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
        object.setIntroduce(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_introduce")));
        object.setImage(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
        // SQLite converts the stored latitude and longitude text to doubles when they are read
        // here.
        object.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_latitude")));
        object.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_longitude")));
        object.setPhone(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_phone")));
        object.setEmail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_email")));
        object.setAddress(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_address")));
        object.setGroupID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_p_group_id")));
        object.setGroupTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_p_group_title")));
        object.setGroupLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_p_group_logo")));
        object.setPlaceCatelogyID(mCursor.getLong(mCursor.getColumnIndex("place_category_id")));
        object.setVersion(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_version")));
        object.setCityName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
        object.setCityCP(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city_cp")));

        return object;
    }
}
