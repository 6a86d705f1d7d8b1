package com.baidu.locker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.locker.view.LockWallpaperManager;

/**
 * Puts the day's blurred splash wallpaper (or the blurred screen copy) behind an activity.
 */
final class SplashBlurHelper {

    static void showSplash(Activity activity) {
        Bitmap splash = LockWallpaperManager.getInstance(activity).getWallpaperBitmap();
        if (splash == null) {
            splash = LockWallpaperManager.getBlurredScreenBitmap();
        }
        if (splash != null) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), splash));
        }
    }
}
