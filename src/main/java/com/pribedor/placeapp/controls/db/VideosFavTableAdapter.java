/*
 * Keeps favourite videos in a local table through the app's content provider, with every row
 * tagged by an app code. addVideo updates the row for a video id and app code if one exists and
 * inserts one otherwise. deleteVideo removes a single favourite, and getVideos lists one app
 * code's favourites. clear empties the table for all app codes. Each selection binds its values as
 * arguments instead of placing them in the SQL text.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Video;

import java.util.ArrayList;

public class VideosFavTableAdapter {
    private Context mContext;
    public static final String TABLE_NAME ="placeapp_pro_videos_favourite";
    /**
     * placeapp_pro_id alone is the primary key, so each video id occupies at most one row across
     * all app codes.
     */
    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
            "placeapp_pro_id integer primary key, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_article_id integer not null, " +
            "placeapp_pro_video text, " +
            "placeapp_pro_thumnail text, "+
            "placeapp_pro_app_code text)";

    public VideosFavTableAdapter(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * The row written is matched by both video id and app code. An existing match is updated in
     * place, and otherwise a new row is inserted.
     */
    public void addVideo(Video object,String appCode) {

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put("placeapp_pro_id", object.getID());
        cv.put("placeapp_pro_title", object.getTitle());
        cv.put("placeapp_pro_article_id", object.getArticleID());
        cv.put("placeapp_pro_video", object.getVideo());
        cv.put("placeapp_pro_thumnail", object.getThumbnail());
        cv.put("placeapp_pro_app_code", appCode);
        // Only the id column is fetched because the cursor is used just to test whether a matching
        // row exists.
        Cursor cr = mContext.getContentResolver().query(uri,new String[]{"placeapp_pro_id"},"placeapp_pro_id=? AND placeapp_pro_app_code=?",new String[]{String.valueOf(object.getID()),appCode},null);
        if(cr.moveToFirst()){
            mContext.getContentResolver().update(uri,cv,"placeapp_pro_id=? AND placeapp_pro_app_code=?",new String[]{String.valueOf(object.getID()),appCode});
        }else{
            mContext.getContentResolver().insert(uri, cv);
        }
        cr.close();
    }
    /**
     * Removes only the favourite with this id under this app code, and returns true when a row was
     * deleted.
     */
    public boolean deleteVideo(long id,String appCode) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?",new String[]{String.valueOf(id),appCode});

        return (nb>0);
    }
    /**
     * Deletes favourites for every app code, not just one.
     */
    public boolean clear() {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int nb = mContext.getContentResolver().delete(uri, null,null);

        return (nb>0);
    }
    /**
     * No sort order is given, so the list comes back in whatever order the provider returns. The
     * list is empty when the app code has no favourites.
     */
    public  ArrayList<Video> getVideos(String appCode) throws SQLException {
        ArrayList<Video> results = new ArrayList<>();

        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?", new String[]{appCode},null);

        if (mCursor.moveToFirst()) {
            do {
                Video object = new Video();
                object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
                object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
                object.setArticleID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_article_id")));
                object.setThumbnail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_thumnail")));
                object.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
                results.add(object);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }
}
