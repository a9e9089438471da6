/*
 * Stores translated labels as plain key and value strings in a private preferences file named
 * "translation", shared through one lazily created instance. saveAll writes a whole list in one
 * edit. getTranslation wraps a stored string in a Translation named by its key and treats an empty
 * string like a missing one.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.Translation;

import java.util.List;

public class TranslationsDataHelper {
	// translation preferences
	private SharedPreferences mSharedPreference;
	// Only for Singleton
	static TranslationsDataHelper mInstance;

	private TranslationsDataHelper(Context context) {
		mSharedPreference = context.getSharedPreferences("translation",
				Context.MODE_PRIVATE);
	}

	public static TranslationsDataHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TranslationsDataHelper(context);
		}
		return mInstance;
	}

	public void clear() {
		mSharedPreference.edit().clear().apply();
	}

	public int getTranslationCount() {
		// Counts every entry in the file, one per saved key.
		return mSharedPreference.getAll().size();
	}

	/** The stored translation of key, or null when there is none (callers keep their own label then). */
	public Translation getTranslation(String key) {
		Translation value = getTranslation(key, null);
		// Because the fallback is null, both a missing and an empty stored value give null here
		// rather than a Translation without a value.
		return value.getValue() == null ? null : value;
	}

	public Translation getTranslation(String key, String defaultValue) {
		Translation value = new Translation();
		value.setName(key);
		value.setValue(mSharedPreference.getString(key, defaultValue));
		if (TextUtils.isEmpty(value.getValue())) {
			value.setValue(defaultValue);
		}
		return value;
	}
	
	public void saveAll(List<Translation> data) {
		SharedPreferences.Editor edit= mSharedPreference.edit();
		for (Translation translation: data) {
			edit.putString(translation.getName(), translation.getValue());
		}
		edit.apply();
	}
}
