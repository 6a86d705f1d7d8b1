package com.baidu.locker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.locker.event.SignalEvent;
import com.baidu.locker.view.LockWallpaperManager;

/**
 * Puts the day's blurred splash wallpaper (or the blurred screen copy) behind an activity, and
 * again when a new one is ready (SignalEvent). A bus subscriber of its own, so the activity may
 * register itself as well.
 */
public final class SplashBlurHelper {

    private final Activity activity;

    SplashBlurHelper(Activity activity) {
        this.activity = activity;
    }

    void showSplash() {
        Bitmap splash = LockWallpaperManager.getInstance(activity).getWallpaperBitmap();
        if (splash == null) {
            // Falls back to the blurred screen copy. If both are null, the window keeps its
            // current background.
            splash = LockWallpaperManager.getBlurredScreenBitmap();
        }
        if (splash != null) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), splash));
        }
    }

    /**
     * EventBus calls onEventMainThread on the main thread, where window changes have to be made.
     */
    public void onEventMainThread(SignalEvent event) {
        showSplash();
    }
}
