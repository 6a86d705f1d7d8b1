/*
 * Passes every broadcast it receives, with its context, to the shared UpdateManager's
 * handleBroadcast, doing no filtering of its own.
 */
package com.daldato.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusChangedReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = LogConfig.DEBUG;

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager manger = UpdateManager.getInstance(context);
        manger.handleBroadcast(context, intent);
    }

}
