package com.baidu.locker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.drawer.HomeKeyMonitor;
import com.baidu.locker.drawer.TransparentActivity;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.util.AppConfig;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.wallpaper.WallpaperDatabase;

import de.greenrobot.event.EventBus;

/**
 * Shows the lock window: when the screen goes off while the locker is enabled, and when asked with
 * the action action_show_lock_view_by_special (home key watcher, placeholder activity). Around each
 * lock it starts the home key watcher and puts the placeholder activity under the lock window, and
 * stops both at the unlock.
 */
public class ScreenLockService extends Service {

    public static final String ACTION_SHOW_LOCK_VIEW = "action_show_lock_view_by_special";

    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The preference is read at each screen-off, so turning the locker off takes effect
            // without restarting the service.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    && new LockerPreferences(context).isLockerEnabled()) {
                showLock();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // a fresh process has no screen bitmap yet: take the selected wallpaper
        if (LockWallpaperManager.getScreenBitmap() == null) {
            String path = WallpaperDatabase.getInstance(this).getSelectedPath();
            if (!TextUtils.isEmpty(path)) {
                // The bitmap is sampled down toward the screen size instead of being decoded at
                // full size.
                Bitmap bitmap = NetworkUtils.decodeSampledBitmap(path, AppConfig.screenWidth, AppConfig.screenHeight);
                LockWallpaperManager.setScreenBitmap(bitmap);
            }
        }
        // Screen-off reaches only a receiver registered at run time, not one declared in the
        // manifest.
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // This registers for unlock events; onDestroy undoes both registrations.
        EventBus.getDefault().register(this);
    }

    /**
     * Unlocked (AnimationEvent 1): the watcher stops and the placeholder goes. The lock window is
     * still shown while this runs (it is removed through the manager's handler), so turnOn() does
     * not ask for a new lock here.
     */
    public void onEventMainThread(AnimationEvent event) {
        if (event.code == 1) {
            HomeKeyMonitor.getInstance(this).turnOn();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW_LOCK_VIEW.equals(intent.getAction())) {
            showLock();
        }
        // STICKY: a killed service is restarted and registers its receiver again. The restart
        // intent can be null, which the check above allows for.
        return START_STICKY;
    }

    private void showLock() {
        LockerLog.debug("ScreenLockService showLock");
        HomeKeyMonitor monitor = HomeKeyMonitor.getInstance(this);
        // turnOn() stops the previous lock's watcher, turnOff() starts it for this lock
        monitor.turnOn();
        // The drawer is closed first, so each new lock starts with the drawer shut.
        LockScreenManager.getInstance(this).dismissDrawer();
        LockScreenManager.getInstance(this).showLockView();
        monitor.turnOff();
        // At most one placeholder: a live instance is not started again. NEW_TASK is required when
        // starting from a service.
        if (TransparentActivity.instance == null) {
            startActivity(new Intent(this, TransparentActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenOffReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
