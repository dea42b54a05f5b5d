/*
 * Wraps one SharedPreferences file behind a single shared instance. Every getter and setter looks
 * the file up again through MyApplication.getInstance(), so the instance holds no state of its own
 * and MyApplication must exist before any call.
 */
package com.dallavan.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.weather.MyApplication;

/**
 * App settings in the default SharedPreferences file of the running MyApplication. Writes are
 * applied at once in memory and saved in the background.
 */
public class AppPreferences {
    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = MyApplication.getInstance();
        // Android caches SharedPreferences per file name, so repeated lookups return the same
        // object instead of rereading the file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Each put opens and applies its own editor, so several related values are saved as
        // separate changes rather than one.
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
