/*
 * Runs one request per instance. fetch stores the flag and starts the task, and onPreExecute posts
 * onConnectionOpen to the main looper. doInBackground then POSTs the envelope as UTF-8 and reads
 * the reply, and onPostExecute reports onConnectionDone or onConnectionError. The owner and flag
 * go back unchanged in every callback, so one listener can serve many requests. The listener and
 * executor must be set before fetch.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts one SOAP envelope to the main service and hands the reply text to the listener on the
 * main thread. The SOAPAction names the method of the envelope, the local name of the first
 * element under Body. A cancelled request reports nothing.
 */
public class WebServiceCommunicator extends AsyncTask<String, Void, String> {

	/** Names the request whose reply a listener receives. */
	public enum WebServiceFlag {
		/**
		 * Flags are only echoed to the listener and written to log lines; this class never
		 * branches on them.
		 */
		ADD_CART, ADD_NOTIFY, ADD_NOTIFY_PICTURE, ANNONCEO_ADD_ANNONCEO, ANNONCEO_ADD_ANNONCEO_PICTURE,
		ANNONCEO_GET_CITY_LIST, ANNONCEO_GET_SUBTHEME_LIST, ANNONCEO_GET_THEME_LIST, BUY_MEMBER_CARD,
		CHECK_CODE, CREATE_CART_COMMAND, FORM_END, GET_ADS_IMAGES, GET_ADS_LIST, GET_ADS_SUBTHEMES,
		GET_ADS_THEMS, GET_ALERT_SETTINGS, GET_ALL_THEME, GET_CONFIG, GET_CONFIG_LANGUAGE, GET_COUNTRY,
		GET_COUPON, GET_EVENT, GET_EVENT_CATEGORY, GET_EVENT_HOME, GET_EVENT_LANGUAGE,
		GET_EVENT_NEWS_HOME, GET_FORM_EXCHANGE, GET_FORM_LIST, GET_FORM_QUESTION, GET_FORM_QUESTION_ITEM,
		GET_FORM_QUESTION_LINKED_ITEM, GET_FORM_RESPONSE, GET_FORM_RESPONSE_ITEMS, GET_GALLERY_CATS,
		GET_GALLERY_ITEMS, GET_HOME_INTERNAL_TAB, GET_HOME_TAB, GET_ITINARY, GET_ITINARY_PLACES,
		GET_LANGUAGE, GET_LOYALTY_GIFT, GET_LOYALTY_PROGRAM, GET_MEMBER_CARD, GET_MY_CONTACTS,
		GET_MY_CONTACTS2, GET_MY_CONTACTS3, GET_MY_CONTACTS4, GET_MY_CONTACTS5, GET_MY_FORM_LIST,
		GET_NEWS, GET_NEWS_HOME, GET_NOTIFY_THEMES, GET_PICTURE, GET_PLACE, GET_PROFILE_CITY, GET_QR_CODE,
		GET_QUESTION_ANSWER_LIST, GET_QUESTION_LIST, GET_REGISTRATION, GET_REPORT_DATE, GET_REPORT_ITEM,
		GET_REPORT_TEXT, GET_STORE_CATEGORY, GET_STORE_ITEM, GET_STORE_SUB_CATEGORY, GET_SURVEY_LIST,
		GET_SURVEY_PARTICIPATE, GET_THEME, GET_THEME_CATEGORY, GET_TRANSLATION, GET_TRANSLATION_V2,
		GET_VIDEO, INTRANET_ADD_CONTACT, INTRANET_CHANGE_PASSWORD, INTRANET_FORGOT_PASSWORD,
		INTRANET_GET_ALL_CONTACT, INTRANET_GET_CONFIG, INTRANET_GET_DOC_DETAIL, INTRANET_GET_EVENT,
		INTRANET_GET_EVENT_DETAIL, INTRANET_GET_GROUP, INTRANET_GET_GROUP_EVENT,
		INTRANET_GET_GROUP_MESSAGE_COMMENT, INTRANET_GET_GROUP_PHOTO_COMMENTS, INTRANET_GET_MESSAGE,
		INTRANET_GET_MESSAGE_COMMENT, INTRANET_GET_MESSAGE_DETAIL, INTRANET_GET_MY_CONTACT,
		INTRANET_GET_PHOTO_DETAIL, INTRANET_GET_SCAN_CONTACT, INTRANET_GET_TODAY_EVENT,
		INTRANET_GROUP_ADD_DOC, INTRANET_GROUP_ADD_PHOTO, INTRANET_GROUP_FORM_CLOSE,
		INTRANET_GROUP_GET_CONTACT, INTRANET_GROUP_GET_DOC, INTRANET_GROUP_GET_DOC_CAT,
		INTRANET_GROUP_GET_DOC_COMMENT, INTRANET_GROUP_GET_FORM_EXCHANGE, INTRANET_GROUP_GET_FORM_LIST,
		INTRANET_GROUP_GET_FORM_QUESTION, INTRANET_GROUP_GET_FORM_QUESTION_ITEM,
		INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS, INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION,
		INTRANET_GROUP_GET_MANAGEFORM_LIST, INTRANET_GROUP_GET_MESSAGE, INTRANET_GROUP_GET_MYFORM_LIST,
		INTRANET_GROUP_GET_MY_SURVEY_LIST, INTRANET_GROUP_GET_PHOTO, INTRANET_GROUP_GET_PHOTO_CAT,
		INTRANET_GROUP_GET_RIGHT, INTRANET_GROUP_GET_SURVEY_LIST, INTRANET_GROUP_GET_SURVEY_QUESTION,
		INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM, INTRANET_GROUP_HOME, INTRANET_GROUP_PHOTO_POST_MESSAGE,
		INTRANET_GROUP_POST_DOC_COMMENT, INTRANET_GROUP_POST_MESSAGE, INTRANET_GROUP_SAVE_FORM,
		INTRANET_GROUP_SAVE_FORM_DATE, INTRANET_GROUP_SAVE_FORM_EXCHANGE, INTRANET_GROUP_SAVE_FORM_FILE,
		INTRANET_GROUP_SAVE_FORM_ITEM, INTRANET_GROUP_SAVE_FORM_TEXT, INTRANET_GROUP_SEARCH_CONTACT,
		INTRANET_HOME, INTRANET_LOGIN, INTRANET_POST_MESSAGE, INTRANET_REMOVE_CONTACT,
		INTRANET_SEARCH_CONTACT, INTRANET_VARIF, LOGIN, MAINTENANCE_CHILD_FORM,
		MAINTENANCE_FORGOT_PASSWORD, MAINTENANCE_FORM, MAINTENANCE_LAST_FORM, MAINTENANCE_LOGIN,
		MAINTENANCE_MAIN_FORM, MAINTENANCE_SAVE_FORM, MAINTENANCE_VARIF, NEAR_ME, PLACEAPP_CONNECT,
		PLACEAPP_FORGOT_PASSWORD, PLANNING_GET_SERVICE, PLANNING_GET_STREET, PLANNING_LIST, REGISTER,
		REGISTER_DEVICE, SAVE_ALERT_SETTINGS, SAVE_FORM, SAVE_FORM_DATE, SAVE_FORM_EXCHANGE,
		SAVE_FORM_FILE, REMOVE_FORM,
		SAVE_FORM_FILE_BASE64, SAVE_FORM_ITEM, SAVE_FORM_TEXT, SCAN_MEMBER_CARD, STORE_LINKED_ITEM,
		SUBMIT_SURVEY_DATE, SUBMIT_SURVEY_ITEM, SUBMIT_SURVEY_TEXT, UNLOCK_APP, UNLOCK_STORE,
		VALEO_ADVANCE_LOGIN, VALEO_FORGOT_PASSWORD, VALEO_LOGIN, VALEO_PRODUCT_DETAIL, VALEO_SAVE,
		VALIDATE_CART_COMMAND, VALIDATE_CART_COMMAND_NO_PAYPAL
	}

