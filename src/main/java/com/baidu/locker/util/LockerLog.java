package com.baidu.locker.util;

import android.util.Log;

public final class LockerLog {

    public static void debug(String s) {

        if(AppConfig.debugEnabled)
            Log.d("locker", s);
    }

    public static void error(String s){
        if(AppConfig.debugEnabled){
            Log.e("locker", s);
        }
    }

    public static void debugWithTag(String tag, String s) {
        if(AppConfig.debugEnabled){
            Log.d(tag, s);
        }
    }
}
