/*
 * Keeps favourite News items in one table, split by an app code string, and removes cached images
 * together with rows. addNew acts as an upsert keyed on the pair of news ID and app code, and
 * getAll lists one app code's favourites by title. Both deletion paths first rebuild each row's
 * image URL from a fixed server prefix, the news ID and the photo name, delete the matching file
 * from the ImageLoader disk cache, and only then delete the rows. All access goes through the
 * ContentResolver of the held Context.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class NewsFavTableAdapter {

	// Database table
	public static final String TABLE_NAME = "placeapp_pro_news_fav";

	/**
	 * placeapp_pro_local_id is the only key; one row per news ID and app code is kept by addNew's
	 * query-then-write, not by the schema.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (placeapp_pro_local_id integer primary key autoincrement"
			+ ", placeapp_pro_id integer not null"
			+ ", placeapp_pro_title text"
			+ ", placeapp_pro_date integer"
			+ ", placeapp_pro_description text"
			+ ", placeapp_pro_url text"
			+ ", placeapp_pro_photo text"
			+ ", placeapp_pro_video text"
			+ ", placeapp_pro_news_text_publish text"
			+ ", placeapp_pro_app_code text"
			+ ")";
	
	private Context mContext;

	public NewsFavTableAdapter(Context context) {
		this.mContext = context;
	}

	public void addNew(News item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The values are built before the existence check because the same set is used for the
		// update and for the insert.
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_date", item.getDate());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_photo", item.getPhoto());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_news_text_publish", item.getNewsTextPublish());
		values.put("placeapp_pro_app_code", appCode);
		/*
		 * If the current Id already exists on the Database, update its
		 * informations, else adds a new row
		 */
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[] { String.valueOf(item.getID()), appCode }, null);
		// If any row already matches the ID and app code, every matching row is updated in place;
		// otherwise a new row is inserted, so adding news 42 twice under the same code leaves one
		// row.
		if (cursor.moveToFirst())
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
					new String[] { String.valueOf(item.getID()), appCode });
		else {
			mContext.getContentResolver().insert(uri, values);
		}
		cursor.close();
	}

	public boolean clearNews() {
		/*
		 * Delete news's images
		 */
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {
				"placeapp_pro_id", "placeapp_pro_photo" }, null, null, null);
		while (cursor.moveToNext()) {
			// For news 42 with photo a.jpg the cache key is the fixed prefix followed by 42/a.jpg;
			// it has to equal the URL the image was loaded from, or the cached file is not found
			// and stays on disk.
			String url = "http://fr.newsportal.example/upload/news/"
					+ cursor.getLong(0) + "/" + cursor.getString(1);
			if (url != null && url.length() > 0) {
				File cacheFile = ImageLoader.getInstance().getDiscCache()
						.get(url);
				if (cacheFile != null && cacheFile.exists())
					cacheFile.delete();
			}
		}
		cursor.close();
		// The memory cache is cleared as a whole, dropping every image ImageLoader holds in
		// memory, not only the ones for these rows.
		ImageLoader.getInstance().clearMemoryCache();
		/*
		 * Delete news contents
		 */
		int value = mContext.getContentResolver().delete(uri, null, null);
		// No selection is passed to the delete, so favourites under every app code are removed;
		// true means at least one row went.
		return value > 0;
	}
	
	public boolean deleteNew(long ID, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		/*
		 * Delete news's image around the cache
		 */
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{
				"placeapp_pro_id","placeapp_pro_photo"}
		,"placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[] { String.valueOf(ID), appCode }, null);
		// Only rows with this ID under this app code are read and deleted, so the same news saved
		// under another code keeps its row.
		while(cursor.moveToNext()){
			String url = "http://fr.newsportal.example/upload/news/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if(url != null && url.length() > 0){
				File cacheFile = ImageLoader.getInstance().getDiscCache().get(url);
				if(cacheFile != null && cacheFile.exists())
					cacheFile.delete();
			}
		}
		cursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		/*
		 * Delete news content
		 */
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
				new String[] { String.valueOf(ID), appCode });
		return value > 0;
	}

	public ArrayList<News> getAll(String appCode) throws SQLException {
		ArrayList<News> results = new ArrayList<News>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Rows are filtered to one app code and sorted by title, not by any saved position; a code
		// with no favourites gives an empty list.
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_app_code=?", new String[] { appCode },
				"placeapp_pro_title ASC");
		while (cursor.moveToNext())
			results.add(getNewsFromCursor(cursor));
		cursor.close();
		return results;
	}
	
	/**
	 * The app code and local ID are not copied into the News object, so a caller that needs the
	 * code has to keep the one it queried with.
	 */
	public News getNewsFromCursor(Cursor cursor){
		News object = new News();
		object.setDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_date")));
		object.setID(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
		object.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
		object.setUrl(cursor.getString(cursor.getColumnIndex("placeapp_pro_url")));
		object.setPhoto(cursor.getString(cursor.getColumnIndex("placeapp_pro_photo")));
		object.setDescription(cursor.getString(cursor
				.getColumnIndex("placeapp_pro_description")));
		object.setVideo(cursor.getString(cursor.getColumnIndex("placeapp_pro_video")));
		object.setNewsTextPublish(cursor.getString(cursor.getColumnIndex("placeapp_pro_news_text_publish")));
		return object;
	}

}
