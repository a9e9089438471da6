/*
 * Keeps an ordered local list of places in a table reached through the app's content provider,
 * with an autoincrement id per row and a position supplied by the caller. addPlace always inserts,
 * so adding the same place twice gives two rows. Every read sorts by the order column and goes
 * through getPlaceForCursor, which turns one cursor row into a Place. getGroupPlaces reduces the
 * list to one place per group, and getPlacesByGroupID returns the places of a single group. Both
 * delete methods first read the photo names of the rows they remove, so they can drop those cached
 * image files before the rows go.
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

public class PlacesTableAdapter {


	public static final String TABLE_NAME = "placeapp_pro_places";
	
	/**
	 * Schema with an autoincrement primary key, which getPlace and deletePlace use to address a
	 * single row, and a not-null order column that every list query sorts by.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
			" (" + ColumnName.ID + " integer primary key autoincrement, " 
			+ ColumnName.ARTICLE_ID + " integer, " 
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
			+ ColumnName.ORDER + " integer not null" + 
		")";
	
	/**
	 * Context whose content resolver carries every query, insert and delete in this class.
	 */
	private Context mContext;
	
	public PlacesTableAdapter(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Inserts a new row on every call, with no check for an existing article id. The order value
	 * sets the place's position in the lists returned below; for example, inserts with orders 2, 0
	 * and 1 come back as 0, 1, 2, and rows with equal order have no defined relative position.
	 */
	public void addPlace(Place place, int order){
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
		values.put(ColumnName.ORDER, order);
		
		mContext.getContentResolver().insert(contentUri, values);
	}
	
	/**
	 * Deletes every row along with the cached image file of each stored photo, then clears the
	 * in-memory image cache; it returns false when the table was already empty.
	 */
	public boolean clearPlace(){
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
			
		
		Cursor cursor = mContext.getContentResolver().query(contentUri, new String[]{ColumnName.ARTICLE_ID, ColumnName.PHOTO}, null, null, null);
		while (cursor.moveToNext()) {
			// The cache key is rebuilt from a fixed media base address, the article id and the
			// photo name; for example, article 7 with photo a.jpg ends in /7/a.jpg. The disc cache
			// maps that address to a file, which is deleted only if it exists.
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
		ImageLoader.getInstance().clearMemoryCache();
		return (i>0);
	}
	
	
	/**
	 * Removes the row with the given autoincrement ID, not the article id, and returns whether a
	 * row was deleted.
	 */
	public boolean deletePlace(long ID){
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

		// The photo name is read before the row is deleted because afterwards it can no longer be
		// looked up; ID is concatenated into the selection as a number.
		Cursor cursor = mContext.getContentResolver().query(contentUri, new String[]{ColumnName.ARTICLE_ID, ColumnName.PHOTO}, ColumnName.ID +"="+ID, null, null);
		while (cursor.moveToNext()) {
			String url = "http://media.example/upload/location/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if(url!=null && url.length()>0) {
		        File file = ImageLoader.getInstance().getDiscCache().get(url);
				if(file!=null && file.exists()) {
					file.delete();
				}
			}
		}
		cursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		int i =  mContext.getContentResolver().delete(contentUri, ColumnName.ID+"="+ID, null);
		return (i>0);
	}
	
	/**
	 * Returns all places sorted by ascending order value, or an empty list when the table is
	 * empty.
	 */
	public ArrayList<Place> getPlaces() throws SQLException {
		ArrayList<Place> datas = new ArrayList<Place>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor =  mContext.getContentResolver().query(contentUri, null, null, null, ColumnName.ORDER + " ASC");
		
		if (mCursor.moveToFirst()) {
			do {
				datas.add(getPlaceForCursor(mCursor));
			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return datas;
	}
	
	/**
	 * Returns one place per group: rows are scanned in ascending order, and a place is kept only
	 * when its group id has not yet been seen, so each group is represented by its lowest-ordered
	 * row. For example, groups 5, 5, 7, 5, 9 in that order give three places: the first 5, the 7
	 * and the 9.
	 */
	public ArrayList<Place> getGroupPlaces() throws SQLException {
		ArrayList<Place> datas = new ArrayList<Place>();
		
		// Group ids already emitted; the autoboxed Long values compare by value in contains, which
		// searches linearly, so the scan costs rows times distinct groups.
		ArrayList<Long> grupIDS = new ArrayList<Long>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor =  mContext.getContentResolver().query(contentUri, null, null, null, ColumnName.ORDER + " ASC");
		
		if (mCursor.moveToFirst()) {
			do {
				// The group id is read before mapping so that rows of an already seen group skip
				// getPlaceForCursor entirely.
				long grupID = mCursor.getLong(mCursor.getColumnIndex(ColumnName.GRUP_ID));
				if(!grupIDS.contains(grupID)) {
					datas.add(getPlaceForCursor(mCursor));
					grupIDS.add(grupID);
				}
			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return datas;
	}
	
	/**
	 * Returns the places of one group in ascending order; a group id with no rows gives an empty
	 * list.
	 */
	public ArrayList<Place> getPlacesByGroupID(long grupID) throws SQLException {
		ArrayList<Place> datas = new ArrayList<Place>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor =  mContext.getContentResolver().query(contentUri, null, ColumnName.GRUP_ID+"="+grupID, null, ColumnName.ORDER + " ASC");
		
		if (mCursor.moveToFirst()) {
			do {
				datas.add(getPlaceForCursor(mCursor));
			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return datas;
	}
	
	/**
	 * Returns the place with the given autoincrement ID, or null when no row has it; the primary
	 * key matches at most one row, so the sort order has no effect here.
	 */
	public Place getPlace(long ID) throws SQLException {
		Place item = null;
		
		Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor =  mContext.getContentResolver().query(contentUri, null, ColumnName.ID+"="+ID, null, ColumnName.ORDER + " ASC");
		
		if (mCursor.moveToFirst()) {
			item = getPlaceForCursor(mCursor);
		}

		mCursor.close();
		return item;
	}
	
	/**
	 * Copies the current row into a new Place by column name, including the row ID; the order
	 * column is not copied into the Place.
	 */
	private Place getPlaceForCursor(Cursor mCursor) throws SQLException {
		Place object = new Place();
		object.setID(mCursor.getLong(mCursor
				.getColumnIndex(ColumnName.ID)));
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
	 * Column names shared by the schema, the writes and the reads.
	 */
	public static class ColumnName {  

		public static final String ID = "placeapp_pro_id";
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
		public static final String ORDER = "placeapp_pro_order";
	} 
	
	

}
