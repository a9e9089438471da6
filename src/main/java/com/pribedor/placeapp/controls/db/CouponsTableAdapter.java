/*
 * Holds coupons grouped by article ID in one table behind the app's content provider, with a sort
 * position for each coupon. Most delete methods first read the matching rows' ID and photo,
 * rebuild each image's web address from them and delete the image loader's disk-cache file for it,
 * and only then remove the rows, because the rows hold the only data the address is built from.
 * clearCoupons(long) removes rows without touching either image cache.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Coupon;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CouponsTableAdapter {

	public static final String TABLE_NAME					= "placeapp_pro_coupons";
    /*****************************************
	 * Table fields
	 *****************************************/
	private static final String ID							= "placeapp_pro_id";
	private static final String TITLE						= "placeapp_pro_title";
	/**
	 * Groups coupons by article. getCoupons, clearCoupons(long) and clearCouponsMinus all filter
	 * on this column.
	 */
	private static final String ARTICLE_ID					= "placeapp_pro_article_id";
	private static final String TEXT						= "placeapp_pro_text";
	private static final String PHOTO						= "placeapp_pro_photo";
	private static final String START_DATE					= "placeapp_pro_start_date";
	private static final String END_DATE					= "placeapp_pro_end_date";
	private static final String ORDER                       = "placeapp_pro_order";
	/********************************************/
	
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
			+ ID 				+ " integer primary key, " 
			+ TITLE 			+ " text, "
			+ ARTICLE_ID		+ " integer not null, " 
			+ TEXT 				+ " text, "
			+ PHOTO				+ " text, "
			+ START_DATE		+ " integer not null, "
			+ END_DATE			+ " integer not null, "
			+ ORDER             + " integer not null)";
	
	private Context mContext 								= null;
	
	public CouponsTableAdapter (Context context) {
		this.mContext 										= context;
	}
	
	/***************************************
	 * Insert row
	 ***************************************/
	public void addCoupon (Coupon item, long articleID, int order) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values								= new ContentValues();
		// ID alone is the primary key, so a coupon ID can have only one row, tied to a single
		// article.
		values.put 											(ID												, item.getID());
		values.put 											(ARTICLE_ID										, articleID);
		values.put 											(TITLE											, item.getTitle());
		values.put 											(TEXT											, item.getText());
		values.put 											(PHOTO											, item.getPhoto());
		values.put 											(START_DATE										, item.getStartDate());
		values.put 											(END_DATE										, item.getEndDate());
		// Sort key for getCoupons; it is not read back into the Coupon.
		values.put 											(ORDER											, order);
		mContext.getContentResolver().insert				(uri, values);
	}
		
	/***************************************
	 * Delete all coupons of an article
	 * @param articleID Article ID
	 * @return True, if success
	 ***************************************/	
	public boolean clearCoupons (long articleID) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Deletes rows only. The disk and memory image caches keep this article's pictures.
		int value 											= mContext.getContentResolver().delete(uri, ARTICLE_ID + "=" + articleID, null);	
		return value > 0 ;
	}
	
	/***************************************
	 * Delete all coupons
	 * @return True, if success
	 ***************************************/	
	public boolean clearCoupons () {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Select all coupons
		Cursor cursor 										= mContext.getContentResolver().query(uri, new String[] { ID, PHOTO }, null, null, null);
		// The projection is ID then photo, so columns 0 and 1 below are those two.
		while (cursor.moveToNext()) {
			// The address is a fixed prefix followed by the ID, a slash and the photo name; for
			// example, ID 42 with photo a.jpg ends in 42/a.jpg. The disk cache is looked up by
			// this address, so it finds a file only if the image was cached under exactly the same
			// address.
			String url 										= "http://coupons.example/upload/coupon/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if (url != null && url.length() > 0) {
				File file 									= ImageLoader.getInstance().getDiscCache().get(url);
				// A coupon whose image was never cached has no file, and it is passed over.
				if (file != null && file.exists()) file.delete();
			}
		}
		cursor.close();
		// The rows are deleted after the files, because the cursor above needed their ID and
		// photo.
		int value 											= mContext.getContentResolver().delete(uri, null, null);
		// The memory cache is dropped as a whole, not coupon by coupon.
		ImageLoader.getInstance().clearMemoryCache();
		return value > 0 ;
	}
	
	/***************************************
	 * Delete all coupons except article with ID articleID
	 * @param articleID Article ID
	 * @return True, if success
	 ***************************************/	
	public boolean clearCouponsMinus (long articleID) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Select all coupons except articleID
		Cursor cursor 										= mContext.getContentResolver().query(uri, new String[] { ID, PHOTO }, ARTICLE_ID + "<>" + articleID, null, null);
		// ARTICLE_ID <> articleID selects every coupon of other articles. For example, with
		// articleID 5 the coupons of article 5 keep their rows and images, and all others lose
		// both.
		while (cursor.moveToNext()) {
			String url 										= "http://coupons.example/upload/coupon/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if (url != null && url.length() > 0) {
				File file 									= ImageLoader.getInstance().getDiscCache().get(url);
				if (file != null && file.exists()) file.delete();
			}
		}
		cursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		// Uses the same condition as the query above, so exactly the rows whose images were
		// handled are removed.
		int value 											= mContext.getContentResolver().delete(uri, ARTICLE_ID + "<>" + articleID, null);
		return value > 0 ;
	}
	
	/***************************************
	 * Delete coupon
	 * @param couponId Coupon ID
	 * @return True, if success
	 ***************************************/	
	public boolean deleteCoupon (long couponId) {
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Select the coupon
		Cursor cursor 										= mContext.getContentResolver().query(uri, new String[] { ID, PHOTO }, ID + "=" + couponId, null, null);
		// ID is the primary key, so this loop runs at most once.
		while (cursor.moveToNext()) {
			String url 										= "http://coupons.example/upload/coupon/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if (url != null && url.length() > 0) {
				File file 									= ImageLoader.getInstance().getDiscCache().get(url);
				if (file != null && file.exists()) file.delete();
			}
		}
		cursor.close();
		// Returns false when no coupon had this ID; in that case the image cleanup above found no
		// row either.
		int value 											= mContext.getContentResolver().delete(uri, ID + "=" + couponId, null);
		ImageLoader.getInstance().clearMemoryCache();
		return value > 0 ;
	}
		
	/***************************************
	 * Get coupons of an article
	 * @param articleID Article ID
	 * @return List of coupons
	 ***************************************/	
	public ArrayList<Coupon> getCoupons (long articleID) throws SQLException{
		ArrayList<Coupon> results							= new ArrayList<Coupon>();
		Coupon object										= null;
		Uri uri 											= Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only this article's coupons, in ascending position. An article with none gives an empty
		// list.
		Cursor mCursor 										= mContext.getContentResolver().query(uri, null, ARTICLE_ID + "=" + articleID, null, ORDER + " ASC");
		if(mCursor.moveToFirst()){
			do{
				object 										= new Coupon();
				// The article ID and position are not copied into the Coupon.
				object.setID								(mCursor.getLong(mCursor.getColumnIndex(ID)));
				object.setTitle								(mCursor.getString(mCursor.getColumnIndex(TITLE)));
				object.setText								(mCursor.getString(mCursor.getColumnIndex(TEXT)));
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
