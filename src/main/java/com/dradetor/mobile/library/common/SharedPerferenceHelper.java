package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes strings in one named SharedPreferences file.
 */
public class SharedPerferenceHelper {

    private final SharedPreferences preferences;

    public SharedPerferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is not stored.
     */
    public String getData(String key) {
        return preferences.getString(key, null);
    }

    public void saveItTo(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
