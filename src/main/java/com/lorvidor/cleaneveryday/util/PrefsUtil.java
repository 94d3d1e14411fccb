/*
 * Wraps one static SharedPreferences file named clean for long and string values. init must run
 * before any getter or setter, or prefs is still null and the call throws NullPointerException.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 清理计数等数据的存取，init 之后使用。
 */
public class PrefsUtil {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Uses the application context, so the stored reference never holds an activity.
        prefs = context.getApplicationContext().getSharedPreferences("clean", Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply writes to disk asynchronously, but getLong sees the new value at once.
        prefs.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
