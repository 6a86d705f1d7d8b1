package com.baidu.speech.speakerrecognition.publicutility;

import android.util.Log;

/**
 * SDK logging by android.util.Log levels. Messages below the level are dropped; at level 3
 * (debug) or lower the SDK also dumps its audio to external storage, so the default is above it.
 */
public class SpeechLogger {
    private static final String TAG = "SpeakerRecognizer";
    /**
     * A lower level means more output. At WARN, logV and logD print nothing and logE prints.
     */
    private static int logLevel = Log.WARN;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void logV(String msg) {
        if (logLevel <= Log.VERBOSE) Log.v(TAG, msg);
    }

    public static void logD(String msg) {
        if (logLevel <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        if (logLevel <= Log.ERROR) Log.e(TAG, msg);
    }
}
