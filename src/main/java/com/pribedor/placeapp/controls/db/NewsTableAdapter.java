/*
 * Caches News rows in one table split into a home partition and a list partition by a text flag,
 * with a caller-given position for ordering. addNew always inserts, and getNews, getAll and
 * searchNews read rows back sorted by that position through getNewsFromCursor. Every delete path
 * first rebuilds each affected row's image URL from a fixed server prefix, the news ID and the
 * photo name, removes that file from the ImageLoader disk cache and clears its memory cache, then
 * deletes the rows. All calls go through the ContentResolver of the held Context.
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

public class NewsTableAdapter {

	// Database table
	public static final String TABLE_NAME = "placeapp_pro_news";

	/**
	 * placeapp_pro_is_home holds the text 'true' or 'false' rather than an integer, so every
	 * filter in this class binds or embeds one of those two strings; the only key is the local
	 * autoincrement column, so news IDs may repeat.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (placeapp_pro_local_id integer primary key autoincrement"
			+ ", placeapp_pro_id integer not null"
			+ ", placeapp_pro_title text"
			+ ", placeapp_pro_date integer"
			+ ", placeapp_pro_is_home text not null default 'false'"
			+ ", placeapp_pro_description text"
			+ ", placeapp_pro_url text"
			+ ", placeapp_pro_photo text"
			+ ", placeapp_pro_video text"
			+ ", placeapp_pro_news_text_publish text"
			+ ", placeapp_pro_order integer not null"
			+ ")";
	
	private Context mContext;

	public NewsTableAdapter(Context context) {
		this.mContext = context;
	}

	public void addNew(News item, int order, boolean isHome) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// There is no existence check, unlike the favourites table: each call inserts a new row,
		// so adding the same news twice, or once as home and once not, stores separate rows.
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_date", item.getDate());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_is_home", isHome ? "true":"false");
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_photo", item.getPhoto());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_news_text_publish", item.getNewsTextPublish());
		// order fills a not null column and drives every sorted read below.
		values.put("placeapp_pro_order", order);

		mContext.getContentResolver().insert(uri, values);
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
			// For news 42 with photo a.jpg the disk-cache key is the fixed prefix followed by
			// 42/a.jpg; if it differs from the URL the image was loaded from, the file is not
			// found and stays cached.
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
		// The whole memory cache is dropped, including images that have nothing to do with news.
		ImageLoader.getInstance().clearMemoryCache();
		/*
		 * Delete news contents
		 */
		int value = mContext.getContentResolver().delete(uri, null, null);
		// No selection is passed, so rows of both partitions are deleted; true means at least one
		// row was removed.
		return value > 0;
	}

	public boolean clearNews(boolean isHome) {
		/*
		 * Delete news's images
		 */
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Both the image pass and the delete are limited to the chosen partition, so clearing home
		// news leaves the list news and their cached photos in place.
		String isHome_ = isHome ? "true":"false";
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {
				"placeapp_pro_id", "placeapp_pro_photo" },
				"placeapp_pro_is_home=?", new String[]{isHome_}, null);
		while (cursor.moveToNext()) {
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
		ImageLoader.getInstance().clearMemoryCache();
		/*
		 * Delete news contents
		 */
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_is_home=?",
				new String[]{isHome_});
		return value > 0;
	}

	public boolean deleteNew(long ID) {
		// The long ID is concatenated into the selection and no partition filter is applied, so a
		// news item stored both as home and as list loses every row it has.
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		/*
		 * Delete news's image around the cache
		 */
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{
				"placeapp_pro_id","placeapp_pro_photo"}
		,"placeapp_pro_id="+ID, null, null);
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
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + ID,
				null);
		return value > 0;
	}

	public ArrayList<News> getNews(boolean isHome) throws SQLException {
		ArrayList<News> results = new ArrayList<News>();
		String isHome_ = isHome ? "true":"false";
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Returns one partition sorted ascending by the order passed to addNew; an empty partition
		// gives an empty list.
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				"placeapp_pro_is_home=?", new String[]{isHome_},
				"placeapp_pro_order ASC");
		while (cursor.moveToNext())
			results.add(getNewsFromCursor(cursor));
		cursor.close();
		return results;
	}
	
	public ArrayList<News> getAll() throws SQLException {
		ArrayList<News> results = new ArrayList<News>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// With no filter, home and list rows are merged into one list sorted by order, so equal
		// order values from the two partitions end up side by side.
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				null, null,
				"placeapp_pro_order ASC");
		while (cursor.moveToNext())
			results.add(getNewsFromCursor(cursor));
		cursor.close();
		return results;
	}

	public ArrayList<News> searchNews(String key) throws SQLException {
		ArrayList<News> results = new ArrayList<News>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The key is wrapped in % for a substring match, and any % or _ inside it also acts as a
		// wildcard; an empty key gives %%, which matches every list row whose title or description
		// is not null.
		String pattern = "%" + key + "%";
		// Home rows are excluded by the literal 'false' test, so search only covers the list
		// partition.
		Cursor cursor = mContext.getContentResolver().query(
				uri,
				null,
				"placeapp_pro_is_home='false' AND (placeapp_pro_title LIKE ?"
						+ " OR placeapp_pro_description LIKE ?)",
				new String[] { pattern, pattern }, "placeapp_pro_order ASC");
		while (cursor.moveToNext())
			results.add(getNewsFromCursor(cursor));
		cursor.close();

		return results;
	}
	
	/**
	 * is_home and order are not read back, so a News object alone does not tell which partition or
	 * position it came from.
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
