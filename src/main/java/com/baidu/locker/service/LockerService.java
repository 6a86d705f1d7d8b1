package com.baidu.locker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.locker.remote.ConfigRefresher;
import com.baidu.locker.remote.WallpaperFetcher;
import com.baidu.locker.util.DailyWorkScheduler;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.LockerThreadPool;
import com.baidu.locker.util.NamedRunnable;

/**
 * The app's background work, one action each. ACTION_DAILY_WORK (alarm set by
 * DailyWorkScheduler): refresh the remote config and its share images, fetch the splash
 * wallpapers (on Wi-Fi), record the run and schedule the next one.
 */
public class LockerService extends Service {

    public static final String ACTION_DAILY_WORK = "com.baidu.locker.dailywork";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        LockerLog.debug("LockerService action=" + action);
        if (ACTION_DAILY_WORK.equals(action)) {
            LockerThreadPool.getInstance().addTask(new NamedRunnable(ACTION_DAILY_WORK) {
                @Override
                public void run() {
                    doDailyWork();
                    stopSelf(startId);
                }
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void doDailyWork() {
        ConfigRefresher refresher = new ConfigRefresher(this, null);
        refresher.refreshConfig();
        refresher.prefetchShareImages();
        new WallpaperFetcher(this, null).fetchSplashWallpapers();
        new LockerPreferences(this).setDailyWorkLastTime(System.currentTimeMillis());
        DailyWorkScheduler.scheduleDailyWork(this);
    }
}
