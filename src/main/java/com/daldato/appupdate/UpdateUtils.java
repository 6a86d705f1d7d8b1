/*
 * Static helpers for the update feature. They read whether updates are on and the last-check time
 * through PrefsHelper, and they test whether a network type is Wi-Fi.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;

public final class UpdateUtils {

    static final String PREF_ENABLED = "pref-update-enabled";
    static final String PREF_LAST_CHECK = "pref-last-check-time";

    /**
     * Defaults to enabled when the preference was never written.
     */
    public static boolean isUpdateEnabled(Context context) {
        return PrefsHelper.getBoolean(context, PREF_ENABLED, true);
    }

    /**
     * A null type gives false before the Integer is unboxed.
     */
    public static boolean isWifi(Integer networkType) {
        return networkType != null && networkType == ConnectivityManager.TYPE_WIFI;
    }

    /** When the last check's result was handed out, 0 before any. */
    public static long getLastCheckTime(Context context) {
        return PrefsHelper.getLong(context, PREF_LAST_CHECK, 0);
    }
}
