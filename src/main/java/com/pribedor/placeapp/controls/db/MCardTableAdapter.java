/*
 * Stores a user's cards through the content resolver, each row holding the user ID and a display
 * order alongside the card data. add writes one card, getItems returns a user's cards sorted by
 * order, and the two clear methods delete rows for one user or for everyone. Before deleting, the
 * clear methods fetch each card's QR code value and delete the matching file from the ImageLoader
 * disc cache, then empty the memory cache, so cached QR images go away with their rows.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.MCard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MCardTableAdapter {

	private Context mContext;
	
	public static final String TABLE_NAME = "placeapp_pro_profile_mcards";
    public static final String MCARD_ORDER = "placeapp_pro_order";
    public static final String MCARD_USER_ID = "placeapp_pro_user_id";
    public static final String MCARD_ID = "placeapp_pro_id";
    public static final String MCARD_TITLE = "placeapp_pro_title";
    public static final String MCARD_ACTIVE = "placeapp_pro_is_active";
    public static final String MCARD_QUANTITY = "placeapp_pro_quantity";
    public static final String MCARD_REMAIN = "placeapp_pro_remain";
    public static final String MCARD_EXPIRE = "placeapp_pro_date_expire";
    public static final String MCARD_CODE = "placeapp_pro_code";
    public static final String MCARD_QRCODE = "placeapp_pro_qr_code";
    
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+ 
    		MCARD_ID + " integer primary key, "+ 
    		MCARD_USER_ID + " integer not null, "+ 
    		MCARD_TITLE + " text, "+
    		MCARD_ACTIVE + " text not null default 'false', "+
    		MCARD_QUANTITY + " integer not null, "+
    		MCARD_REMAIN + " integer not null, "+
    		MCARD_EXPIRE + " integer not null, "+
    		MCARD_CODE + " text, "+
    		MCARD_QRCODE + " text, "+
    		MCARD_ORDER + " integer not null)";    		
	
	public MCardTableAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * The boolean from isActive is stored as the string "true" or "false" to match the text
	 * column; userID and order come from the caller.
	 */
	public void add(MCard item, long userID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues initialValues = new ContentValues();   	
    	initialValues.put(MCARD_ID, item.getID());
    	initialValues.put(MCARD_USER_ID, userID);
    	initialValues.put(MCARD_TITLE, item.getTitle());
    	initialValues.put(MCARD_ACTIVE, item.isActive() ? "true" : "false");
    	initialValues.put(MCARD_QUANTITY, item.getQuantity());
    	initialValues.put(MCARD_REMAIN, item.getRemain());    	
    	initialValues.put(MCARD_EXPIRE, item.getDateExpire());
    	initialValues.put(MCARD_CODE, item.getCode());
    	initialValues.put(MCARD_QRCODE, item.getQCode());
    	initialValues.put(MCARD_ORDER, order);
		mContext.getContentResolver().insert(uri, initialValues);
	}
	
	public boolean clear(long userID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The QR code values are read before the delete, because they are the disc cache keys and
		// vanish with the rows.
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[] { MCARD_QRCODE }, MCARD_USER_ID + "=" + userID, null, null);
		while (mCursor.moveToNext()) {
    		// Only one column is projected, so index 0 is the QR code.
    		String photo = mCursor.getString(0);
    		if (photo != null && photo.length() > 0) {
        		File file = ImageLoader.getInstance().getDiscCache().get(photo);
        		if (file.exists())
        			file.delete();
    		}
    	}
    	mCursor.close();
    	ImageLoader.getInstance().clearMemoryCache();
		int value = mContext.getContentResolver().delete(uri, MCARD_USER_ID + "=" + userID, null);
        return value > 0;
    }
	
	/**
	 * Same clean-up as clear(long), applied to every row regardless of user.
	 */
	public boolean clear( ) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[] { MCARD_QRCODE }, null, null, null);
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
	
	public ArrayList<MCard> getItems(long userID) throws SQLException {
		ArrayList<MCard> results = new ArrayList<MCard>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Filters on the user and sorts by order ascending; a user with no cards gives an empty
		// list.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, MCARD_USER_ID + "=" + userID, null, MCARD_ORDER + " ASC");
		if (mCursor.moveToFirst()) {
			do {
				MCard object = new MCard();
				object.setID(mCursor.getLong(mCursor.getColumnIndex(MCARD_ID)));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex(MCARD_TITLE)));
				object.setCode(mCursor.getString(mCursor.getColumnIndex(MCARD_CODE)));
				object.setQCode(mCursor.getString(mCursor.getColumnIndex(MCARD_QRCODE)));
				object.setDateExpire(mCursor.getLong(mCursor.getColumnIndex(MCARD_EXPIRE)));
				object.setQuantity(mCursor.getLong(mCursor.getColumnIndex(MCARD_QUANTITY)));
				object.setRemain(mCursor.getLong(mCursor.getColumnIndex(MCARD_REMAIN)));
				// Only the exact string "true" counts as active; "false", any other text or NULL
				// all give false.
				object.setActive("true".equals(mCursor.getString(mCursor.getColumnIndex(MCARD_ACTIVE))));
				results.add(object);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
