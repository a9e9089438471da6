/*
 * Runs the Twitter OAuth login with twitter4j and saves the result through SharedPreferenceHelper.
 * authorize fetches a request token on a worker thread, and TwitterLoginDialog then shows the
 * authentication page. Its callback URL comes back through onComplete, where processToken extracts
 * oauth_verifier and exchanges it for an access token and the user's details on another thread.
 * Each worker thread reports through MyHandler with what 0 for success or 1 for failure, and arg1
 * 1 for the request-token stage or 2 for the access-token stage, so the dialog, storage and
 * delegate calls all happen on the handler's thread.
 */
package com.pribedor.placeapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.pribedor.placeapp.views.TwitterLoginDialog;
import com.pribedor.placeapp.views.TwitterLoginDialog.TwitterLoginDialogDelegate;

import java.net.MalformedURLException;
import java.net.URL;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("HandlerLeak")
public class TwitterLoginHelper implements TwitterLoginDialogDelegate {
	private static final String TAG = TwitterLoginHelper.class.getSimpleName();
	// twitter oauth
	private Twitter twitter;
	private RequestToken requestToken;
	private AccessToken accessToken;
	private User mUser;
	private Activity activity;
	// concumer keys
	private String consumerKey;
	private String secretKey;
	// urls
	private String callBackURL;
	// progress
	private ProgressDialog progressDialog;
	// message handler
	private MyHandler mHandler;
	// delegate
	private TwitterLoginDelegate mDelegate;
	
	public TwitterLoginHelper(Activity activity, String consumerKey,
			String secrectKey, String callbackUrl, TwitterLoginDelegate delegate) {
		this.activity = activity;
		this.secretKey = secrectKey;
		this.consumerKey = consumerKey;
		this.callBackURL = callbackUrl;
		this.progressDialog = new ProgressDialog(activity);
		this.mDelegate = delegate;
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A Handler made without a Looper argument binds to the current thread's Looper, so the
		// helper has to be constructed on a thread that has one, normally the main thread, for
		// results to reach the UI.
		mHandler = new MyHandler(this);

		accessToken = SharedPreferenceHelper.getInstance(activity)
				.getTwitterAccessToken();
		// regenerate
		if (accessToken != null) {
			// Rebuilds a ready client from the stored token so login can verify it without a new
			// authorization.
			twitter = new TwitterFactory(configuration()
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(secrectKey).build()).getInstance();
			twitter.setOAuthAccessToken(accessToken);
		}
	}

	/** twitter4j's configuration, its Twitter addresses through the placeapp.server setting. */
	public static ConfigurationBuilder configuration() {
		return new ConfigurationBuilder().setRestBaseURL(ServerSetting.apply("https://api.twitter.com/1.1/"))
				.setOAuthRequestTokenURL(ServerSetting.apply("https://api.twitter.com/oauth/request_token"))
				.setOAuthAccessTokenURL(ServerSetting.apply("https://api.twitter.com/oauth/access_token"));
	}

	/**
	 * Checks only whether a full token pair is stored; it does not contact Twitter.
	 */
	public static boolean isLogedIn(Context context) {
		return SharedPreferenceHelper.getInstance(context)
				.getTwitterAccessToken() != null;
	}
	//login
	public void login() {
		if (accessToken == null) {
			// start from beginning
			authorize();
		} else {
			//verify credential on a thread, as the network may not be used on the main thread
			new Thread() {
				@Override
				public void run() {
					int what = 1;
					try {
						mUser = twitter.verifyCredentials();
						what = 0;
					} catch (TwitterException e) {
						e.printStackTrace();
					}
					// what 0 is success, arg1 2 marks the access-token stage, so the handler stores
					// the token and notifies the delegate (on error it reports the failure).
					mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
				}
			}.start();
		}
	}

