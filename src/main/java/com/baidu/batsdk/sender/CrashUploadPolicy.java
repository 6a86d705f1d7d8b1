package com.baidu.batsdk.sender;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Decides which crash files may go out. The state lives in the preferences "batsdk_upload_policy":
 * the upload delay and when it was set, each file's retry count and uploaded mark (by file name),
 * the end of a suspension and the last server contact.
 */
public final class CrashUploadPolicy {

    /** A file whose post failed this many times is dropped. */
    private static final int MAX_RETRIES = 3;

    /**
     * 86,400,000 ms. It is a long so days * DAY_MS is done in long: 30 days gives 2,592,000,000,
     * which is past the int range.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    private static SharedPreferences prefs;

    /** Called by BatSDK.init before anything is sent. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("batsdk_upload_policy", Context.MODE_PRIVATE);
    }

    static void setUploadDelay(long delayMs) {
        prefs.edit().putLong("upload_delay", delayMs).putLong("delay_set", System.currentTimeMillis()).commit();
    }

    /** Mobile data may be used once the upload delay, counted from when it was set, has passed. */
    static boolean allowMobileUpload() {
        // With no delay stored both values are 0, so mobile data is allowed at once. Example: a
        // delay of 3,600,000 set at time t allows mobile data from t + 1 h.
        return System.currentTimeMillis() >= prefs.getLong("delay_set", 0L) + prefs.getLong("upload_delay", 0L);
    }

    /** False while uploads are suspended, and for a file already uploaded or retried too often. */
    static boolean canUpload(String path) {
        // Keys use the file name only, so two paths with the same name share one uploaded mark and
        // one retry count.
        String name = new File(path).getName();
        return System.currentTimeMillis() >= prefs.getLong("suspend_until", 0L)
                && !prefs.getBoolean("uploaded_" + name, false)
                && prefs.getInt("retry_" + name, 0) < MAX_RETRIES;
    }

    static void recordUploaded(String path) {
        String name = new File(path).getName();
        // The retry count is removed because the uploaded mark already keeps the file from going
        // out again.
        prefs.edit().putBoolean("uploaded_" + name, true).remove("retry_" + name).commit();
    }

    static void recordRetry(String path) {
        String key = "retry_" + new File(path).getName();
        // Each failed post adds one, starting from 0 when no count is stored.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    public static void onServerResponse() {
        prefs.edit().putLong("last_contact", System.currentTimeMillis()).commit();
    }

    /** No file goes out (each is dropped) until now + days. */
    static void setSuspendDays(int days) {
        // With days 0 or less the end lies in the past, so nothing is suspended.
        prefs.edit().putLong("suspend_until", System.currentTimeMillis() + days * DAY_MS).commit();
    }
}
