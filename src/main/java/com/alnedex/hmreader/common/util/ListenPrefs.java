/*
 * Lazily created singleton around a private SharedPreferences file named after the package plus
 * ".last_listen_action", holding string and long values for the last listen action.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * 持久保存上次听操作
 */
public class ListenPrefs {

    private static final String TAG = ListenPrefs.class.getName();

    private static ListenPrefs instance;

    private ListenPrefs() {
        String prefsName = IflyHelper.getPackageName() + ".last_listen_action";
        prefs = HMApp.getApp().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static ListenPrefs getInstance() {
        if (instance == null) {
            instance = new ListenPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs;


    public void putString(String key, String value) {
        // apply() writes to disk asynchronously, while reads right after it already see the new
        // value in memory.
        prefs.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        if ("duration".equals(key)) {
            Log.d(TAG, "duration:" + value);
        }
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return prefs.getString(key, "");
    }

    public long getLong(String key) {
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return prefs.getLong(key, 0);
    }

}
