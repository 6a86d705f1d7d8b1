package com.baidu.locker.util;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Runs after an activity sets its content: a translucent status bar, with the content root kept
 * below it (fitsSystemWindows); a screen that wants to go under the bar resets that afterwards.
 */
public final class ActivityHelper {

    public static void afterSetContentView(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19); older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Must run after setContentView. Before that, the content root has no child and
            // nothing is fitted.
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }
}
