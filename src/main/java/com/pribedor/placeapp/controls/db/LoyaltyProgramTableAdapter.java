/*
 * Stores loyalty programs per user through the content resolver, each row carrying the user ID and
 * a display order. add writes one program, getItems returns all of a user's programs sorted by
 * order, getItem returns only the first of them, and getCount counts rows across all users. Both
 * read paths build objects through getFromCursor, so a new column has to be added in CREATE_TABLE,
 * add and getFromCursor together. The clear methods delete rows for one user or for all users and
 * then empty the ImageLoader memory cache; unlike the gift and card adapters, they do not touch
 * the disc cache.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoyaltyProgramTableAdapter {

	private Context mContext;
	
	public static final String TABLE_NAME = "placeapp_pro_loyalty_programs";
    public static final String LOYALTY_ID = "placeapp_pro_id";
    public static final String LOYALTY_APP_ID = "placeapp_pro_app_id";
    /**
     * Rows are partitioned by this column; getItem, getItems and clear(long) all filter on it.
     */
    public static final String LOYALTY_USER_ID = "placeapp_pro_user_id";
    public static final String LOYALTY_ORDER = "placeapp_pro_order";
    public static final String LOYALTY_TYPE = "placeapp_pro_type";
    public static final String LOYALTY_DURATION = "placeapp_pro_duration";
    public static final String LOYALTY_SLICE = "placeapp_pro_slice";
    public static final String LOYALTY_LABEL = "placeapp_pro_label";
    public static final String LOYALTY_NB = "placeapp_pro_nb";
    public static final String LOYALTY_CONDITION = "placeapp_pro_condition";
    /**
     * Declared not null; add fills it from getDateExpire on every insert.
     */
    public static final String LOYALTY_EXPIRE = "placeapp_pro_date_expire";
    
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+ 
    		LOYALTY_ID + " integer primary key, "+
    		LOYALTY_APP_ID + " integer not null, "+
    		LOYALTY_USER_ID + " integer not null, "+
    		LOYALTY_TYPE + " integer, "+
    		LOYALTY_DURATION + " integer, "+
    		LOYALTY_SLICE + " integer, "+
    		LOYALTY_LABEL + " text, "+
    		LOYALTY_NB + " integer, "+
    		LOYALTY_CONDITION+ " text, "+
    		LOYALTY_EXPIRE + " integer not null, "+
    		LOYALTY_ORDER + " integer not null)";   
	
	public LoyaltyProgramTableAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * userID and order come from the caller, not the program; order decides the position in
	 * getItems and which row getItem returns.
	 */
	public void add(LoyaltyProgram item, long userID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues initialValues = new ContentValues();  
    	initialValues.put(LOYALTY_ID, item.getID());      	
    	initialValues.put(LOYALTY_APP_ID, item.getAppID());
    	initialValues.put(LOYALTY_USER_ID, userID);
    	initialValues.put(LOYALTY_TYPE, item.getType());
    	initialValues.put(LOYALTY_DURATION, item.getDuration());
    	initialValues.put(LOYALTY_SLICE, item.getSlice());
    	initialValues.put(LOYALTY_LABEL, item.getLabel());
    	initialValues.put(LOYALTY_NB, item.getNB());    	
    	initialValues.put(LOYALTY_CONDITION, item.getCondition());
    	initialValues.put(LOYALTY_EXPIRE, item.getDateExpire());
    	initialValues.put(LOYALTY_ORDER, order);        
		mContext.getContentResolver().insert(uri, initialValues);
	}
	
	public boolean clear(long userID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, LOYALTY_USER_ID + "=" + userID, null);
		// Runs after the delete whatever its result, so the memory cache is emptied even when no
		// row matched.
		ImageLoader.getInstance().clearMemoryCache();
        return value > 0;
    }
	
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
        return value > 0;
    }
	
	/**
	 * Counts every row in the table, not just one user's; an empty table leaves count at 0.
	 */
	public int getCount() {
		int count = 0;
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, null);
		if (mCursor.moveToFirst()) {
			count = mCursor.getCount();
		}
		mCursor.close();
		return count;
	}
	
	/**
	 * Returns the user's program with the lowest order value, or null if the user has none; with
	 * orders 3 and 1 stored, the one with order 1 comes back.
	 */
	public LoyaltyProgram getItem(long userID) {
		LoyaltyProgram returnValue = null; 
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, LOYALTY_USER_ID + "=" + userID, null, LOYALTY_ORDER + " ASC");
		if (mCursor.moveToFirst()) {
			returnValue = getFromCursor(mCursor);
		}
		mCursor.close();
		return returnValue;
	}
	
	public ArrayList<LoyaltyProgram> getItems(long userID) throws SQLException {
		ArrayList<LoyaltyProgram> results = new ArrayList<LoyaltyProgram>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, LOYALTY_USER_ID + "=" + userID, null, LOYALTY_ORDER + " ASC");
		if (mCursor.moveToFirst()) {
			do {
				results.add(getFromCursor(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must have positioned it first;
	 * the user ID and order columns are not copied back.
	 */
	private LoyaltyProgram getFromCursor(Cursor mCursor) { 
		LoyaltyProgram object = new LoyaltyProgram();
		object.setID(mCursor.getLong(mCursor.getColumnIndex(LOYALTY_ID)));
		object.setAppID(mCursor.getLong(mCursor.getColumnIndex(LOYALTY_APP_ID)));
		object.setCondition(mCursor.getString(mCursor.getColumnIndex(LOYALTY_CONDITION)));
		object.setDateExpire(mCursor.getLong(mCursor.getColumnIndex(LOYALTY_EXPIRE)));
		object.setDuration(mCursor.getLong(mCursor.getColumnIndex(LOYALTY_DURATION)));
		object.setLabel(mCursor.getString(mCursor.getColumnIndex(LOYALTY_LABEL)));
		object.setNB(mCursor.getInt(mCursor.getColumnIndex(LOYALTY_NB)));
		object.setSlice(mCursor.getLong(mCursor.getColumnIndex(LOYALTY_SLICE)));
		object.setType(mCursor.getInt(mCursor.getColumnIndex(LOYALTY_TYPE)));
		return object;
	}
}
