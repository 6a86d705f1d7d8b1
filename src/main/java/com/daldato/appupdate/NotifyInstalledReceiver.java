/*
 * On the NOTIFY_INSTALLED action this starts AppUpdateService; any other action is ignored.
 */
package com.daldato.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotifyInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.daldato.appupdate.intent.NOTIFY_INSTALLED".equals(action)) {
            if (LogConfig.DEBUG) {
                Log.d("NotifyInstalledReceiver", "got an " + action);
            }
            // The intent names the service class but sets no action, so the service matches
            // neither of its action branches.
            context.startService(new Intent(context, AppUpdateService.class));
        }
    }

}
