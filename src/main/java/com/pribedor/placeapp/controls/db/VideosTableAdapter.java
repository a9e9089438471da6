/*
 * Stores article videos in the placeapp_pro_videos table through the app's content provider,
 * addressing the table by appending its name to ContentProviderDB.CONTENT_URI. addVideo writes one
 * row with a caller-given order, updateLocalPath later fills in the file path for that row, and
 * getVideos reads every row back sorted by that order. Both delete methods first read the rows
 * they are about to remove and evict each row's thumbnail from the ImageLoader disc cache. They
 * then delete the rows and flush the ImageLoader memory cache, so cached images do not outlive
 * their records.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Video;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Videos table adapter : this table contains information about videos of articles
 * video: video url, thumnail: thumbnail image url, local_path: local path of video 
 * 
 *
 */

public class VideosTableAdapter {
	/**
	 * Every method appends this name to the provider's content URI to address the table; the
	 * schema below requires an article id and an order on each row.
	 */
	public static final String TABLE_NAME = "placeapp_pro_videos";

	// Table creation SQL statement
	public static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
		+ "placeapp_pro_id integer primary key, "
		+ "placeapp_pro_title text, "
		+ "placeapp_pro_article_id integer not null, "
		+ "placeapp_pro_video text, "
		+ "placeapp_pro_thumnail text, "
		+ "placeapp_pro_local_path text, "
		+ "placeapp_pro_order integer not null)";
	
	/**
	 * Used to reach the ContentResolver for every query, insert, update and delete.
	 */
	private Context mContext;

	public VideosTableAdapter(Context context){
		mContext=context;
	}

	/**
	 * Add a new video
	 * @param article
	 * @param order
	 */

	public void addVideo(Video article, int order){
		// The Video's own ID is written too, so the row keeps the caller's primary key rather than
		// one chosen by SQLite; the separate order argument later drives the sort in getVideos.
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", article.getID());
		values.put("placeapp_pro_title", article.getTitle());
		values.put("placeapp_pro_article_id", article.getArticleID());
		values.put("placeapp_pro_video", article.getVideo());
		values.put("placeapp_pro_thumnail", article.getThumbnail());
		values.put("placeapp_pro_local_path", article.getLocalPath());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}
	
	/**
	 * Update local path for a video 
	 * @param ID
	 * @param localPath
	 */
	public void updateLocalPath(long ID, String localPath){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put("placeapp_pro_local_path", localPath);

		// ID is a long, so the concatenated clause is a plain numeric comparison; only the local
		// path of the matching row changes, and other columns keep their values.
		mContext.getContentResolver().update(uri, values, "placeapp_pro_id="+ID, null);
	}
	
	/**
	 * Delete all videos from database
	 * @return true if success. False otherwise
	 */
	public boolean clearVideos(){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Article id and thumbnail name are read for every row before the delete, because each
		// thumbnail's cache key is rebuilt from these two columns.
		Cursor cursor= mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id","placeapp_pro_thumnail"}, null,null,null);
		while(cursor.moveToNext()){
			// The key is the media base URL followed by article id and thumbnail name, so article
			// 12 with thumb.jpg gives a key ending in /12/thumb.jpg; it must match the URL the
			// image was loaded from, or the cached file is not found.
			String url="http://media.example/upload/videos/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if(url!=null && url.length()>0){
				// The disc cache maps the URL to a file, and files that do not exist on disk are
				// skipped.
				File file = ImageLoader.getInstance().getDiscCache().get(url);
				if(file!=null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		// With no selection, every row in the table is deleted.
		int value= mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		// Returns false when the table was already empty, because the provider then reports zero
		// deleted rows.
		return (value>0);
	}
	
	/**
	 * Delete a video 
	 * @param ID
	 * @return true if success. False otherwise
	 */
	public boolean deleteVideo(long ID){
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Same cache cleanup as clearVideos, limited to the row with this ID; if no row matches,
		// the loop does nothing and the method returns false.
		Cursor cursor= mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id","placeapp_pro_thumnail"}, "placeapp_pro_id="+ID,null,null);
		while(cursor.moveToNext()){
			String url="http://media.example/upload/videos/"+cursor.getLong(0)+"/"+cursor.getString(1);
			if(url!=null && url.length()>0){
				File file = ImageLoader.getInstance().getDiscCache().get(url);
				if(file!=null && file.exists()){
					file.delete();
				}
			}
		}
		cursor.close();
		int value= mContext.getContentResolver().delete(uri, "placeapp_pro_id="+ID, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value>0);
	}
	
	/**
	 * Get all videos
	 * @return list of videos (Video)
	 * @throws SQLException
	 */

	public ArrayList<Video> getVideos()throws SQLException{
		ArrayList<Video> videos= new ArrayList<Video>();
		Uri uri=Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null projection returns all columns, and rows come back in ascending stored order, so
		// the list follows the order values given to addVideo.
		Cursor mCursor= mContext.getContentResolver().query(uri, null, null,null,"placeapp_pro_order ASC");
		// moveToFirst is false on an empty table, which yields an empty list rather than null.
		if (mCursor.moveToFirst()) {
			do {
				Video article= new Video();
				// Columns are looked up by name, so their position in the schema does not matter
				// here.
				article.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				article.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				article.setArticleID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_article_id")));
				article.setThumbnail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_thumnail")));
				article.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
				article.setLocalPath(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_local_path")));
				videos.add(article);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return videos;
	}
}
