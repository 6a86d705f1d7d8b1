package com.baidu.batsdk;

import android.app.Activity;

/**
 * Crash and usage reporting entry point. The activities report their lifecycle here, so a crash
 * record can name the page the user was on.
 */
public final class BatSDK {

    private static String currentPage = "";
    private static int startedActivities = 0;

    public static void doActivityStart(Activity activity) {
        startedActivities++;
    }

    public static void doActivityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    public static void onResume(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
    }

    /** The activity last resumed, or "" before any. */
    public static String getCurrentPage() {
        return currentPage;
    }
}
