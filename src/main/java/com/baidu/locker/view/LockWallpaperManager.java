/*
 * Keeps one process-wide lock-screen wallpaper. The constructor restores the saved image path and
 * day, then either picks a random local wallpaper when the day has changed or reloads the saved
 * one. Loading runs on a background thread that decodes and blurs the image, stores it in
 * wallpaperBitmap and posts a SignalEvent, so the getters may return null or the previous image
 * until then. The static screen bitmap and its blurred copy, set through setScreenBitmap, are the
 * fallbacks when no wallpaper file decodes.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.locker.util.AppConfig;
import com.baidu.locker.util.BlurUtil;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.event.SignalEvent;
import com.baidu.locker.event.SwitchEvent;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;

import java.io.File;
import java.util.List;
import java.util.Random;
import de.greenrobot.event.EventBus;

public final class LockWallpaperManager {
    private static LockWallpaperManager instance = null;
    private Bitmap wallpaperBitmap;
    private String wallpaperPath = "";
    private Context context;
    private LockerPreferences settings;
    private String today;
    private static Bitmap screenBitmap = null;
    private static Bitmap blurredScreenBitmap = null;

    private LockWallpaperManager(Context context) {
        // Holds the application context so the single shared instance does not keep the caller's
        // Activity.
        this.context = context.getApplicationContext();
        settings = new LockerPreferences(this.context);
        wallpaperPath = settings.getSplashTodayKey();
        today = settings.getSplashDay();

        // refreshIfNewDay has already started a random load when the day changed; loading the
        // saved path as well would start a second load whose result could overwrite the first.
        boolean hasDataChanged = refreshIfNewDay();
        if (!hasDataChanged) {
            loadWallpaper(false);
        }
    }

    public static LockWallpaperManager getInstance(Context context) {
        // Created on the first call; the context passed on any later call is ignored.
        if (instance == null) {
            instance = new LockWallpaperManager(context);
        }
        return instance;
    }

    /**
     * @param b
     *            the current screen bitmap; a blurred copy of it is kept as well
     */
    public static void setScreenBitmap(Bitmap b) {
        if (b != null) {
            try {
                // A mutable copy with the same config is stored. Any Throwable, including running
                // out of memory, is caught and printed, which can leave screenBitmap updated while
                // blurredScreenBitmap keeps its older value.
                screenBitmap = b.copy(b.getConfig(), true);
                LockerLog.debug("setScreenBitmap mScrennBitmap:" + screenBitmap);

                blurredScreenBitmap = BlurUtil.blurBitmap(screenBitmap, 25, false);
                LockerLog.debug("setScreenBitmap mScrennBitmapFruzzy:" + blurredScreenBitmap);

                EventBus.getDefault().post(new SwitchEvent(3));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the copied screen bitmap
     */
    public static Bitmap getScreenBitmap() {
        return screenBitmap;
    }

    /**
     * @return the blurred screen bitmap
     */
    public static Bitmap getBlurredScreenBitmap() {
        return blurredScreenBitmap;
    }

    private boolean refreshIfNewDay() {
        String today = NetworkUtils.getToday();
        LockerLog.debugWithTag("wallpaper", "today=" + today + ",mToday=" + this.today);
        // The stored and current day strings are compared lexicographically: a later day saves the
        // new day and then starts a random load, while the same or an earlier one does nothing.
        if (this.today.compareTo(today) < 0) {
            settings.setSplashDay(today);
            this.today = today;
            loadWallpaper(true);
            return true;
        }
        return false;
    }

    public final Bitmap getWallpaperBitmap() {
        // Every read checks for a day change first, so the first read on a new day starts a random
        // load yet still returns the previous bitmap.
        refreshIfNewDay();
        return wallpaperBitmap;
    }

    public final String getWallpaperPath() {
        refreshIfNewDay();
        return wallpaperPath;
    }

    private void loadWallpaper(final boolean random) {
        Thread loadThread = new Thread() {
            @Override
            public void run() {
                File file;
                Bitmap bitmap;

                int height = AppConfig.screenHeight;
                int width = AppConfig.screenWidth;

                if (random) {
                    // getOtherLocalWallpapers is queried only when getLocalWallpapers returns an
                    // empty list; both are keyed by the current path.
                    List<WallpaperInfo> splashes = WallpaperDatabase.getInstance(context)
                            .getLocalWallpapers(wallpaperPath);
                    if (splashes.isEmpty()) {
                        splashes = WallpaperDatabase.getInstance(context).getOtherLocalWallpapers(wallpaperPath);
                    }
                    if (!splashes.isEmpty()) {
                        Random r = new Random();
                        // A uniformly random entry. Its path becomes today's saved key only after
                        // it decodes; on a failed decode the blurred screen bitmap is used and the
                        // saved path stays unchanged.
                        String path = splashes.get(r.nextInt(splashes.size())).imagePath;
                        bitmap = NetworkUtils.decodeSampledBitmap(path, width, height);
                        if (bitmap != null) {
                            wallpaperBitmap = BlurUtil.blurBitmap(bitmap, 25, true);
                            settings.setSplashTodayKey(path);
                            wallpaperPath = path;
                            EventBus.getDefault().post(new SignalEvent());
                        } else if (blurredScreenBitmap != null) {
                            wallpaperBitmap = blurredScreenBitmap;
                            EventBus.getDefault().post(new SignalEvent());
                        }
                    } else if (blurredScreenBitmap != null) {
                        wallpaperBitmap = blurredScreenBitmap;
                        EventBus.getDefault().post(new SignalEvent());
                    }
                } else {
                    // Fall back to a random wallpaper when the saved one can't be used.
                    if (!TextUtils.isEmpty(wallpaperPath)) {
                        file = new File(wallpaperPath);
                        // An empty path above, a missing or zero-length file here, or a failed
                        // decode below each start a new random-load thread from inside this one.
                        if (file.exists() && file.length() != 0) {
                            bitmap = NetworkUtils.decodeSampledBitmap(wallpaperPath, width, height);
                            if (bitmap == null) {
                                loadWallpaper(true);
                            } else {
                                // The saved wallpaper is blurred with 20 here, while a random pick
                                // uses 25.
                                wallpaperBitmap = BlurUtil.blurBitmap(bitmap, 20, true);
                                EventBus.getDefault().post(new SignalEvent());
                            }
                        } else {
                            loadWallpaper(true);
                        }
                    } else {
                        loadWallpaper(true);
                    }
                }
            }
        };

        loadThread.start();
    }

    /**
     * Decodes on the caller's thread, with no blur and no day check. It returns the unblurred
     * screen bitmap when the path is empty or decoding fails, and null if that bitmap is unset
     * too.
     */
    public final Bitmap loadCurrentWallpaper() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(wallpaperPath)) {
            bitmap = NetworkUtils.decodeSampledBitmap(wallpaperPath, AppConfig.screenWidth, AppConfig.screenHeight);
        }
        if (bitmap == null) {
            bitmap = screenBitmap;
        }
        return bitmap;
    }
}
