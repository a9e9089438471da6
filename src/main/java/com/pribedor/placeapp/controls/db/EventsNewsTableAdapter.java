/*
 * Keeps a local copy of EventNews items in one table, reached through the app's content provider,
 * with one row per item and a position number chosen by the caller. addEvent writes a row. getAll
 * reads every row back as EventNews objects, sorted by that position. clear and deleteEvent first
 * read each affected row's photo value and delete the file the image loader's disk cache holds
 * under that key, then delete the rows. Every method builds the same table URI by appending
 * TABLE_NAME to ContentProviderDB.CONTENT_URI.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.EventNews;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class EventsNewsTableAdapter {
	private Context mContext;

    public static final String TABLE_NAME = "placeapp_pro_events_news_home";
    
    /**
     * placeapp_pro_id is plain text with no key or uniqueness constraint, so the same item
     * inserted twice gives two rows. placeapp_pro_order is the only column that may not be null,
     * so addEvent always supplies it.
     */
    public static final String CREATE_TABLE = 
	    "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
	    +"placeapp_pro_id text, "
	    +"placeapp_pro_title text, "
	    +"placeapp_pro_description text, "
	    +"placeapp_pro_start_date integer, "
	    +"placeapp_pro_end_date integer, "
	    +"placeapp_pro_photo text, "
	    +"placeapp_pro_hour integer, "
	    +"placeapp_pro_minute integer, "
	    +"placeapp_pro_video text, "
	    +"placeapp_pro_url text, "
	    +"placeapp_pro_text text, "
	    +"placeapp_pro_type text, "
	    +"placeapp_pro_order integer not null)";

	public EventsNewsTableAdapter(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Copies each getter into its column. order is the value getAll sorts by, so a caller that
	 * inserts items with 0, 1, 2 gets them back in that order. Nothing checks for an existing row
	 * with the same id, so repeated calls add more rows.
	 */
	public void addEvent(EventNews event, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", event.getId());
		values.put("placeapp_pro_title", event.getTitle());
		values.put("placeapp_pro_description", event.getDescription());
		values.put("placeapp_pro_start_date", event.getDateStart());
		values.put("placeapp_pro_end_date", event.getDateEnd());
		values.put("placeapp_pro_photo", event.getPhoto());
		values.put("placeapp_pro_hour", event.getHour());
		values.put("placeapp_pro_minute", event.getMinute());
		values.put("placeapp_pro_video", event.getVideoUrl());
		values.put("placeapp_pro_url", event.getNewsUrl());
		values.put("placeapp_pro_text", event.getNewsTextPublish());
		values.put("placeapp_pro_type", event.getType());
		values.put("placeapp_pro_order", order);
		
		mContext.getContentResolver().insert(uri, values);
	}
	
	/**
	 * Returns true only when at least one row was deleted, so an already empty table gives false.
	 */
	public boolean clear(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		// remove the cached images of the rows before deleting them
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_photo"}, null, null, null);
		// The photo value is used directly as the disk-cache key. Null or empty values are skipped
		// because there is no cached file to look up.
		while(cursor.moveToNext()){
			String photo = cursor.getString(0);
			if(photo != null && photo.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		
		// Runs only after the cursor is closed. A null selection deletes every row in the table.
		int count = mContext.getContentResolver().delete(uri, null, null);
		return count > 0;
	}
	
	/**
	 * Works like clear, limited to rows whose id matches eventId. The id is written into the
	 * selection as a number literal, not passed as a bound argument.
	 */
	public boolean deleteEvent(long eventId){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_photo"}, "placeapp_pro_id="+eventId, null, null);
		while(cursor.moveToNext()){
			String photo = cursor.getString(0);
			if(photo != null && photo.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		
		int count = mContext.getContentResolver().delete(uri, "placeapp_pro_id="+eventId, null);
		return count > 0;
	}

	/**
	 * Requests all columns (null projection), sorted by placeapp_pro_order ascending. It returns
	 * an empty list when the table has no rows and closes the cursor before returning.
	 */
	public ArrayList<EventNews> getAll() throws SQLException {
		ArrayList<EventNews> results = new ArrayList<EventNews>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			do {
				EventNews object = new EventNews();
				// Each column is found by name, so the order of columns in CREATE_TABLE does not
				// affect this mapping.
				object.setId(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
				
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setDescription(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_description")));
				object.setDateStart(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_start_date")));
				object.setDateEnd(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_end_date")));
				object.setPhoto(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				object.setHour(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_hour")));
				object.setMinute(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_minute")));
				object.setVideoUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
                object.setNewsUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
                object.setNewsTextPublish(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_text")));
                object.setType(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_type")));
				
				results.add(object);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
