/*
 * Forwards every received broadcast unchanged to the shared UpdateManager's handleBroadcast, which
 * decides what to do with it.
 */
package com.daldato.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager manger = UpdateManager.getInstance(context);
        manger.handleBroadcast(context, intent);
    }

}