	/**
	 * request a token and let the user authorize
	 */
	public void authorize() {

		// prepare dialog
		progressDialog.setMessage("Initializing ...");
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				int what = 1;
				// Stays empty if the request fails and is sent as msg.obj either way; MyHandler
				// reads it only on success.
				String requestTokenUrl = "";
				try {
					ConfigurationBuilder confbuilder = configuration()
							.setOAuthConsumerKey(consumerKey)
							.setOAuthConsumerSecret(secretKey);
					Configuration conf = confbuilder.build();
					TwitterFactory tf = new TwitterFactory(conf);
					twitter = tf.getInstance();
					try {
						// The client and request token are kept in fields because processToken
						// later needs this same client and request token to get the access token.
						requestToken = twitter
								.getOAuthRequestToken(callBackURL);
						// Built from twitter4j's global configuration, not the one above.
						requestTokenUrl = ServerSetting.apply(requestToken.getAuthenticationURL());
						what = 0;
					} catch (TwitterException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "Request token url " + requestTokenUrl);
				} catch (Exception e) {
					Log.d(TAG, "Failed to get request token");
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0,
						requestTokenUrl));
			}
		}.start();
	}

	@Override
	public void onComplete(String value) {
		Log.d(TAG, "onComplete");
		// /receive callback, process result to get token
		processToken(value);
	}

	/**
	 * Must run only after authorize has succeeded, since it uses the twitter and requestToken
	 * fields that authorize set.
	 */
	public void processToken(String callbackUrl) {
		// show dialog
		progressDialog.setMessage("Finalizing ...");
		progressDialog.show();

		// get oauth
		final String verifier = getVerifier(callbackUrl);
		new Thread() {
			@Override
			public void run() {
				int what = 1;
				try {
					accessToken = twitter
							.getOAuthAccessToken(requestToken, verifier);
					mUser = twitter.verifyCredentials();
					what = 0;
				} catch (Exception e) {
					Log.d(TAG, "Error getting access token");
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	/**
	 * Returns the value of the first oauth_verifier query parameter, or an empty string if there
	 * is none or the URL cannot be parsed; for example, a query of oauth_token=a&oauth_verifier=b
	 * gives b.
	 */
	private String getVerifier(String callbackUrl) {
		String verifier = "";
		try {
			URL url = new URL(callbackUrl);
			String query = url.getQuery();
			String array[] = query.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (v[0].equals("oauth_verifier")) {
					verifier = v[1];
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return verifier;
	}

	@Override
	public void onError(String value) {
		Toast.makeText(activity, "Twitter connection failed", Toast.LENGTH_LONG)
				.show();
		// Clearing the stored pair makes isLogedIn false, so the next login starts again from
		// authorize.
		resetAccessToken();
	}

	// reset access token
	private void resetAccessToken() {
		SharedPreferenceHelper.getInstance(activity).resetTwitterAccessToken();
		accessToken = null;
	}

	/*-*******************************************************************************************
	 * -* *
	 * MESSAGE HANDLER * *
	 ********************************************************************************************/
	private static class MyHandler extends Handler {
		private TwitterLoginHelper twitterHelper;

		public MyHandler(TwitterLoginHelper twitterHelper) {
			this.twitterHelper = twitterHelper;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every result, whichever stage sent it.
			twitterHelper.progressDialog.dismiss();
			if (msg.what == 1) {// error
				if (msg.arg1 == 1)
					Log.d(TAG, "Error getting request token");
				else
					Log.d(TAG, "Error getting access token");
				// response to delegate
				if (twitterHelper.mDelegate != null) {
					// Both stages report the same message to the delegate; only the log line tells
					// them apart.
					twitterHelper.mDelegate.onFail("Error getting access token");
				}
			} else {// success
				// After the request-token stage, msg.obj holds the authentication URL; the dialog
				// gets this helper as its delegate, so its result comes back to onComplete or
				// onError.
				if (msg.arg1 == 1)
					TwitterLoginDialog.show(twitterHelper.activity,
							twitterHelper.callBackURL, (String) msg.obj,
							twitterHelper);
				else {// success
					// store access token in preferences
					if (twitterHelper.mDelegate != null) {
						// The token and screen name are saved only when a delegate is set, and
						// before onSuccess is called, so the delegate already finds them stored.
						SharedPreferenceHelper.getInstance(
								twitterHelper.activity).setTwitterAccessToken(
								twitterHelper.accessToken);
						SharedPreferenceHelper.getInstance(
								twitterHelper.activity).setTwitterName(
								twitterHelper.mUser.getScreenName());
						twitterHelper.mDelegate.onSuccess(twitterHelper.twitter,
								twitterHelper.accessToken, twitterHelper.mUser);
					}
				}
			}
		}
	}

	/*--********************************************************************************************
	 *							DELEGATE											*
	 **********************************************************************************************/
	public interface TwitterLoginDelegate {
		public void onSuccess(Twitter twitter, AccessToken accessToken, User user);

		public void onFail(String failMessage);
	}
}
