package com.pribedor.placeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.IPair;

import java.util.List;
import java.util.Map;

/**
 * Stores each app config under its name in a private "configs" file, one preference per entry.
 */
public class ConfigsDataHelper {
	private SharedPreferences mSharedPreference;
	static ConfigsDataHelper mInstance;

	private ConfigsDataHelper(Context context) {
		// Only Strings are stored here; reading another type with getString would throw
		// ClassCastException.
		mSharedPreference = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
	}

	public static ConfigsDataHelper getInstance(Context context) {
		// Later calls ignore their context; the first one fixes the file used.
		if (mInstance == null) {
			mInstance = new ConfigsDataHelper(context);
		}
		return mInstance;
	}

	public void clear() {
		mSharedPreference.edit().clear().apply();
	}

	public int getCount() {
		// Counts every stored entry, including those saved as "" that getConfig treats as missing.
		return mSharedPreference.getAll().size();
	}

	public Map<String, ?> getAll() {
		return mSharedPreference.getAll();
	}

	// null when the config is missing
	public String getConfig(String key) {
		return getConfig(key, null);
	}

	// A stored empty value counts as missing, so the default wins.
	public String getConfig(String key, String defaultValue) {
		String value = mSharedPreference.getString(key, defaultValue);
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	public void saveAll(List<IPair> data) {
		// Adds to the existing entries; call clear() first to drop configs absent from the new
		// list.
		SharedPreferences.Editor edit = mSharedPreference.edit();
		for (IPair pair : data) {
			// A null second item is saved as "", so getConfig returns the default for it. A null
			// first item throws NullPointerException.
			edit.putString(pair.getFirstItem().toString(), pair.getSecondItem() == null ? "" : pair.getSecondItem().toString());
		}
		edit.apply();
	}
}
