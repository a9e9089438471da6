/*
 * Shortens a long URL by posting {"longUrl": url} as JSON to the URL shortener endpoint on a
 * background thread and reading the "id" field of the JSON reply. The constructor builds a
 * cancelable progress dialog whose cancel also cancels the task. onPreExecute shows it,
 * doInBackground makes the request, and onPostExecute on the main thread dismisses it and calls
 * either onSuccess, which forwards both URLs to the listener, or onError, which shows a toast. Any
 * exception in the request, including a reply without "id", ends as a null result and so as
 * onError.
 */
package com.pribedor.placeapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShortenUrlTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private ProgressDialog mDialog;
	private final String SHORTEN_HOST = "https://www.googleapis.com/urlshortener/v1/url";
	//longurl
	private String mLongURL;
	//callback
	private ShortenSuccessListener mCallback;
	//constructor
	public ShortenUrlTask(Context context, String longUrl, ShortenSuccessListener callback) {
		mLongURL = longUrl;
		mContext = context;
		mCallback = callback;
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(true);
		mDialog.setMessage("Shortenning URL");;
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling stops AsyncTask from calling onPostExecute, so neither the listener
				// nor the error toast runs after the user dismisses the dialog.
				ShortenUrlTask.this.cancel(true);				
			}
		});
	}
	
	@Override
	protected String doInBackground(Void... v) {
		String shortUrl = null;
		try {
			//init http paramerter
			HttpParams httpParameters = new BasicHttpParams();
			// 30 * 1000 gives 30000 ms for connecting, and the same limit is set below for waiting
			// on socket reads.
			int timeoutConnection = 30*1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30*1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			//prepare data
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("longUrl", mLongURL);
			//prepare post
			HttpPost httpPost = new HttpPost(ServerSetting.apply(SHORTEN_HOST + "?key=" + "YOUR_GOOGLE_API_KEY"));
	
			//add heaer
			httpPost.setParams(httpParameters);
			Header[] headers = { new BasicHeader("Content-Type",
					"application/json") };
			httpPost.setHeaders(headers);

			StringEntity entity = new StringEntity(jsonObject.toString());
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String r = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			 JSONObject obj = new JSONObject(r);
			 shortUrl = obj.getString("id");
		} catch (Exception e) {}
		return shortUrl;
	}

	@Override
	protected final void onPostExecute(String shortUrl) {
		if (mDialog.isShowing())
			mDialog.dismiss();
		super.onPostExecute(shortUrl);
		if (shortUrl != null) {
			onSuccess(shortUrl);
		} else {
			onError();
		}
	}

	@Override
	protected final void onPreExecute() {
		mDialog.show();
		super.onPreExecute();
	}

	/**
	 * Does nothing when no listener was given to the constructor.
	 */
	public void onSuccess(String shortUrl) {
		if (mCallback != null) {
			mCallback.onSuccess(mLongURL, shortUrl);
		}
	}

	public void onError() {
		Toast.makeText(mContext, "Network error!", Toast.LENGTH_LONG)
				.show();
	}

	public static interface ShortenSuccessListener {
		public void onSuccess(String longUrl, String shortUrl);
	}

}
