/*
 * Stores favourite places in a local table reached through the app's content provider, keeping a
 * copy of each place's fields together with the app code it was saved under. Writes go through
 * addPlace, which looks up the article id and app code pair first and then updates the match or
 * inserts a new row, so saving the same favourite again overwrites it. getPlaces reads back the
 * rows of one app code, turning each cursor row into a Place with getPlaceForCursor. deletePlace
 * removes one pair, while clearPlace empties the table for every app code after deleting the
 * cached image files of the stored photos.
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

public class PlacesFavTableAdapter {

	/**
	 * Appended to ContentProviderDB.CONTENT_URI by each method to address this table.
	 */
	public static final String TABLE_NAME = "placeapp_pro_places_favourite";
	
	/**
	 * Schema for the favourites; it has no primary key, so only the lookup in addPlace keeps one
	 * row per article id and app code. Latitude and longitude are declared text yet read back with
	 * getDouble, and group id, category id and version are declared not null.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
			" (" + ColumnName.ARTICLE_ID + " integer, " 
			+ ColumnName.TITLE + " text, " 
			+ ColumnName.INTRO + " text, " 
			+ ColumnName.LATITUDE + " text, " 
			+ ColumnName.LONGITUDE + " text, " 
			+ ColumnName.PHONE + " text, " 
			+ ColumnName.EMAIL + " text, " 
			+ ColumnName.ADDRESS + " text, " 
			+ ColumnName.PHOTO + " text, " 
			+ ColumnName.GRUP_ID + " integer not null, " 
			+ ColumnName.GRUP_TITLE + " text, " 
			+ ColumnName.GRUP_LOGO + " text, " 
			+ ColumnName.CATELOGY_ID + " integer not null, " 
			+ ColumnName.VERSION + " integer not null, " 
			+ ColumnName.CITY_TITLE + " text, " 
			+ ColumnName.CITY_CP + " text, "
			+ ColumnName.APP_CODE + " text" + 
		")";
	
	/**
	 * Context whose content resolver carries every query, insert, update and delete in this class.
	 */
	private Context mContext;
	
	public PlacesFavTableAdapter(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * The values are built once and then either update the row already matching the article id and
	 * app code or go into a new row. For example, saving article 42 twice under the same app code
	 * leaves one row holding the second call's data, while saving it under another app code adds a
	 * second row.
	 */
	public void addPlace(Place place, String appCode){
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put(ColumnName.ARTICLE_ID, place.getArticleID());
		values.put(ColumnName.TITLE, place.getTitle());
		values.put(ColumnName.INTRO, place.getIntroduce());
		values.put(ColumnName.LATITUDE, place.getLatitude());
		values.put(ColumnName.LONGITUDE, place.getLongitude());
		values.put(ColumnName.PHONE, place.getPhone());
		values.put(ColumnName.EMAIL, place.getEmail());
		values.put(ColumnName.ADDRESS, place.getAddress());
		values.put(ColumnName.PHOTO, place.getImage());
		values.put(ColumnName.GRUP_ID, place.getGroupID());
		values.put(ColumnName.GRUP_TITLE, place.getGroupTitle());
		values.put(ColumnName.GRUP_LOGO, place.getGroupLogo());
		values.put(ColumnName.CATELOGY_ID, place.getPlaceCatelogyID());
		values.put(ColumnName.VERSION, place.getVersion());
		values.put(ColumnName.CITY_TITLE, place.getCityName());
		values.put(ColumnName.CITY_CP, place.getCityCP());
		values.put(ColumnName.APP_CODE, appCode);
		
		// Only the article id column is fetched because the query just tests whether a matching
		// row exists; both selection arguments are bound through placeholders.
		Cursor cursor = mContext.getContentResolver().query(contentUri, new String[]{ColumnName.ARTICLE_ID}, ColumnName.ARTICLE_ID+"=? AND " + ColumnName.APP_CODE+"=?", new String[]{String.valueOf(place.getArticleID()), appCode}, null);
		if(cursor.moveToFirst()) {
			mContext.getContentResolver().update(contentUri, values, ColumnName.ARTICLE_ID+"=? AND " + ColumnName.APP_CODE+"=?", new String[]{String.valueOf(place.getArticleID()), appCode});
		} else {
			mContext.getContentResolver().insert(contentUri, values);
		}
		cursor.close();
	}
	
	/**
	 * Empties the table for all app codes and returns true only if at least one row was deleted,
	 * so an already empty table gives false.
	 */
	public boolean clearPlace(){
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
			
		// Photo names are read before the delete because they come from the rows that are about to
		// be removed.
		Cursor cursor = mContext.getContentResolver().query(contentUri, new String[]{ColumnName.ARTICLE_ID, ColumnName.PHOTO}, null, null, null);
		while (cursor.moveToNext()) {
			// The image's cache key is rebuilt from a fixed media base address, the article id and
			// the stored photo name; for example, article 7 with photo a.jpg ends in /7/a.jpg. The
			// disc cache maps that address to a file, which is deleted only if it exists.
			String url = "http://media.example/upload/location/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if(url!=null && url.length()>0) {
		        File file = ImageLoader.getInstance().getDiscCache().get(url);
				if(file!=null && file.exists()) {
					file.delete();
				}
			}
		}
		cursor.close();
		
		int i =  mContext.getContentResolver().delete(contentUri, null, null);
		// The whole in-memory image cache is cleared, not only the bitmaps of the removed photos.
		ImageLoader.getInstance().clearMemoryCache();
		return (i>0);
	}
	
	
	/**
	 * Removes only the favourite matching both the article id and the app code and returns whether
	 * a row was deleted; unlike clearPlace, it leaves cached image files in place.
	 */
	public boolean deletePlace(long placeID, String appCode){
		
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		int i = mContext.getContentResolver().delete(contentUri, ColumnName.ARTICLE_ID +"=? AND " + ColumnName.APP_CODE+"=?", new String[]{String.valueOf(placeID), appCode});

		return (i>0);
	}
	
	/**
	 * Returns the favourites stored under appCode in whatever order the provider yields, since no
	 * sort order is passed; an app code with no rows gives an empty list.
	 */
	public ArrayList<Place> getPlaces(String appCode) throws SQLException {
		ArrayList<Place> datas = new ArrayList<Place>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor =  mContext.getContentResolver().query(contentUri, null, ColumnName.APP_CODE+"=?", new String[]{appCode}, null);
		
		if (mCursor.moveToFirst()) {
			do {
				datas.add(getPlaceForCursor(mCursor));
			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return datas;
	}
		
	/**
	 * Copies the current row into a new Place by column name; the app code is not read back, and
	 * the Place's ID stays unset because this table has no ID column.
	 */
	private Place getPlaceForCursor(Cursor mCursor) throws SQLException {
		Place object = new Place();
		object.setArticleID(mCursor.getLong(mCursor
				.getColumnIndex(ColumnName.ARTICLE_ID)));
		object.setTitle(mCursor.getString(mCursor
				.getColumnIndex(ColumnName.TITLE)));
		object.setIntroduce(mCursor.getString(mCursor.getColumnIndex(ColumnName.INTRO)));		
		object.setImage(mCursor.getString(mCursor.getColumnIndex(ColumnName.PHOTO)));
		object.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(ColumnName.LATITUDE)));
		object.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(ColumnName.LONGITUDE)));
		object.setPhone(mCursor.getString(mCursor.getColumnIndex(ColumnName.PHONE)));
		object.setEmail(mCursor.getString(mCursor.getColumnIndex(ColumnName.EMAIL)));
		object.setAddress(mCursor.getString(mCursor.getColumnIndex(ColumnName.ADDRESS)));
		object.setGroupID(mCursor.getLong(mCursor.getColumnIndex(ColumnName.GRUP_ID)));
		object.setGroupTitle(mCursor.getString(mCursor.getColumnIndex(ColumnName.GRUP_TITLE)));
		object.setGroupLogo(mCursor.getString(mCursor.getColumnIndex(ColumnName.GRUP_LOGO)));
		object.setPlaceCatelogyID(mCursor.getLong(mCursor.getColumnIndex(ColumnName.CATELOGY_ID)));
		object.setVersion(mCursor.getLong(mCursor.getColumnIndex(ColumnName.VERSION)));
		object.setCityName(mCursor.getString(mCursor.getColumnIndex(ColumnName.CITY_TITLE)));
		object.setCityCP(mCursor.getString(mCursor.getColumnIndex(ColumnName.CITY_CP)));
		return object;
	}
	
	
	/**
	 * Column names shared by the schema, the writes and the reads; each one except APP_CODE also
	 * appears, with the same value, in PlacesTableAdapter.ColumnName.
	 */
	public static class ColumnName {  

		public static final String ARTICLE_ID = "placeapp_pro_article_id";
		public static final String TITLE = "placeapp_pro_title";
		public static final String INTRO = "placeapp_pro_introduce";
		public static final String LATITUDE = "placeapp_pro_latitude";
		public static final String LONGITUDE = "placeapp_pro_longitude";
		public static final String PHONE = "placeapp_pro_phone";
		public static final String EMAIL = "placeapp_pro_email";
		public static final String ADDRESS = "placeapp_pro_address";
		public static final String PHOTO = "placeapp_pro_photo";
		public static final String GRUP_ID = "placeapp_pro_p_group_id";
		public static final String GRUP_TITLE = "placeapp_pro_p_group_title";
		public static final String GRUP_LOGO = "placeapp_pro_p_group_logo";
		public static final String CATELOGY_ID = "place_category_id";
		public static final String VERSION = "placeapp_pro_version";
		public static final String CITY_TITLE = "placeapp_pro_city";
		public static final String CITY_CP = "placeapp_pro_city_cp";
		public static final String APP_CODE = "placeapp_pro_app_code";
	}  

}
