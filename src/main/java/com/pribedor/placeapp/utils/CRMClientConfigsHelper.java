/*
 * Lazily created singleton over a private SharedPreferences file. It stores a user's id and name
 * taken from a UserInfo, reads each back, and clears them on demand.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.UserInfo;

/**
 * The logged-in CRM client contact, kept in a private "crm_client" file.
 */
public class CRMClientConfigsHelper {
	private SharedPreferences mSharedPreference;
	static CRMClientConfigsHelper mInstance;

	private CRMClientConfigsHelper() {
		mSharedPreference = IApplication.getInstance().getSharedPreferences("crm_client", Context.MODE_PRIVATE);
	}

	public static CRMClientConfigsHelper getInstance() {
		if (mInstance == null) {
			mInstance = new CRMClientConfigsHelper();
		}
		return mInstance;
	}

	public void saveUserInfo(UserInfo user) {
		// Only id and name are saved. apply() writes to disk asynchronously, yet later reads in
		// this process see the new values at once.
		mSharedPreference.edit().putString("user_id", user.getId()).putString("user_name", user.getName()).apply();
	}

	// ContactId, or null when nobody is logged in.
	public String getUserId() {
		return mSharedPreference.getString("user_id", null);
	}

	public String getUsername() {
		return mSharedPreference.getString("user_name", null);
	}

	public void clearData() {
		// Removes every key in the file, so getUserId and getUsername return null afterwards.
		mSharedPreference.edit().clear().apply();
	}
}
