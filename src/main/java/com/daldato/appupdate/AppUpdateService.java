/*
 * Runs one-shot update work each time the service is started: it either checks for a new version
 * or retries a download, then stops itself. All work goes through the shared UpdateManager
 * instance. When a check finds an update, the listener may start a silent download on Wi-Fi. It
 * then sends a NEW_UPDATE broadcast, limited to this package and a permission, carrying the
 * version, description, priority and extras.
 */
package com.daldato.appupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Map;

public class AppUpdateService extends Service {

    private static final boolean DEBUG = LogConfig.DEBUG;

    private static final String TAG = "AppUpdateService";

    private boolean checkStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A null intent carries no action to act on, so the service just stops.
        if (intent == null) {
            stopSelf();
            return;
        }

        Context context = getApplicationContext();
        // With updates disabled, the service stops before the action is even read.
        if (!UpdateUtils.isUpdateEnabled(context)) {
            stopSelf();
            return;
        }

        final String action = intent.getAction();
        if ("com.daldato.appupdate.intent.CHECK_UPDATE".equals(action)) {
            checkUpdate();
        } else if ("com.daldato.appupdate.intent.DOWNLOAD_RETRY".equals(action)) {
            // A retry runs only when the stored flag asks for a redownload; otherwise this action
            // does nothing.
            if (PrefsHelper.getBoolean(getApplicationContext(),
                    "pref-need-redownload", false)) {
                UpdateManager.getInstance(getApplicationContext())
                        .startDownload(null, true);
            }
        }
        // Reached for every action, including unknown or missing ones, so each start ends here
        // after its work is handed to the manager.
        stopSelf();
    }

    private void checkUpdate() {
        if (DEBUG) {
            Log.d(TAG, "Auto checking update");
        }
        Context context = getApplicationContext();
        UpdateManager manager = UpdateManager.getInstance(context);
        // No new check starts while this manager is already checking or reports itself busy, so
        // repeated starts don't stack requests.
        if (!manager.isChecking()) {
            if (!UpdateManager.isBusy()) {
                manager.checkUpdate(updateListener, true);
            }
        }
        checkStarted = true;
    }

    private UpdateCheckListener updateListener = new UpdateCheckListener() {

        @Override
        public void onNoUpate() {
            if (DEBUG) {
                Log.d(TAG, "Auto check update result: no update");
            }
        }

        @Override
        public void onUpdateAvailable(int newVc, String newVn, String newDspt,
                int priority, Map<String, String> extras) {
            if (DEBUG) {
                Log.d(TAG, "Auto checking update result: Update available");
            }

            Context context = getApplicationContext();
            UpdateManager manager = UpdateManager.getInstance(context);

            final Integer networkType = manager.getNetworkState();
            boolean wifi = UpdateUtils.isWifi(networkType);
            if (wifi) {
                // Silent download is considered only on Wi-Fi and runs before the priority
                // throttle below, so it can start even when the broadcast is suppressed.
                boolean download = manager.shouldSilentDownload();
                if (download) {
                    Log.i(TAG,
                            "start silent download caused by new update when wifi connected");
                    manager.startDownload(null, false, 2);
                }
            }

            // Priority 0 updates are announced at most once a day
            if (priority == 0) {
                long lastCheckTime = UpdateUtils.getLastCheckTime(context);
                // Example: a last check 10 hours ago returns here with no broadcast. A check 25
                // hours ago, a negative value, or a time in the future falls through and
                // broadcasts.
                if (lastCheckTime >= 0 && lastCheckTime <= System.currentTimeMillis()
                        && System.currentTimeMillis() - lastCheckTime < DateUtils.DAY_IN_MILLIS) {
                    return;
                }
            }

            Intent i = new Intent("com.daldato.appupdate.intent.NEW_UPDATE");

            // Setting the package and the permission named after it restricts delivery to this
            // app's receivers that hold that permission.
            i.setPackage(getPackageName());
            i.putExtra("new-vn", newVn);
            // This key uses an underscore, unlike the hyphenated keys around it, and readers must
            // match it exactly.
            i.putExtra("new_vc", newVc);
            i.putExtra("update-dspt", newDspt);
            i.putExtra("update-pri", priority);
            String fileSize = extras != null ? extras.get("update-file-size") : null;

            i.putExtra("update-file-size", fileSize);

            if (extras != null) {
                // Each extras entry is copied as a string into a Bundle. With null extras the file
                // size is put as null and no bundle is attached.
                Bundle bundle = new Bundle();
                for (String key : extras.keySet()) {
                    bundle.putString(key, extras.get(key));
                }

                i.putExtra("update-extras", bundle);
            }
            sendBroadcast(i,
                    getPackageName() + ".permission.UPDATE");

            if (DEBUG) {
                Log.d(TAG, "Update available broadcast sent");
            }
        }

        @Override
        public void onNetworkError() {
            if (DEBUG) {
                Log.d(TAG, "Auto checking update result: network error");
            }
        }
    };

}
