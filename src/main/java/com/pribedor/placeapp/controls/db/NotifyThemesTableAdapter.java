/*
 * Keeps notification themes (id, title, email) in one table reached through the app's content
 * provider, at CONTENT_URI with the table name appended. addTheme inserts one row, getAll reads
 * every row back through getThemeFrocursor, and clear deletes all rows and empties the image
 * loader's memory cache.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.NotifyTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NotifyThemesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_notify_themes";

    /**
     * placeapp_pro_id is the primary key, so inserting a theme whose id is already stored breaks
     * that key.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " (" +
            "placeapp_pro_id text primary key, " +
            "placeapp_pro_title text, " +
            "placeapp_pro_email text" +
            ")";

    private Context mContext;
	
	public NotifyThemesTableAdapter(Context context) {
        this.mContext = context;
	}
	
	public void addTheme(NotifyTheme item) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
        values.put("placeapp_pro_id", item.getId());
        values.put("placeapp_pro_title", item.getTitle());
        values.put("placeapp_pro_email", item.getEmail());
        mContext.getContentResolver().insert(mUri, values);
	}
	
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null selection deletes every row; true only if at least one row went, so clearing an
		// empty table gives false.
		int value =  mContext.getContentResolver().delete(uri, null, null);
        ImageLoader imageLoader =ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
		return (value > 0);
	}
	
	public ArrayList<NotifyTheme> getAll() throws SQLException {

		ArrayList<NotifyTheme> cities = new ArrayList<NotifyTheme>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, null);
		// On an empty result moveToFirst is false, the loop is skipped and an empty list, not
		// null, comes back.
		if (mCursor.moveToFirst()) {
			do {
				cities.add(getThemeFrocursor(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return cities;
	}

	/**
	 * Columns are found by name, so the cursor must include all three, as getAll's null projection
	 * does.
	 */
	private NotifyTheme getThemeFrocursor(Cursor cursor) {

        NotifyTheme city = new NotifyTheme();
        city.setId(cursor.getString(cursor.getColumnIndex("placeapp_pro_id")));
        city.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
        city.setEmail(cursor.getString(cursor.getColumnIndex("placeapp_pro_email")));
		return city;
	}
}
