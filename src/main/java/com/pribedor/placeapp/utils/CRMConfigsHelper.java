/*
 * Singleton over a SharedPreferences file. It stores template key/value strings in bulk, marks
 * them as loaded, and keeps two boolean role flags under underscore-prefixed keys.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * CRM template configs (from CRMAppGetTemplate) and the user's directory roles, kept in a private
 * "crm_configs" file.
 */
public class CRMConfigsHelper {
	/**
	 * saveData writes template keys exactly as given, so these names must not appear among them.
	 */
	private static final String KEY_LOADED = "_loaded";
	private static final String KEY_COMMERCIAL = "_annuaire_commercial";
	private static final String KEY_AUDIT = "_annuaire_audit";

	private SharedPreferences mSharedPreference;
	static CRMConfigsHelper mInstance;

	private CRMConfigsHelper(Context context) {
		mSharedPreference = context.getSharedPreferences("crm_configs", Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context opens the file; later calls ignore their context and return the
	 * same instance.
	 */
	public static CRMConfigsHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CRMConfigsHelper(context);
		}
		return mInstance;
	}

	// Stores every template entry; afterwards isLoaded() is true.
	public void saveData(Map<String, String> data) {
		SharedPreferences.Editor edit = mSharedPreference.edit();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			edit.putString(entry.getKey(), entry.getValue());
		}
		// The loaded flag goes into the same editor as the entries, so one apply() commits both;
		// an empty map still marks the data as loaded.
		edit.putBoolean(KEY_LOADED, true).apply();
	}

	public boolean isLoaded() {
		return mSharedPreference.getBoolean(KEY_LOADED, false);
	}

	// Follow-up (tasks, calendar) switched on in the template.
	public boolean isCommSuivi() {
		// Only the string "true", in any letter case, counts; a missing key, null or any other
		// text gives false.
		return "true".equalsIgnoreCase(mSharedPreference.getString("CRMIsCommSuivi", null));
	}

	public void saveCRMAnnuaireIsCommercial(boolean value) {
		mSharedPreference.edit().putBoolean(KEY_COMMERCIAL, value).apply();
	}

	public boolean isCRMAnnuaireIsCommercial() {
		return mSharedPreference.getBoolean(KEY_COMMERCIAL, false);
	}

	public void saveCRMAnnuaireIsAudit(boolean value) {
		mSharedPreference.edit().putBoolean(KEY_AUDIT, value).apply();
	}

	public boolean isCRMAnnuaireIsAudit() {
		return mSharedPreference.getBoolean(KEY_AUDIT, false);
	}
}