	/**
	 * Default endpoint; ServerSetting may redirect it to another host at request time.
	 */
	public static final String WS_URL = "https://ws.placeapp.example/PlaceAppService.asmx";

	/**
	 * Captures the local name of the first element after the opening Body tag, with or without a
	 * namespace prefix: "<soap:Body><GetNews xmlns=…>" gives GetNews.
	 */
	private static final Pattern METHOD = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)");

	private Context mContext;
	/**
	 * Handed back untouched in every listener callback.
	 */
	private BaseWSControl mOwner;
	private WebServiceCommunicatorListener mListener;
	private Executor mExecutor;
	private WebServiceFlag mFlag;

	public WebServiceCommunicator(Context context, BaseWSControl owner) {
		mContext = context;
		mOwner = owner;
	}

	public void setWebServiceCommuncatorListener(WebServiceCommunicatorListener listener) {
		mListener = listener;
	}

	/** Null runs the request on the shared parallel pool. */
	public void setExecutor(Executor executor) {
		mExecutor = executor;
	}

	public void fetch(WebServiceFlag flag, String envelope) {
		mFlag = flag;
		// executeOnExecutor throws IllegalStateException on a task that has already started, so
		// each request needs a new instance.
		executeOnExecutor(mExecutor == null ? AsyncTask.THREAD_POOL_EXECUTOR : mExecutor, envelope);
	}

	@Override
	protected void onPreExecute() {
		// Posted, so the listener hears of it on the main thread and after fetch() has returned,
		// even when fetch() is called from a worker thread.
		new Handler(Looper.getMainLooper()).post(() -> {
			// Cancellation is checked again when the post runs, since cancel may come between
			// posting and delivery.
			if (mListener != null && !isCancelled()) {
				mListener.onConnectionOpen(mOwner, mFlag);
			}
		});
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			Matcher method = METHOD.matcher(params[0]);
			// The fixed length comes from the UTF-8 byte count, not the character count; the two
			// differ for accented text.
			byte[] body = params[0].getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(ServerSetting.apply(WS_URL)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Fixed-length streaming sends a Content-Length and does not buffer the body a second
			// time.
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// With no Body element found, the action carries an empty method name after the
			// namespace.
			conn.setRequestProperty("SOAPAction", "\"http://tempuri.org/" + (method.find() ? method.group(1) : "") + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// An error status returns null without reading the body, so the listener gets the
			// generic error instead of the server's fault text.
			if (conn.getResponseCode() >= 400) {
				Log.e("WebServiceCommunicator", mFlag + ": HTTP " + conn.getResponseCode());
				return null;
			}
			return NetworkUtils.read(conn.getInputStream());
		} catch (Exception e) {
			Log.e("WebServiceCommunicator", mFlag + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String response) {
		// Without a listener, the reply is dropped.
		if (mListener == null) {
			return;
		}
		// An empty reply still counts as success; only null means failure.
		if (response != null) {
			mListener.onConnectionDone(mOwner, mFlag, response);
		} else {
			// The error text is the translation under "error_network", with "Connection error" as
			// the fallback.
			mListener.onConnectionError(mOwner, mFlag, TranslationsDataHelper.getInstance(mContext)
					.getTranslation("error_network", "Connection error").getValue());
		}
	}
}
