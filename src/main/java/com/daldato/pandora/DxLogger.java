/*
 * Formats each message with a global sequence number and a caller tag, then writes it to Android's
 * log under the tag "DXL". debug and info check the public logLevel field before calling writeLog,
 * while error always writes. info also appends the stack trace built by stackTraceToString.
 */
package com.daldato.pandora;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;

public final class DxLogger {

    // levels: 0 info, 1 debug, 2 error
    public static int logLevel = 2;

    private static int sequence = 0;

    private static final Object sequenceLock = new Object();

    private static void writeLog(int level, final String msg) {
        String callerClz = "N/A";
        String callerMethod = "N/A";
        int callerLine = -1;

        int end = callerClz.length() - 5;
        if (callerClz.length() > 5) {
            callerClz = callerClz.substring(0, end);
        }

        int currentSequence;
        // The lock gives concurrent callers distinct numbers, since ++ on a static int is not
        // atomic. After Integer.MAX_VALUE the counter wraps to negative values.
        synchronized (sequenceLock) {
            currentSequence = sequence++;
        }

        String logMsg = new StringBuilder()
                .append("[").append(currentSequence).append("]")
                .append("[").append(callerClz).append(':').append(callerLine).append('.').append(callerMethod).append("] ")
                .append(msg)
                .toString();

        // A level other than 0, 1 or 2 falls to default and the message is dropped without output.
        switch (level) {
            case 2:
                Log.e("DXL", logMsg);
                break;

            case 1:
                Log.d("DXL", logMsg);
                break;

            case 0:
                Log.i("DXL", logMsg);
                break;

            default:
                break;
        }
    }

    public static void debug(final String msg) {
        switch (logLevel) {
            case -1:
            case 1:
            case 0:
                writeLog(1, msg);
                break;

            default:
                break;
        }
    }

    public static void error(final String msg) {
        writeLog(2, msg);
    }

    public static void info(final String msg, Throwable e) {
        switch (logLevel) {
            case -1:
            case 0:
                // A null throwable yields an empty trace, so the message still ends with the added
                // newline.
                String stackTrace = stackTraceToString(e);
                writeLog(0, msg + "\n" + stackTrace);
                break;

            default:
                break;
        }
    }

    private static String stackTraceToString(Throwable aThrowable) {
        String result = "";

        if (aThrowable != null) {
            boolean networkError = false;

            // Walks the whole cause chain. An UnknownHostException at any depth suppresses the
            // entire trace; for example, an IOException caused by one logs only the message.
            for (Throwable cur = aThrowable; cur != null; cur = cur.getCause()) {
                if (cur instanceof UnknownHostException) {
                    networkError = true;
                    break;
                }
            }

            if (!networkError) {
                Writer buffer = new StringWriter();
                PrintWriter w = new PrintWriter(buffer);
                aThrowable.printStackTrace(w);

                result = buffer.toString();
            }
        }

        return result;
    }
}
