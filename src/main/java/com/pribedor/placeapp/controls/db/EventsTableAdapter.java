/*
 * Stores Event rows grouped by a category id in a table reached through the app's content
 * provider. addEvent writes one row. getEvents, getAllEvents and searchEvent all return lists
 * sorted by start date, and all three build each object through getEventFromCursor. The two
 * clearEvents methods and deleteEvent remove up to two disk-cache files per affected row before
 * deleting the rows. One file is keyed by a stored value; the other is keyed by a URL built from a
 * fixed media prefix, the row id and a stored value. They then empty the image loader's memory
 * cache.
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

public class EventsTableAdapter {
	
	public static final String TABLE_NAME = "placeapp_pro_events";

	/**
	 * placeapp_pro_id is the integer primary key, so each event id appears at most once. Latitude
	 * and longitude are stored as text, but getEventFromCursor reads them back with getDouble.
	 */
	public static final String CREATE_TABLE = 
	   	 "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
	     +"placeapp_pro_id integer primary key, "
	     +"placeapp_pro_title text, "
	     +"placeapp_pro_description text, "
	     +"placeapp_pro_category_id integer, "
	     +"placeapp_pro_start_date integer, "
	     +"placeapp_pro_end_date integer, "
	     +"placeapp_pro_photo text, "
	     +"placeapp_pro_photo_url text, "
	     +"placeapp_pro_address text, "
	     +"placeapp_pro_address_type integer, "
	     +"placeapp_pro_city text, "
	     +"placeapp_pro_zip text, "
	     +"placeapp_pro_location text, "
	     +"placeapp_pro_location_billet text, "
	     +"placeapp_pro_latitude text, "
	     +"placeapp_pro_longitude text, "
	     +"placeapp_pro_sound text, "
	     +"placeapp_pro_url text, "
	     +"placeapp_pro_video text, "
	     +"placeapp_pro_hour integer, "
	     +"placeapp_pro_minute integer, "
	     +"placeapp_pro_hour_end integer, "
	     +"placeapp_pro_minute_end integer, "
	     +"placeapp_pro_order integer not null)";

	/**
	 * Used only to reach the content resolver.
	 */
	private Context mContext;

	/**
	 * @param ctx    contexte
	 */
	public EventsTableAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The category id comes from the caller, not from the event, and it is the value getEvents and
	 * clearEvents(long) filter on. order is stored, but every read in this class sorts by start
	 * date instead.
	 */
	public void addEvent(Event event, long categoryId, int order) {

		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", event.getID());
		values.put("placeapp_pro_title", event.getTitle());
		values.put("placeapp_pro_description", event.getDescription());
		values.put("placeapp_pro_start_date", event.getStartDate());
		values.put("placeapp_pro_end_date", event.getEndDate());
		values.put("placeapp_pro_category_id", categoryId);
		values.put("placeapp_pro_photo", event.getPhoto());
		values.put("placeapp_pro_photo_url", event.getPhotoUrl());
		values.put("placeapp_pro_address", event.getAddress());
		values.put("placeapp_pro_address_type", event.getAddressType());
		values.put("placeapp_pro_city", event.getCity());
		values.put("placeapp_pro_zip", event.getZip());
		values.put("placeapp_pro_location", event.getLocation());
		values.put("placeapp_pro_location_billet", event.getLocationBillet());
		values.put("placeapp_pro_latitude", event.getLatitude());
		values.put("placeapp_pro_longitude", event.getLongitude());
		values.put("placeapp_pro_sound", event.getSound());
		values.put("placeapp_pro_url", event.getUrl());
		values.put("placeapp_pro_video", event.getVideo());
		values.put("placeapp_pro_hour", event.getHour());
		values.put("placeapp_pro_minute", event.getMinute());
		values.put("placeapp_pro_hour_end", event.getEndhour());
		values.put("placeapp_pro_minute_end", event.getEndmin());
		values.put("placeapp_pro_order", order);

		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Deletes every event and returns true if any row was removed. The projection order (id,
	 * photo, photo_url) fixes the cursor indexes 0, 1 and 2 used below.
	 */
	public boolean clearEvents(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		// remove the cached images of the rows before deleting them
		Cursor cursor = mContext.getContentResolver().query(uri, 
			new String[]{"placeapp_pro_id",
				"placeapp_pro_photo",
				"placeapp_pro_photo_url"}, null, null, null);
		while(cursor.moveToNext()){
			// Index 2 is placeapp_pro_photo_url, used here directly as a disk-cache key.
			String photoUrl = cursor.getString(2);
			if(photoUrl != null && photoUrl.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photoUrl);
				if(file.exists()){
					file.delete();
				}
			}
			// Builds a second cache key from the fixed prefix, the row id and the photo column.
			// For example, id 42 with photo "a.jpg" gives the prefix followed by "42/a.jpg".
			photoUrl = "http://media.example/upload/EventGroup/"+
				cursor.getLong(0)+"/"+cursor.getString(1);
			if(photoUrl != null && photoUrl.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photoUrl);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		
		int count = mContext.getContentResolver().delete(uri, null, null);
		// Cleared after the rows are gone, so bitmaps already decoded in memory are dropped along
		// with their disk files.
		ImageLoader.getInstance().clearMemoryCache();
		return count > 0;
	}
	
	/**
	 * @param categoryId    identifiant de la categorie
	 */
	public boolean clearEvents(long categoryId){
		// Deletes only the events of one category and returns true if any were removed. Here index
		// 1 (photo) is the direct cache key, and the built key ends with index 2 (photo_url).
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		// The category id is passed as a bound argument. For example, categoryId 7 gives the
		// selection argument "7".
		Cursor cursor = mContext.getContentResolver().query(uri, 
			new String[]{"placeapp_pro_id",
				"placeapp_pro_photo",
				"placeapp_pro_photo_url"}, "placeapp_pro_category_id=?", new String[]{String.valueOf(categoryId)}, null);
		while(cursor.moveToNext()){
			String photo = cursor.getString(1);
			if(photo != null && photo.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if(file != null && file.exists()){
					file.delete();
				}
			}
			String photoUrl = "http://media.example/upload/EventGroup/"+
						cursor.getLong(0)+"/"+cursor.getString(2);
			if(photoUrl != null && photoUrl.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photoUrl);
				if(file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		
		// Uses the same selection as the query above, so the rows deleted are exactly those whose
		// cache files were just visited.
		int count = mContext.getContentResolver().delete(uri, "placeapp_pro_category_id=?", new String[]{String.valueOf(categoryId)});
		ImageLoader.getInstance().clearMemoryCache();
		return count > 0;
	}
	
	/**
	 * Deletes one event by id, using the same key pattern as clearEvents(long): photo as the
	 * direct key and photo_url in the built key. It returns true if a row was removed.
	 */
	public boolean deleteEvent(long eventId){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		Cursor cursor = mContext.getContentResolver().query(uri, 
			new String[]{"placeapp_pro_id",
				"placeapp_pro_photo",
				"placeapp_pro_photo_url"}, "placeapp_pro_id="+eventId, null, null);
		while(cursor.moveToNext()){
			String photo = cursor.getString(1);
			if(photo != null && photo.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if(file.exists()){
					file.delete();
				}
			}
			String photoUrl = "http://media.example/upload/EventGroup/"+
						cursor.getLong(0)+"/"+cursor.getString(2);
			if(photoUrl != null && photoUrl.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photoUrl);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		
		int count = mContext.getContentResolver().delete(uri, "placeapp_pro_id="+eventId, null);
		ImageLoader.getInstance().clearMemoryCache();
		return count > 0;
	}
	
	/**
	 * Returns the events of one category, earliest start date first, or an empty list when the
	 * category has none.
	 */
	public ArrayList<Event> getEvents(long categoryId) throws SQLException {
		ArrayList<Event> results = new ArrayList<Event>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_category_id=?", 
				new String[]{String.valueOf(categoryId)},
				"placeapp_pro_start_date ASC");
		if (cursor.moveToFirst()){
			do {
				results.add(getEventFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Same as getEvents with no filter, so every stored event is returned, sorted by start date.
	 */
	public ArrayList<Event> getAllEvents() throws SQLException {
		ArrayList<Event> results = new ArrayList<Event>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_start_date ASC");
		if (cursor.moveToFirst()){
			do {
				results.add(getEventFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Wraps key in % wildcards so it matches anywhere in the title or the description. For
	 * example, "jazz" becomes "%jazz%" and matches "Jazz night" under SQLite's default
	 * case-insensitive ASCII LIKE. Any % or _ inside key also acts as a wildcard, and an empty key
	 * gives "%%", which matches every row with a non-null title or description.
	 */
	public ArrayList<Event> searchEvent(String key) throws SQLException {
		ArrayList<Event> results = new ArrayList<Event>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		String pattern = "%"+key+"%";
		Cursor cursor = mContext.getContentResolver().query(uri, null, 
			"placeapp_pro_title LIKE ? OR placeapp_pro_description LIKE ?", 
				new String[]{pattern, pattern}, "placeapp_pro_start_date ASC");
		if (cursor.moveToFirst()){
			do {
				results.add(getEventFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Maps the cursor's current row without moving the cursor. It needs every column by name,
	 * which is why all three readers query with a null projection.
	 */
	private Event getEventFromCursor(Cursor cursor){
		Event event = new Event();
		event.setID(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
		event.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
		event.setDescription(cursor.getString(cursor.getColumnIndex("placeapp_pro_description")));
		event.setStartDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_start_date")));
		event.setEndDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_end_date")));
		event.setCategoryId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_category_id")));
		event.setPhoto(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo")));
		event.setPhotoUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo_url")));
		event.setAddress(cursor.getString(cursor.getColumnIndex("placeapp_pro_address")));
		event.setAddressType(cursor.getInt(cursor.getColumnIndex("placeapp_pro_address_type")));
		event.setCity(cursor.getString(cursor.getColumnIndex("placeapp_pro_city")));
		event.setZip(cursor.getString(cursor.getColumnIndex("placeapp_pro_zip")));
		event.setLocation(cursor.getString(cursor.getColumnIndex("placeapp_pro_location")));
		event.setLocationBillet(cursor.getString(cursor.getColumnIndex("placeapp_pro_location_billet")));
		// The text value is converted to a number by SQLite. A null or non-numeric value reads as
		// 0.0.
		event.setLatitude(cursor.getDouble(cursor.getColumnIndex("placeapp_pro_latitude")));
		event.setLongitude(cursor.getDouble(cursor.getColumnIndex("placeapp_pro_longitude")));
		event.setSound(cursor.getString(cursor.getColumnIndex("placeapp_pro_sound")));
		event.setUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_url")));
		event.setHour(cursor.getInt(cursor.getColumnIndex("placeapp_pro_hour")));
		event.setMinute(cursor.getInt(cursor.getColumnIndex("placeapp_pro_minute")));
		event.setEndhour(cursor.getInt(cursor.getColumnIndex("placeapp_pro_hour_end")));
		event.setEndmin(cursor.getInt(cursor.getColumnIndex("placeapp_pro_minute_end")));
		event.setVideo(cursor.getString(cursor.getColumnIndex("placeapp_pro_video")));
		return event;
	}
}
