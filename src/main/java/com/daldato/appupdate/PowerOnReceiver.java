/*
 * After boot completes, schedules an update check through the shared UpdateManager, but only while
 * updates are enabled; other actions are only logged.
 */
package com.daldato.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerOnReceiver extends BroadcastReceiver {

    private static final boolean DEBUG = LogConfig.DEBUG;

    private static final String TAG = "PowerOnReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DEBUG) {
            Log.v(TAG, "Receive broadcast, action:" + action);
        }

        // The enabled check comes first, so with updates off even a boot schedules nothing.
        if (!UpdateUtils.isUpdateEnabled(context)) {
            return;
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            UpdateManager manager = UpdateManager.getInstance(context);
            manager.scheduleCheck(true);
            if (DEBUG) {
                Log.d(TAG, "Check update scheduled");
            }
        }
    }
}
