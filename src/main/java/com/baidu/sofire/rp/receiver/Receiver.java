/*
 * Reacts to two broadcasts. On boot it starts reporting. On the poll action it pushes the stored
 * next-poll time forward by the configured interval, schedules the next poll, then sends a report.
 */
package com.baidu.sofire.rp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.locker.util.ReportPreferences;

import com.baidu.sofire.rp.util.ErrorHandler;
import com.baidu.sofire.rp.util.Logger;
import com.baidu.sofire.rp.util.PollScheduler;
import com.baidu.sofire.rp.util.ReportManager;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(intent != null) {
                String action = intent.getAction();
                Logger.log("r", "act : " + action);
                if(!TextUtils.isEmpty(action)) {
                    if(action.equals("android.intent.action.BOOT_COMPLETED")) {
                        ReportManager.getInstance(context).start(true);
                    } else if(action.equals("com.baidu.root.report.poll") && intent != null) {
                        ReportPreferences prefs = new ReportPreferences(context);
                        // The interval is stored in hours under "re_net_hr" (default 3) and turned
                        // into milliseconds. It is added to the previously stored time rather than
                        // to the current time. With both defaults the new value is 0 + 3 ×
                        // 3,600,000 = 10,800,000.
                        int intervalHours = prefs.preferences.getInt("re_net_hr", 3);
                        long nextTime = prefs.preferences.getLong("re_nu_t", 0L) + intervalHours * 3600000;
                        prefs.editor.putLong("re_nu_t", nextTime);
                        // commit() writes synchronously, so the new time is stored before the
                        // scheduling and report calls below run.
                        prefs.editor.commit();
                        PollScheduler.schedule(context, false);
                        ReportManager.getInstance(context).report();
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including Errors, is caught here, so no failure propagates out of
            // onReceive.
            ErrorHandler.handle(e);
        }

    }
}
