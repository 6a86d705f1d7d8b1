package com.baidu.locker.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.locker.service.LockerService;
import com.baidu.locker.util.LockerPreferences;
import com.daldato.appupdate.InstallListener;
import com.daldato.appupdate.UpdateCheckListener;

import java.util.Map;

/**
 * The settings screen's side of an update check or install: a found update is stored in the
 * ugd_* preferences, and the screen hears by handler message 2 (new version), 3 (network error)
 * or 4 (already newest). An install without a usable APK downloads it again.
 */
public class UpgradeCallback implements UpdateCheckListener, InstallListener {

    private final Context context;
    private final Handler handler;

    public UpgradeCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onUpdateAvailable(int newVc, String newVn, String newDspt, int priority, Map<String, String> extras) {
        LockerPreferences settings = new LockerPreferences(context);
        // All ugd_* fields are written before message 2, so the screen reads a complete set.
        settings.setUgdVsn(newVc);
        settings.setUgdVersionName(newVn);
        settings.setUgdDesc(newDspt);
        // The size stays null when the check returned no extras.
        settings.setUgdSize(extras != null ? extras.get("update-file-size") : null);
        settings.setUgdType(priority);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onNoUpate() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onNetworkError() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onVersionOld() {
        // An older version on the server is reported as already newest (4), the same as no update.
        handler.sendEmptyMessage(4);
    }

    /**
     * A missing APK and an unreadable APK both start the download again through LockerService, and
     * the screen gets no message.
     */
    @Override
    public void onArchiveNotFound() {
        downloadAgain();
    }

    @Override
    public void onInvalidArchive() {
        downloadAgain();
    }

    @Override
    public void onStartToInstall() {
    }

    private void downloadAgain() {
        context.startService(new Intent(context, LockerService.class).setAction("action_start_app_download"));
    }
}
