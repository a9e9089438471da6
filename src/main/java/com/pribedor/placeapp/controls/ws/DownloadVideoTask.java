/*
 * Downloads one video in the background and records where it was saved. doInBackground builds the
 * source URL from the video's article id and file name. It writes the file under the app's
 * external "videos" directory, in a subfolder named by the "articleid" config, and returns the
 * absolute path or null. onPostExecute runs on the main thread: it stores the path on the Video
 * and in the videos table and notifies the listener, or reports the text kept in mError.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pribedor.placeapp.controls.db.VideosTableAdapter;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ServerSetting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadVideoTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private Video mVideo;
	private DownloadVideoListener mListener;
	/**
	 * mError is set only on the failure paths, and can still be null when an exception carries no
	 * message.
	 */
	private String mError, funSportId;

	public DownloadVideoTask(Context context, Video video,
			DownloadVideoListener listener) {
		// The config is read once, at construction, and used as the subfolder name for this task's
		// file.
		funSportId = ConfigsDataHelper.getInstance(context).getConfig(
				"articleid");
		mContext = context;
		mVideo = video;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String urlStr = "http://fr.videohost.example/upload/videos/"
				+ mVideo.getArticleID() + "/" + mVideo.getVideo();

		File direct = new File(mContext.getExternalFilesDir("videos"),
				funSportId);

		if (!direct.exists()) {
			direct.mkdirs();
		}
		Log.d("DOWNLOAD_VIDEO", urlStr);
		
		File file = new File(direct, mVideo.getVideo());
		try {
			// Rejects names such as "../x.mp4" that would resolve outside the subfolder. Canonical
			// paths resolve ".." before the comparison, and a rejected name returns null with an
			// error message.
			if (!isInsideDirectory(direct, file)) {
				mError = "Invalid video file name";
				Log.e("Download", mError);
				return null;
			}
			saveUrl(file.getAbsolutePath(), urlStr);
			return file.getAbsolutePath();
		} catch (MalformedURLException e) {
			mError = e.getMessage();
			Log.e("Download", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Download", String.valueOf(e.getMessage()));
			mError = e.getMessage();
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isInsideDirectory(File dir, File file)
			throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Adding the separator stops a file in a sibling folder from matching by prefix. For
		// example, ".../videos/123/a.mp4" must not count as inside ".../videos/12".
		return path.startsWith(base + File.separator);
	}

	public void saveUrl(final String filename, final String urlString)
			throws MalformedURLException, IOException {
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try {
			in = new BufferedInputStream(new URL(ServerSetting.apply(urlString)).openStream());
			fout = new FileOutputStream(filename);
			final byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data, 0, 1024)) != -1) {
				fout.write(data, 0, count);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (fout != null) {
				fout.close();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			// The path is saved on the object and in the database before the listener is called.
			mVideo.setLocalPath(result);
			new VideosTableAdapter(mContext).updateLocalPath(mVideo.getID(),
					result);
			if (mListener != null)
				mListener.onSusccess(mVideo, result);
		} else {
			if (mListener != null)
				mListener.onError(mVideo, mError);
		}
		super.onPostExecute(result);
	}

	public interface DownloadVideoListener {
		void onSusccess(Video video, String localPath);

		void onError(Video video, String error);
	}
}
