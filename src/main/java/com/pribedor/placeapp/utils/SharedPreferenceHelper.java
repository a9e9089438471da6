/*
 * Keeps the app's small persistent settings in the default SharedPreferences: a Twitter access
 * token pair and screen name, CRM user fields with a template version, a code and a last-update
 * time, and authentication and username strings for the tournee and inventory features. One lazily
 * created instance is shared through getInstance. Each getter reads fixed keys and falls back to
 * null, an empty string or 0 when a key is absent. Each setter writes through apply, so the new
 * value can be read from memory at once while the disk write finishes in the background.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import twitter4j.auth.AccessToken;

public class SharedPreferenceHelper {
	/*-********************************************************************************************
	 *									CLASS VARIABLES											*
	 **********************************************************************************************/
	// instance
	private static SharedPreferenceHelper mInstance;
	// shared preferences
	private SharedPreferences mSharedPreferences;

	/*-********************************************************************************************
	 *									CONSTRUCTOR												*
	 **********************************************************************************************/
	private SharedPreferenceHelper(Context context) {
		// The application context is used because the instance is static and outlives whichever
		// Activity first asks for it; holding that Activity would keep it alive.
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/*-********************************************************************************************
	 *									GETTER													*
	 **********************************************************************************************/
	public static SharedPreferenceHelper getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored once the instance
		// exists.
		if (mInstance == null) {
			mInstance = new SharedPreferenceHelper(context);
		}
		return mInstance;
	}

	/*-********************************************************************************************
	 *									PUBLIC METHODS											*
	 **********************************************************************************************/
	/* Twitter helper */
	public AccessToken getTwitterAccessToken() {
		String token = mSharedPreferences.getString("twitter_accesstoken",
				null);
		String secret = mSharedPreferences.getString(
				"twitter_accesstoken_secret", null);

		// A token is rebuilt only when both halves are stored; with either one missing the caller
		// gets null, which isLogedIn in TwitterLoginHelper treats as logged out.
		if (token != null && secret != null) {
			return new AccessToken(token, secret);
		}
		return null;
	}

	/**
	 * accessToken must not be null, since its token and secret are read directly; both are written
	 * in one edit so they are committed together.
	 */
	public void setTwitterAccessToken(AccessToken accessToken) {
		mSharedPreferences
				.edit()
				.putString("twitter_accesstoken", accessToken.getToken())
				.putString("twitter_accesstoken_secret",
						accessToken.getTokenSecret()).apply();
	}

	/**
	 * Writing null through the editor removes the key, so getTwitterAccessToken returns null
	 * afterwards; the stored screen name is left in place.
	 */
	public void resetTwitterAccessToken() {
		mSharedPreferences.edit()
				.putString("twitter_accesstoken", null)
				.putString("twitter_accesstoken_secret", null).apply();
	}

	public String getTwitterName() {
		// Unlike the other string getters, this falls back to an empty string, not null.
		return mSharedPreferences.getString("twitter_name", "");
	}

	public void setTwitterName(String name) {
		mSharedPreferences.edit().putString("twitter_name", name).apply();
	}

	/*-***************************************************************************************
	 * 								CRM
	 *-****************************************************************************************/
	// user info
	public void saveCRMUserInfo(String userId, String name, String email, String clientId) {
		mSharedPreferences.edit().putString("crm_user_id", userId)
				.putString("crm_username", name)
				.putString("crm_user_email", email)
				.putString("crm_user_client_id", clientId)
				.apply();
	}

	// user info and template version
	public void clearCRMUserInfo() {
		// Removes the four user fields and sets the template version to 0, the same value
		// getCRMTemplateVersion returns when nothing is stored, so a cleared user looks like one
		// who never had a template; crm_code and the last update time are left untouched.
		mSharedPreferences.edit().putString("crm_user_id", null)
				.putString("crm_username", null)
				.putString("crm_user_email", null)
				.putString("crm_user_client_id", null)
				.putLong("crm_template_version", 0)
				.apply();
	}
	
	//template version
	public void setCRMTemplateVersion(long version) {
		mSharedPreferences.edit().putLong("crm_template_version", version).apply();
	}
	
	//template version
	public long getCRMTemplateVersion() {
		return mSharedPreferences.getLong("crm_template_version", 0);
	}

	// set crm code
	public void setCRMCode(String crmCode) {
		mSharedPreferences.edit().putString("crm_code", crmCode).apply();
	}
	
	//get crm code
	public String getCRMCode() {
		 return mSharedPreferences.getString("crm_code", null);
	}

	public String getCRMUserId() {
		 return mSharedPreferences.getString("crm_user_id", null);
	}

	public String getCRMUserName() {
		 return mSharedPreferences.getString("crm_username", null);
	}

	public String getCRMUserEmail() {
		 return mSharedPreferences.getString("crm_user_email", null);
	}

	public String getCRMUserClientId() {
		return mSharedPreferences.getString("crm_user_client_id", null);
	}
	
	// last update time
	public void setCRMLastUpdateTime(long time) {
		mSharedPreferences.edit().putLong("crm_last_update_time", time)
				.apply();
	}

	public long getCRMLastUpdateTime() {
		// 0 is returned when no update time has been saved.
		return mSharedPreferences.getLong("crm_last_update_time", 0);
	}
	//Tournee
	public void setTourneeAuthentication(String authentication) {
		mSharedPreferences.edit().putString("tournee_authentication", authentication)
				.apply();
	}

	public String getTourneeAuthentication() {
		return mSharedPreferences.getString("tournee_authentication", null);
	}
	public void setTourneeUsername(String username) {
		mSharedPreferences.edit().putString("tournee_username", username)
				.apply();
	}

	public String getTourneeUsername() {
		return mSharedPreferences.getString("tournee_username", null);
	}
	//Inventory
	public void setInventoryAuthentication(String authentication) {
		mSharedPreferences.edit().putString("inventory_authentication", authentication)
				.apply();
	}

	public String getInventoryAuthentication() {
		return mSharedPreferences.getString("inventory_authentication", null);
	}
	public void setInventoryUsername(String username) {
		mSharedPreferences.edit().putString("inventory_username", username)
				.apply();
	}

	public String getInventoryUsername() {
		return mSharedPreferences.getString("inventory_username", null);
	}
}
