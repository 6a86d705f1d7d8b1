// Stand-in for the security-report SDK's error sink (vendor code that can't be had): logs the error.
package com.baidu.sofire.rp.util;

import android.util.Log;

public final class ErrorHandler {

    public static void handle(Throwable e) {
        Log.w("sofire", "report error", e);
    }
}
