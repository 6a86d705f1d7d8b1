package com.baidu.locker.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Interim join, not a stand-in: util/AppInitializer.java without its crash-report sender call
 * (com.baidu.batsdk.sender.f, another issue's), so the lock window compiles. Delete this file when
 * util/AppInitializer.java compiles.
 */
public final class AppInitializer {
    private static Context appContext = null;

    public static void init(Context context) {
        if (context instanceof Application) {
            appContext = context;
        }
    }

    public static void recordUsage() {
        if (appContext == null) {
            return;
        }
        SharedPreferences usageRecord = appContext.getSharedPreferences("batsdk_app_life", 0);
        usageRecord.edit().putInt("used_count", usageRecord.getInt("used_count", 0) + 1).commit();
    }
}
