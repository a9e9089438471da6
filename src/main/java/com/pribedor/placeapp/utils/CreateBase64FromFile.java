/*
 * Encodes a file's bytes as Base64 text on an AsyncTask worker and reports either the text or an
 * error message to a delegate on the main thread. doInBackground keeps any exception's message in
 * mError and returns null, and onPostExecute picks onSuccess or onError by whether that result is
 * null; with no delegate the result is dropped.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file off the main thread and hands its Base64 text to the delegate.
 */
public class CreateBase64FromFile extends AsyncTask<File, Void, String> {

	public interface CreateBase64FromFileDelegate {
		void onSuccess(String base64);

		void onError(String message);
	}

	private CreateBase64FromFileDelegate mDelegate;
	private String mError;

	public CreateBase64FromFile(Context context, CreateBase64FromFileDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected String doInBackground(File... params) {
		try {
			// Only the first file passed to execute is read.
			return getBase64FromFile(params[0]);
		} catch (Exception e) {
			mError = e.getMessage() == null ? "Cannot read file!" : e.getMessage();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mDelegate == null)
			return;
		if (result != null)
			mDelegate.onSuccess(result);
		else
			mDelegate.onError(mError);
	}

	public static String getBase64FromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer starts at the file's length, so reading the whole file needs no growth.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return Base64.encodeBytes(out.toByteArray());
		} finally {
			in.close();
		}
	}
}
