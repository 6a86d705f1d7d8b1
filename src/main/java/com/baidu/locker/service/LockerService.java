/*
 * Runs background jobs chosen by the start intent's action and stops once each job is done. Daily
 * work runs on the app's thread pool and then stops with its own start id. A download is handed to
 * UpdateManager, and each listener callback is forwarded to the bus as a DownloadEvent. Any other
 * action stops the service at once.
 */
package com.baidu.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.locker.event.DownloadEvent;

import com.baidu.locker.remote.ConfigRefresher;
import com.baidu.locker.remote.WallpaperFetcher;
import com.baidu.locker.util.DailyWorkScheduler;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.LockerThreadPool;
import com.baidu.locker.util.NamedRunnable;
import com.daldato.appupdate.DownloadListener;
import com.daldato.appupdate.UpdateManager;

import de.greenrobot.event.EventBus;

/**
 * The app's background work, one action each. ACTION_DAILY_WORK (alarm set by
 * DailyWorkScheduler): refresh the remote config and its share images, fetch the splash
 * wallpapers (on Wi-Fi), record the run and schedule the next one. ACTION_START_APP_DOWNLOAD (the
 * settings screen's update dialog): download the new version, telling the screen by DownloadEvent
 * 1 started, 5 running, 2 done, 4 failed.
 */
public class LockerService extends Service {

    public static final String ACTION_DAILY_WORK = "com.baidu.locker.dailywork";
    public static final String ACTION_START_APP_DOWNLOAD = "action_start_app_download";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing intent is treated as an unknown action.
        String action = intent != null ? intent.getAction() : null;
        LockerLog.debug("LockerService action=" + action);
        if (ACTION_DAILY_WORK.equals(action)) {
            // Config, image and wallpaper fetches run on the pool thread so they stay off the main
            // thread.
            LockerThreadPool.getInstance().addTask(new NamedRunnable(ACTION_DAILY_WORK) {
                @Override
                public void run() {
                    doDailyWork();
                    // stopSelf(startId) stops the service only if no later start has arrived, so a
                    // download started meanwhile keeps running.
                    stopSelf(startId);
                }
            });
        } else if (ACTION_START_APP_DOWNLOAD.equals(action)) {
            UpdateManager.getInstance(this).startDownload(new DownloadListener() {
                @Override
                public void onDownloadStart(Context context, String downloadUrl, long fileSize, long startTime) {
                    EventBus.getDefault().post(new DownloadEvent(1));
                }

                @Override
                public void onUpdateProgress(Context context, long totalSize, long downloadedSize) {
                    // Sent on every progress update; the event carries no sizes.
                    EventBus.getDefault().post(new DownloadEvent(5));
                }

                @Override
                public void onDownloadComplete(Context context, String downloadUrl, boolean succ, int errorCode,
                        String savePath, int reason) {
                    // Success and failure both end the download, and both stop this start.
                    EventBus.getDefault().post(new DownloadEvent(succ ? 2 : 4));
                    stopSelf(startId);
                }
            }, false);
        } else {
            stopSelf(startId);
        }
        // The system does not restart the service after it is killed; the next alarm or dialog
        // starts it again.
        return START_NOT_STICKY;
    }

    private void doDailyWork() {
        ConfigRefresher refresher = new ConfigRefresher(this, null);
        refresher.refreshConfig();
        refresher.prefetchShareImages();
        new WallpaperFetcher(this, null).fetchSplashWallpapers();
        // The run is stamped only after all three fetches have returned, and the next alarm is set
        // after the stamp.
        new LockerPreferences(this).setDailyWorkLastTime(System.currentTimeMillis());
        DailyWorkScheduler.scheduleDailyWork(this);
    }
}
