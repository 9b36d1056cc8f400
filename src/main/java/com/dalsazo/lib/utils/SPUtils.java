/*
 * Reads and writes strings in the app's default SharedPreferences through a fresh wrapper per
 * getInstance call.
 */
package com.dalsazo.lib.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsazo.lib.base.BaseApplication;

/**
 * Over the app's default SharedPreferences.
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(PreferenceManager.getDefaultSharedPreferences(BaseApplication.getApp()));
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously; the in-memory value is visible at once.
        sp.edit().putString(key, value).apply();
    }
}
