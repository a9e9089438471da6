package com.pribedor.placeapp.controls.ws;

import com.pribedor.placeapp.utils.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images for offline use (DownloadDataTask, "download all" in the settings).
 */
public class DownloadImageTask {

	/**
	 * Saves the image at url into the file at path, e.g. its disc cache file; runs on the calling
	 * thread. A failed download leaves no partial file.
	 */
	public static void saveImageFromUrl(String path, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
		File file = new File(path);
		try {
			// The status is checked before the file is touched, so an HTTP error leaves any
			// existing file at path as it was.
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			if (file.getParentFile() != null) {
				// The result of mkdirs is not checked. A directory that is still missing surfaces
				// as FileNotFoundException from FileOutputStream.
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// Only a failed copy deletes the file. The streams are still closed by the finally
				// block below.
				file.delete();
				throw e;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
