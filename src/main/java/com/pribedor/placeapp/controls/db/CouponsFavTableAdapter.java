/*
 * Keeps favourite coupons per application code in one table behind the app's content provider. A
 * coupon is identified by its ID together with the app code, and each write, delete and read
 * filters on that pair or on the code alone, passing the values as selection arguments. addCoupon
 * first queries for the pair and then updates or inserts, so saving the same favourite twice
 * leaves a single row. getCoupons returns one code's favourites sorted by title.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Coupon;

import java.util.ArrayList;

public class CouponsFavTableAdapter {

	public static final String TABLE_NAME					= "placeapp_pro_coupons_favourite";
    /*****************************************
	 * Table fields
	 *****************************************/
	private static final String ID							= "placeapp_pro_id";
	private static final String TITLE						= "placeapp_pro_title";
	private static final String TEXT						= "placeapp_pro_text";
	private static final String PHOTO						= "placeapp_pro_photo";
	private static final String START_DATE					= "placeapp_pro_start_date";
	private static final String END_DATE					= "placeapp_pro_end_date";
	/**
	 * Second half of the primary key. getCoupons returns only the rows saved under the given code.
	 */
	private static final String APP_CODE					= "placeapp_pro_app_code";
	/********************************************/
	
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
			+ ID 				+ " integer not null, " 
			+ TITLE 			+ " text, "
			+ TEXT 				+ " text, " 
			+ PHOTO				+ " text, "
			+ START_DATE		+ " integer not null, "
			+ END_DATE			+ " integer not null, "
			+ APP_CODE			+ " text, "
			+ "primary key (" + ID + ", " + APP_CODE + "))";
	
	private Context mContext 								= null;
	
	public CouponsFavTableAdapter (Context context) {
		this.mContext 										= context;
	}
	
	/***************************************
	 * Insert or update row
	 ***************************************/
	public void addCoupon (Coupon item, String appCode) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values								= new ContentValues();
		// The key columns go into the values as well. An update rewrites them with the same
		// values, and an insert gets the full key.
		values.put 											(ID												, item.getID());
		values.put 											(APP_CODE										, appCode);
		values.put 											(TITLE											, item.getTitle());
		values.put 											(TEXT											, item.getText());
		values.put 											(PHOTO											, item.getPhoto());
		values.put 											(START_DATE										, item.getStartDate());
		values.put 											(END_DATE										, item.getEndDate());
		// Only the ID column is fetched, because this query just checks whether the pair is
		// already stored.
		Cursor cursor 										= mContext.getContentResolver().query (uri, new String[] { ID }, ID+"=? AND "+APP_CODE+"=?", new String[] { String.valueOf(item.getID()), appCode }, null);
		if (cursor.moveToFirst()) {
			// For example, saving coupon 7 under code "A" a second time finds the row and
			// overwrites its title, text, photo and dates in place.
			mContext.getContentResolver().update 			(uri, values, ID+"=? AND "+APP_CODE+"=?", new String[] { String.valueOf(item.getID()), appCode });
		} else {
			// The key spans ID and app code, so a coupon already saved under another app code
			// gets its own row.
			mContext.getContentResolver().insert 			(uri, values);
		}
		// Closed on both branches, after the update or insert has run.
		cursor.close();
	}
		
	/***************************************
	 * Delete coupon
	 * @param couponId Coupon ID
	 * @param appCode Application code
	 * @return True, if success
	 ***************************************/	
	public boolean remove (long couponId, String appCode) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Both the ID and the code must match, so the same coupon saved under another code stays.
		int value 											= mContext.getContentResolver().delete (uri, ID+"=? AND "+APP_CODE+"=?", new String[] { String.valueOf(couponId), appCode });	
		return value > 0 ;
	}
	
	/***************************************
	 * Delete all coupons
	 * @return True, if success
	 ***************************************/	
	public boolean clear () {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// No selection is given, so the favourites of every app code are removed.
		int value 											= mContext.getContentResolver().delete(uri, null, null);	
		return value > 0 ;
	}
		
	/***************************************
	 * Get all coupons of an application
	 * @param appCode Application code
	 * @return List of coupons
	 ***************************************/	
	public ArrayList<Coupon> getCoupons (String appCode) throws SQLException{
		ArrayList<Coupon> results							= new ArrayList<Coupon>();
		Coupon object										= null;
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Sorted by title, because this table has no position column.
		Cursor mCursor 										= mContext.getContentResolver().query(uri, null, APP_CODE+"=?", new String[] { appCode }, TITLE + " ASC");
		if(mCursor.moveToFirst()){
			do{
				object 										= new Coupon();
				object.setID								(mCursor.getLong(mCursor.getColumnIndex(ID)));
				object.setTitle								(mCursor.getString(mCursor.getColumnIndex(TITLE)));
				object.setText								(mCursor.getString(mCursor.getColumnIndex(TEXT)));
				// Start and end dates are stored in integer columns and read back as longs,
				// unchanged.
				object.setStartDate							(mCursor.getLong(mCursor.getColumnIndex(START_DATE)));
				object.setEndDate							(mCursor.getLong(mCursor.getColumnIndex(END_DATE)));
				
				object.setPhoto								(mCursor.getString(mCursor.getColumnIndex(PHOTO)));
				
				results.add									(object);
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
