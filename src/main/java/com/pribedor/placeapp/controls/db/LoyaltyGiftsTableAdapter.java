/*
 * Stores the gifts of loyalty programs, each row tagged with its program's ID and a display order.
 * add inserts one gift, getItems returns a program's gifts sorted by that order, and the two clear
 * methods remove rows for one program or for all programs. Before deleting rows, the clear methods
 * look up each gift's logo and remove its file from the ImageLoader disc cache, then empty the
 * memory cache, so cached images do not outlive the rows that referenced them.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.LoyaltyGift;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class LoyaltyGiftsTableAdapter {

	private Context mContext;
	
	public static final String TABLE_NAME = "placeapp_pro_loyalty_gifts";
    public static final String GIFT_ID = "placeapp_pro_id";
    /**
     * Groups gifts by program; both the filter in getItems and the per-program clear match on it.
     */
    public static final String GIFT_LOYALTY_ID = "placeapp_pro_loyalty_id";
    public static final String GIFT_ORDER = "placeapp_pro_order";
    public static final String GIFT_TITLE = "placeapp_pro_title";
    public static final String GIFT_POINT = "placeapp_pro_point";
    public static final String GIFT_LOGO = "placeapp_pro_logo";
    public static final String GIFT_LOCATION = "placeapp_pro_location";
    public static final String GIFT_DESCRIPTION = "placeapp_pro_description";
    
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+ 
    		GIFT_ID + " integer primary key, "+
    		GIFT_LOYALTY_ID + " integer not null, "+
    		GIFT_TITLE + " text, "+
    		GIFT_POINT + " integer, "+
    		GIFT_LOCATION + " text, "+
    		GIFT_DESCRIPTION + " text, "+
    		GIFT_LOGO + " text, "+
    		GIFT_ORDER + " integer not null)";   
	
	public LoyaltyGiftsTableAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * loyaltyID and order come from the caller rather than the gift, and order decides the gift's
	 * position in getItems.
	 */
	public void add(LoyaltyGift item, long loyaltyID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues initialValues = new ContentValues();  
    	initialValues.put(GIFT_ID, item.getID());      	
    	initialValues.put(GIFT_LOYALTY_ID, loyaltyID);
    	initialValues.put(GIFT_TITLE, item.getTitle());
    	initialValues.put(GIFT_POINT, item.getPoint());
    	initialValues.put(GIFT_LOCATION, item.getLocation());    	
    	initialValues.put(GIFT_DESCRIPTION, item.getDescription());
    	initialValues.put(GIFT_LOGO, item.getLogo());
    	initialValues.put(GIFT_ORDER, order);        
		mContext.getContentResolver().insert(uri, initialValues);
	}
	
	public boolean clear(long loyaltyID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Logos must be read before the delete below, because once the rows are gone their cache
		// keys can no longer be found.
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[] { GIFT_LOGO }, GIFT_LOYALTY_ID + "=" + loyaltyID, null, null);
		while (mCursor.moveToNext()) {
    		// Index 0 is the logo because the projection asks for that one column only.
    		String photo = mCursor.getString(0);
    		// Null or empty logos are skipped, as they have no cached file.
    		if (photo != null && photo.length() > 0) {
        		File file = ImageLoader.getInstance().getDiscCache().get(photo);
        		if (file.exists())
        			file.delete();
    		}
    	}
    	mCursor.close();
    	// Bitmaps held in memory are dropped too, so a removed logo is not shown from memory.
    	ImageLoader.getInstance().clearMemoryCache();
		int value = mContext.getContentResolver().delete(uri, GIFT_LOYALTY_ID + "=" + loyaltyID, null);
        return value > 0;
    }
	
	/**
	 * Same clean-up as clear(long), but over every gift row regardless of program.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[] { GIFT_LOGO }, null, null, null);
		while (mCursor.moveToNext()) {
    		String photo = mCursor.getString(0);
    		if (photo != null && photo.length() > 0) {
        		File file = ImageLoader.getInstance().getDiscCache().get(photo);
        		if (file.exists())
        			file.delete();
    		}
    	}
    	mCursor.close();
    	ImageLoader.getInstance().clearMemoryCache();
		int value = mContext.getContentResolver().delete(uri, null, null);
        return value > 0;
    }
	
	public ArrayList<LoyaltyGift> getItems(long loyaltyID) throws SQLException {
		ArrayList<LoyaltyGift> results = new ArrayList<LoyaltyGift>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A program with no gifts gives an empty list.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, GIFT_LOYALTY_ID + "=" + loyaltyID, null, GIFT_ORDER + " ASC");
		if (mCursor.moveToFirst()) {
			do {
				LoyaltyGift object = new LoyaltyGift();
				// The loyalty ID and order columns serve only for filtering and sorting and are
				// not copied onto the gift.
				object.setID(mCursor.getLong(mCursor.getColumnIndex(GIFT_ID)));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex(GIFT_TITLE)));
				object.setDescription(mCursor.getString(mCursor.getColumnIndex(GIFT_DESCRIPTION)));
				object.setLocation(mCursor.getString(mCursor.getColumnIndex(GIFT_LOCATION)));
				object.setPoint(mCursor.getInt(mCursor.getColumnIndex(GIFT_POINT)));
				object.setLogo(mCursor.getString(mCursor.getColumnIndex(GIFT_LOGO)));
				results.add(object);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
