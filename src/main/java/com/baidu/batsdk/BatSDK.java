package com.baidu.batsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.batsdk.b.SdkUtils;
import com.baidu.batsdk.sender.CrashFileStore;
import com.baidu.batsdk.sender.CrashSender;
import com.baidu.batsdk.sender.CrashUploadPolicy;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Crash and usage reporting entry point. init, at app start, records every uncaught exception as a
 * crash file and sends the files left by earlier runs. The activities report their lifecycle here,
 * so a crash record can name the page the user was on.
 */
public final class BatSDK {

    /**
     * Stays "" until the first onResume, so a crash before any activity resumes records an empty
     * page.
     */
    private static String currentPage = "";
    private static int startedActivities = 0;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // The policy is set up first because its methods read the preferences that init opens.
        CrashUploadPolicy.init(appContext);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipped when a CrashHandler is already the default, so a second init does not wrap the
        // chain again and write each crash twice.
        if (!(current instanceof CrashHandler)) {
            // The old handler (null if none was set) is kept so the usual crash handling still
            // runs after the record is written.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
        CrashSender.startSending(appContext);
    }

    public static void doActivityStart(Activity activity) {
        startedActivities++;
    }

    public static void doActivityStop(Activity activity) {
        // The guard keeps the count at 0 or above when a stop arrives without a matching start.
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

    /** Writes the crash record, then hands the exception on to the handler that was there before. */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                StringWriter stack = new StringWriter();
                e.printStackTrace(new PrintWriter(stack));
                Map<String, Object> record = new HashMap<String, Object>();
                record.put("time", System.currentTimeMillis());
                record.put("page", currentPage);
                record.put("thread", thread.getName());
                record.put("stack", stack.toString());
                record.put("os", SdkUtils.getSdkVersion());
                record.put("model", Build.MODEL);
                CrashFileStore.saveCrashLog(appContext, CrashFileStore.mapToJson(record));
            } catch (Throwable ignored) {
            }
            // Null when no default handler existed before init; the exception then goes no
            // further.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
