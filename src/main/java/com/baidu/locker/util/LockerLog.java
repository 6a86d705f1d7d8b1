/*
 * Writes debug and error lines to the Android log, under the tag "locker" or a given tag, only
 * while AppConfig.debug is true.
 */
package com.baidu.locker.util;

import android.util.Log;

public final class LockerLog {

    public static void debug(String s) {

        if(AppConfig.debug)
            Log.d("locker", s);
    }

    public static void error(String s){
        if(AppConfig.debug){
            Log.e("locker", s);
        }
    }

    public static void debugWithTag(String tag, String s) {
        if(AppConfig.debug){
            Log.d(tag, s);
        }
    }
}
