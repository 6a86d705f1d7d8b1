// Stand-in for the security-report SDK's log (vendor code that can't be had).
package com.baidu.sofire.rp.util;

import android.util.Log;

public final class Logger {

    public static void log(String tag, String msg) {
        Log.d("sofire-" + tag, msg);
    }
}
