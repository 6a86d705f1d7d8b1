/*
 * Static accessors over one private SharedPreferences file, "app_update", which keeps the update
 * library's keys apart from the app's other preferences. Every put uses commit, so the value is on
 * disk before the call returns.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update library's own preferences.
 */
public final class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key returns null; UpdateManager reads that as no stored update.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
