/*
 * Process-wide store of settings in the "IncidentConfigs" shared preferences. It holds a string
 * map saved from elsewhere, which is read back as feature flags, a theme and colors, plus the
 * logged-in user's id and names. Flags are true only when the stored string is exactly "true", so
 * a missing key reads as false.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Map;

public class IncidentConfig {
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static IncidentConfig mInstance;
    private SharedPreferences mSharedPreferences;

    private IncidentConfig(Context context) {
        mSharedPreferences = context.getSharedPreferences("IncidentConfigs", Context.MODE_PRIVATE);
    }

    public static IncidentConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IncidentConfig(context);
        }
        return mInstance;
    }

    /**
     * Writes every entry as a string in one editor; apply() persists asynchronously, and existing
     * keys absent from the map are left untouched.
     */
    public void saveConfigs(Map<String, String> configs) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key :
                configs.keySet()) {
            editor.putString(key, configs.get(key));
        }
        editor.apply();
    }

    public boolean isLoaded() {
        // Returns true when "IncidentIsRegister" has never been stored.
        return mSharedPreferences.getString("IncidentIsRegister", null) == null;
    }

    public boolean isRegister() {
        return mSharedPreferences.getString("IncidentIsRegister", "").equals("true");
    }

    public boolean isCreate() {
        return mSharedPreferences.getString("IncidentIsCreate", "").equals("true");
    }

    public boolean isMy() {
        return mSharedPreferences.getString("IncidentIsMy", "").equals("true");
    }

    public boolean isMap() {
        return mSharedPreferences.getString("IncidentIsMap", "").equals("true");
    }

    public boolean isList() {
        return mSharedPreferences.getString("IncidentIsList", "").equals("true");
    }

    public String getTheme() {
        return mSharedPreferences.getString("IncidentTheme", "");
    }

    /**
     * Stored colors are expected as hex digits without a leading '#', which is prepended here; any
     * value Color.parseColor rejects falls back to black.
     */
    public int getHightColorText() {
        try {
            return Color.parseColor("#" + mSharedPreferences.getString("IncidentHightColorText", "#000000"));
        } catch (Exception e) {
        }
        return Color.BLACK;
    }

    public int getColorBackground() {
        try {
            return Color.parseColor("#" + mSharedPreferences.getString("IncidentBackGroundColor", "#000000"));
        } catch (Exception e) {
        }
        // The background falls back to white rather than black when parsing fails.
        return Color.WHITE;
    }

    public int getTextColor() {
        try {
            return Color.parseColor("#" + mSharedPreferences.getString("IncidentTextColor", "#000000"));
        } catch (Exception e) {
        }
        return Color.BLACK;
    }

    public long getUserId() {
        // 0 is returned when saveUserInfor has never run.
        return mSharedPreferences.getLong("IncidentUserId", 0);
    }

    public String getFirstName() {
        return mSharedPreferences.getString("IncidentFirstName", null);
    }

    public String getLastName() {
        return mSharedPreferences.getString("IncidentLastName", null);
    }

    public void saveUserInfor(long id, String firstName, String lastName) {
        mSharedPreferences.edit()
                .putLong("IncidentUserId", id)
                .putString("IncidentFirstName", firstName)
                .putString("IncidentLastName", lastName)
                .apply();
    }
}
